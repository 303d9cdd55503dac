/*
 * Exports the selected rows and columns of the analysis table to a PDF file. export builds an
 * analysis data source from the controller's view, context and vulnerability-help location. It
 * then creates the inner AnalysisPDFFileExporter, whose constructor does the whole print. The
 * inner class overrides the page-building hooks of PDFFileExporter. setUpJCTable makes a page
 * table with a header row, createAndFlowJCPageTable fills cells and splits long output into
 * several tables, and getColumnWidths sizes each column. When includeVulnHelp is set, rows are
 * grouped by their tag name and vulnerability help is printed after each group. The rows and
 * columns arrays and the renderer list are shared by all these methods.
 */
package net.talvomex.rssp.console.analysis;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.klg.jclass.page.awt.JCAWTPrinter;

import java.awt.Component;
import java.awt.Font;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.export.PDFExporter;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.export.AnalysisDataExportSourceServerImpl;
import net.talvomex.rssp.console.export.DataExportSource;
import net.talvomex.rssp.console.export.DataExportingException;
import net.talvomex.rssp.console.export.PDFFileExporter;
import net.talvomex.rssp.entity.PersistenceView;

public class AnalysisPDFExporter extends PDFExporter implements VulnHelpExport {
	private AnalysisContentController controller;
	/**
	 * Starts false; set it through setIncludeVulnHelp before exporting to choose the
	 * vulnerability-help layout.
	 */
	private boolean includeVulnHelp;

	public AnalysisPDFExporter(EnhancedTable table,
			AnalysisContentController controller) {
		super(table);
		this.controller = controller;
		includeVulnHelp = false;
	}

	@Override
	protected void export(File file, int[] rows, int[] columns) {
		try {
			PersistenceView persistenceView = controller.getPersistenceView();

			AnalysisDataExportSourceServerImpl dataSource = new AnalysisDataExportSourceServerImpl(
					this.table, persistenceView,
					controller.getVulnGenLocation(), includeVulnHelp);

			dataSource.setContext(controller.getContext());
			dataSource.setScheduleReportFlag(false);

			// The constructor performs the export, so the created object is not kept. Any
			// exception it throws is shown to the user by the catch below, not passed on to the
			// caller.
			new AnalysisPDFFileExporter(dataSource, file, rows, columns);

		} catch (Exception e) {
			controller.getContext().showError(e.getMessage(), e);
		}
	}

	public boolean includeVulnHelp() {
		return includeVulnHelp;
	}

	public void setIncludeVulnHelp(boolean includeVulnHelp) {
		this.includeVulnHelp = includeVulnHelp;
	}

	class AnalysisPDFFileExporter extends PDFFileExporter {
		private int[] rows;
		private int[] columns;
		private List renderers;

		
		/**
		 * Constructor which actually invokes the exporter to print the pages to out file.
		 * Uses the printTable method or the printVulnInfoTable method depending on the 
		 * value of includeVulnHelp.
		 * 
		 * @param source
		 * @param file
		 * @param outputRows
		 * @param outputColumns
		 * @throws DataExportingException
		 * @throws PrinterException
		 * @throws JCAWTPrinter.PrinterJobCancelledException
		 * @throws java.lang.IndexOutOfBoundsException
		 */
		public AnalysisPDFFileExporter(DataExportSource source, File file,
				int[] outputRows, int[] outputColumns)
				throws DataExportingException, PrinterException,
				JCAWTPrinter.PrinterJobCancelledException,
				IndexOutOfBoundsException {
			super(source, file);
			this.rows = outputRows;
			this.columns = outputColumns;

			// Captured once per export; getCellRenderer and the cell loops index this list by view
			// column number.
			this.renderers = AnalysisPDFExporter.this.getTableCellRenderers();

			if (AnalysisPDFExporter.this.includeVulnHelp()) {
				printVulnInfoTable(AnalysisPDFExporter.this.table);
			} else {
				printTable(AnalysisPDFExporter.this.table);
			}

		}

