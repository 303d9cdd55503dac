package net.talvomex.gui.table;

import java.awt.Component;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Adds the ability to set arbitrary values which will be displayed instead
 * of default cell values.<p>
 * Each value can be mapped to a display text and an icon, which are shown
 * in place of the value itself. Can be used both for table cells and lists.
 *
 * 
 */
public class FixedValueCellRenderer extends CloneableTableCellRenderer implements ListCellRenderer
{
  ////////////
  // FIELDS //
  ////////////
  Map valueToDisplayMap;
  /**
   * The default is shown only for a null value that has no mapping.
   */
  Object defaultValue = "";

  //////////////
  // CONSTRUCTORS //
  //////////////
  public FixedValueCellRenderer()
  {
    valueToDisplayMap = new HashMap();
  }
  ///////////////////////
  // METHODS, PUBLIC //
  ///////////////////////
  /**
   * Adds an item to the display map.
   * If icon is null, only the display String value is shown. The display
   * String is retrieved via a toString() on the display value provided.
   *
   * @param value Key of the object being displayed.  When rendering a cell that
   * has the object being displayed in the table set to <P>value</P>, the
   * <P>display</P> and <P>icon</P> value will be used to show the content of
   * the cell.
   * @param display Object that the String to be displayed is retrieved from.
   * @param icon Icon to be displayed as the value in the cell, or null to
   * not display an icon.
   */
  public void addDisplayValue(Object value, Object display, Icon icon)
  {
    ArrayList list = new ArrayList(2);
    list.add(display);
    list.add(icon);
    // The display object sits at index 0 and the icon at index 1; a second call with an equal
    // value replaces the earlier entry.
    valueToDisplayMap.put(value, list);
  }
  /**
   * Clear all of the display map values.
   */
  public void clearDisplayValues()
  {
    valueToDisplayMap.clear();
  }
  ////////////////////////
  // METHODS, OVERRIDDEN //
  ////////////////////////
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {

    if (cellHasFocus) {
      // The ComboBox colours make the list look like a combo box popup; the unfocused selected row
      // uses the system control colour instead.
      setBackground(isSelected ? UIManager.getColor("ComboBox.selectionBackground") : UIManager
          .getColor("ComboBox.background"));
      setForeground(isSelected ? UIManager.getColor("ComboBox.selectionForeground") : UIManager
          .getColor("ComboBox.foreground"));
    } else {
      setBackground(isSelected ? SystemColor.control : UIManager.getColor("ComboBox.background"));
      setForeground(UIManager.getColor("ComboBox.foreground"));
    }

    setIcon(getIcon(value));
    setText(getRenderedText(value));

    return this;
  }


  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean
      hasFocus, int row, int col)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    // Row highlighting is applied after the superclass sets its colours so it can override them.
    RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, this);

    setText(getRenderedText(value));
    setIcon(getIcon(value));

    return this;
  }

  private Icon getIcon(Object value)
  {
    ArrayList list = (ArrayList) valueToDisplayMap.get(value);
    if (list != null) {
      // A null icon is stored when no icon was given, so null means no icon in both cases.
      return (Icon) list.get(1);
    }

    return null;
  }
  public String getRenderedText(Object value)
  {
    ArrayList list = (ArrayList) valueToDisplayMap.get(value);
    if (list != null) {
      // A null display object in the map throws here when the value is rendered.
      return list.get(0).toString();
    }

    if (value != null) {
      return value.toString();
    }

    return defaultValue.toString();

  }
  /////////////////////////
  // METHODS, ACCESSORS //
  /////////////////////////
  public void setDefaultValue(Object value)
  {
    defaultValue = value;
  }
}
