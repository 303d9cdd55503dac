package net.talvomex.gui.grid;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.i18n.I18n;

/**
 * A tree table whose rows can be sorted by its columns: a click on a column header sorts by that
 * column (again: the other way), a shift click adds the column to the sort. The headers show the
 * direction of the sort.
 */
public class SortableTreeTable extends GenericTreeTable {

	public static final ImageIcon UP_ICON = new ImageIcon(SortableTreeTable.class
			.getResource("/net/talvomex/gui/grid/uparrow.gif"));

	public static final ImageIcon DOWN_ICON = new ImageIcon(SortableTreeTable.class
			.getResource("/net/talvomex/gui/grid/downarrow.gif"));

	public SortableTreeTable(SortableTreeTableModel theModel) {
		this(theModel, true);
	}

	/**
	 * @param includePopup whether the header listens to the mouse (see addTableHeaderListener)
	 */
	public SortableTreeTable(SortableTreeTableModel theModel, boolean includePopup) {
		super(theModel);
		getTableHeader().setDefaultRenderer(new TableHeaderRenderer(getTableHeader().getDefaultRenderer()));
		if (includePopup) {
			addTableHeaderListener();
		}
	}

	/**
	 * Makes the header sort the rows when clicked. Subclasses add a listener that also shows
	 * their header menu.
	 */
	public void addTableHeaderListener() {
		getTableHeader().addMouseListener(new SortingMouseListener(this));
	}

	public SortableTreeTableModel getSortableTableModel() {
		return (SortableTreeTableModel) theModel;
	}

	/**
	 * Sorts the rows by the displayed column alone, in the given direction.
	 */
	public void sortBy(int displayedColumnIndex, boolean sortAscending) {
		if (sortAscending) {
			getSortableTableModel().sortAscending(displayedColumnIndex);
		} else {
			getSortableTableModel().sortDescending(displayedColumnIndex);
		}
		getTableHeader().repaint();
	}

	/**
	 * Drops the sort; with <code>goBackToUnderlyingOrder</code> the rows go back to the order of
	 * the data model.
	 */
	public void clearSorting(boolean goBackToUnderlyingOrder) {
		getSortableTableModel().clearSorting(goBackToUnderlyingOrder);
		getTableHeader().repaint();
	}

	/**
	 * Wraps a header renderer: the header of a column the rows are sorted by gets an arrow for the
	 * direction, every header a tooltip.
	 */
	public class TableHeaderRenderer implements TableCellRenderer {

		private TableCellRenderer renderer;

		public TableHeaderRenderer(TableCellRenderer anOldRenderer) {
			renderer = anOldRenderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int tableColumn) {
			Component renderedComponent = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
					row, tableColumn);
			if (renderedComponent instanceof JLabel) {
				JLabel theLabel = (JLabel) renderedComponent;
				TableColumn column = table.getColumnModel().getColumn(tableColumn);
				if (column instanceof SortableTableColumn
						&& getSortableTableModel().isColumnSorted((SortableTableColumn) column)) {
					theLabel.setIcon(((SortableTableColumn) column).isSortedAscending() ? UP_ICON : DOWN_ICON);
					theLabel.setHorizontalTextPosition(SwingConstants.LEFT);
				} else {
					theLabel.setIcon(null);
				}
				theLabel.setToolTipText(I18n.getInstance().getString("iss.sortmodel.column.tooltip",
						new Object[] { theLabel.getText() }));
			}
			return renderedComponent;
		}
	}
}
