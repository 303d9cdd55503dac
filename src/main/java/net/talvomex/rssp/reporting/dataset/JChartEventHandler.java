package net.talvomex.rssp.reporting.dataset;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import net.talvomex.rssp.reporting.shared.BirtChartConstants;

import org.eclipse.birt.chart.computation.DataPointHints;
import org.eclipse.birt.chart.computation.LegendEntryRenderingHints;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.LegendItemType;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Label;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.script.ChartEventHandlerAdapter;
import org.eclipse.birt.chart.script.IChartScriptContext;

/**
 * Handles chart events, such as display of specific property for a chart element.
 */
public class JChartEventHandler extends ChartEventHandlerAdapter {

	/**
	 * Shared by every handler instance and refilled on each chart generation. Keys are the raw
	 * severity values "1" to "3"; values are their localized names.
	 */
	private static final Map<String, String> severityMap = new HashMap<String, String>();

	/**
	 * The before generation event, prepare severity map.
	 * 
	 * @param chart the model
	 * @param icsc the chart script context
	 */
	@Override
	public void beforeGeneration(final Chart chart, final IChartScriptContext icsc) {
		// Uses the default locale at generation time. A missing key throws
		// MissingResourceException and stops chart generation.
		ResourceBundle bundle = ResourceBundle.getBundle("net.talvomex.rssp.i18n.gui", Locale.getDefault());
		severityMap.put("1", bundle.getString("FilterSeverity.High"));
		severityMap.put("2", bundle.getString("FilterSeverity.Medium"));
		severityMap.put("3", bundle.getString("FilterSeverity.Low"));
	}

	/**
	 * Replace severity values on the axis labels with their localized names.
	 * 
	 * @param axis the axis being drawn
	 * @param label the axis label
	 * @param icsc the chart script context
	 */
	public void beforeDrawAxisLabel(final Axis axis, final Label label, final IChartScriptContext icsc) {

		// Only the first series of the axis's first series definition decides whether labels are
		// translated. Labels of any other axis are left as they are.
		SeriesDefinitionImpl xseries = (SeriesDefinitionImpl) axis.getSeriesDefinitions().get(0);
		// An axis with no series yields null here, so its labels are not changed.
		String col = (xseries.getSeries().size() > 0) ? (String) ((SeriesImpl) xseries.getSeries().get(0)).getSeriesIdentifier() : null;
		if ((col != null) && col.equals("Severity")) {
			// The caption must still hold the raw value "1", "2" or "3". The map returns null for
			// any other caption.
			label.getCaption().setValue(severityMap.get(label.getCaption().getValue()));
			axis.setLabel(label);
			// A rotation of 0 draws the localized names horizontally.
			axis.getLabel().getCaption().getFont().setRotation(0);
		} else {
			return;
		}

	}

	/**
	 * Replace severity values on the legend entries with their localized names, if applicable.
	 * 
	 * @param label the legend entry label
	 * @param icsc the chart script context
	 */
	@Override
	public void beforeDrawLegendEntry(final Label label, final IChartScriptContext icsc) {

		Chart chart = icsc.getChartInstance();

		if (chart instanceof ChartWithAxes) {
			// The legend is only rewritten when it lists categories, since only then does each
			// entry show a severity value.
			boolean colorByCategory = chart.getLegend().getItemType().getLiteral().equals(LegendItemType.CATEGORIES_LITERAL.getLiteral());
			if (colorByCategory) {
				// Like the axis labels, this relies only on the first series on the primary base
				// axis.
				SeriesDefinitionImpl series = (SeriesDefinitionImpl) ((ChartWithAxes) chart).getPrimaryBaseAxes()[0].getSeriesDefinitions().get(0);
				String colName = (String) ((SeriesImpl) series.getSeries().get(0)).getSeriesIdentifier();
				if (colName != null && colName.equals("Severity")) {
					label.getCaption().setValue(severityMap.get(label.getCaption().getValue()));
				} else {
					return;
				}
			}
		} else if (chart instanceof ChartWithoutAxes) {
			// Charts without axes have no legend item type check here. Their legend entries are
			// translated whenever the first series is "Severity".
			SeriesDefinitionImpl series = (SeriesDefinitionImpl) ((ChartWithoutAxes) chart).getSeriesDefinitions().get(0);
			String colName = (String) ((SeriesImpl) series.getSeries().get(0)).getSeriesIdentifier();
			if (colName != null && colName.equals("Severity")) {
				label.getCaption().setValue(severityMap.get(label.getCaption().getValue()));
			} else {
				return;
			}
		}
	}

