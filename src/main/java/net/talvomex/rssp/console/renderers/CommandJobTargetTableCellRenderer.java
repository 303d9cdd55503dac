package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SiteRangeItem;

/**
 * This is the Command Job Target Table Cell Renderer, which indicates to the user 
 * what kind of target the entry is.
 */
public class CommandJobTargetTableCellRenderer extends RowHighlightCellRenderer {
  
  /**
   * Groups are shown with the file icon.
   */
  private Icon groupIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_FILE);
  
  /** The icon for a host list. */
  private ImageIcon hostListIcon = ImageManager.getInstance().getSmallIcon(ImageManager.DASH_SITE_LEAF_GROUP);

  /** The icon for a site range. */
  private ImageIcon siteRangeIcon = ImageManager.getInstance().getSmallIcon(ImageManager.SITE_RANGE);
  
  /**
   * Creates a new <code>CommandJobTargetTableCellRenderer</code> object.
   */
  public CommandJobTargetTableCellRenderer() {
    super();
  }
  
  /**
   * Gets the tableCellRendererComponent attribute of the
   * CommandJobTargetTableCellRenderer object.
   *
   * @param table                  the JTable that is asking the renderer to
   *                               draw; can be null
   * @param value                  the value of the cell to be rendered. It is up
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
   * @return       The tableCellRendererComponent value
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus,
        int row, int column) {
    // The parent call sets up highlight colours first; text and icon are then cleared so a reused
    // component never shows the previous row's content.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    setText(null);
    setIcon(null);
    
    // A null value, or any type not listed below, leaves the cell blank with no icon.
    if (value == null) {
    } else if (value instanceof SiteRangeItem) {
      // Site Range; label with the site range.
      setText(value.toString());
      setIcon(siteRangeIcon);
    } else if (value instanceof Group) {
      // Group
      setText(((Group) value).getName());
      setIcon(groupIcon);
    } else if (value instanceof Host) {
      // Host list
      setText(I18n.getInstance().getI18n("CommandJobTargetTableCellRenderer.HostList"));
      setIcon(hostListIcon);
    }
    return this;
  }
}
