/*
 * Wraps an existing header renderer. It lets that renderer build the cell, then, when the result
 * is a JLabel, adds an up or down arrow for the column's sort direction and a localized tooltip.
 * Any other component comes back unchanged.
 */
package net.talvomex.rssp.components.grouptable;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.i18n.I18n;
import net.talvomex.util.SortedTableModel;

public class GroupableTableHeaderRenderer implements TableCellRenderer {

  private SortedGroupingModel groupingModel;
  /**
   * Both arrow images are loaded once, from resources beside the SortedTableModel class.
   */
  public static final ImageIcon UP_ICON = new ImageIcon(SortedTableModel.class.getResource("uparrow.gif"));
  public static final ImageIcon DOWN_ICON = new ImageIcon(SortedTableModel.class.getResource("downarrow.gif"));

  private TableCellRenderer oldRenderer;

  public GroupableTableHeaderRenderer (TableCellRenderer anOldRenderer, SortedGroupingModel groupingModel ) {
    oldRenderer = anOldRenderer;
    this.groupingModel = groupingModel;
  }

  public Component getTableCellRendererComponent (JTable table,
                                                  Object value,
                                                  boolean isSelected, boolean hasFocus,
                                                  int row, int tableColumn) {

    Component rendereredComponent =  oldRenderer.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, tableColumn );

    if (rendereredComponent instanceof javax.swing.JLabel) {
      JLabel theLabel = (JLabel)rendereredComponent;


      // The header's column index is used as given to look up the column's sort state; a null
      // result counts as unsorted.
      SortableTableColumn column = groupingModel.getSortableTableColumn(tableColumn);

      if (column != null && column.isSorted()) {
        boolean isSortedAscending = column.isSortedAscending();
        if (isSortedAscending)
          theLabel.setIcon(UP_ICON);
        else
          theLabel.setIcon(DOWN_ICON);

        // Puts the text to the left, so the arrow shows after the column name.
        theLabel.setHorizontalTextPosition(SwingConstants.LEFT);

      } else
        theLabel.setIcon(null);




      // The tooltip text is built from a localized pattern with the label's current text as its
      // argument.
      theLabel.setToolTipText(I18n.getInstance().getString("iss.sortmodel.column.tooltip", new Object[]{theLabel.getText()}));
    }

    return rendereredComponent;
  }
}
