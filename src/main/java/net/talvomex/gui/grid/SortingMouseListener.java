package net.talvomex.gui.grid;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableColumn;

/**
 * Header mouse listener of a {@link SortableTreeTable}: a single left click on a column header
 * sorts by that column, with shift held it adds the column to the sort. Clicks at the edge of a
 * column are left to resizing.
 */
public class SortingMouseListener extends MouseAdapter {

	private static final int COLUMN_BORDER_SIZE = 5;

	protected SortableTreeTable table;

	protected SortableTreeTableModel theModel;

	public SortingMouseListener(SortableTreeTable theTable) {
		table = theTable;
		theModel = theTable.getSortableTableModel();
	}

	public void mouseClicked(MouseEvent e) {
		if (table.isEnabled() && e.getButton() == MouseEvent.BUTTON1 && !e.isConsumed() && e.getClickCount() == 1) {
			int tableColumn = table.columnAtPoint(e.getPoint());
			if (tableColumn >= 0 && !isPointOnTheEdge(e.getPoint(), tableColumn)) {
				if (e.isShiftDown()) {
					theModel.addSortColumn(tableColumn);
				} else {
					theModel.sortBy(tableColumn);
				}
				table.getTableHeader().repaint();
			}
		}
	}

	private boolean isPointOnTheEdge(Point point, int tableColumn) {
		int x = 0;
		for (int i = 0; i < tableColumn; i++) {
			x += table.getColumnModel().getColumn(i).getWidth();
		}
		TableColumn column = table.getColumnModel().getColumn(tableColumn);
		return (point.x - x) < COLUMN_BORDER_SIZE || (x + column.getWidth() - point.x) < COLUMN_BORDER_SIZE;
	}
}
