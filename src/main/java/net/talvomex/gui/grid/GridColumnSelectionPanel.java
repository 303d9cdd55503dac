package net.talvomex.gui.grid;

import net.talvomex.gui.table.ColumnSelectionPanel;

/**
 * List of grid columns that can be chosen for display.
 */
public class GridColumnSelectionPanel extends ColumnSelectionPanel
{
	public GridColumnSelectionPanel(GridTableModel aModel)
	{
		// The list model draws its columns from aModel, and the check-box renderer shows each
		// one's displayed state.
		super(new GridTableColumnSelectionListModel(aModel), new DefaultCheckBoxListCellRenderer());
		SetToggleAction(new DefaultToggleAction(list, this, aModel));
	}
}
