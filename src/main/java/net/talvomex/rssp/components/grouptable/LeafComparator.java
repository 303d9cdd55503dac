/*
 * Compares row indices, given as Integers, by the values those rows hold in one column of a table
 * model, so a list of row numbers can be sorted by that column.
 */
package net.talvomex.rssp.components.grouptable;

import java.text.Collator;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.grid.SortableTableColumn;

public class LeafComparator implements Comparator {
   private AbstractTableModel tableModel;
   private SortableTableColumn sortableColumn;

   public LeafComparator(SortableTableColumn sortableColumn, AbstractTableModel tableModel) {
      this.tableModel = tableModel;
      this.sortableColumn = sortableColumn;
   }

   @SuppressWarnings("unchecked")
   public int compare(Object o1, Object o2) {
      if (o1 == o2) {
         return 0;
      }
      if (o1 == null) {
         return -1;
      }
      if (o2 == null) {
         return 1;
      }

      Object value1 = tableModel.getValueAt(((Integer) o1).intValue(), sortableColumn.getModelIndex());
      Object value2 = tableModel.getValueAt(((Integer) o2).intValue(), sortableColumn.getModelIndex());

      // A comparator supplied by the column takes precedence over every fallback below.
      Comparator comparator = sortableColumn.getComparator();
      if (comparator != null) {
         return comparator.compare(value1, value2);
      }

      if ((value1 instanceof String) && (value2 instanceof String)) {
         // Two strings are compared with the default locale's Collator rather than by char codes.
         return Collator.getInstance().compare(value1, value2);
      }
      if (value1 instanceof Comparable) {
         try {
            return ((Comparable) value1).compareTo(value2);
         } catch (java.lang.ClassCastException ex) {
            // Example: an Integer compared with a String throws here, so both are compared by
            // their text, ignoring case.
            return value1.toString().compareToIgnoreCase(value2.toString());
         }
      }
      return value1.toString().compareToIgnoreCase(value2.toString());
   }
}
