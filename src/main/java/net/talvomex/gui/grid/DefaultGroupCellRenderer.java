/*
 * Renders the tree column of a tree table, showing group nodes as "header: value (n items)". When
 * enabled for a column's model index, the group value is first passed through that column's table
 * renderer, and its label text and icon are reused. In unfocused-rendering mode, the selection
 * colours depend on whether the owning table holds permanent keyboard focus, which is sampled on
 * each render call.
 */
package net.talvomex.gui.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.util.BitSet;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DefaultGroupCellRenderer extends DefaultTreeCellRenderer {
  JTable table;
  /**
   * Bits are indexed by column model index; a set bit sends that column's group headings through
   * its table cell renderer.
   */
  BitSet useRendererForGroupHeadings = new BitSet();
  private boolean hasPermanentFocus;
  private boolean isSelected;
  /**
   * Stays fixed after construction; when false, the colour getters defer entirely to
   * DefaultTreeCellRenderer.
   */
  private boolean unfocusedRendering = false;

  public DefaultGroupCellRenderer(JTable table) {
    this(table, false);
  }
  public DefaultGroupCellRenderer(JTable table, boolean unfocusedRendering) {
    super();
    // With all three icons cleared, group rows show only text unless a column renderer supplies an
    // icon.
    setLeafIcon(null);
    setOpenIcon(null);
    setClosedIcon(null);
    this.table = table;
    this.unfocusedRendering = unfocusedRendering;
  }

  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value,
                                                boolean sel,
                                                boolean expanded,
                                                boolean leaf,
                                                int row,
                                                boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    // Sampled on every render so that getBackgroundSelectionColor and getForeground, called while
    // painting, see the current focus state.
    this.hasPermanentFocus = table == KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
    this.isSelected = sel;

    if (value instanceof GridTableModel.GridNode) {
      GridTableModel.GridNode node = (GridTableModel.GridNode) value;

      TableColumn tc = node.getTableColumn();
      // A GridNode with no column keeps the text and icon set by the superclass call above.
      if (tc !=null) {
        Object underlyingValue = node.getUserObject();

        if (useRendererForGroupHeadings.get(tc.getModelIndex())) {
          TableCellRenderer renderer = getColumnRenderer(tc, underlyingValue);

          // The column's model index is passed as the column argument, not its view position.
          Component comp = renderer.getTableCellRendererComponent(table, underlyingValue, sel, hasFocus, row, tc.getModelIndex());
          if (comp instanceof JLabel) {
            JLabel label = (JLabel)comp;
            // Only the label's text is reused, wrapped in the header and child count, e.g.
            // "Status: Open (4 items)".
            setText(getDefaultValue(tc, label.getText(), node.getChildCount()));
            setIcon(label.getIcon());
            JTreeTable.setBackgroundForegroundColors(table,  this, isSelected, unfocusedRendering);
          } else {
            // Renderers that do not return a JLabel cannot supply text or an icon, so the plain
            // text form is used.
            performDefaultRendering(tc, underlyingValue, node);
          }
        } else {
          performDefaultRendering(tc, underlyingValue, node);
        }
      }
    } else {
      // Nodes that are not GridNodes, such as a root, show their toString with no icon.
      setText(value.toString());
      setIcon(null);
    }

    return this;
  }

  public Color getBackgroundSelectionColor() {
    if (unfocusedRendering) {
      // With focus, a selected row uses the normal selection background; an unselected row gets
      // the control colour. Without focus, it is the other way round: selected rows get the
      // control colour and unselected rows the non-selection background.
      if (hasPermanentFocus) { return isSelected? backgroundSelectionColor:SystemColor.control; }
      return isSelected?SystemColor.control:backgroundNonSelectionColor;
    } else {
      return super.getBackgroundSelectionColor();
    }
  }

  public Color getForeground() {
    if (unfocusedRendering) {
      if (hasPermanentFocus) {
        // Without focus, the text always uses the non-selection colour, even on selected rows.
        return isSelected? textSelectionColor:textNonSelectionColor;
      }

      return textNonSelectionColor;
    }
    return super.getForeground();
  }

  private void performDefaultRendering(TableColumn tc, Object underlyingValue, GridTableModel.GridNode node) {
    setText(getDefaultValue(tc, underlyingValue, node.getChildCount()));
    setIcon(null);
  }

  private TableCellRenderer getColumnRenderer(TableColumn tc, Object underlyingValue) {
    TableCellRenderer renderer = tc.getCellRenderer();
    if (renderer == null) {
      // With no column renderer, a default is looked up by the user object's class, or by Object
      // when the user object is null.
      renderer = table.getDefaultRenderer(underlyingValue == null ? Object.class : underlyingValue.getClass());
    }
    return renderer;
  }

  protected String getDefaultValue(TableColumn tc, Object underlyingValue, int childCount) {
    if (tc == null) { return underlyingValue.toString(); }
    // Example: header "City", value "Oslo" and 3 children give "City: Oslo (3 items)".
    return tc.getHeaderValue().toString() + ": " + renderValue(underlyingValue) + " (" + childCount + " items)";
  }

  public String renderValue(Object userObject) {
    if (userObject == null) { return "NullPointerException"; }
    return userObject.toString();
  }

  /**
   * The BitSet grows as needed, so any non-negative model index can be passed.
   */
  public void enableRenderGroupByColumnRenderer(int modelIndex, boolean enable) {
    useRendererForGroupHeadings.set(modelIndex, enable);
  }
}
