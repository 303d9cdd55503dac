package net.talvomex.gui.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import net.talvomex.gui.search.AbstractQuickSearchTableModel;

/**
 * A table model that can be used in conjunction with a collection of entities.<p>
 * This class uses a TableEntity which performs the role of table row, that is,
 * an object that implements TableEntity is responsible for returning values
 * that are displayed in a column.</p>
 * <p>When setting the value of a cell, this class calls setValue() on the
 * TableEntity.</p>
 *
 * <P>EntityTableModel also implements (wraps) <code>java.util.List</code>, so
 * the entities can be managed either through the table model or as a list.
 * List modifications fire the matching table model events.</p>
 */
public class EntityTableModel extends AbstractQuickSearchTableModel implements List, SelectionTrackable
{
  ////////////
  // FIELDS //
  ////////////

  protected List entityList;

  /**
   * Contains all column header names for the table. The size of the list is
   * equal to the number of columns in the table.
   */
  protected List columnList;

  /**
   * An array of booleans the same length as the total number of columns. An
   * entry is true if the corresponding column is editable, false if not
   * editable.
   */
  protected boolean[] isEditable;

  //////////////
  // CONSTRUCTORS //
  //////////////

  /**
   * Creates an empty table model with a fixed number of columns and a list
   * of column headers. Rows are added later.
   * @param columnList List of column header names. The size of the list
   * determines the number of columns in the table.
   * @param canEdit  true if the table cells can be edited.
   */
  public EntityTableModel(List columnList, boolean canEdit)
  {
    this.columnList = columnList;
    entityList = new ArrayList();

    // The editable flags are sized from the column list once, so columns added to the list later
    // have no entry.
    this.isEditable = new boolean[columnList.size()];
    for (int i = 0; i < isEditable.length; i++) {
      isEditable[i] = canEdit;
    }
  }
  
  ///////////////////////////////////
  // METHODS, TABLE/ENTITY FUNCTIONALITY //
  ///////////////////////////////////
  
  /**
   * Returns the entity at the row.
   */
  public TableEntity getEntity(int row)
  {
    return (TableEntity)entityList.get(row);
  }

  /**
   * Set whether a column can be edited or not.
   *
   * @param col column to have its editing behavior changed.
   * @param canEdit true if the value editable, else false.
   */
  public void setColumnEditable(int col, boolean canEdit)
  {
    isEditable[col] = canEdit;
  }

  /**
   * Replaces the underlying list of entities.
   */
  public void setList(List anEntityList)
  {
    entityList = anEntityList;
    fireTableDataChanged();
  }
  
  ////////////////////////////////////
  // METHODS, TABLEMODEL FUNCTIONALITY    ///
  ////////////////////////////////////
  
  //////////////
  // ACCESSORS //
  //////////////
  /**
   * Returns the number of columns, i.e. the number of column names.
   */
  public int getColumnCount()
  {
    return columnList.size();
  }

  public String getColumnName(int columnIndex)
  {
    return (String)columnList.get(columnIndex);
  }



  public Class getColumnClass(int columnIndex)
  {
    // The class of the first entity's value in this column is returned; Object if unknown.
    if (getModelRowCount() == 0) return Object.class;
    Object value = getEntity(0).getValue(columnIndex);
    return value == null ? Object.class : value.getClass();
  }

