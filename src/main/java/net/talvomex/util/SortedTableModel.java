package net.talvomex.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.i18n.I18n;

/**
 * The SortedTableModel class is a TableModel decorator which provides transparent sorting of its delegated
 * TableModel class.
 *
 */
public class SortedTableModel extends AbstractTableModelDecorator implements TableModelListener, RowIdTableModel, Sortable
{
	public final static ImageIcon UP_ICON   = new ImageIcon (SortedTableModel.class.getResource ("uparrow.gif"));
	public final static ImageIcon DOWN_ICON = new ImageIcon(SortedTableModel.class.getResource ("downarrow.gif"));

	/**
	 * Maps each visible row position to a delegate row index; rebuilt in identity order by init,
	 * then reordered by sort.
	 */
	protected Row[] rows;

	/**
	 * Column currently read by Row.compareTo; changed before each single-column pass, so after a
	 * multi-column sort it holds the primary column.
	 */
	protected int modelSortColumn = -1;
	private boolean ignoreRightClickSort = false;
	/**
	 * Parallel to colsSortedAscending: entry i of each describes the same sort key, with index 0
	 * the primary key. Both must always be added to and cleared together.
	 */
	private ArrayList sortedColumnIndices = new ArrayList ();
	private ArrayList colsSortedAscending = new ArrayList ();
	private Map columnComparators = new HashMap();
	public final static int MAX_SORTED_COLS = 4;
	private MouseAdapter tableHeaderMouseListener;
	private JTableHeader tableHeader;
	protected JTable table;
	private boolean enabled;

	/**
	 * Constructs an instace of SortedTableModel which delegates methods to other models.
	 * @param model the underlying TableModel (AbstractTableModel)
	 * @pre model != null
	 */
	public SortedTableModel (AbstractTableModel model)
	{
		this(model, false);
	}

	/**
	 * @param ignoreRightClickSort if true ignore sorting by right clicking the header
	 */
	public SortedTableModel (AbstractTableModel model, boolean ignoreRightClickSort)
	{
		super(model);
		init(false);
		delegateModel.addTableModelListener(this);
		this.ignoreRightClickSort = ignoreRightClickSort;
	}

