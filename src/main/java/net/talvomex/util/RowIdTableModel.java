package net.talvomex.util;

import javax.swing.table.TableModel;

/**
 * Description: 
 * A TableModel that can return a unique identity
 * for each of its rows.
 *
 */
public interface RowIdTableModel extends TableModel
{
  /**
   * Method getIdentityAt<br>
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   * 
   * @param row The row to get the identity of.
   * @return Unique identity of the given row.
   */
  public Object getIdentityAt(int row);
}
