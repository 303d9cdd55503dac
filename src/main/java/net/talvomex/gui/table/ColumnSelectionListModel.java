package net.talvomex.gui.table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.table.TableColumn;

import net.talvomex.gui.grid.SortableTableColumn;

/**
 * The columns of a <code>SelectableTableColumnModel</code> that the user can show or hide, each
 * with a pending "displayed" flag: the displayed columns first, in display order, then the others.
 * Hidden columns (a tree table's tree column) are left out. Nothing changes in the column model
 * until {@link #commitColumnChanges()}.
 */
public class ColumnSelectionListModel extends AbstractListModel {

	protected SelectableTableColumnModel columnModel;

	protected List columns = new ArrayList();

	protected Set displayed = new HashSet();

	public ColumnSelectionListModel(SelectableTableColumnModel columnModel) {
		this.columnModel = columnModel;
		for (Iterator it = columnModel.displayedColumns.iterator(); it.hasNext();) {
			TableColumn column = (TableColumn) it.next();
			if (isListed(column)) {
				columns.add(column);
				displayed.add(column);
			}
		}
		for (Iterator it = columnModel.allColumns.iterator(); it.hasNext();) {
			TableColumn column = (TableColumn) it.next();
			if (isListed(column) && !columns.contains(column)) {
				columns.add(column);
			}
		}
	}

	private static boolean isListed(TableColumn column) {
		return !(column instanceof SortableTableColumn) || !((SortableTableColumn) column).isHidden();
	}

	public int getSize() {
		return columns.size();
	}

	public Object getElementAt(int index) {
		return columns.get(index);
	}

	public boolean isColumnDisplayed(TableColumn column) {
		return displayed.contains(column);
	}

	public boolean canBeRemoved(TableColumn column) {
		return !(column instanceof SortableTableColumn) || ((SortableTableColumn) column).isRemovable();
	}

	/**
	 * Shows or hides the column. Hiding is refused (false returned) for the last displayed column
	 * and for a column that can't be removed.
	 */
	public boolean setColumnDisplayed(TableColumn column, boolean show) {
		int index = columns.indexOf(column);
		if (index < 0) {
			return false;
		}
		if (!show && (displayed.size() <= 1 || !canBeRemoved(column))) {
			return false;
		}
		if (show) {
			displayed.add(column);
		} else {
			displayed.remove(column);
		}
		fireContentsChanged(this, index, index);
		return true;
	}

	/**
	 * Returns the columns to display, in list order.
	 */
	public List getDisplayedColumns() {
		List result = new ArrayList();
		for (Iterator it = columns.iterator(); it.hasNext();) {
			Object column = it.next();
			if (displayed.contains(column)) {
				result.add(column);
			}
		}
		return result;
	}

	/**
	 * Applies the pending flags to the column model as one batch of changes: columns newly shown
	 * are added after the displayed ones, columns hidden are removed.
	 */
	public void commitColumnChanges() {
		columnModel.beginBatchChanges();
		try {
			for (Iterator it = columns.iterator(); it.hasNext();) {
				TableColumn column = (TableColumn) it.next();
				boolean show = displayed.contains(column);
				if (show && !columnModel.isColumnDisplayed(column)) {
					columnModel.addColumn(column);
				} else if (!show && columnModel.isColumnDisplayed(column)) {
					columnModel.removeColumn(column);
				}
			}
		} finally {
			columnModel.endBatchChanges();
		}
	}
}