	protected void init (boolean notifyDataChanged)
	{
		// Discards any previous ordering; every row starts at its own delegate index, so the table
		// shows delegate order until sort runs.
		rows = new Row[delegateModel.getRowCount ()];

		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = new Row (i);
		}
		if (notifyDataChanged)
		{
			fireTableDataChanged();
		}
	}

	/**
	 * Adds a comparator to a column
	 *
	 * @param column index of the column to set a comparator for (int)
	 * @param comparator the Comparator to set for the column (Comparator)
	 * @pre column >= 0
	 * @pre comparator != null
	 */
	public void addComparator (int column, Comparator comparator)
	{
		columnComparators.put (new Integer (column), comparator);
	}

	/**
	 * Check if the column is sorted ascending
	 * @param c index of the column
	 * @returns true if the column is sorted Ascending
	 * @pre 0 <= c <= getColumnCount ()
	 *
	 */
	public boolean isSortedAscending (int c)
	{
		// Integer equality is by value, so a fresh boxed key finds a stored one.
		int sortedColIndex = sortedColumnIndices.indexOf (new Integer (c));
		if (sortedColumnIndices.size() == 0 || sortedColIndex == -1)
		{
			return false;
		}
		boolean isSortedAscending = (
			(Boolean) (colsSortedAscending.get(sortedColIndex))).booleanValue ();
		if (isSortedAscending)
		{
			return true;
		}
		return false;
	}

	public void sortDescending (TableColumn column)
	{
		sortDescending (column.getModelIndex());
	}

	public void sortAscending (TableColumn column)
	{
		sortAscending (column.getModelIndex ());
	}

	/**
	 * @pre 0 <= c <= getColumnCount ()
	 */
	public void sortAscending (int c)
	{
		sortAscending (c, true);
	}

	public void sortAscending(int modelColumn, boolean notifyDataChanged)
	{
		setColumnSorted (modelColumn, true, true);
		sort (modelColumn, true, notifyDataChanged);
	}

	public void sortDescending (int modelColumn)
	{
		sortDescending(modelColumn, true);
	}

	public void sortDescending (int modelColumn, boolean notifyDataChanged)
	{
		setColumnSorted (modelColumn, false, true);
		sort (modelColumn, false, notifyDataChanged);
	}

	private MouseAdapter createSortAdapter ()
	{
		// Also stored in the field so addMouseListener and removeMouseListener can find the same
		// instance.
		return tableHeaderMouseListener = new MouseAdapter ()
		{
			public void mouseClicked (MouseEvent event)
			{
				if(!enabled)
					return;
				// Double clicks are ignored so a second click does not undo the first toggle.
				if (event.isConsumed () || event.getClickCount () > 1 || (SwingUtilities.isRightMouseButton(event) && ignoreRightClickSort))
					return;

				int testCursor = event.getComponent().getCursor ().getType ();

				// a resize cursor means the user is resizing a column, not sorting
				if (testCursor == Cursor.E_RESIZE_CURSOR || testCursor == Cursor.W_RESIZE_CURSOR)
					return;
				// A click on the header outside any column gives -1.
				int tableColumn = table.columnAtPoint(event.getPoint ());
				if (tableColumn < 0)
					return;
				//translate chosen column back to the model's index
				int modelColumn = table.convertColumnIndexToModel (tableColumn);

				Integer colIntegerIndex = new Integer (modelColumn);
				//if shift is down
				if(event.isShiftDown ())
				{
					//add the column as a further sort column, or toggle the sort direction
					//if it is already sorted.
					if(sortedColumnIndices.indexOf (colIntegerIndex) == -1)
					{
						//if at max sized sorted columns just beep at the user
						if(sortedColumnIndices.size () >= MAX_SORTED_COLS)
						{
							Toolkit.getDefaultToolkit ().beep ();
							return;
						}
						addSortColumn (modelColumn, true);
					}
					else
					{
						toggleSort (colIntegerIndex);
					}
				}
				else if (sortedColumnIndices.size () == 1
					&& sortedColumnIndices.get(0).equals (colIntegerIndex))
				{
					toggleSort (colIntegerIndex);
				}
				else
				{
					setColumnSorted (modelColumn, true, true);
				}
				sort();
				updateTableHeaderIcons (table);
				return;
			}
		};
	}



	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void addMouseListener (JTable table)
	{
		this.table = table;
		TableCellRenderer defaultHeaderRenderer = table.getTableHeader ().getDefaultRenderer ();
		// Wraps the current header renderer so the arrow icons are drawn over the look-and-feel
		// default.
		table.getTableHeader().setDefaultRenderer (new TableHeaderRenderer (defaultHeaderRenderer));
		// The adapter is created once; later calls reuse it.
		if (tableHeaderMouseListener == null )
		{
			tableHeaderMouseListener = createSortAdapter ();
			updateTableHeaderIcons (table);
		}
		tableHeader = table.getTableHeader ();
		tableHeader.addMouseListener (tableHeaderMouseListener);
		this.enabled = true;
	}

	/**
	 * Set a TableColumn as the primary sorted Column. This is a substitute method for clearing all sorted columns
	 * and then adding one back.
	 * @pre columnIndex >= 0
	 * @post (column == sortedColumns.entries()[column].index) && (clearPreviousSort == true && sortedColumnIndices.isEmpty()) || (clearPreviousSort == false)
	 */
	public void setColumnSorted (int columnIndex, boolean sortAscending, boolean clearPreviousSort)
	{
		// When false, the column is appended as a lower-priority key, even if it is already in the
		// list.
		if (clearPreviousSort)
		{
			sortedColumnIndices.clear ();
			colsSortedAscending.clear ();
		}
		addSortColumn (columnIndex, sortAscending);
	}

	protected void toggleSort (Integer columnIndex)
	{
		int colsSortedIndex = sortedColumnIndices.indexOf (columnIndex);

		//be pedantic and check that colsSortedIndex > -1
		if (colsSortedIndex == -1)
		{
			return;
		}

		Boolean ascending = (Boolean) colsSortedAscending.get (colsSortedIndex);
		if (ascending.booleanValue ())
		{
			colsSortedAscending.set (colsSortedIndex, new Boolean (false));
		}
		else
		{
			colsSortedAscending.set (colsSortedIndex, new Boolean (true));
		}
	}

	public void sort ()
	{
		sort (true);
	}
	/**
	 * Sorts the tablemodel based items ordered in this class
	 */
	public void sort (boolean notifyDataChanged)
	{
		// Sorts from the least significant key to the primary one. Arrays.sort on objects is
		// stable, so each later pass keeps the order of the earlier passes among equal values. For
		// keys [A, B], sorting by B then by A gives rows ordered by A, then by B within equal A.
		for (int i = sortedColumnIndices.size() - 1; i >= 0; i--)
		{
			int columnIndex = ((Integer) sortedColumnIndices.get (i)).intValue ();
			boolean isSortAscending = ((Boolean) colsSortedAscending.get (i)).booleanValue ();
			// With notifyDataChanged set, each pass fires its own data-changed event.
			sort (columnIndex, isSortAscending, notifyDataChanged) ;
		}
		// With no sort keys no pass runs, so the event is fired here instead.
		if (notifyDataChanged && sortedColumnIndices.isEmpty())
		{
			fireTableDataChanged();
		}
	}

	private void sort (int modelColumn, boolean sortAscending, boolean notifyDataChanged)
	{
		//Set column key to sort on.
		modelSortColumn = modelColumn;

		if (sortAscending)
		{
			// Row.compareTo reads modelSortColumn, which is why it is set first.
			Arrays.sort (rows);
		}
		else //descending
		{
			Arrays.sort (rows, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					Row obj1 = (Row) o1;
					Row obj2 = (Row) o2;
					// Negating keeps the sort stable, so equal rows keep the order from earlier
					// passes. Nulls sort last in this direction.
					return obj1.compareTo (obj2) * -1;
				}
			});
		}
		if (notifyDataChanged)
		{
			fireTableDataChanged ();
			// This needs a table from addMouseListener.
			if (table != null)
			{
				updateTableHeaderIcons (table);
			}
		}
	}

	protected void updateTableHeaderIcons (JTable table)
	{
		table.getTableHeader ().resizeAndRepaint ();
	}

	public void removeMouseListener (JTable table)
	{
		if(tableHeaderMouseListener != null)
		{
			tableHeader = table.getTableHeader();
			tableHeader.removeMouseListener(tableHeaderMouseListener);
		}
	}


	/**
	 * Gets the index from the visible table
	 * @param index the index of the row in the _Model_ (not including
	 * the sorting applied) you are interested in, {@see
	 * #getModelIndex}
	 * @returns the row of the delegate model index or -1 if not found
	 */
	public int getVisibleIndex (int index)
	{
		// Linear search over all rows, so it costs O(n) per call.
		for(int i = 0; i < rows.length; i++)
		{
			if (rows[i].index == index)
			{
				return i;
			}
		}
		return -1;
	}

	public int getModelIndex (int row)
	{
		// Out-of-range positions give -1 rather than an exception; getIdentityAt passes that -1 on
		// to the delegate.
		if (row >= rows.length || row < 0)
		{
			return -1;
		}
		return rows[row].index;
	}

	protected class TableHeaderRenderer implements TableCellRenderer
	{
		/** The table renderer that has been decorated */
		private TableCellRenderer renderer;

		public TableHeaderRenderer(TableCellRenderer anOldRenderer)
		{
			renderer = anOldRenderer;
		}

		public Component getTableCellRendererComponent(JTable table,
			   Object value, boolean isSelected, boolean hasFocus, int row,
			   int tableColumn)
		{
			Component rendereredComponent = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, tableColumn);
			if (rendereredComponent instanceof JLabel)
			{
				JLabel theLabel = (JLabel)rendereredComponent;
				// The icon is chosen by model column, so it follows the column when columns are
				// dragged to new places.
				int convertedCol = table.convertColumnIndexToModel (tableColumn);

				int sortedColumnIndex = sortedColumnIndices.indexOf (new Integer (convertedCol));
				if (sortedColumnIndex > -1)
				{
					boolean isSortedAscending = ((Boolean) colsSortedAscending.get (sortedColumnIndex)).booleanValue();
					if (isSortedAscending)
					{
						theLabel.setIcon(UP_ICON);
					}
					else
					{
						theLabel.setIcon(DOWN_ICON);
					}
						theLabel.setHorizontalTextPosition(JLabel.LEFT);
				}
				else
				{
					theLabel.setIcon(null);
				}
                theLabel.setToolTipText(I18n.getInstance().getString("iss.sortmodel.column.tooltip",  new Object[] {theLabel.getText()}));

				return theLabel;
			}
			return rendereredComponent;
		}
	}

	/**
	 * Comparable implementation, used to sort rows
	 */
	protected class Row implements Comparable
	{
		public int index;

		public Row(int index)
		{
			this.index = index;
		}

		public int compareTo(Object other)
		{
			Row otherRow = (Row) other;
			Object a = delegateModel.getValueAt(index, modelSortColumn);
			Object b = delegateModel.getValueAt(otherRow.index, modelSortColumn);
			// Also covers two nulls. Otherwise null sorts before any value when ascending.
			if (a == b)
			{
				return 0;
			}
			if (a == null)
			{
				return -1;
			}
			if (b == null)
			{
				return 1;
			}
			//get the comparator for the Column
			Comparator comparator = (Comparator)columnComparators.get(new Integer(modelSortColumn));
			//if comparator is non null then use it to compare the two objects, if it isn't then do default behavior.
			if(comparator != null)
			{
				// A comparator registered for the column takes precedence over all default
				// ordering.
				return comparator.compare(a, b);
			}

			//default behavior: sort with java.text.Collator, otherwise:
			if (a instanceof String && b instanceof String)
			{
				// Collator orders by locale rules, not by raw char codes.
				return Collator.getInstance().compare(a, b);
			}

			if (a instanceof Comparable)
			{
				try
				{
					return ((Comparable) a).compareTo (b);
				}
				catch (ClassCastException e)
				{
					// Used when the values are of types that cannot be compared with each other.
					return a.toString ().compareToIgnoreCase (b.toString ());
				}
			}
			return a.toString().compareToIgnoreCase(b.toString());
		}
	}
	public void fireTableRowsUpdated (int firstRow, int lastRow)
	{
      ((AbstractTableModel)delegateModel).fireTableRowsUpdated(firstRow, lastRow);
		// The delegate fires with the same row numbers, which are visible positions here, not
		// delegate indices.
		super.fireTableRowsUpdated (firstRow, lastRow);
	}

	public void tableChanged (TableModelEvent e)
	{
		// Any change in the delegate rebuilds the row map and sorts again with the stored keys, so
		// row positions can shift after every delegate change.
		init(false);
		sort (true);
	}

    /**
     * Returns the primary sort column
     * @return the primary sort column index
     */
	public int getSortColumn ()
	{
		return modelSortColumn;
	}

	/**
	 * Resets the primary sort column (virtually disables sorting)
	 */
	public void resetSortColumn ()
	{
		// Only the key used by compareTo is reset; the stored sort keys are kept, and the next
		// sort sets it again.
		modelSortColumn = -1;
	}

	/**
	 * Clears all the sorted columns and the primary sorted column, i.e. sorting is disabled
	 *
	 * @post sortedColumnIndices.isEmpty ()
	 * @post colsSortedAscending.isEmpty ()
	 *
	 */
	public void clearSortColumns ()
	{
		sortedColumnIndices.clear ();
		colsSortedAscending.clear ();
		modelSortColumn = -1;
	}


	/**
	 * Add a column for sorting
	 */
	public void addSortColumn (TableColumn column, boolean ascending)
	{
		addSortColumn (column.getModelIndex (), ascending);
	}
			
	/**
	 * @post sortedColumnIndices.indexOf (column) > -1
	 * @post colsSortedAscending.indexOf (ascending) > -1
	 * @pre column >= 0
	 */
	public void addSortColumn (int column, boolean ascending)
	{
		// Duplicate columns are not rejected; the caller must check.
		sortedColumnIndices.add (new Integer(column));
		colsSortedAscending.add (new Boolean (ascending));
	}

    /**
     * Returns the RowIdTableModel's row identifier for the row.
     * @param row index of row
     * @return identifier for the datarow
     */
    public Object getIdentityAt(int row) {
        if (delegateModel instanceof RowIdTableModel) {
            return ((RowIdTableModel) delegateModel).getIdentityAt(getModelIndex(row));
        }
        return null;
    }

    public List getSortedColumns() {
        List sortedColumns = new ArrayList();
        for (int i = 0; i < sortedColumnIndices.size(); i++) {
            int index = ((Integer)sortedColumnIndices.get(i)).intValue();
            // Needs a table from addMouseListener. A column that is not visible gives -1 here and
            // is skipped.
            int columnIndex = convertColumnIndexToView(index);
            if (columnIndex < 0) {
                continue;
            }
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            sortedColumns.add(column);
        }
        return sortedColumns;
    }

    public int convertColumnIndexToView(int modelColumnIndex) {
        if (modelColumnIndex < 0) {
            return modelColumnIndex;
        }
        TableColumnModel cm = table.getColumnModel();
        for (int column = 0; column < table.getColumnCount(); column++) {
            if (cm.getColumn(column).getModelIndex() == modelColumnIndex) {
                    return column;
            }
        }
        return -1;
      }
}