	/**
	 * Set the fill color of a data point according to its severity.
	 * 
	 * @param dp data point hints
	 * @param fill color fill
	 * @param icsc the chart script context
	 */
	@Override
	public void beforeDrawDataPoint(final DataPointHints dp, final Fill fill, final IChartScriptContext icsc) {

		Chart chart = icsc.getChartInstance();
		String colName = null;

		if (chart instanceof ChartWithAxes) {
			SeriesDefinitionImpl series = (SeriesDefinitionImpl) ((ChartWithAxes) chart).getPrimaryBaseAxes()[0].getSeriesDefinitions().get(0);
			colName = (String) ((SeriesImpl) series.getSeries().get(0)).getSeriesIdentifier();
		} else if (chart instanceof ChartWithoutAxes) {
			SeriesDefinitionImpl series = (SeriesDefinitionImpl) ((ChartWithoutAxes) chart).getSeriesDefinitions().get(0);
			colName = (String) ((SeriesImpl) series.getSeries().get(0)).getSeriesIdentifier();

		}

		// Colouring applies only to category legends, so each severity bar or slice matches its
		// legend swatch.
		boolean colorByCategory = chart.getLegend().getItemType().getLiteral().equals(LegendItemType.CATEGORIES_LITERAL.getLiteral());

		if (colName != null && colName.equals("Severity") && colorByCategory) {

			// Compares the raw base value, not the localized name. Values other than "1" to "3"
			// keep their existing fill. The fill must be a ColorDefinition, otherwise the cast
			// throws ClassCastException.
			if (dp.getBaseDisplayValue().equals("1")) {
				((ColorDefinition) fill).set(BirtChartConstants.color1[0], BirtChartConstants.color1[1], BirtChartConstants.color1[2]);
			} else if (dp.getBaseDisplayValue().equals("2")) {
				((ColorDefinition) fill).set(BirtChartConstants.color2[0], BirtChartConstants.color2[1], BirtChartConstants.color2[2]);
			} else if (dp.getBaseDisplayValue().equals("3")) {
				((ColorDefinition) fill).set(BirtChartConstants.color3[0], BirtChartConstants.color3[1], BirtChartConstants.color3[2]);
			}
		} else {
			return;
		}

	}

	/**
	 * Set the fill color of a legend item according to its severity.
	 * 
	 * @param erh legend entry rendering hints
	 * @param bounds legend bounds
	 * @param icsc the chart script context
	 */
	@Override
	public void beforeDrawLegendItem(final LegendEntryRenderingHints erh, final Bounds bounds, final IChartScriptContext icsc) {

		Chart chart = icsc.getChartInstance();
		String colName = null;
		if (chart instanceof ChartWithAxes) {
			SeriesDefinitionImpl series = (SeriesDefinitionImpl) ((ChartWithAxes) chart).getPrimaryBaseAxes()[0].getSeriesDefinitions().get(0);
			colName = (String) ((SeriesImpl) series.getSeries().get(0)).getSeriesIdentifier();
		} else if (chart instanceof ChartWithoutAxes) {
			SeriesDefinitionImpl series = (SeriesDefinitionImpl) ((ChartWithoutAxes) chart).getSeriesDefinitions().get(0);
			colName = (String) ((SeriesImpl) series.getSeries().get(0)).getSeriesIdentifier();
		}
		boolean colorByCategory = chart.getLegend().getItemType().getLiteral().equals(LegendItemType.CATEGORIES_LITERAL.getLiteral());

		if (colName != null && colName.equals("Severity") && colorByCategory) {

			// Legend captions are compared with the localized names that beforeDrawLegendEntry
			// writes into them, not with the raw keys. The item fill must be a ColorDefinition.
			if (erh.getLabel().getCaption().getValue().equals(severityMap.get("1"))) {
				((ColorDefinition) erh.getFill()).set(BirtChartConstants.color1[0], BirtChartConstants.color1[1], BirtChartConstants.color1[2]);
			} else if (erh.getLabel().getCaption().getValue().equals(severityMap.get("2"))) {
				((ColorDefinition) erh.getFill()).set(BirtChartConstants.color2[0], BirtChartConstants.color2[1], BirtChartConstants.color2[2]);
			} else if (erh.getLabel().getCaption().getValue().equals(severityMap.get("3"))) {
				((ColorDefinition) erh.getFill()).set(BirtChartConstants.color3[0], BirtChartConstants.color3[1], BirtChartConstants.color3[2]);
			}
		} else {
			return;
		}

	}
}