  /**
   * Returns whether the cells of the given column are editable.
   * @param rowIndex The row to check for editability
   * @param columnIndex The column to check for editability
   * @return True if this cell can be edited in the table, false otherwise.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return isEditable[columnIndex];
  }

  /**
   * Returns the current value of the cell, taken from the entity of the
   * filtered row.
   * @param rowIndex Row of the value being retrieved.
   * @param columnIndex Column of the value being retrieved.
   * @return Value of the cell indicated.
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // The view row goes through the quick-search filter to reach the entity, while the List
    // methods below use raw indexes into entityList.
    TableEntity entity = getEntity(getFilteredRow(rowIndex));
    return entity.getValue(columnIndex);
  }
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
  {
    TableEntity entity = getEntity(getFilteredRow(rowIndex)); 
    entity.setValue(columnIndex, aValue);
    // The event reports the view row, not the filtered model row.
    fireTableCellUpdated(rowIndex,columnIndex);
  }
  ////////////////////////////////////
  // METHODS, LIST FUNCTIONALITY    ///
  ////////////////////////////////////
  public int size()
  {
    return entityList.size();
  }
  public boolean isEmpty()
  {
    return entityList.isEmpty();
  }
  public boolean contains(Object o)
  {
    return entityList.contains(o);
  }
  public Iterator iterator()
  {
    return entityList.iterator();
  }
  public Object[] toArray()
  {
    return entityList.toArray();
  }
  public Object[] toArray(Object[] ts)
  {
    return entityList.toArray(ts);
  }
  public boolean add(Object o)
  {
    boolean isAdded = entityList.add(o);
    // Inserted entities are always appended, so the event covers the last index.
    if (isAdded)
      fireTableRowsInserted(entityList.size() - 1, entityList.size() - 1);
    return isAdded;
  }
  public boolean remove(Object o)
  {
    // The index is taken before removal, as the element is gone afterwards; only the first equal
    // element is removed.
    int index = entityList.indexOf(o);
    boolean isRemoved = entityList.remove(o);
    if (isRemoved)
      fireTableRowsDeleted(index, index);
    return isRemoved;
  }
  public boolean containsAll(Collection c)
  {
    return entityList.containsAll(c);
  }
  public boolean addAll(Collection collection)
  {
    int first = entityList.size();
    boolean isAdded = entityList.addAll(collection);
    if (isAdded)
      fireTableRowsInserted(first, entityList.size() - 1);
    return isAdded;
  }
  public boolean addAll(int index, Collection collection)
  {
    boolean isAdded = entityList.addAll(index, collection);
    if (isAdded)
      fireTableRowsInserted(index, index + collection.size() - 1);
    return isAdded;
  }
  public boolean removeAll(Collection c)
  {
    boolean isRemoved = entityList.removeAll(c);
    // The removed rows need not be next to each other, so the whole table is refreshed.
    if (isRemoved)
      fireTableDataChanged();
    return isRemoved;
  }
  public boolean retainAll(Collection c)
  {
    boolean isRetained = entityList.retainAll(c);
    if (isRetained)
      fireTableDataChanged();
    return isRetained;
  }
  public void clear()
  {
    entityList.clear();
    fireTableDataChanged();
  }
  public Object get(int index)
  {
    return entityList.get(index);
  }
  public Object set(int index, Object o)
  {
    Object oldValue = entityList.set(index, o);
    // The update event is fired even if the same object was set again.
    fireTableRowsUpdated(index, index);
    return oldValue;
  }
  public void add(int index, Object o)
  {
    entityList.add(index, o);
    fireTableRowsInserted(index, index);
  }
  public Object remove(int index)
  {
    Object oldValue = entityList.remove(index);
    fireTableRowsDeleted(index, index);
    return oldValue;
  }
  public int indexOf(Object o)
  {
    return entityList.indexOf(o);
  }
  public int lastIndexOf(Object o)
  {
    return entityList.lastIndexOf(o);
  }
  public ListIterator listIterator()
  {
    return entityList.listIterator();
  }
  public ListIterator listIterator(int index)
  {
    return entityList.listIterator(index);
  }
  public List subList(int fromIndex, int toIndex)
  {
    // Changes through the returned sub-list fire no table events.
    return entityList.subList(fromIndex, toIndex);
  }
 
  public boolean isSelectionTrackingSupported()
  {
    return true;
  }

  public Object getPrimaryKey(int row)
  {
    // The entity itself serves as the key
    return get(row);
  }

  /**
   * Replaces all of this models data with the entities in a collection. 
   * This functionality isn't part of List but still has to be addressed
   * by this class.
   * @param entities Collection of TableEntity objects
   */
  public void setCollection(Collection entities)
  {
    // Unlike setList, this keeps the current list object and replaces its contents.
    entityList.clear();
    entityList.addAll(entities);
    fireTableDataChanged();
  }

  /**
   * Returns the number of entities, or 0 if there is no entity list.
   */
  public int getModelRowCount()
  {
    // entityList can become null through setList(null).
    if (entityList == null) return 0;
    
    return entityList.size();
  }

}
