package net.talvomex.rssp.reporting.dataset;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.report.ChartSeriesData;
import net.talvomex.rssp.entity.report.ChartSettings;
import net.talvomex.rssp.utils.OccurrenceCollection;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

/**
 * Used to transform a JTable data model to JChart data model.
 */
public class JChartTableScriptedDataSet extends ScriptedDataSetEventAdapter {

	private static final Logger log = Logger.getLogger(JChartTableScriptedDataSet.class);
	public static final String TABLE_KEY_RENDER_OPTION = "chartTable";
	/**
	 * Together with TABLE_KEY_RENDER_OPTION, this key is looked up in the render options first and
	 * then in the app context.
	 */
	public static final String CHART_SETTINGS = "chartSettings";

	private JTable table;
	private ChartSettings settings;
	private int currentRow = 0;
	/**
	 * The row cursor and the distinct x values persist across fetch calls, and nothing in this
	 * class resets them.
	 */
	private OccurrenceCollection uniqueList = new OccurrenceCollection(new ArrayList<Object>());

	/* (non-Javadoc)
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter
	 * #beforeOpen(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance,
	 * org.eclipse.birt.report.engine.api.script.IReportContext)
	 */
	@Override
	public void beforeOpen(IDataSetInstance dataSet, IReportContext reportContext) {

		if (reportContext.getRenderOption() != null) {
			table = (JTable) reportContext.getRenderOption().getOption(TABLE_KEY_RENDER_OPTION);
			settings = (ChartSettings) reportContext.getRenderOption().getOption(CHART_SETTINGS);
		}

		// Settings are only taken from the app context when the render options gave no table.
		if (table == null) {
			table = (JTable) reportContext.getAppContext().get(TABLE_KEY_RENDER_OPTION);
			settings = (ChartSettings) reportContext.getAppContext().get(CHART_SETTINGS);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter
	 * #afterClose(org.eclipse.birt.report.engine.api.script.IReportContext)
	 */
	@Override
	public void afterClose(IReportContext reportContext) {
		// Assumes the app context is a HashMap. Removing the entries means the table and settings
		// are not kept after the data set closes.
		HashMap<String, Object> appContext = (HashMap<String, Object>) reportContext.getAppContext();
		appContext.remove(TABLE_KEY_RENDER_OPTION);
		appContext.remove(CHART_SETTINGS);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter
	 * #fetch(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance,
	 * org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow)
	 */
	@Override
	public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row) {

		if (currentRow < table.getRowCount()) {

			// With grouping, the limit counts distinct x values, and it is checked before the
			// current row's value is recorded. Example: with max 3, rows pass until a fourth
			// distinct value comes; that row is not returned and the fetch stops.
			if (settings.isGroupingEnabled()) {
				if (uniqueList.size() >= settings.getXAxisColumn().getMax() && uniqueList.getOccurrence(table.getValueAt(
						currentRow, getColumnIndex(settings.getXAxisColumn().getColumn().getI18nName()))) == 0) {
					return false;
				}
			} else if (currentRow >= settings.getXAxisColumn().getMax()) {
				return false;
			}

			try {
				if (table != null && settings != null) {

					ChartSeriesData xSeries = settings.getXAxisColumn();
					setColumnData(xSeries, row, true);

					List<ChartSeriesData> ySeriesList = settings.getYAxisColumns();
					for (ChartSeriesData ySeries : ySeriesList) {
						setColumnData(ySeries, row, false);
					}
				} else {
					log.error("The table and the chart settings was not set on the BIRT app context");
				}
			} catch (Throwable t) {
				log.error(t.getMessage(), t);
				return false;
			}
			currentRow++;
			return true;
		}

		return false;
	}

	/**
	 * Set a value into a dataset column based on a given cell referenced value.
	 * 
	 * @param series the series to use
	 * @param row the row to set the column based on the given index
	 * @param isXAxis is the series to transmit computed data on a x axis
	 * @throws ScriptException on transmission failure
	 */
	private void setColumnData(ChartSeriesData series, IUpdatableDataSetRow row, boolean isXAxis)
			throws ScriptException {

		// Columns are matched by i18n name against the model's column names.
		int col = getColumnIndex(series.getColumn().getI18nName());
		TableCellRenderer renderer = table.getCellRenderer(currentRow, col);
		Object value = table.getValueAt(currentRow, col);

		// Only x values are tracked, and each distinct value is added once.
		if (isXAxis && settings.isGroupingEnabled() && uniqueList.getOccurrence(value) == 0) {
			uniqueList.add(value);
		}

		// Requires JLabel renderers. The rendered text is what the user sees in the table.
		JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, false, false, currentRow, col);

		if (value instanceof Integer) {

			// Severity integers stay raw so JChartEventHandler can map "1" to "3" to names and
			// colours.
			if (series.getColumn().getFilterCategory().getCategory() == FilterCategory.Severity.getCategory()) {
				row.setColumnValue(series.getComputedColumnName(), value);
			} else {
				try {
					// Renderer output is parsed back to a number. Text such as "1,234" fails to
					// parse and is stored as a string.
					row.setColumnValue(series.getComputedColumnName(),
							Integer.valueOf(String.valueOf(label.getText())));
				} catch (NumberFormatException nfe) {
					row.setColumnValue(series.getComputedColumnName(), label.getText());
				}
			}

		} else if (value instanceof Double) {

			try {
				row.setColumnValue(series.getComputedColumnName(), Double.valueOf(String.valueOf(label.getText())));
			} catch (NumberFormatException nfe) {
				row.setColumnValue(series.getComputedColumnName(), label.getText());
			}

		} else if (value instanceof Date) {

			// Dates are passed as Date objects, not as rendered text.
			row.setColumnValue(series.getComputedColumnName(), value);

		}

		else {
			row.setColumnValue(series.getComputedColumnName(), label.getText());
		}

	}

	/**
	 * Get the column index by its column name.
	 * 
	 * @param columnName the column to find the index
	 * @return the column index, or -1 if not found
	 */
	private int getColumnIndex(String columnName) {
		TableModel tableModel = table.getModel();

		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			// Uses a case-sensitive exact match; the first match wins.
			if (tableModel.getColumnName(i).equals(columnName)) {
				return i;
			}
		}

		return -1;
	}
}
