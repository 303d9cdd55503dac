package net.talvomex.gui.table;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.grid.GridColumnSelectionPanel;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.gui.table.filter.FilterGridTable;

/**
 * Opens a dialog to choose the columns a filter table displays; the choice is applied on OK.
 */
public class AddRemoveColumnsAction extends EnablingAction {

	private AbstractFilterTable table;

	public AddRemoveColumnsAction(String name, Icon icon, AbstractFilterTable table) {
		super(name, icon);
		this.table = table;
	}

	public void actionPerformed(ActionEvent e) {
		// a grid knows which of its columns are grouped and may not be shown
		ColumnSelectionPanel panel = (table instanceof FilterGridTable)
				? new GridColumnSelectionPanel(((FilterGridTable) table).getGridTable().getGridTableModel())
				: new ColumnSelectionPanel(table.getColumnModel());
		StandardDialog dialog = StandardDialog.createOkCancel(table, panel, null);
		dialog.setTitle((String) getValue(NAME));
		if (dialog.showDialog() == StandardDialog.OK_OPTION) {
			panel.commitColumnChanges();
		}
	}
}
