package net.talvomex.rssp.console.renderers;

import java.awt.Component;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JTable;

/**
 * Shows CVSS scores stored as digit strings with an implied single decimal place, such as "75"
 * shown as 7.5.
 */
public class CvssCellRenderer extends RowHighlightCellRenderer {
  
  /*Decimal separator received from the current locale*/
  private static final char dfs = (new DecimalFormatSymbols()).getDecimalSeparator();

  public CvssCellRenderer(Locale l) {
    super();
    setLocale(l);
  }
  
  /**
   * Method to add a decimal point at the second to last position of the passed
   * String.
   * 
   * Possible presentation formats for different language regions:
   * d,dd d.dd 0,dd 0.dd
   * 
   * @param s the string to be converted
   * @return the string with the added decimal point
   */
  String addDecimalPoint(String s) {
    // Example: "75" gives "7.5" and "5" gives "0.5", written with the default locale's separator.
    if (s == null) {
      return null;
    } else if (s.equals("")) {
      return "";
    }
    String temp = s.substring(0, s.length() - 1) + dfs + s.charAt(s.length() - 1);
    if (temp.charAt(0) == dfs) {
      temp = "0" + temp;
    }
    return temp;
  }  
    
  /**
   * Sets the value of this cell renderer.
   *
   * @param table the <code>JTable</code>
   * @param value the value to assign to the cell at
   * <code>[row, column]</code> 
   * @param isSelected true if cell is selected
   * @param row the row of the cell to render
   * @param column the column of the cell to render
   */
  public Component getTableCellRendererComponent(JTable table,
                                                Object value,
                                                boolean isSelected,
                                                boolean hasFocus,
                                                int row, int column) {
	  // let the parent class setup the visible appearance
	  super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	  String cvssValue = addDecimalPoint(getText());
      try {
        NumberFormat format = NumberFormat.getNumberInstance(getLocale());
        // Reformats the number for the renderer's locale. If the separator does not parse,
        // including for null text, the exception path shows the unparsed string.
        String formattedValue = format.format(Double.valueOf(cvssValue));
        setText(String.valueOf(formattedValue));
      } catch (Exception e) {
        setText(cvssValue);
      }

      setHorizontalAlignment(RIGHT);
          
    return this;
  }
}
