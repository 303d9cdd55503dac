/*
 * Hands out HSSFCellStyle objects for one workbook by name, creating each style on its first
 * request and caching it so later cells share it. Three of the names double as built-in Excel data
 * format strings applied to the style; the hyperlink name only keys a style with an underlined
 * coloured font.
 */
package net.talvomex.gui.table.export;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XLSCellStyleUtil {

    /**
     * Maps a style name to the style created for it; only getCellStyle fills it, and only for the
     * four known names.
     */
    private Map   cellStyles;
    private HSSFWorkbook  wb;
    public static final String DATE_AND_TIME = "m/d/yy h:mm";    
    public static final String INTEGER = "0";
    public static final String DOUBLE  = "0.00";
    public static final String HYPERLINK = "hyperlink";

    /**
     * Creates a new <code>XLSCellStyleUtil</code>.
     * @param wb
     */
    public XLSCellStyleUtil(HSSFWorkbook wb) {
        this.wb = wb;
        cellStyles = new HashMap();
    }

    /**
     * Gets the style by name.
     * @param style
     * @return <code>HSSFCellStyle</code>
     */
    public HSSFCellStyle getCellStyle(String style) throws IOException {        
        // A cache hit returns the style made earlier, so each name costs one createCellStyle per
        // workbook; the name must be non-null, since the checks below call style.equals on it.
        HSSFCellStyle cellStyle = (HSSFCellStyle)cellStyles.get(style);

        if (cellStyle != null) {
            return cellStyle;
        }       
        
        //decorate the cell with date/time
        if (style.equals(DATE_AND_TIME)) {
            // The constant is also the format string, so getBuiltinFormat resolves it to a
            // built-in format index instead of adding a custom format to the workbook.
            short dataFormat = HSSFDataFormat.getBuiltinFormat(DATE_AND_TIME);                                
            cellStyle = wb.createCellStyle();            
            cellStyle.setDataFormat(dataFormat);
            cellStyles.put(DATE_AND_TIME, cellStyle);
        } else if (style.equals(INTEGER)) {
            short dataFormat = HSSFDataFormat.getBuiltinFormat(INTEGER);                                
            cellStyle = wb.createCellStyle();            
            cellStyle.setDataFormat(dataFormat);
            cellStyles.put(INTEGER, cellStyle);            
        } else if (style.equals(DOUBLE)) {
            short dataFormat = HSSFDataFormat.getBuiltinFormat(DOUBLE);                                
            cellStyle = wb.createCellStyle();            
            cellStyle.setDataFormat(dataFormat);
            cellStyles.put(DOUBLE, cellStyle);                        
        } else if (style.equals(HYPERLINK)) {
            HSSFFont font = wb.createFont();
            font.setColor((short)12); //set the blue
            font.setUnderline(HSSFFont.U_SINGLE);
            cellStyle = wb.createCellStyle();
            cellStyle.setFont(font);
            cellStyles.put(HYPERLINK, cellStyle);

        }        
        // Any other name matches no branch and returns null without being cached.
        return cellStyle;
    }
}
