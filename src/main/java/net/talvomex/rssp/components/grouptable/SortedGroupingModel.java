/*
 * Grouping model that adds column lookup, sort direction changes and column lists over the
 * inherited sortedColumns list.
 */
package net.talvomex.rssp.components.grouptable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.grid.SortableTableColumn;

public class SortedGroupingModel extends GroupingModel {

   public SortedGroupingModel(AbstractTableModel tableModel) {
      super(tableModel);
   }

   public SortableTableColumn getSortableTableColumn(int tableColumn) {
      for (int i = 0; i < sortedColumns.size(); i++) {
         SortableTableColumn column = sortedColumns.get(i);
         // Matches on model index, not list position; returns null when no column has that index.
         if (tableColumn == column.getModelIndex()) {
            return column;
         }
      }
      return null;
   }

   public void sort(int sortableColumnIndex) {
      // The argument is used as a position in sortedColumns.
      SortableTableColumn sortableColumn = sortedColumns.get(sortableColumnIndex);
      // The first sort of a column is ascending; each later sort of it toggles the direction.
      if (sortableColumn.isSorted()) {
         sortableColumn.flipComparison();
      } else {
         sortableColumn.setAscending();
      }
      // With groups present only the direction changes here; the root's leaves are reordered only
      // when there are no groups.
      if (!groupingCollection.hasGroups()) {
         groupingCollection.root.sortLeafs(sortableColumn, internalTableModel);
      }
   }

   public List getDisplayedColumns() {
      ArrayList displayedColumns = new ArrayList();
      for (int i = 0; i < sortedColumns.size(); i++) {
         SortableTableColumn sortableTableColumn = sortedColumns.get(i);
         if (sortableTableColumn.isRemovable()) {
            displayedColumns.add(sortableTableColumn);
         }
      }
      return displayedColumns;
   }

   public Iterable getAllColumns() {
      return sortedColumns;
   }
}
