package net.talvomex.gui.table.filter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.util.Sortable;

/**
 * Opens a {@link SortByPanel} for the table's columns and, on OK, sorts the rows the way chosen.
 */
public class SortAction extends EnablingAction {

	private Component parent;

	private TableColumnModel columnModel;

	private Sortable sortable;

	public SortAction(String name, Component parent, TableColumnModel columnModel, Sortable sortable) {
		super(name);
		this.parent = parent;
		this.columnModel = columnModel;
		this.sortable = sortable;
	}

	public void actionPerformed(ActionEvent e) {
		SortByPanel panel = new SortByPanel(columnModel, sortable);
		StandardDialog dialog = StandardDialog.createOkCancel(parent, panel, null);
		dialog.setTitle((String) getValue(NAME));
		if (dialog.showDialog() == StandardDialog.OK_OPTION) {
			List sortedColumns = panel.getSortedColumns();
			sortable.clearSortColumns();
			for (Iterator it = sortedColumns.iterator(); it.hasNext();) {
				Object[] sortKey = (Object[]) it.next();
				sortable.addSortColumn((TableColumn) sortKey[0], ((Boolean) sortKey[1]).booleanValue());
			}
			sortable.sort();
			if (parent != null) {
				parent.repaint();
			}
		}
	}
}
