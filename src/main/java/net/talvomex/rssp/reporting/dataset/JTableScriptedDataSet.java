/*
 * Feeds a BIRT scripted data set from a Swing JTable. beforeOpen finds the table, and fetch is
 * called once per output row, writing each cell's rendered text into columns named "col" plus the
 * column index. afterClose removes the table from the app context. currentRow is the cursor kept
 * between fetch calls.
 */
package net.talvomex.rssp.reporting.dataset;

import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;

/**
 * Exposes the rendered cells of a JTable as a BIRT scripted data set, one column per "col" index.
 */
public class JTableScriptedDataSet extends ScriptedDataSetEventAdapter {

	private static final Logger log = Logger.getLogger(JTableScriptedDataSet.class);
	/**
	 * Key looked up first in the render options, then in the app context; afterClose removes it
	 * only from the app context.
	 */
	public static final String TABLE_KEY_RENDER_OPTION = "table";

	private JTable table;
	private int currentRow = 0;

	/* (non-Javadoc)
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter
	 * #beforeOpen(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance,
	 * org.eclipse.birt.report.engine.api.script.IReportContext)
	 */
	@Override
	public void beforeOpen(IDataSetInstance dataSet, IReportContext reportContext) {

		if (reportContext.getRenderOption() != null) {
			table = (JTable) reportContext.getRenderOption().getOption(TABLE_KEY_RENDER_OPTION);
		}

		// App context is the fallback when there are no render options or they hold no table under
		// this key.
		if (table == null) {
			table = (JTable) reportContext.getAppContext().get(TABLE_KEY_RENDER_OPTION);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter
	 * #afterClose(org.eclipse.birt.report.engine.api.script.IReportContext)
	 */
	@Override
	public void afterClose(IReportContext reportContext) {
		HashMap<String, Object> appContext = (HashMap<String, Object>) reportContext.getAppContext();
		appContext.remove(TABLE_KEY_RENDER_OPTION);

	}

	/* (non-Javadoc)
	 * @see org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter
	 * #fetch(org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance,
	 * org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow)
	 */
	@Override
	public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row) {

		// Once currentRow reaches the row count, fetch returns false, which ends the data set.
		if (currentRow < table.getRowCount()) {

			try {
				if (table == null) {
					log.error("The table was not set on the BIRT app context");
				} else {

					for (int i = 0; i < table.getColumnCount(); i++) {

						TableCellRenderer renderer = table.getCellRenderer(currentRow, i);

						Object value = table.getValueAt(currentRow, i);

						// The cast requires every cell renderer to return a JLabel, so the data
						// set receives the displayed text rather than the raw model value.
						JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, false, false,
								currentRow, i);

						if (value instanceof Integer) {
							try {
								// Integer cells are parsed back from their rendered text, so "42"
								// becomes 42, while grouped text such as "1,200" fails parsing and
								// is kept as a string.
								row.setColumnValue("col" + i, Integer.valueOf(label.getText()));
							} catch (NumberFormatException nfe) {
								row.setColumnValue("col" + i, label.getText());
							}

						} else {
							// All other types, including Double and Date, are stored as rendered
							// text.
							row.setColumnValue("col" + i, label.getText());
						}
					}
				}

			} catch (ScriptException e) {
				log.error(e.getMessage(), e);
				// A failure ends the data set at this row without advancing currentRow.
				return false;
			} catch (Throwable t) {
				log.error(t.getMessage(), t);
				return false;
			}

			currentRow++;
			return true;
		}

		return false;
	}
}
