package net.talvomex.util;

import javax.swing.table.AbstractTableModel;

/**
 * Description: 
 * Need some kind of RowId in order to track selections and deletions
 * after sorting the table affects the row order (these are normally
 * associated on a row by row basis by index);
 * so map the sorted row index back to the identity of the row
 * in the unsorted model.
 *
 * To do this, for each Row in the SortedTableModel's delegating TableModel
 * we just need to have a unique identifier. This likely corresponds to
 * an entity that sits atop a record in some table, whether that 
 * be a primary key, or something else unique to that index.
 */
public class RowIdSortedTableModel extends SortedTableModel implements RowIdTableModel
{
  RowIdTableModel unsortedModel = null;

  /**
   * Constructor accepting the underlying model to sort.
   * @param model Underlying model to sort.
   */
  public RowIdSortedTableModel(AbstractTableModel model)
  {
    super(model);

    initUnsortedModel();
  }

  /**
   * Constructor accepting the nderlying model to sort, also flagging 
   * whether to ignore right-mouseclick sorting events.
   * @param model Underlying model to sort.
   * @param ignoreRightClickSort Flag indicatimg whether to ignore right-mouse-click sort events.
   */
  public RowIdSortedTableModel(AbstractTableModel model, boolean ignoreRightClickSort)
  {
    super(model, ignoreRightClickSort);

    initUnsortedModel();
  }

  /*
   * Must be done after the delegate is set, so it is called at the end of each constructor.
   */
  private void initUnsortedModel() 
  {
    // The cast throws ClassCastException when the wrapped model is not a RowIdTableModel.
    unsortedModel = (RowIdTableModel)getDelegateModel();
  }

  /**
   * Gets the unique identity  
   * @see net.talvomex.util.RowIdTableModel#getIdentityAt(int)
   *
   * @param row Row Index to get identity object of.
   * @return Row Identitiy Objec
   */
  public Object getIdentityAt(int row)  
  {
    // The view row is mapped back to the unsorted row first, so the identity stays with the record
    // after the sort reorders rows.
    return unsortedModel.getIdentityAt(super.getModelIndex(row));
  }
    
}
