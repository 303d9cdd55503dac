/*
 * Backs a column-selection list with the removable columns of a GridTableModel and a displayed
 * flag for each column, fixed when the model is created. Displayed columns come first, in display
 * order, followed by the hidden ones. Toggling a column changes only this model's flags and
 * notifies list listeners; the GridTableModel is not updated here. At least one column must stay
 * displayed.
 */
package net.talvomex.gui.grid;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ColumnSelectionModel implements ListModel {
  GridTableModel model;
  EventListenerList listeners;
  List allColumns;
  /**
   * Parallel to allColumns: columnEnabled[i] is the displayed flag of allColumns.get(i), so the
   * two must keep the same order and length.
   */
  boolean [] columnEnabled;

  public ColumnSelectionModel(GridTableModel model) {
    this.model = model;
    listeners = new EventListenerList();
    // The list and the flags are captured once here; later changes to the table model are not
    // reflected.
    allColumns =  sortToDisplayOrder();
    columnEnabled = new boolean[allColumns.size()];
    int index = 0;
    for (Iterator i = allColumns.iterator(); i.hasNext();) {
      SortableTableColumn col = (SortableTableColumn)i.next();
      columnEnabled[index] = model.isColumnDisplayed(col);
      index++;
    }
  }

  /**
   * Example: displayed removable columns [C, A] and all removable columns [A, B, C] give [C, A,
   * B], because already-listed columns are skipped.
   */
  private List sortToDisplayOrder() {
    List orderedList = new ArrayList(model.getDisplayedColumns(GenericTreeTableModel.REMOVABLE_COLUMNS));
    for (Iterator i = model.getAllColumns(GenericTreeTableModel.REMOVABLE_COLUMNS).iterator(); i.hasNext();) {
      Object o = i.next();
      if (!orderedList.contains(o)) { orderedList.add(o); }
    }
    return orderedList;
  }


  public int getSize() {
    return allColumns.size();
  }

  public Object getElementAt(int index) {
    return allColumns.get(index);
  }

  public boolean isColumnDisplayed(SortableTableColumn col) {
    int index = allColumns.indexOf(col);
    if (index < 0) { return false; }

    return columnEnabled[index];
  }

  public boolean isColumnGrouped(SortableTableColumn col) {
    return  model.isColumnGrouped(col);
  }

  /**
   * Returns false if the column is not in the list or if the change would leave no displayed
   * column; otherwise it stores the flag and fires an event.
   */
  public boolean setDisplayColumn(SortableTableColumn col, boolean enabled) {
    int index = allColumns.indexOf(col);
    if (index < 0) { return false; }

    // you have to display at least one column
    int displayed = 0;
    for (int i = 0; i < columnEnabled.length; i++) {
      if (columnEnabled[i]) { displayed++; }
    }
    // Example: when only one column is displayed, any request to hide a column is refused and
    // returns false.
    if (displayed <= 1 && !enabled) { return false; }

    columnEnabled[index] = enabled;


    fireContentsChanged(index);
    return true;
  }

  protected void fireContentsChanged(int index) {
    EventListener [] list = listeners.getListeners(ListDataListener.class);
    // Type 0 is ListDataEvent.CONTENTS_CHANGED, and the changed interval covers only the toggled
    // row.
    ListDataEvent evt = new ListDataEvent(this, 0, index, index);
    for (int i = 0; i < list.length; i++) {
      ((ListDataListener)list[i]).contentsChanged(evt);
    }
  }

  public void addListDataListener(ListDataListener l) {
    listeners.add(ListDataListener.class, l);
  }
  public void removeListDataListener(ListDataListener l) {
    listeners.remove(ListDataListener.class, l);
  }

  /**
   * Same rule as the renderer uses to enable a check box: removable and not used for grouping.
   */
  public boolean canBeRemoved(SortableTableColumn col) {
    return col.isRemovable() && !isColumnGrouped(col);
  }
}
