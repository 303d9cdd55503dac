package net.talvomex.gui.table;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import net.talvomex.gui.grid.SortableTableColumn;

/**
 * Popup menu of a table's header: the items added by the table's owner, then a check box item per
 * column to show or hide it. The column the popup was opened on is kept in the client property
 * <code>"tableColumn"</code> (null when opened beside the columns), for the owner's actions.
 */
public class ColumnSelectionPopup extends JPopupMenu {

	public static final String TABLE_COLUMN_PROPERTY = "tableColumn";

	private SelectableTableColumnModel columnModel;

	private JTable table;

	/** The column items added at the last showing; they are rebuilt each time. */
	private List columnItems = new ArrayList();

	public ColumnSelectionPopup(SelectableTableColumnModel columnModel, JTable table) {
		this.columnModel = columnModel;
		this.table = table;
	}

	/**
	 * Makes the popup trigger on the table's header show this menu.
	 */
	public void hookUpTable(final JTable aTable) {
		aTable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showIfTrigger(e);
			}

			public void mouseReleased(MouseEvent e) {
				showIfTrigger(e);
			}

			private void showIfTrigger(MouseEvent e) {
				if (e.isPopupTrigger() && aTable.isEnabled()) {
					int index = aTable.getTableHeader().columnAtPoint(e.getPoint());
					TableColumn column = (index >= 0) ? aTable.getColumnModel().getColumn(index) : null;
					putClientProperty(TABLE_COLUMN_PROPERTY, column);
					updateColumnItems();
					show((JComponent) e.getSource(), e.getX(), e.getY());
				}
			}
		});
	}

	private void updateColumnItems() {
		for (Iterator it = columnItems.iterator(); it.hasNext();) {
			remove((java.awt.Component) it.next());
		}
		columnItems.clear();

		if (getComponentCount() > 0) {
			addColumnItem(new Separator());
		}
		int displayedCount = columnModel.getColumnCount();
		for (Iterator it = columnModel.allColumns.iterator(); it.hasNext();) {
			final TableColumn column = (TableColumn) it.next();
			if (column instanceof SortableTableColumn && ((SortableTableColumn) column).isHidden()) {
				continue;
			}
			final boolean shown = columnModel.isColumnDisplayed(column);
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(new AbstractAction(String.valueOf(column.getHeaderValue())) {
				public void actionPerformed(ActionEvent e) {
					if (shown) {
						table.removeColumn(column);
					} else {
						table.addColumn(column);
					}
				}
			});
			item.setSelected(shown);
			// the last column shown, and columns that can't be removed, stay
			if (shown && (displayedCount <= 1
					|| (column instanceof SortableTableColumn && !((SortableTableColumn) column).isRemovable()))) {
				item.setEnabled(false);
			}
			addColumnItem(item);
		}
	}

	private void addColumnItem(JComponent item) {
		add(item);
		columnItems.add(item);
	}
}
