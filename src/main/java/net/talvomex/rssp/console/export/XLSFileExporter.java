/*
 * Writes the JTable behind a DataExportSource to an Excel workbook using Apache POI's HSSF
 * classes. print has DataExporter set up the cell renderers, write fills one sheet with column
 * names in row 0 and table row r in sheet row r+1, and the workbook is then written to outputFile.
 * Each cell goes through the column's ExportRenderer when it has one and through addCell
 * otherwise; component and document export are refused with a DataExportingException.
 */
package net.talvomex.rssp.console.export;

import com.klg.jclass.page.JCDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.table.export.ExportRenderer;
import net.talvomex.gui.table.export.XLSCellStyleUtil;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XLSFileExporter extends DataExporter {
   /**
    * Created anew by each write call from the workbook being built; addCell and ExportRenderer
    * decorations both take their cell styles from it.
    */
   XLSCellStyleUtil cellStyleUtil;

   public XLSFileExporter(DataExportSource source, File file) {
       super(source, file);
   }

   public void print() throws DataExportingException {
       // get output stream
       FileOutputStream out = null;

       JTable table = (JTable) dataSource.getSourceObject();
       // Renderers must exist before write runs, since write and addCell look them up by column.
       super.createCellRenderers(table);

       try {
           out = new FileOutputStream(outputFile);

           HSSFWorkbook wb = new HSSFWorkbook();
           HSSFSheet sheet = wb.createSheet();

           write(wb, sheet, table);

           //write the workbook and close the output stream
           BufferedOutputStream bos = new BufferedOutputStream(out);
           wb.write(bos);
           bos.close();
       } catch (FileNotFoundException fnfe) {
           throw new DataExportingException(new LocalizedMessage("fileNotFound"), fnfe);
       } catch (Exception exc) {
           throw new DataExportingException(exc);
       } finally {
           closeOutputStream(out);
       }
   }

   private void write(HSSFWorkbook wb, HSSFSheet sheet, JTable table) throws IOException {
       // Row 0 holds the headers, so the counter is advanced before each data row.
       int xlsRowCount = 0;
       HSSFRow xlsRow = sheet.createRow(xlsRowCount);
       cellStyleUtil = new XLSCellStyleUtil(wb);

       //Write the column headers
       for (int col = 0; col < table.getColumnCount(); col++) {
           xlsRow.createCell((short) col).setCellValue(new HSSFRichTextString(table.getColumnName(col)));
       }

       //Write the cell values
       for (int row = 0; row < table.getRowCount(); row++) {
           xlsRowCount++;
           xlsRow = sheet.createRow(xlsRowCount);

           for (int col = 0; col < table.getColumnCount(); col++) {
               TableCellRenderer renderer = getCellRenderer(col);
               Object value = table.getValueAt(row, col);
               HSSFCell cell = xlsRow.createCell((short) col);

               // ExportRenderer columns style their own cell; for the SOURCE_TYPE_VULN_INFO_TABLE
               // source the table's "iss.export.includeVulnHelp" client property is set to true
               // before decorating.
               if (renderer instanceof ExportRenderer) {
                   if (dataSource.getSourceType() == DataExportSource.SOURCE_TYPE_VULN_INFO_TABLE)
                       table.putClientProperty("iss.export.includeVulnHelp", Boolean.TRUE);
                   ((ExportRenderer) renderer).decorateXLSCell(cell, cellStyleUtil, table, value, row, col);
               } else {
                   addCell(xlsRow, row, col, table.getValueAt(row, col), table);
               }
           }
       }

       //Autosize the columns
       for (int col = 0; col < table.getColumnCount(); col++) {
           // Sizing runs after every row is written so widths fit each column's contents.
           sheet.autoSizeColumn((short) col);
       }
   }

   /**
    * Dates are stored as Excel date values formatted "m/d/yy h:mm" and Integers as numbers
    * formatted "0", so both stay numeric. Any other value, null included, is passed through the
    * column's renderer and the returned JLabel's text is stored, matching what the table shows; a
    * renderer that returns another component type raises ClassCastException.
    */
   private void addCell(HSSFRow xlsRow, int row, int col, Object value, JTable table) throws IOException {
       if (value instanceof Date) {
           HSSFCell cell = xlsRow.createCell((short) col);
           cell.setCellValue((Date) value);
           cell.setCellStyle(cellStyleUtil.getCellStyle("m/d/yy h:mm"));
       } else if (value instanceof Integer) {
           HSSFCell cell = xlsRow.createCell((short) col);
           cell.setCellValue(((Integer) value).intValue());
           cell.setCellStyle(cellStyleUtil.getCellStyle("0"));
       } else {
           TableCellRenderer renderer = super.getCellRenderer(col);
           JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, false, false, row, col);
           HSSFCell cell = xlsRow.createCell((short) col);
           cell.setCellValue(new HSSFRichTextString(label.getText()));
       }
   }

   /**
    * The workbook needs no printer, so there is nothing to construct.
    */
   protected void constructPrinter() throws DataExportingException {}

   public void printComponent(JComponent component) throws DataExportingException {
       throw new DataExportingException(new LocalizedMessage("noChartCSVExportErrorMessage"));
   }

   public void printMultipleComponents(ArrayList listOfCompoments) throws DataExportingException {
       throw new DataExportingException(new LocalizedMessage("noChartCSVExportErrorMessage"));
   }

   protected JCDocument generateDocument() throws DataExportingException {
       throw new DataExportingException(new LocalizedMessage("noChartCSVExportErrorMessage"));
   }
}
