/*
 * A read-only TableModel over an AbstractTableModel that can group rows by column values. Each
 * visual row maps through the GroupingNodeCollection tree to either a GroupingNode, used as a
 * header row, or an Integer row index in the wrapped model. Columns marked hidden or grouped are
 * skipped, and visual column indexes are shifted past them. Editing is refused and listeners are
 * not kept, so views get no change events from this model.
 */
package net.talvomex.rssp.components.grouptable;

import java.util.ArrayList;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.talvomex.gui.grid.SortableTableColumn;

public class GroupingModel implements TableModel {
  
  protected AbstractTableModel internalTableModel;
  protected ArrayList<SortableTableColumn> sortedColumns; 
  protected GroupingNodeCollection groupingCollection;  
  
  public GroupingModel(AbstractTableModel tableModel) {
    internalTableModel = tableModel;
    sortedColumns = new ArrayList<SortableTableColumn>();
    groupingCollection = new GroupingNodeCollection();
    
    //All leaf values must be added to the root 
    for(int row = 0; row < internalTableModel.getRowCount(); row++) {
      // With every row as a root leaf, root.rowAt(n) returns n, so the ungrouped view shows model
      // rows in their own order.
      groupingCollection.root.addLeaf(row);
    }
    
    //Add our brand-new sortedColumns
    for(int col = 0; col < internalTableModel.getColumnCount(); col++) {
      SortableTableColumn column = new SortableTableColumn(col);
      column.setHeaderValue(internalTableModel.getColumnName(col));
      column.setIdentifier(internalTableModel.getColumnName(col));
      sortedColumns.add(column);
    }
  }

  /**
   * columnIndex is a model column index. Before the first grouping the root's leaves are cleared,
   * because the new child nodes take over every row. An index past the last column does nothing.
   */
  public void groupBy(int columnIndex) {
    if (!groupingCollection.hasGroups()) {
      groupingCollection.root.clearLeafValues();
    }
    if (columnIndex < sortedColumns.size()) {
      SortableTableColumn column = sortedColumns.get(columnIndex);
      column.setIsGrouped(true);
      // Called only for its effect on the column; the returned comparator is discarded.
      column.getComparator(); //Setup the column comparator
      for(int i = 0; i <  internalTableModel.getRowCount(); i++) {
        Object groupByObjectValue = this.getInternalValueAt(i, columnIndex);
        groupingCollection.addToBuffer(groupByObjectValue, i);
      }
      groupingCollection.groupBy(columnIndex);
    }
  }

  protected Object getInternalValueAt(int rowIndex, int columnIndex) {
    return internalTableModel.getValueAt(rowIndex, columnIndex);
  }

  public boolean isGroupingRow(Object o) {
    return groupingCollection.isGroupingRow(o);
  }

  /**
   * A grouping row returns its GroupingNode for every column. Other rows read the wrapped model
   * after mapping the column past hidden and grouped ones.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    Object rowObjectAt = getModelRowForVisualRow(rowIndex);
    if (isGroupingRow(rowObjectAt)){
      return (GroupingNode)rowObjectAt;
    } else {
      return getInternalValueAt((Integer)rowObjectAt, getModelColumnForVisualColumn(columnIndex));
    }    
  }

  public Object getModelRowForVisualRow(int rowIndex) {
    Object groupingModelData = groupingCollection.rowIndexAt(rowIndex);
    if (isGroupingRow(groupingModelData)) {
      return (GroupingNode)groupingModelData;
    } else {
      return ((Integer)groupingModelData).intValue();
    }
  }

  private int getModelColumnForVisualColumn(int columnIndex) {
    return (columnIndex + getHiddenColumnOffset(columnIndex));
  }

  /**
   * Counts the hidden or grouped columns at or before the target, then skips any that follow. With
   * column 1 grouped, wanted 1 counts one in the first loop, finds column 2 visible and returns 1,
   * so visual 1 reads model column 2.
   */
  private int getHiddenColumnOffset(int wantedColumnIndex) {
    int offset = 0;
    if (wantedColumnIndex <= sortedColumns.size()) {
      for(int i = 0; i <= wantedColumnIndex + offset && i < sortedColumns.size(); i++) {
        SortableTableColumn column = sortedColumns.get(i);
        if (column.isHidden() || column.isGrouped()) {
          offset++;
        }
      }
      for(int i = wantedColumnIndex+offset; i < sortedColumns.size(); i++) {
        SortableTableColumn column = sortedColumns.get(i);
        if (column.isHidden() || column.isGrouped()) {
          offset++;
        } else {
          return offset;
        }
      }
    }
    return offset;
  }

  public int getAllColumnCount() {
    return sortedColumns.size();
  }

  public int getRowCount() {
    if (groupingCollection.hasGroups()) {
      return groupingCollection.getRowCount();
    }
    return internalTableModel.getRowCount();
  }

  /**
   * With seven columns and one grouped, this returns 6.
   */
  public int getColumnCount() {
    int columnCount = 0;
    for(int i = 0; i < sortedColumns.size(); i++) {
      if (!sortedColumns.get(i).isHidden() && !sortedColumns.get(i).isGrouped()) {
        columnCount++;
      }
    }
    return columnCount;
  }

  public String getColumnName(int columnIndex) {
    return internalTableModel.getColumnName(getModelColumnForVisualColumn(columnIndex));
  }

  public Class<?> getColumnClass(int columnIndex) {
    return internalTableModel.getColumnClass(getModelColumnForVisualColumn(columnIndex));
  }

  /**
   * Every cell is read-only, and setValueAt below ignores writes.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    // Not implemented.
  }
  
  public void addTableModelListener(TableModelListener l) {
    // Not implemented.
  }
  
  public void removeTableModelListener(TableModelListener l) {
    // Not implemented.
  }
  
}
