package net.talvomex.rssp.entity.report;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

/**
 * Converts between the chart of a report, as {@link ChartSettings} holds it in memory (type,
 * title, legend, axes), and the XML it is stored as:
 * <pre>
 * &lt;chart type="Bar Chart" subType=".." dimension="2D" style=".." horizontal="false"
 *        title=".." grouping="false" colorByType=".."&gt;
 *   &lt;legend visible="true" position="Right"/&gt;
 *   &lt;xAxis column="SensorName" title=".." max="10"/&gt;
 *   &lt;yAxis column="EventCount" computedName=".." title=".."/&gt;...
 * &lt;/chart&gt;
 * </pre>
 */
public class ChartSettingsUtil {

	private static final String E_CHART = "chart";
	private static final String E_LEGEND = "legend";
	private static final String E_X_AXIS = "xAxis";
	private static final String E_Y_AXIS = "yAxis";
	private static final String A_TYPE = "type";
	private static final String A_SUB_TYPE = "subType";
	private static final String A_DIMENSION = "dimension";
	private static final String A_STYLE = "style";
	private static final String A_HORIZONTAL = "horizontal";
	private static final String A_TITLE = "title";
	private static final String A_GROUPING = "grouping";
	private static final String A_COLOR_BY_TYPE = "colorByType";
	private static final String A_VISIBLE = "visible";
	private static final String A_POSITION = "position";
	private static final String A_COLUMN = "column";
	private static final String A_COMPUTED_NAME = "computedName";
	private static final String A_MAX = "max";

	/**
	 * @param repository the CML repository of the site the charts are made for
	 */
	public ChartSettingsUtil(CmlRepository repository) {
	}

	/**
	 * Fills the chart type, title, legend and axes of the settings from their stored XML.
	 * Series without a column are dropped.
	 *
	 * @return the settings, or null when there are none or they hold no chart
	 */
	public ChartSettings validateAndParseXml(ChartSettings settings) throws JDOMException, IOException,
			SAXException {
		if (settings == null || settings.getChartXml() == null || settings.getChartXml().trim().length() == 0) {
			return null;
		}
		Element chart = new SAXBuilder().build(new StringReader(settings.getChartXml())).getRootElement();
		if (!E_CHART.equals(chart.getName()) || chart.getAttributeValue(A_TYPE) == null) {
			throw new JDOMException("Not a chart: " + chart.getName());
		}
		ChartType chartType = new ChartType(chart.getAttributeValue(A_TYPE));
		chartType.setSubType(chart.getAttributeValue(A_SUB_TYPE));
		chartType.setDimension(chart.getAttributeValue(A_DIMENSION));
		chartType.setStyle(chart.getAttributeValue(A_STYLE));
		chartType.setHorizontal(Boolean.valueOf(chart.getAttributeValue(A_HORIZONTAL)).booleanValue());
		settings.setChartType(chartType);
		settings.setTitle(chart.getAttributeValue(A_TITLE));
		settings.setGroupingEnabled(Boolean.valueOf(chart.getAttributeValue(A_GROUPING)).booleanValue());
		settings.setColorByType(chart.getAttributeValue(A_COLOR_BY_TYPE));

		Element legend = chart.getChild(E_LEGEND);
		settings.setLegend(legend == null ? null : new ChartLegend(Boolean.valueOf(
				legend.getAttributeValue(A_VISIBLE)).booleanValue(), legend.getAttributeValue(A_POSITION)));

		settings.setXAxisColumn(toSeries(chart.getChild(E_X_AXIS)));
		List<ChartSeriesData> yAxisColumns = new ArrayList<ChartSeriesData>();
		for (Iterator it = chart.getChildren(E_Y_AXIS).iterator(); it.hasNext();) {
			ChartSeriesData series = toSeries((Element) it.next());
			if (series != null) {
				yAxisColumns.add(series);
			}
		}
		settings.setYAxisColumns(yAxisColumns);
		return settings;
	}

	/**
	 * Writes the chart type, title, legend and axes of the settings into their XML.
	 */
	public void updateChartXml(ChartSettings settings) throws IOException, SAXException, JDOMException {
		Element chart = new Element(E_CHART);
		ChartType chartType = settings.getChartType();
		setAttribute(chart, A_TYPE, chartType.getChartType());
		setAttribute(chart, A_SUB_TYPE, chartType.getSubType());
		setAttribute(chart, A_DIMENSION, chartType.getDimension());
		setAttribute(chart, A_STYLE, chartType.getStyle());
		setAttribute(chart, A_HORIZONTAL, String.valueOf(chartType.isHorizontal()));
		setAttribute(chart, A_TITLE, settings.getTitle());
		setAttribute(chart, A_GROUPING, String.valueOf(settings.isGroupingEnabled()));
		setAttribute(chart, A_COLOR_BY_TYPE, settings.getColorByType());

		ChartLegend legend = settings.getLegend();
		if (legend != null) {
			Element legendElement = new Element(E_LEGEND);
			setAttribute(legendElement, A_VISIBLE, String.valueOf(legend.getVisible()));
			setAttribute(legendElement, A_POSITION, legend.getPosition());
			chart.addContent(legendElement);
		}
		if (settings.getXAxisColumn() != null) {
			chart.addContent(toElement(E_X_AXIS, settings.getXAxisColumn()));
		}
		if (settings.getYAxisColumns() != null) {
			for (ChartSeriesData series : settings.getYAxisColumns()) {
				chart.addContent(toElement(E_Y_AXIS, series));
			}
		}
		settings.setChartXml(new XMLOutputter(Format.getCompactFormat()).outputString(new Document(chart)));
	}

	private static ChartSeriesData toSeries(Element element) {
		if (element == null || element.getAttributeValue(A_COLUMN) == null) {
			return null;
		}
		ObservanceColumn column = new ObservanceColumn();
		column.setDatabaseName(element.getAttributeValue(A_COLUMN));
		ChartSeriesData series = new ChartSeriesData(column, element.getAttributeValue(A_COMPUTED_NAME));
		series.setTitle(element.getAttributeValue(A_TITLE));
		String max = element.getAttributeValue(A_MAX);
		if (max != null) {
			series.setMax(Integer.parseInt(max));
		}
		return series;
	}

	private static Element toElement(String name, ChartSeriesData series) {
		Element element = new Element(name);
		setAttribute(element, A_COLUMN, series.getColumnIdentifier());
		setAttribute(element, A_COMPUTED_NAME, series.getComputedColumnName());
		setAttribute(element, A_TITLE, series.getTitle());
		setAttribute(element, A_MAX, String.valueOf(series.getMax()));
		return element;
	}

	private static void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}
}
