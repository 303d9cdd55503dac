/*
 * Column selection list model that also asks the grid model whether a column is grouped.
 */
package net.talvomex.gui.grid;

import net.talvomex.gui.table.ColumnSelectionListModel;
import net.talvomex.gui.table.SelectableTableColumnModel;

class GridTableColumnSelectionListModel extends ColumnSelectionListModel
{
	protected GridTableModel gridTableModel;

	public GridTableColumnSelectionListModel(GridTableModel model)
	{
		super((SelectableTableColumnModel)model.getColumnModel());
		gridTableModel = model;
	}		

	public boolean isColumnGrouped(SortableTableColumn col)
	{
		return gridTableModel.isColumnGrouped(col);
	}

	public boolean canBeRemoved(SortableTableColumn col)
	{
		// A column can be removed only when it is removable and not currently grouped.
		return col.isRemovable() && !isColumnGrouped(col);
	}		
}
