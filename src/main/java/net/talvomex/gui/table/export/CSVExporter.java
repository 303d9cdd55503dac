/*
 * Writes the selected rows and columns of the table as comma-separated text. The output is a
 * header line of column titles followed by one line per row, with every field wrapped in double
 * quotes and any inner quotes doubled. Cell text comes from per-column renderer copies obtained
 * from the base class, and an ExportRenderer's value is used in preference to the displayed label
 * text. Output is built up in a StringBuffer, then written and flushed after the header and again
 * after each row.
 */
package net.talvomex.gui.table.export;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.i18n.I18n;

/**
 *	Class used to save the data that is present in a JTable to a CSV file.
 *
 *	Where a column's renderer, or the component it returns, is an ExportRenderer, that
 *	is used to format the cell value; otherwise the text of the rendered label is written.
 *
 */
public class CSVExporter extends AbstractExporter
{
      public CSVExporter(JTable table) {
            super(table);
      }

    protected void export(File file, int[] rows, int[] columns) throws Exception
    {
        FileOutputStream out = new FileOutputStream(file);
        // An OutputStreamWriter created without a charset uses the platform default encoding.
        BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(out));
        StringBuffer text = new StringBuffer();

        //put the header information
        for(int col=0; col < columns.length; col++)
        {
            String columnHeader = getColumnHeader(columns[col]);
            text.append('"').append(escapeDoubleQuote(columnHeader)).append('"');
            // Commas go only between fields, so for columns {2, 0} titled B and A the header line
            // reads "B","A".
            if (col < columns.length - 1) text.append(',');
        }
        text.append('\n');
        text = flushStream(bos, text);

        //put each row's data
        List renderers = getTableCellRenderers();
        for(int i=0; i < rows.length; i++)
        {
            int row = rows[i];
            for(int j=0; j < columns.length; j++)
            {
                int col = columns[j];
                text.append('"').append(escapeDoubleQuote(getCellText(row, col, table, renderers))).append('"');
                if (j < columns.length - 1) text.append(',');
            }
            // No newline follows the last row, so the file ends without a line terminator.
            if (i < rows.length - 1) text.append('\n');
            text = flushStream(bos, text);
        }
        bos.close();
    }

      private StringBuffer flushStream(BufferedWriter bos, StringBuffer text) throws IOException
      {
            bos.write(text.toString());
            bos.flush();
            // Returning a fresh buffer is what empties the text written so far, so the caller must
            // reassign its buffer from the result, as export does.
            return new StringBuffer();
      }

      /**
       * The renderer list is indexed by the same column number passed to getValueAt, so entries of
       * columns[] are used directly as indices. If the renderer is itself an ExportRenderer, it
       * supplies the value. Otherwise the component it returns is checked for ExportRenderer, and
       * failing that the component is cast to JLabel and its text is used.
       */
      private String getCellText(int row, int col, JTable table, List renderers) throws InvocationTargetException, InterruptedException {
            Object value = table.getValueAt(row, col);
            TableCellRenderer renderer = (TableCellRenderer)renderers.get(col);
            if (renderer instanceof ExportRenderer) {
                  return ((ExportRenderer)renderer).getValue(table, value, row, col);
            }
            else if (renderer.getTableCellRendererComponent(table, value, false, false, row, col) instanceof ExportRenderer) {
                  ExportRenderer exportRenderer = (ExportRenderer)renderer.getTableCellRendererComponent(table, value, false, false, row, col);
                  return exportRenderer.getValue(table, value, row, col);
            }
            else {
                  JLabel label = (JLabel)renderer.getTableCellRendererComponent(table, value, false, false, row, col);
                  return label.getText();
            }
      }
      //escape (add a second ") to occurrences of a double quote in order to be excel friendly
      private String escapeDoubleQuote(String str) {
            if(str == null) return "";
            // Returning the delimiters as tokens lets each quote be replaced on its own, so He
            // said "hi" becomes He said ""hi"", while a null string becomes an empty field.
            StringTokenizer st = new StringTokenizer(str, "\"", true);
            StringBuffer returnVal = new StringBuffer();
            while(st.hasMoreTokens()) {
                  String tmpStr=st.nextToken();
                  if(tmpStr.equals("\""))
                        returnVal.append("\"\"");
                  else returnVal.append(tmpStr);
            }
            return returnVal.toString();
      }

      protected String getExtension() {
            return ".csv";
      }

      protected String getDisplayableFileType() {
            return I18n.getInstance().getString("export.csv");
      }

      public String getDescription() {
            return I18n.getInstance().getString("export.csv.description");
      }
}
