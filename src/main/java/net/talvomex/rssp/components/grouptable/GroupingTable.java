/*
 * Swing table over a SortedGroupingModel whose header sorts on a left click and opens a popup menu
 * for grouping and for choosing a sort direction. The constructor registers three actions in the
 * table's action map. It then creates the popup listener, which looks those actions up in the map
 * each time it builds a menu, and replaces the header renderer with one that is also given the
 * model. The popup stores the clicked view column; each action converts it to a model index, acts
 * on the model, and clears it so the stored column is used once.
 */
package net.talvomex.rssp.components.grouptable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.rssp.components.grouptable.mouse.GroupablePopupMenu;
import net.talvomex.rssp.console.I18n;

public class GroupingTable extends JTable {
   public static final String GROUP_BY_ACTION = "GroupByAction";
   public static final String GROUP_BY_HEADER_ACTION = "GroupByHeaderAction";
   public static final String SHOW_GROUP_BY_ACTION = "ShowGroupByAction";
   public static final String RESET_GROUPS_ACTION = "ResetGroupsAction";
   public static final String REMOVE_COLUMN_ACTION = "RemoveColumnAction";
   public static final String SELECT_COLUMNS_ACTION = "SelectColumnsAction";
   public static final String SORT_ASCENDING_ACTION = "SortAscending";
   public static final String SORT_DESCENDING_ACTION = "SortDescending";
   public static final String EXPAND_ACTION = "ExpandAction";
   public static final String COLLAPSE_ACTION = "CollapseAction";

   private GroupablePopupMenu popupMenu;

   /**
    * The model must be a SortedGroupingModel because getSortedModel casts to it.
    */
   public GroupingTable(SortedGroupingModel sortedGroupingModel) {
      super(sortedGroupingModel);
      createActions();

      popupMenu = new GroupablePopupMenu(this);
      // The current default renderer is fetched before it is replaced and handed to the new
      // renderer.
      TableCellRenderer defaultHeaderRenderer = getTableHeader().getDefaultRenderer();
      getTableHeader().setDefaultRenderer(new GroupableTableHeaderRenderer(defaultHeaderRenderer, sortedGroupingModel));
      getTableHeader().addMouseListener(popupMenu);
   }

   public SortedGroupingModel getSortedModel() {
      return (SortedGroupingModel) getModel();
   }

   /**
    * The view index is converted to the model index that getSortableTableColumn matches, so a
    * reordered column sorts by its own data. shiftDown is not used.
    */
   public void sortBy(int tableColumn, boolean shiftDown) {
      SortableTableColumn col = getSortedModel().getSortableTableColumn(convertColumnIndexToModel(tableColumn));
      getSortedModel().sort(col.getModelIndex());
   }

   protected void createActions() {
      Action groupByAction = new AbstractAction(I18n.getInstance().getI18n("grid.groupBy")) {
         public void actionPerformed(ActionEvent e) {
            // Does nothing when no column is stored, for example after an earlier action has
            // already cleared it.
            if (popupMenu.getSelectedColumn() != null) {
               // The popup stores a view index; converting it means a column the user dragged
               // elsewhere is grouped by its own data.
               int col = convertColumnIndexToModel(popupMenu.getSelectedColumn());
               getSortedModel().groupBy(col);
               // Cleared after use so the stored column serves one action only.
               popupMenu.clearSelectedColumn();
            }
         }
      };
      groupByAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/net/talvomex/gui/grid/folderGroupAdd.png")));
      groupByAction.putValue(Action.SHORT_DESCRIPTION, I18n.getInstance().getI18n("grid.groupBy.description"));

      // sort flips a sorted column, so each sort action first sets the column to the opposite
      // direction for sort to turn it to its own.
      Action sortAscending = new AbstractAction(I18n.getInstance().getI18n("grid.sortAscending")) {
         public void actionPerformed(ActionEvent e) {
            if (popupMenu.getSelectedColumn() != null) {
               int col = convertColumnIndexToModel(popupMenu.getSelectedColumn());
               getSortedModel().getSortableTableColumn(col).setDescending();
               getSortedModel().sort(col);
               popupMenu.clearSelectedColumn();
               // The header is repainted once the column's direction has changed.
               getTableHeader().repaint();
            }
         }
      };

      Action sortDescendingAction = new AbstractAction(I18n.getInstance().getI18n("grid.sortDescending")) {
         public void actionPerformed(ActionEvent e) {
            if (popupMenu.getSelectedColumn() != null) {
               int col = convertColumnIndexToModel(popupMenu.getSelectedColumn());
               getSortedModel().getSortableTableColumn(col).setAscending();
               getSortedModel().sort(col);
               popupMenu.clearSelectedColumn();
               getTableHeader().repaint();
            }
         }
      };

      // Only these three keys get actions here; the popup menu looks them up by the same
      // constants.
      ActionMap actionMap = getActionMap();
      actionMap.put(GROUP_BY_HEADER_ACTION, groupByAction);
      actionMap.put(SORT_ASCENDING_ACTION, sortAscending);
      actionMap.put(SORT_DESCENDING_ACTION, sortDescendingAction);
   }
}
