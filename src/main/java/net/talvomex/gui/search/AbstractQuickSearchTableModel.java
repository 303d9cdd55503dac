package net.talvomex.gui.search;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract implementation of a quick search table model
 */
public abstract class AbstractQuickSearchTableModel extends AbstractTableModel implements QuickSearchModel
 {
	/**
	 * Filtered row list
	 */
	protected ArrayList filterList;

	/**
	 * Last search term
	 */
	protected String lastSearchTerm = null;

	/**
	 * Return the "model" row count (not filtered by quick search)
	 *
	 * @return row count as int
	 */
	public abstract int getModelRowCount();

	/**
	 * @return filtered row count or model row count if not filtered
	 */
	public int getRowCount()
	 {
		// A null filter means no quick search is active.
		if (filterList == null)
			return getModelRowCount();

		return filterList.size();
	}

	/**
	 * Return true if searchTerm is a "refine" of the last search term
	 * @param searchTerm
	 */
	protected boolean isSearchRefinementOfLastSearch(String searchTerm)
	 {
		if (searchTerm == null || lastSearchTerm == null)
			return false;

		// A refinement must be strictly longer and start with the last term. For example, "abc"
		// refines "ab", but "ab" does not refine "ab", and "ac" does not refine "ab".
		return searchTerm.length() > lastSearchTerm.length() && searchTerm.startsWith(lastSearchTerm);
	}

	/**
	 * Search this table model with <code>searchTerm</code> for <code>table</code> and save results
	 * @param searchTerm String to search for
	 * @param table
	 */
	public void quickSearch(String searchTerm, JTable table)
	 {
		// Basic Error Checking
		if (searchTerm == null || searchTerm.equals(""))
		 {
			// An empty or null term removes all filtering. lastSearchTerm is kept, so the next
			// search can still be treated as a refinement of it.
			filterList = null;
			fireTableDataChanged();
			return;
		}

		// A one-element array holder for the match list, which stays null until the first matching
		// row is found.
		final ArrayList tempFilterList[] = new ArrayList[] {null};

		// See if we can continue searching within current search results
		final boolean searchTable = isSearchRefinementOfLastSearch(searchTerm);
		// A term that does not extend the previous one must scan every model row, so the old
		// filter is dropped first. The row count below then comes from the model, not the old
		// matches.
		if (!searchTable)
			filterList = null;

		// Record Searched For Item
		lastSearchTerm = searchTerm;

		// Loop through TableModel and collect all matching rows
		final int rowCount = getRowCount();
		final int colCount = table.getColumnCount();
		for (int row = 0; row < rowCount; row++)
		 {
			// Start by Assuming we do not have match
			boolean filtered = false;

			// Get Model Row of row
			final int filteredRow = getFilteredRow(row);

			// Loop through all columns
			for (int col = 0; col < colCount; col++)
			 {
				// Get Model Column of col
				final int modelCol = getModelColumn(col, table);

				// Get Value
				final Integer modelColInteger = new Integer(col);
				Object value = this.getValueAt(row, modelCol);
				if (value == null)
					continue; // Continue to next column
				// The match is made on the text the renderer displays, so formatted values are
				// searched as the user sees them.
				value = getRenderedValueAt(row, col, value, table);
				if (value == null)
					continue;

				// See if we have a match
				if (value.toString().toLowerCase().indexOf(searchTerm.toLowerCase()) != -1)
				 {
					filtered = true;
					break;
				}
			}

			// Do we have a match?
			if (filtered)
			 {
				if (tempFilterList[0] == null)
					tempFilterList[0] = new ArrayList();
				tempFilterList[0].add(new Integer(filteredRow));
			}
		}

		// No match leaves an empty filter, which shows zero rows. A match on every model row
		// clears the filter, so the view falls back to the unfiltered model.
		if (tempFilterList[0] == null)
			filterList = new ArrayList();
		else if (tempFilterList[0].size() == getModelRowCount())
			filterList = null;
		else
			filterList = tempFilterList[0];

		fireTableDataChanged();
	}

	/**
	 * Return model column for visible column <code>col</code>
	 *
	 * @param col - visible column index
	 * @param table - the corresponding JTable
	 * @return integer - model column index
	 */
	protected int getModelColumn(int col, JTable table)
	 {
		return table.getColumnModel().getColumn(col).getModelIndex();
	}

	/**
	 * Return rendered value (this could be an icon, etc.)
	 *
	 * @param row - row index in table
	 * @param col - column index in table (look only works if global table column index = model column index!!!!)
	 * @param modelValue - modelValue for <code>row</code>, <code>col</code>
	 * @param table - the corresponding JTable
	 */
	public String getRenderedValueAt(int row, int col, Object modelValue, JTable table)
	 {
		if (!(table.getColumnCount() >= col))
			return null;

		// Get Renderer
		final TableCellRenderer renderer = table.getCellRenderer(row, col);

		// Get the actual value
		final Object comp = renderer.getTableCellRendererComponent(table, modelValue, false, false, row, col);

		// Label-based renderers give their displayed text. Any other component falls back to
		// the model value's toString.
		if (comp instanceof JLabel)
			return ((JLabel) comp).getText();

		return String.valueOf(modelValue);
	}

	/**
	 * Return the underlying row for a row of the filtered view
	 * @param modelRow
	 * @return filteredRow
	 */
	public int getFilteredRow(int modelRow)
	 {
		// Maps a view row to a model row through the filter list. Indexes past the end of the
		// filter are returned unchanged.
		if (filterList == null)
			return modelRow;
		else if (modelRow < filterList.size())
			return ((Integer) filterList.get(modelRow)).intValue();

		return modelRow;
	}

}
