package net.talvomex.rssp.console.renderers;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Centred text; values starting with 'X' are shown in red.
 */
public class GroupRulesStatusCellRenderer extends DefaultTableCellRenderer {
  public GroupRulesStatusCellRenderer() {
    super();
    this.setHorizontalAlignment(SwingConstants.CENTER);
  }
  
  
  /**
   * Sets the string for this cell. The value is set to the string
   * argument, which should be a <code>String</code> object. If the
   * string starts with 'X' it is shown red, otherwise black.
   *
   * @param value  the string to display; if the value is null, empty string ("") is displayed
   */
  protected void setValue(Object value) {
    super.setValue(value);
    // The cast assumes String values; any other type throws ClassCastException.
    String strVal = (String)value;
    if (strVal != null && strVal.length() > 0) {
      if (strVal.charAt(0) == 'X') {
        setForeground(Color.RED);
        
      } else {
        // Black is set again explicitly because the renderer is reused, and red would otherwise
        // carry over to later cells.
        setForeground(Color.BLACK);
      }
    } else {
      setForeground(Color.BLACK);
    }   
  } // end of setValue()
}
