package net.talvomex.util;

import java.util.List;

import javax.swing.table.TableColumn;

/**
 * Description: 
 * Implementors are sorter tables providing an interface around
 * a sorted table model.
 * Also supports multi-column sorting.
 *
 */
public interface Sortable
{

  /**
   * Sort the supplied column in descending order.
   * @param col TableColumn to sort in descending order.
   */
  public void sortDescending(TableColumn col);

  /**
   * Sort the supplied column in ascending order.
   * @param col TableColumn to sort in ascending order.
   */
  public void sortAscending(TableColumn col);

  /**
   * Sort all sorted columns in invoked order.
   * 
   */
  public void sort();             

  /**
   * Removes all columns from the sort.
   */
  public void clearSortColumns();
  
  /**
   * Adds a column to the sort.
   * @param col TableColumn to use for sorting.
   * @param asc TRUE if ascending sort, FALSE if descending sort.
   */
  public void addSortColumn(TableColumn col, boolean asc);
  
  /**
   * Tells whether the given sorted column is sorted ascending.
   * @param index Index into array of TableColumns sorted (not necessarily index of the table).
   */
  public boolean isSortedAscending(int index);
  
  /**
   * Method getSortedColumns<br>
   * <br>Indexed by the order sorted on, not the same as 
   * the index into the model being sorted.
   */
  public List getSortedColumns();
}
