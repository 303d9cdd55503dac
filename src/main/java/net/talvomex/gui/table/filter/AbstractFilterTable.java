package net.talvomex.gui.table.filter;

import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JPanel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.SelectableTableColumnModel;

/**
 * A filter table combines a <code>JTable</code> with a filter editor UI and implements
 * a state model that allows to persist filter state, sort order and table state to file.
 * 
 */
public abstract class AbstractFilterTable extends JPanel implements FilterTableLoader, KeyListener {

	/**
	 * Returns the column model of the table.
	 * 
	 * @return the column model of the table
	 */
	public abstract SelectableTableColumnModel getColumnModel();

	/**
	 * Adds a filter UI to the table.
	 * 
	 * @param column
	 *            a column to filter from the table model
	 * @param filterUI
	 *            the filter UI for the column
	 */
	public abstract void addFilterUI(int column, FilterUI filterUI);

	/**
	 * Sorts the table in ascending order by the specified column. A second call
	 * with the same column will sort in descending order. When sorted by a
	 * different column and sorted again by that column, the sort order toggles
	 * once more. Starts of in ascending order.
	 * 
	 * @param column
	 *            the column to sort by
	 */
	public abstract void sortAscending(int column);

	/**
	 * Returns the internal model index for a visual row.
	 * 
	 * @param row
	 *            a row in the visual table representation
	 * @return the internal model index for the visual row
	 */
	public abstract int translateVisualRow(int row);

	/**
	 * Returns this table's content as a string, using the designated separators
	 * for columns and rows. Only returns selected rows and columns. If no rows
	 * are selected, returns filtered rows. If not all columns are selected,
	 * enforces all columns to be selected for output (deselected for
	 * selected/filtered rows). Returns all filtered rows and columns if nothing
	 * is selected.
	 * 
	 * @param columnSep
	 *            the separator for columns
	 * @param rowSep
	 *            the separator for rows
	 * @param includeHeaders
	 *            whether to include table headers
	 * @return a string representation of this table's content
	 */
	public abstract String getCopyText(final String columnSep,
			final String rowSep, final boolean includeHeaders);

	/**
	 * Returns the rows selected by the user, in table coordinates. Returns an
	 * empty array if no rows are selected. The result indices are internal to
	 * the model, not the table.
	 * 
	 * @return copy of the indices of the rows the user selected
	 */
	public abstract int[] getSelectedRows();

	/**
	 * Selects rows and columns according to the <code>FilterTableViewState</code> given.
	 * 
	 * @param tvs
	 *            a <code>FilterTableViewState</code> containing information about which
	 *            rows and columns to select
	 */
	public abstract void selectRowsAndColumnsFromFilterTableViewState(
			FilterTableViewState tvs);
	
	/**
	 * Set the <code>FilterEditorLoader</code> for this filter table, to be called
	 * when filters are loaded.
	 * 
	 * @param loader the loader to register
	 */
	public abstract void setFilterEditorLoader(FilterEditorLoader loader);

	/**
	 * Returns the file of the currently loaded view state, as used by loadState and saveState.
	 */
	public abstract File getCurrentView();

	/**
	 * Load a state from the given file, showing an exception dialog if something goes wrong.
	 * 
	 * @param f the file to load the state from
	 */
	public abstract void loadState(File f);

	/**
	 * Write a view state to a given file.
	 * 
	 * @param stateFile
	 *            the file to save to
	 * @throws IOException
	 *             when a problem occurs writing the file
	 */
	public abstract void saveState(File stateFile) throws IOException;

	/**
	 * Restore the filter table from the given <code>FilterTableViewState</code>.
	 * 
	 * @param viewState
	 *            the <code>FilterTableViewState</code> to restore from
	 */
	public abstract void restoreState(FilterTableViewState viewState);
	
	/**
	 * Opens the regular filter editor, defaulting to the filter UI with the given viewName. 
	 * If viewName is null, defaults to the last viewed filter UI.
	 */
	public abstract void openFilterEditor(String viewName);
	
	/**
	 * Returns the current filter, sort and table state, in the form restoreState accepts and
	 * saveState persists.
	 */
	public abstract FilterTableViewState getState();
	
	/**
	 * Returns the table component wrapped by this filter table.
	 */
	public abstract EnhancedTable getTable();
}
