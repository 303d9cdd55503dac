/*
 * Header mouse listener that, on a popup trigger over a column, builds a context menu from the
 * table's action map plus check items for hiding and showing removable columns. The clicked column
 * index is kept as a client property on the menu, where getSelectedColumn reads it back. The menu
 * is rebuilt on every trigger, and the enabled states set here live on the shared Action objects,
 * so they also hold wherever else those actions are used.
 */
package net.talvomex.gui.grid;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class GridPopupMenu extends SortingMouseListener {
	
	private static final String COLUMN_CLIENT_KEY = "column";
	
	protected JPopupMenu headerMenu = new JPopupMenu();

	public GridPopupMenu(GridTable theTable) {
		super(theTable);
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		// Some platforms report the popup trigger on press and others on release, so both paths
		// end up in mouseReleased.
		if (e.isPopupTrigger()) {
			mouseReleased(e);
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if (this.table.isEnabled()) {
			if (e.isPopupTrigger()) {
				int tableColumn = table.columnAtPoint(e.getPoint());
				// columnAtPoint gives -1 when the point is past the last column; no menu is shown
				// then.
				if (tableColumn < 0) {
					return;
				}
				
				// Runs before the menu is built so the added items pick up the enabled states for
				// this column.
				disableActionsIfHidden(tableColumn);

				Integer colIntegerIndex = new Integer(tableColumn);
				createPopupMenu(colIntegerIndex);

				headerMenu.show(table.getTableHeader(), e.getX(), e.getY());
			}
		}
	}
	/**
	 * Lists the displayed removable columns first, then any other columns that are not displayed,
	 * so checked items come before unchecked ones; ShowGroupByAction is added only if the table
	 * registered it.
	 */
	protected void createPopupMenu(Integer colIntegerIndex) {
		setSelectedColumn(colIntegerIndex);
		headerMenu.putClientProperty(COLUMN_CLIENT_KEY, colIntegerIndex);
		headerMenu.removeAll();
		headerMenu.add(table.getActionMap().get("GroupByHeaderAction"));
		headerMenu.add(table.getActionMap().get("ResetGroupsAction"));
		if (table.getActionMap().get("ShowGroupByAction") != null)
		{
			headerMenu.add(table.getActionMap().get("ShowGroupByAction"));
		}
		
		table.getActionMap().get("ResetGroupsAction").setEnabled(true);
		headerMenu.addSeparator();
		headerMenu.add(table.getActionMap().get("ExpandAction"));
		headerMenu.add(table.getActionMap().get("CollapseAction"));
		table.getActionMap().get("ExpandAction").setEnabled(true);
		table.getActionMap().get("CollapseAction").setEnabled(true);
		headerMenu.addSeparator();
		headerMenu.add(table.getActionMap().get("SortAscending"));
		headerMenu.add(table.getActionMap().get("SortDescending"));
		headerMenu.addSeparator();
		headerMenu.add(table.getActionMap().get("addRemoveColumn"));
		headerMenu.addSeparator();
		// The size of this list drives the last-column rule in addColumnToPopup.
		List displayList = theModel.getDisplayedColumns(GenericTreeTableModel.REMOVABLE_COLUMNS);
		for (Iterator colIt = displayList.iterator(); colIt
				.hasNext();) {
			SortableTableColumn col = (SortableTableColumn) colIt.next();
			addColumnToPopup(col, headerMenu, displayList.size());
		}
		for (Iterator colIt = theModel.getAllColumns().iterator(); colIt
				.hasNext();) {
			SortableTableColumn col = (SortableTableColumn) colIt.next();
			if (!displayList.contains(col)) {
					addColumnToPopup(col, headerMenu, displayList.size());
			}
		}
	}
	
	/**
	 * Columns that are not removable, or are currently grouped, get no item; the toggle removes or
	 * adds the column, then re-reads the model so the check mark shows the real outcome.
	 */
	private void addColumnToPopup(
			final SortableTableColumn column,
			final JPopupMenu headerMenu,
			final int displayedColumns) {
		if (column.isRemovable()) {
			if (!((GridTableModel) theModel).isColumnGrouped(column))
			{
				final JCheckBoxMenuItem item = new JCheckBoxMenuItem(
					new AbstractAction(column.getHeaderValue()
						.toString()) {
					public void actionPerformed(ActionEvent e) {
						JCheckBoxMenuItem source = (JCheckBoxMenuItem) e
								.getSource();
						if (theModel.isColumnDisplayed(column)) {
							table.removeColumn(column);
						} else {
							table.addColumn(column);
						}
						source.setSelected(theModel.isColumnDisplayed(column));
					}
				});
	
				boolean isEnabled = theModel
						.isColumnDisplayed(column);
				item.setSelected(isEnabled);
				// The last displayed column cannot be hidden
				if (isEnabled) {
					// With two displayed removable columns both items stay enabled; with one, its
					// item is disabled, and hidden columns always stay enabled so they can be
					// shown again.
					item.setEnabled(displayedColumns > 1);
				}
				headerMenu.add(item);
			}
		}
	}
	/**
	 * Maps the view index to its column; grouping is offered only for groupable columns when more
	 * than one column is displayed.
	 */
	protected void disableActionsIfHidden(int tableColumn) {
		SortableTableColumn col = theModel.convertDisplayIndexToTableColumn(tableColumn);
		table.getActionMap().get("SortAscending").setEnabled(col.isSortable());
		table.getActionMap().get("SortDescending").setEnabled(col.isSortable());
		table.getActionMap().get("RemoveColumnAction").setEnabled(
				col.isRemovable());
		List displayedList = theModel.getDisplayedColumns();
		table.getActionMap().get("GroupByHeaderAction").setEnabled(col.isGroupable() && displayedList.size() > 1);
	}
	/**
	 * Null before the first popup or after clearSelectedColumn.
	 */
	public Integer getSelectedColumn() {
		return (Integer) headerMenu.getClientProperty(COLUMN_CLIENT_KEY);
	}
	
	public void clearSelectedColumn() {
		headerMenu.putClientProperty(COLUMN_CLIENT_KEY, null);
	}
	
	public void setSelectedColumn(Integer colIntegerIndex) {
		headerMenu.putClientProperty(COLUMN_CLIENT_KEY, colIntegerIndex);
	}

}
