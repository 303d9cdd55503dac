package net.talvomex.rssp.console.renderers;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JTable;

import net.talvomex.rssp.entity.ImageManager;

/**
 * This cell renderer can be used to display an icon based on the underlying value (which maps to
 * an icon in a HashMap), along with a text string obtained from the underlying value using the 
 * toString method (by default). Extensions wanting to map arbitrary objects to text values other than
 * the object's toString method can override the getText(object) method. Extensions should override
 * the method initIcons to put entries in the icons hashmap. By default, the keys are the string 
 * representation obtained by calling the object's toString method. This behavior can be changed as 
 * desired by overriding the getIconKey generation method, which maps objects to their key representations.
 * By default, an icon with the key null is used for any keys that don't exist in the HashMap, if any.
 */
public abstract class IconAndTextCellRenderer extends RowHighlightCellRenderer {

  /** Map used to store icons. */
  private HashMap icons = new HashMap();
  
  /** 
   * Default constructor, initializes icons map.
   */
  public IconAndTextCellRenderer() {
    // This runs before subclass field initializers, so initIcons must not depend on subclass
    // instance fields.
    initIcons(); 
    if (!icons.containsKey(null)) {
      icons.put(null, ImageManager.getInstance().getSmallIcon(ImageManager.BLANK));
    }
  }
  
  /**
   * Extensions should override and put all icons into the map that they intend to use.
   */
  protected void initIcons() {
  }
  
  /**
   * Maps a value object to a string representation, which is used to identify the 
   * icon that this value should map to. Value objects that don't map to the map's keys
   * will cause the icon with the null key to be displayed if one exists.
   * @param value the value to map to a string (e.g. for lookup in the icon table).
   * @return the string key used to look up icons in the icon table.
   */
  protected Object getIconKey(Object value) {
    // A null value throws NullPointerException here and in getText; subclasses that accept null
    // cells must override both.
    return value.toString();
  }
  
  /**
   * Gets the text (value to be displayed for this cell). By default, the text is 
   * obtained from calling toString on the underlying value object.
   * @param value the value object that got passed to getTableCellRendererComponent
   * @return the string representation to display
   */
  protected String getText(Object value) {
    return value.toString();
  }
  
  /**
   * Method to add an icon to a HashMap.
   * @param a_key                    The icon key.
   * @param a_icon                   The icon.
   */
  protected final void addIcon(Object a_key, Icon a_icon) {
    icons.put(a_key, a_icon);
  }
  
  /**
   * Method to get an icon from a map, given its key.  This can return null if there
   * is no entry in the map for this given key.
   * @param a_key                    The icon key.
   * @return                         The icon or null.
   */
  protected final Icon getIcon(Object a_key) {
    return (Icon) icons.get(a_key);
  }
  
  /**
   * Method to remove an icon from the map, given its key.
   * @param a_key                    The icon key.
   */
  protected final void removeIcon(Object a_key) {
    icons.remove(a_key);
  }
  
  /**
   * Gets the tableCellRendererComponent attribute of the IconAndTextCellRenderer
   * object.
   *
   * @param table                  the JTable that is asking the renderer to
   * draw; can be null
   * @param value           the value of the cell to be rendered. It is up
   *                               to the specific renderer to interpret and draw
   *                               the value. For example, if value is the
   *                               string "true", it could be rendered as a
   *                               string or it could be rendered as a check
   *                               box that is checked. null is a valid value
   * @param isSelected             is the cell selected
   * @param hasFocus               true if cell has focus
   * @param row                    the row index of the cell being drawn. When
   *                               drawing the header, the value of row is -1
   * @param column                 the column index of the cell being drawn
   *
   * @return                       The tableCellRendererComponent value
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {

    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    // Sets the text of the Component.
    setText(getText(value));
    
    // An icon missing for the key, or one stored as null, falls back to the icon under the null
    // key. removeIcon(null) would leave such cells without an icon.
    Icon icon = getIcon(getIconKey(value));
    
    if (icon != null) {
      setIcon(icon);
    } else {
      setIcon(getIcon(null));
    }

    return this;
  }
}
