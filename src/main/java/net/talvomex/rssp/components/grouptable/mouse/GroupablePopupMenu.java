package net.talvomex.rssp.components.grouptable.mouse;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import net.talvomex.rssp.components.grouptable.GroupingTable;
import net.talvomex.gui.grid.SortableTableColumn;

public class GroupablePopupMenu extends SortingMouseListener {
   private static final String COLUMN_CLIENT_KEY = "column";
   JPopupMenu headerMenu;

   public GroupablePopupMenu(GroupingTable theTable) {
      super(theTable);
   }

   /**
    * Popups open on press or release, whichever fires the popup trigger on this platform.
    */
   public void mousePressed(MouseEvent e) {
      super.mousePressed(e);
      if (e.isPopupTrigger()) {
         mouseReleased(e);
      }
   }

   public void mouseReleased(MouseEvent e) {
      if (table.isEnabled()) {
         if (e.isPopupTrigger()) {
            int tableColumn = table.columnAtPoint(e.getPoint());
            if (tableColumn < 0) {
               return;
            }
            // The view column index is stored on the menu; the actions convert it to the model
            // index, which is the column's position in sortedColumns.
            Integer colIntegerIndex = new Integer(tableColumn);

            headerMenu = createPopupMenu();
            headerMenu.putClientProperty(COLUMN_CLIENT_KEY, colIntegerIndex);
            headerMenu.show(table.getTableHeader(), e.getX(), e.getY());
         }
      }
   }

   /**
    * A fresh menu is built per popup so check states and enablement reflect the current columns.
    */
   protected JPopupMenu createPopupMenu() {
      JPopupMenu popupMenu = new JPopupMenu();
      popupMenu.add(table.getActionMap().get(GroupingTable.GROUP_BY_HEADER_ACTION));
      popupMenu.add(table.getActionMap().get(GroupingTable.SORT_ASCENDING_ACTION));
      popupMenu.add(table.getActionMap().get(GroupingTable.SORT_DESCENDING_ACTION));

      popupMenu.addSeparator();

      List displayList = theModel.getDisplayedColumns();

      Iterator colIt = theModel.getAllColumns().iterator();

      while (colIt.hasNext()) {
         final SortableTableColumn col = (SortableTableColumn) colIt.next();
         // Grouped and non-removable columns are left out so they cannot be hidden from this menu;
         // a hidden column, whose removable flag hiding clears, stays in it to be shown again.
         if (col.isRemovable() || col.isHidden()) {
            if (!col.isGrouped()) {
               JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(new AbstractAction(col.getHeaderValue().toString()) {
                  public void actionPerformed(ActionEvent e) {
                     JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
                     // The table's columns are the model's shown columns, so they are made again
                     // from the model; the check state is then set to the new hidden value.
                     col.setHidden(!col.isHidden());
                     table.createDefaultColumnsFromModel();
                     source.setSelected(col.isHidden());
                  }
               });

               boolean isEnabled = !col.isHidden();
               menuItem.setSelected(isEnabled);
               if (isEnabled) {
                  // A visible column cannot be hidden when it is the only displayed column, which
                  // keeps at least one column on screen.
                  menuItem.setEnabled(displayList.size() > 1);
               }

               popupMenu.add(menuItem);
            }
         }
      }

      return popupMenu;
   }

   private void disableActionsIfHidden(int tableColumn) {
      SortableTableColumn col = theModel.getSortableTableColumn(tableColumn);

      table.getActionMap().get(GroupingTable.SORT_ASCENDING_ACTION).setEnabled(col.isSortable());
      table.getActionMap().get(GroupingTable.SORT_DESCENDING_ACTION).setEnabled(col.isSortable());
   }

   /**
    * Throws NullPointerException if called before any popup was shown.
    */
   public Integer getSelectedColumn() {
      return (Integer) headerMenu.getClientProperty(COLUMN_CLIENT_KEY);
   }

   public void clearSelectedColumn() {
      headerMenu.putClientProperty(COLUMN_CLIENT_KEY, null);
   }
}