		@Override
    protected void createAndFlowJCPageTable(JCDocument doc, JTable table,
				JCFlow flow, JCUnit.Measure[] measure, JCTextStyle style)
				throws EndOfFrameException {

			JCPageTable jcTable = setUpJCTable(doc, table, measure);

			int maxRowCountPerTable = 0;

			// Caps each page table at about 8000 cells. For example, 12 columns give 8000 / 12 =
			// 666 rows, so a table is flushed after rows 666, 1332 and so on.
			if (table.getColumnCount() > 0) {
				// limit each page table to about 8000 cells
				maxRowCountPerTable = 8000
						/ table.getColumnCount();
			}
			int jcTableRowIndex = 0;

			for (int i = 0; i < rows.length; i++) {
				final int row = rows[i];

				for (int j = 0; j < columns.length; j++) {
					final int col = columns[j];
					Object value = table.getValueAt(row, col);
					TableCellRenderer renderer = (TableCellRenderer) renderers
							.get(col);

					String text = ((JLabel) renderer
							.getTableCellRendererComponent(table, value,
									false, false, row, col)).getText();
					// The frame row is the row within the current page table, and the frame column
					// is the position in the selected columns, not the view column number.
					JCFrame frame = jcTable.getCellFrame(jcTableRowIndex, j);

					if (null == text) {
						text = "";
					}
					frame.print(style, text);
				}

				jcTableRowIndex++;

				if ((i + 1) % maxRowCountPerTable == 0) {
					// Prints the full table, clears the document's table list and starts a new
					// table with its own header row. jcTableRowIndex restarts at zero to match.
					flow.print(jcTable);
					doc.getTables().clear();

					jcTable = null;
					jcTable = setUpJCTable(doc, table, measure);

					jcTableRowIndex = 0;
				}
			}

			// Prints the last partial table. It is skipped when there were no rows, or when the
			// last row exactly filled a chunk that was already printed.
			if (jcTableRowIndex > 0) {
				flow.print(jcTable);
			}
		}

		/**
		 * Sets up a page table with its header row; also reused by createVulnInfoJCPageTable.
		 */
		@Override
    protected JCPageTable setUpJCTable(JCDocument doc, JTable table,
				JCUnit.Measure[] measure) throws EndOfFrameException {
			// One page-table column per selected column, with the header table sharing the same
			// widths.
			JCPageTable jcTable = new JCPageTable(doc, columns.length);
			JCPageTable headerTable = jcTable.createHeaders();

			jcTable.setColumnWidths(measure);
			headerTable.setColumnWidths(measure);

			JCTextStyle headerStyle = getTextStyle(11.0f, 2,
					1);
			JCTextStyle bodyStyle = getTextStyle(10.0f, 4,
					0);

			jcTable.fitToFrame(doc.getFlow().getCurrentPage().stringToFrame(
					"header"), headerStyle);
			jcTable.fitToFrame(
					doc.getFlow().getCurrentPage().stringToFrame("body"),
					bodyStyle);

			// A bold copy of the library's bold style replaces the fitted header style, and is
			// made immutable before use in the header cells.
			headerStyle = (JCTextStyle) JCTextStyle.BOLD.clone();
			headerStyle.setAlignment(2);
			headerStyle.setFontStyle(Font.BOLD);
			headerStyle.makeImmutable();

			for (int i = 0; i < columns.length; i++) {
				JCFrame frame = headerTable.getCellFrame(0, i);
				String colName = getColumnName(columns[i], table);
				// A null column name is printed as a single space so the header cell is not left
				// unprinted.
				if (null == colName) {
					colName = " ";
				}
				frame.print(headerStyle, colName);
			}

			return jcTable;
		}

		private String getColumnName(int column, JTable table) {
			final TableColumn col = table.getColumnModel().getColumn(column);
			// Maps the view column to its model index through the TableColumn, then reads the name
			// from the model.
			return table.getModel().getColumnName(col.getModelIndex());
		}

