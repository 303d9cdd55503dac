/*
 * Collects a report's chart setup across three tabs (chart type, series, format) and writes the
 * choices back into the report's ReportSettings. The constructor first validates and parses any
 * stored chart XML, then builds all three tab panels from that same ChartSettings so they open on
 * the saved state. verify() checks the type tab, then the series tab, and on success calls
 * saveSelections(), which creates, updates or removes the ChartSettings and regenerates its XML
 * through ChartSettingsUtil. Parse and XML errors are passed to the TabContext and do not
 * propagate. persistenceViewUpdated forwards a changed view to the series tab.
 */
package net.talvomex.rssp.console.report.parameters;

import info.clearthought.layout.TableLayout;

import java.io.IOException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.report.ChartLegend;
import net.talvomex.rssp.entity.report.ChartSeriesData;
import net.talvomex.rssp.entity.report.ChartSettings;
import net.talvomex.rssp.entity.report.ChartSettingsUtil;
import net.talvomex.rssp.entity.report.ChartType;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.util.StringUtil;

import org.jdom.JDOMException;
import org.xml.sax.SAXException;

public class ChartParameters extends AbstractReportParameters implements
		PersistenceViewUpdateListener {
	private ChartSeriesParameter chartSeriesParameter;
	private ChartTypeParameter chartTypeParameter;
	private ChartFormatParameter chartFormatParameter;
	private JTabbedPane tabbedPane;
	private ReportSettings reportSettings;
	private ChartSettingsUtil chartUtil;
	private TabContext context;
	/**
	 * These indexes must match the order of the addTab calls in initGui: type first, then series.
	 */
	private static final int CHART_TYPE_TAB_INDEX = 0;
	private static final int CHART_SERIES_TAB_INDEX = 1;

	public ChartParameters(PersistenceView persistenceView,
			ReportSettings reportSettings, TabContext context) {
		this.reportSettings = reportSettings;
		this.context = context;
		chartUtil = new ChartSettingsUtil(context.getCmlRepository());
		ChartSettings chartSettings = reportSettings.getChartSettings();

		// The stored XML is parsed only when it is non-empty. A parse failure is shown to the
		// user, and construction carries on with the settings as they are.
		if (chartSettings != null
				&& !StringUtil.isNullOrEmpty(chartSettings.getChartXml())) {
			try {
				chartUtil.validateAndParseXml(chartSettings);
			} catch (Exception e) {
				context.showError(e);
			}
		}

		// All three panels get the same ChartSettings instance, which is null when the report has
		// no chart yet.
		chartTypeParameter = new ChartTypeParameter(chartSettings);
		chartSeriesParameter = new ChartSeriesParameter(persistenceView,
				chartSettings);
		chartFormatParameter = new ChartFormatParameter(chartSettings);

		initGui();
	}

	private void initGui() {
		// A 5-pixel margin surrounds one filling cell, so the tabbed pane placed at "1,1" takes
		// all remaining space.
		double sizes[][] = { { 5, TableLayout.FILL, 5 }, { 5, TableLayout.FILL, 5 } };
		setLayout(new TableLayout(sizes));

		tabbedPane = new JTabbedPane();

		tabbedPane.addTab(chartTypeParameter.getTitle(),
				new BorderlessScrollPane(chartTypeParameter));
		tabbedPane.addTab(chartSeriesParameter.getTitle(),
				new BorderlessScrollPane(chartSeriesParameter));
		tabbedPane.addTab(chartFormatParameter.getTitle(),
				new BorderlessScrollPane(chartFormatParameter));

		add(tabbedPane, "1,1");
	}

	public void saveSelections() {
		ChartType chartType = chartTypeParameter.getChartType();

		// A null chart type means no chart, so the whole ChartSettings is dropped rather than
		// partly cleared.
		if (chartType == null) {
			reportSettings.setChartSettings(null);
		} else {

			ChartSettings chartSettings = reportSettings.getChartSettings();
			// A new ChartSettings is linked to the report in both directions before any field is
			// filled in.
			if (chartSettings == null) {
				chartSettings = new ChartSettings();
				chartSettings.setReportSettings(reportSettings);
				reportSettings.setChartSettings(chartSettings);
			}

			chartSettings.setChartType(chartType);
			// The type tab asks whether to include table data, while the settings store the
			// opposite flag, so the checkbox value is negated.
			chartSettings.setSuppressTableData(!chartTypeParameter
					.getIncludeTableDataSelection());

			ChartSeriesData xSeries = chartSeriesParameter.getXSeriesData();
			if (xSeries != null) {
				xSeries.setTitle(chartFormatParameter.getxaxisTitle());
				xSeries.setMax(chartFormatParameter.getMaxRows());
			}

			List<ChartSeriesData> ySeriesColumns = chartSeriesParameter
					.getYSeriesData();

			// Only the first y series carries the y-axis title. For example, with three selected
			// columns the title goes on index 0 and the other two get none.
			if (ySeriesColumns.size() > 0) {
				ySeriesColumns.get(0).setTitle(
						chartFormatParameter.getyaxisTitle());
			}

			ChartLegend legend = chartFormatParameter.getChartLegend();

			chartSettings.setYAxisColumns(ySeriesColumns);
			chartSettings.setXAxisColumn(xSeries);
			chartSettings.setGroupingEnabled(chartSeriesParameter
					.getEnableGroupingSelection());
			chartSettings.setTitle(chartFormatParameter.getChartTitle());
			chartSettings.setLegend(legend);
			chartSettings.setColorByType(chartFormatParameter.getColorByType());

			// The XML is regenerated only after every field above is set, so it reflects the final
			// choices. On failure the error is shown, but the field values already set stay in
			// place.
			try {
				chartUtil.updateChartXml(chartSettings);
			} catch (IOException e) {
				context.showError(e);
			} catch (SAXException e) {
				context.showError(e);
			} catch (JDOMException e) {
				context.showError(e);
			}
		}
	}

	@Override
	public boolean verify() {
		// Checks run in tab order, and the first failing tab is brought to the front before
		// returning false.
		if (!chartTypeParameter.verify()) {
			String message = I18n
					.getInstance()
					.getI18n(
							"net.talvomex.rssp.console.report.parameters.ChartParameters.noChartSelected");
			JOptionPane.showMessageDialog(SwingUtilities
					.windowForComponent(this), message, I18nCommon.ERROR
					.getString(), JOptionPane.ERROR_MESSAGE);
			tabbedPane.setSelectedIndex(CHART_TYPE_TAB_INDEX);
			this.requestFocusInWindow();
			return false;
		} else {
			ChartType chartType = chartTypeParameter.getChartType();
			// The series tab is checked only when a chart type is chosen. With a null type,
			// saveSelections removes the chart settings instead.
			if (chartType != null) {
				if (!chartSeriesParameter.verify()) {
					tabbedPane.setSelectedIndex(CHART_SERIES_TAB_INDEX);
					this.requestFocusInWindow();
					return false;
				}
			}
			// Saving is a side effect of a successful verify, so a caller that gets true finds the
			// settings already written.
			saveSelections();
			return true;
		}
	}

	@Override
	public Icon getIcon() {
		return ImageManager.getInstance().getIcon(
				ImageManager.REPORT_CHART32[0]);
	}

	@Override
	public String getTitle() {
		return I18n
				.getInstance()
				.getI18n(
						"net.talvomex.rssp.console.report.parameters.ChartParameters.ChartParameters");
	}

	/**
	 * Only the series tab depends on the view's columns, so it alone is refreshed.
	 */
	public void persistenceViewUpdated(PersistenceView view) {
		chartSeriesParameter.refresh(view);
	}
}
