/*
 * Turns IP values into text once in getValue and reuses that text for the table cell, the PDF
 * chunk and the XLS cell, so the screen and both exports show the same string.
 */
package net.talvomex.rssp.console.renderers;

import com.lowagie.text.Chunk;

import java.awt.Component;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;

import javax.swing.JTable;

import net.talvomex.gui.table.export.ExportRenderer;
import net.talvomex.gui.table.export.XLSCellStyleUtil;
import net.talvomex.util.IpConversion;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;

public class IpAddressCellRenderer extends RowHighlightCellRenderer implements ExportRenderer
{    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) 
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        setText(getValue(table, value, row, col));
        return this;
    }

    public String getValue(JTable table, Object value, int row, int col) {
        if(value==null)
        {
          return "";
        }
        if (value instanceof BigInteger)
        {
          BigInteger ip=(BigInteger) value;
          // A zero BigInteger is shown blank instead of being converted.
          if(ip.signum()!=0)
              return IpConversion.toIp(ip);
          else
              return "";    
        }
        else
        if (value instanceof BigDecimal)
        {
          BigDecimal bd=(BigDecimal) value;
          // toBigInteger drops any fractional part before conversion, and unlike the BigInteger
          // branch, zero is still converted here.
          return IpConversion.toIp(bd.toBigInteger());
        }
        else
        if(value != null && value instanceof InetAddress)
        {
        	InetAddress inetAddress = (InetAddress)value;
        	// Uses the numeric address text and does no host name lookup.
        	return inetAddress.getHostAddress();
        }
        // Any other type, such as a String, renders blank.
        return "";
    }

        @Override
        public Chunk getChunk(JTable table, Object value, int row, int col) 
        {
            String s = getValue(table, value, row, col);
            return new Chunk(s);
        }

        @Override
        public void decorateXLSCell(HSSFCell cell, XLSCellStyleUtil cellStyleUtil, JTable table, Object value, int row, int col) throws IOException 
        {
            String s = getValue(table, value, row, col);
            // Written as rich text, so the XLS cell holds a string and not a number.
            cell.setCellValue(new HSSFRichTextString(s));
        }
        
}
