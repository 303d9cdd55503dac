package net.talvomex.gui.grid;

import java.util.Comparator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;


/**
 * Equality and hash use only the column identifier, so two columns with the same identifier count
 * as one in collections.
 */
public class SortableTableColumn extends TableColumn {
   DelegateToggableComparator comparator;
   boolean groupable = true;
   boolean sortable = true;
   boolean removable = true;
   boolean isGrouped = false;
   boolean isSorted = false;

   public SortableTableColumn(int modelIndex) {
      super(modelIndex);
      setComparator(new DefaultComparator());
   }

   public Comparator getComparator() {
      return comparator;
   }

   /**
    * Every comparator is wrapped so the column can toggle direction; callers get the wrapper back
    * from getComparator, not the one passed in.
    */
   public void setComparator(Comparator comparator) {
      this.comparator = new DelegateToggableComparator(comparator, this, true);
   }

   /**
    * Marks the column sorted, so a later sort call flips again instead of resetting to ascending.
    */
   public Comparator flipComparison() {
      comparator.flipComparison();
      isSorted = true;
      return comparator;
   }

   public boolean isSortedAscending() {
      return comparator.isAscending();
   }

   public void setAscending() {
      isSorted = true;
      comparator.setAscending();
   }

   public void setDescending() {
      isSorted = true;
      comparator.setDescending();
   }

   /**
    * Hidden means all three flags are false; clearing just one or two flags by the separate
    * setters does not make the column hidden.
    */
   public boolean isHidden() {
      return !groupable && !sortable && !removable;
   }

   public void setHidden(boolean hidden) {
      groupable = !hidden;
      sortable = !hidden;
      removable = !hidden;
   }

   public boolean isGrouped() {
      return isGrouped;
   }

   public void setIsGrouped(boolean isGrouped) {
      this.isGrouped = isGrouped;
   }

   public boolean isSorted() {
      return isSorted;
   }

   /**
    * Fails with NullPointerException when no header value is set.
    */
   public String toString() {
      return getHeaderValue().toString();
   }

   /**
    * Each renderer and editor is wrapped, so getCellRenderer returns the wrapper, not the
    * argument.
    */
   public void setCellRenderer(TableCellRenderer cellRenderer) {
      super.setCellRenderer(new GenericTreeTableCellRenderer(cellRenderer));
   }

   public void setCellEditor(TableCellEditor cellEditor) {

      super.setCellEditor(new GenericTreeTableCellEditor(cellEditor));
   }

   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      SortableTableColumn that = (SortableTableColumn) o;

      if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;

      return true;
   }

   public int hashCode() {
      return (identifier != null ? identifier.hashCode() : 0);
   }

   public boolean isGroupable() {
      return groupable;
   }

   public void setGroupable(boolean groupable) {
      this.groupable = groupable;
   }

   public boolean isSortable() {
      return sortable;
   }

   public void setSortable(boolean sortable) {
      this.sortable = sortable;
   }

   public boolean isRemovable() {
      return removable;
   }

   public void setRemovable(boolean removable) {
      this.removable = removable;
   }

   /**
    * Replaces the wrapper directly, bypassing the wrapping done by setComparator.
    */
   public void setDelegateComparator(DelegateToggableComparator delegateToggableComparator) {
      this.comparator = delegateToggableComparator;
   }
}
