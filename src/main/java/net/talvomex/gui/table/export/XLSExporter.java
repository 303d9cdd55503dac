/*
 * Writes the selected table rows and columns into a new single-sheet HSSF workbook and saves it to
 * the chosen file. Sheet row 0 holds the column headers and each exported row follows on the next
 * sheet row. For each cell the column's renderer decides the content: a renderer that can export,
 * directly or as a tree-table leaf, fills the cell itself; otherwise the rendered text becomes a
 * date, integer or string. One XLSCellStyleUtil per workbook shares styles across cells.
 */
package net.talvomex.gui.table.export;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.grid.GenericTreeTableCellRenderer;
import net.talvomex.gui.i18n.I18n;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Class used to export table data to XLS files.
 */
public class XLSExporter extends AbstractExporter
{
    public XLSExporter(JTable table)
    {
        super(table);
    }

    protected void export(File file, int[] rows, int[] columns) throws Exception
    {
        FileOutputStream out = null;

        try
        {
            // The file is opened, and so created or emptied, before the workbook is built; if
            // write throws, the finally block closes it and the exception propagates.
            out = new FileOutputStream(file);
            HSSFWorkbook wb = new HSSFWorkbook();            
            HSSFSheet sheet = wb.createSheet();
            write(wb, sheet, table, rows, columns);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            wb.write(bos);
            bos.close();
        }
        finally
        {
            if (out != null)
            {
                out.close();
            }
        }
    }

    private void write(HSSFWorkbook wb, HSSFSheet sheet, JTable table, int[] rows, int[] columns) throws IOException, InterruptedException, InvocationTargetException
    {
    	// Incremented before each data row, so table row rows[i] lands on sheet row i + 1 beneath
    	// the header.
    	int xlsRowCount = 0;
        HSSFRow xlsRow = sheet.createRow(xlsRowCount);
        XLSCellStyleUtil cellStyleUtil = new XLSCellStyleUtil(wb);
        // Sheet columns are numbered by position in columns, not by table column index, so
        // exporting columns {2, 5} fills sheet columns 0 and 1.
        for (int col = 0; col < columns.length; col++)
        {
            String columnHeader = getColumnHeader(columns[col]);    
            xlsRow.createCell((short)col).setCellValue(new HSSFRichTextString(columnHeader));
        }

        List renderers = getTableCellRenderers();
        for (int i = 0; i < rows.length; i++)
        {
        	xlsRowCount++;
            xlsRow = sheet.createRow(xlsRowCount);
            for (int j = 0; j < columns.length; j++)
            {
                Object value = table.getValueAt(rows[i], columns[j]);
                // The renderer is looked up by table column index, while the cell is created at
                // sheet position j.
                TableCellRenderer renderer = (TableCellRenderer)renderers.get(columns[j]);
                HSSFCell cell = xlsRow.createCell((short)j);
                if (renderer instanceof ExportRenderer) {
                    ((ExportRenderer)renderer).decorateXLSCell(cell, cellStyleUtil, table, value, rows[i], columns[j]);                
                } 
                //tree table renderer whose leaf renderer can decorate the cell itself
                else if (renderer instanceof GenericTreeTableCellRenderer && 
                		((GenericTreeTableCellRenderer)renderer).getLeafRenderer() instanceof ExportRenderer) {
                	ExportRenderer exportRenderer = (ExportRenderer)((GenericTreeTableCellRenderer)renderer).
                			getLeafRenderer();
                	exportRenderer.decorateXLSCell(cell, cellStyleUtil, table, value, rows[i], columns[j]);                
                } else {
                    setCellValue(cell, cellStyleUtil, rows[i], columns[j], 
                    		value, table, renderer);
                }
            }
        }

        // Sizing runs only after every row is written, so each column fits its widest header or
        // value.
        for (int col = 0; col < columns.length; col++)
        {
            sheet.autoSizeColumn((short)col);
        }
    }

    private void setCellValue(HSSFCell cell, XLSCellStyleUtil cellStyleUtil, 
    		int row, int col, Object value, JTable table, TableCellRenderer renderer) throws IOException {
    	// The label is rendered even when the value is a Date; a renderer whose component is not a
    	// JLabel throws ClassCastException out of the export.
    	JLabel label = (JLabel)renderer.getTableCellRendererComponent(table, value, 
        		false, false, row, col);
        if (value instanceof Date) {
        	cell.setCellValue((Date) value);
        	cell.setCellStyle(cellStyleUtil.getCellStyle(XLSCellStyleUtil.DATE_AND_TIME));
        } else if (isInteger(label.getText())) {
            try {
              Number number = NumberFormat.getInstance().parse(label.getText());
              cell.setCellValue(number.intValue());
              cell.setCellStyle(cellStyleUtil.getCellStyle(XLSCellStyleUtil.INTEGER));              
            }
            catch (Exception exc) {            	
                cell.setCellValue(new HSSFRichTextString(label.getText()));
            }            
        } else {
            cell.setCellValue(new HSSFRichTextString(label.getText()));
        }    	
    }
    /**
     * Is the text an integer?
     * @return <code>true</code> if the text parses as an integer
     */
    private boolean isInteger(String s) {
    	// Integer.parseInt accepts only an optional sign and decimal digits within int range, so
    	// "2147483648" returns false; null text also throws NumberFormatException and returns
    	// false.
    	try {
    		Integer.parseInt(s);
    	} catch (NumberFormatException exc) {
    		return false;
    	}
    	return true;
    }
    
    protected String getExtension()
    {
        return ".xls";
    }
    
    protected String getDisplayableFileType()
    {
        return I18n.getInstance().getString("export.xls");
    }
    
    public String getDescription()
    {
        return I18n.getInstance().getString("export.xls.description");
    }
}