		@Override
    protected JCUnit.Measure[] getColumnWidths(JTable table) {
			// This method returns Measures. Hence we need to convert inches to
			// the measurement value. In this case measures are in points.
			JCUnit.Measure[] measures = new JCUnit.Measure[columns.length];

			// get the preferred mWidth of everything
			for (int c = 0; c < columns.length; ++c) {
				int maxWidth = 0;
				int r;
				final TableColumn column = table.getColumnModel().getColumn(
						columns[c]);
				final TableCellRenderer headerRenderer = column
						.getHeaderRenderer();

				// Get the preferred mWidth of the header
				int headerWidth;
				if (headerRenderer == null) {
					// there is no header renderer
					final TableCellRenderer renderer = table
							.getTableHeader().getDefaultRenderer();
					// There is one header renderer per table, so we can pass in
					// anything here
					final Component headerComp = renderer
							.getTableCellRendererComponent(table,
									column.getHeaderValue(), false, false, 0, 0);
					headerWidth = headerComp.getPreferredSize().width;
				} else {
					// get the preferred mWidth
					final Component comp = headerRenderer
							.getTableCellRendererComponent(table,
									column.getHeaderValue(), false, false, 0, 0);
					headerWidth = comp.getPreferredSize().width;
				}

				for (r = 0; r < rows.length; ++r) {
					final TableCellRenderer renderer = getCellRenderer(columns[c]);
					final Component cellComp = renderer
							.getTableCellRendererComponent(table, table
									.getValueAt(rows[r], columns[c]), false, false,
									rows[r], c);

					// get the preferred mWidth
					final int cellWidth = cellComp.getPreferredSize().width;

					maxWidth = (cellWidth > maxWidth) ? cellWidth : maxWidth;
				}

				maxWidth = maxWidth - 10;

				measures[c] = new JCUnit.Measure(JCUnit.POINTS, Math.max(
						headerWidth, maxWidth));
			}

			return measures;
		}

		@Override
    public TableCellRenderer getCellRenderer(int col) {
			return (TableCellRenderer) renderers.get(col);
		}

		/**
		 * Prints the table with vulnerability help embedded after each tag name group.
		 * If the tag name column is not found, prints the regular table instead.
		 * 
		 * @param table
		 * @throws DataExportingException
		 */
		@Override
    protected void printVulnInfoTable(JTable table)
				throws DataExportingException {
			// Looks for the column whose header matches the localized tag name. If none of the
			// selected columns matches, the plain table is printed instead.
			String tagNameCol = I18n.getInstance().getI18n(
					"AnalysisPersistenceManager.TagName");
			int index = getColIndex(tagNameCol);

			if (index < 0) {
				// not found or invalid
				printTable(table);
				return;
			}
			if (trace.isDebugEnabled()) {
				trace.debug("printVulnInfoTable...");
			}

			try {
				JCUnit.Measure[] measure = getColumnWidths(table);
				JCUnit.Measure fixedColTotal = new JCUnit.Measure(
						JCUnit.POINTS, 0.0);
				for (int i = 0; i < measure.length; i++) {
					fixedColTotal.add(measure[i]);
				}
				// Page width in inches is the total column width plus 1, kept between 11 and 22,
				// and height is 17/22 of the width. For example, 14.5 inches of columns give a
				// width of 15.5; 8 inches give 9, which is raised to 11 with a height of 8.5.
				requiredWidth = Math.abs(fixedColTotal
						.getAs(JCUnit.INCHES))
						+ 1;

				if (requiredWidth < 11) {
					requiredWidth = 11;
				} else if (requiredWidth > 22) {
					requiredWidth = 22;
				}
				double ratio = 17 / 22d;
				requiredHeight = ratio * requiredWidth;

				JCDocument doc = generateDocument();
				JCFlow flow = new JCFlow(doc);
				JCTextStyle headerstyle = getTextStyle(11.0F, 4,
						1);

				generateHeader(flow.getCurrentPage(), dataSource
						.getDefaultSourceHeader(), headerstyle);
				generateFooter(doc, flow.getCurrentPage(), false);

				// print additional parameters
				if (dataSource.getAdditionalParameters() != null) {
					JCTextStyle style = getTextStyle(9.0F, 2,
							2);
					printAdditionalParameters(flow, style);
				}

				doc.setFlushPolicy(2);
				doc.setOutputPolicy(2);

				createVulnInfoJCPageTable(doc, table, index, measure, rows,
						columns);

				doc.setFlushPolicy(2);
				doc.print();
				doc.dispose();

			} catch (Exception exc) {
				exc.printStackTrace();
				throw new DataExportingException(exc);
			} finally {
				// The printer's output stream is closed whether printing succeeded or failed, as
				// long as a printer was created.
				if (printer != null) {
					this.closeOutputStream(printer.getOutputStream());
				}
			}
		}

