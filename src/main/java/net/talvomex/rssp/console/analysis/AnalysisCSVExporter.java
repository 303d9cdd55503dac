/*
 * Exports the analysis table to CSV, choosing between the plain CSVExporter output and a layout
 * that groups rows by tag name. The grouped layout is used only when vulnerability help is enabled
 * and the selected columns include the localized tag name column. In that case export builds a
 * server-backed data source and an inner AnalysisCSVFileExporter, which writes the selected rows
 * and columns and embeds tag information after each run of equal tag names. Otherwise it falls
 * back to the superclass export. getColIndex is shared by both classes to find that column among
 * the selected ones.
 */
package net.talvomex.rssp.console.analysis;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.export.CSVExporter;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.export.AnalysisDataExportSourceServerImpl;
import net.talvomex.rssp.console.export.CSVFileExporter;
import net.talvomex.rssp.console.export.DataExportSource;
import net.talvomex.rssp.entity.PersistenceView;

import org.apache.log4j.Logger;

public class AnalysisCSVExporter extends CSVExporter implements VulnHelpExport {
  private static final Logger log = Logger.getLogger(AnalysisCSVExporter.class);

  private AnalysisContentController controller;
  private boolean includeVulnHelp;

  public AnalysisCSVExporter(EnhancedTable table, AnalysisContentController controller) {
    super(table);
    this.controller = controller;
    this.includeVulnHelp = false;
  }

  @Override
  protected void export(File file, int[] rows, int[] columns) throws Exception {
    // Both conditions are needed; if the flag is off or the tag column is not selected, the
    // superclass export runs unchanged.
    if (includeVulnHelp()) {
      String tagNameCol = I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName");
      int index = getColIndex(columns, tagNameCol);
      if (index != -1) {
        PersistenceView persistenceView = controller.getPersistenceView();
        AnalysisDataExportSourceServerImpl dataSource = new AnalysisDataExportSourceServerImpl(table,
            persistenceView, controller.getVulnGenLocation(), includeVulnHelp);
        dataSource.setContext(controller.getContext());
        dataSource.setScheduleReportFlag(false);
        AnalysisCSVFileExporter exporter = new AnalysisCSVFileExporter(dataSource, file, rows, columns);
        FileOutputStream out = new FileOutputStream(file);
        // OutputStreamWriter here uses the platform default encoding, and the finally block closes
        // the writer, and the file stream under it, even when writing fails.
        BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(out));
        try {
          exporter.writeVulnInfoCsvData(bos, table);
        } finally {
          bos.close();
        }
      } else {
        super.export(file, rows, columns);
      }
    } else {
      super.export(file, rows, columns);
    }
  }

  public boolean includeVulnHelp() {
    return includeVulnHelp;
  }

  public void setIncludeVulnHelp(boolean includeVulnHelp) {
    this.includeVulnHelp = includeVulnHelp;
  }

  /**
   * Matching uses the model's column name, and the result is the entry of columns, not the loop
   * counter. For example, with columns {2, 5} and the tag column at view position 5, it returns 5.
   * It returns -1 when nothing matches, including for an empty array.
   */
  public int getColIndex(int[] columns, String columnName) {
    // Loops over the selected columns and reads each view column they name; the returned index is
    // a view position.
    for (int i = 0; i < columns.length; i++) {
      TableColumn col = table.getColumnModel().getColumn(columns[i]);
      if (table.getModel().getColumnName(col.getModelIndex()).equals(columnName)) {
        return columns[i];
      }
    }

    return -1;
  }

  /**
   * This inner class provide exportable data in the
   * exact sequence of table's column and for the interested
   * cells only
   * 
   *
   */
  class AnalysisCSVFileExporter extends CSVFileExporter {
    private List renderers;
    private int[] rows;
    private int[] columns;

    public AnalysisCSVFileExporter(DataExportSource theSource, File file, int[] rows, int[] columns) {
      super(theSource, file);
      this.rows = rows;
      this.columns = columns;
      renderers = AnalysisCSVExporter.this.getTableCellRenderers();
    }

    @Override
    public TableCellRenderer getCellRenderer(int col) {
      // The view column number is used directly as an index into the renderer list captured from
      // the outer exporter at construction.
      return (TableCellRenderer) renderers.get(col);
    }

    @Override
    protected void writeVulnInfoCsvData(BufferedWriter bos, JTable table) throws IOException {
      log.debug("getVulnInfoCsvData() entering");

      String tagNameCol = I18n.getInstance().getI18n("AnalysisPersistenceManager.TagName");
      int index = AnalysisCSVExporter.this.getColIndex(columns, tagNameCol);
      if (index != -1) {
        log.debug("getVulnInfoCsvData() vuln info valid, exploding tag definittion for the tag col into rows...");
        String tagName = "";
        String previousTagName = "";

        StringBuffer text = new StringBuffer();
        text = generateTableHeader(table, text);
        text = flushStream(bos, text);

        Map tagNameToVulnInfoMap = new HashMap();
        for (int i = 0; i < rows.length; i++) {
          int row = rows[i];
          // On each row the header value of the column at index is compared with the tag name text
          // again. A row that fails this check writes nothing, but the buffer is still flushed.
          if (table.getColumnModel().getColumn(index).getHeaderValue().toString().equals(tagNameCol)) {
            tagName = getCellText(row, index, table);

            // When the tag changes after the first row, the previous group's info is embedded and
            // a fresh header is started. i is then decremented so the same row is read again, and
            // this time it matches previousTagName and is written. For tags A, A, B this gives
            // header, A rows, A info, header, B row.
            if (!tagName.equals(previousTagName) && i != 0) {
              log.debug("getVulnInfoCsvData(): tag name definition not in the previous row, try to embed");
              embedVulnInfo(tagNameToVulnInfoMap, previousTagName, text);
              text = generateTableHeader(table, text);
              previousTagName = tagName;
              i--;
            } else {
              previousTagName = tagName;

              for (int j = 0; j < columns.length; j++) {
                int column = columns[j];
                // surround the value with quotes, and embedded quotes with two quotes
                text.append('"').append(escapeDoubleQuote(getCellText(row, column, table))).append('"');
                if (j < columns.length - 1) {
                  text.append(',');
                }
              }

              // No newline follows the last selected row; earlier rows get theirs here.
              if (i < rows.length - 1) {
                text.append('\n');
              }
            }
          }

          // Flushing after every row keeps the buffer small, and flushStream's return value
          // replaces text.
          text = flushStream(bos, text);
        }

        // The last group is embedded after the loop, because no tag change follows it.
        embedVulnInfo(tagNameToVulnInfoMap, previousTagName, text);
        text = flushStream(bos, text);
      }
    }

    @Override
    protected StringBuffer generateTableHeader(JTable table, StringBuffer text) {
      TableModel model = table.getModel();

      for (int i = 0; i < columns.length; i++) {
        // Uses the view columns named in columns, matching the data rows.
        TableColumn col = table.getColumnModel().getColumn(columns[i]);
        // surround the value with quotes, and embedded quotes with two quotes
        text.append('"').append(escapeDoubleQuote(model.getColumnName(col.getModelIndex()))).append('"');
        if (i < columns.length - 1) {
          text.append(',');
        }
      }
      // The trailing newline separates the header line from the first data row.
      text.append('\n');
      return text;
    }
  }
}