		private int getColIndex(String columnName) {
			for (int i = 0; i < columns.length; i++) {

				// The header is read at view column columns[i], so the result is a view column
				// index.
				String header = AnalysisPDFExporter.this.table
						.getColumnModel().getColumn(columns[i]).getHeaderValue()
						.toString();

				// Exact, case-sensitive match on the header text; the first selected column that
				// matches is used.
				if (header.equals(columnName)) {
					return columns[i];
				}
			}

			return -1;
		}

		/**
		 * Each run of consecutive rows with the same rendered tag name becomes its own page table,
		 * with vulnerability help embedded after it; tagNameCache is shared by every embedVulnInfo
		 * call. A tag that appears again after another tag starts a new group. p holds the loop
		 * index of the group's first row, so cells go to frame row i - p.
		 */
		private void createVulnInfoJCPageTable(JCDocument doc, JTable table,
				int index, JCUnit.Measure[] measure, int[] rows, int[] columns)
				throws EndOfFrameException {

			JCPageTable jcTable = setUpJCTable(doc, table, measure);
			JCTextStyle style = getTextStyle(10.0F, 4,
					0);

			Object tagNameValue;
			Object tagNameRenderer;

			String tagName = "";
			String previousTagName = "";
			int p = 0;
			Map tagNameCache = new HashMap();

			for (int i = 0; i < rows.length; i++) {
				// Rows are grouped only when this header reads as the translated tag name header;
				// otherwise no rows are printed.
				if (table.getColumnModel().getColumn(index).getHeaderValue().toString()
						.equals(I18n.getInstance().getI18n(
								"AnalysisPersistenceManager.TagName"))) {

					tagNameValue = table.getValueAt(rows[i], index);

					tagNameRenderer = getCellRenderer(index)
							.getTableCellRendererComponent(table, tagNameValue,
									false, false, rows[i], index);

					tagName = ((JLabel) tagNameRenderer).getText();

					// The i != 0 check stops the first row from printing an empty table when its
					// tag differs from the initial empty name.
					if (!tagName.equals(previousTagName) && i != 0) {
						doc.getFlow().print(jcTable);
						List tableList = doc.getTables();
						tableList.clear();

						jcTable = null;

						embedVulnInfo(tagNameCache, previousTagName, doc);

						// start a new table and reprocess this row in it
						previousTagName = tagName;
						p = i;
						// Stepping i back makes the loop handle this row again, this time in the
						// new table. For example, with tags A, A, B: at i=2 the A table is printed
						// and its help embedded, p becomes 2, and i goes back to 1. The loop then
						// moves to i=2, where B now equals previousTagName, and the row goes to
						// frame row 0.
						i = i - 1;
						jcTable = setUpJCTable(doc, table, measure);

					} else {
						previousTagName = tagName;
						for (int j = 0; j < columns.length; j++) {
							Object value = table.getValueAt(rows[i], columns[j]);

							Object renderer = getCellRenderer(columns[j])
									.getTableCellRendererComponent(table, value,
											false, false, rows[i], columns[j]);

							JCFrame frame = jcTable.getCellFrame(Math.abs(p - i),
									j);

							String text = ((JLabel) renderer).getText();

							if (null == text) {
								text = "";
							}

							frame.print(style, text);
						}
					}
				}
			}
			// The last group is printed and its help embedded after the loop, since no later tag
			// change triggers it. This also runs when there are no rows, with the tag name still
			// empty.
			doc.getFlow().print(jcTable);
			embedVulnInfo(tagNameCache, previousTagName, doc);
		}
	}
}
