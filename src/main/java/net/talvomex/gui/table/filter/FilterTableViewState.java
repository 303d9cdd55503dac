package net.talvomex.gui.table.filter;

import java.util.List;
import java.util.Set;

import net.talvomex.gui.table.SelectableColumnViewState;

import org.jdom.Element;

/**
 * This class holds information related to the state of a filter table.
 * It holds the internal filter model state (which is a collection of
 * criterion), the column model state, and the selected rows in a table
 * model.
 */
public class FilterTableViewState {

    // Instance Members
    // -----------------------------------------------------------------------
    FilterViewState filterState;
    SelectableColumnViewState columnState;
    GroupedColumnsViewState groupedColumnsState;
    private Set selectedRows;
    private int[] selectedColumns;

    // Public
    // -----------------------------------------------------------------------

    /**
     * Constructs a table view state, with no selected rows. This
     * is ideal for a new table.
     */
    public FilterTableViewState(FilterViewState filterState, SelectableColumnViewState colState) {
        this.filterState = filterState;
        this.columnState = colState;
        // Selection starts unset; callers treat null rows or columns as "nothing to reselect".
        selectedRows = null;
        selectedColumns = null;
    }
    
    /**
     * The grouped columns list is kept as given, so toElement later casts each entry to
     * SortableTableColumn; a list of Integer model indexes would fail there.
     */
    public FilterTableViewState(FilterViewState filterState, List groupedColumns, SelectableColumnViewState colState) {
        this(filterState, colState);
        groupedColumnsState = new GroupedColumnsViewState(groupedColumns);
    }

    /**
     * Takes a filter table model and an element as parameters.
     * The element holds the internal state of the filters and
     * columns. It's likely from a view file.
     *
     * @param model
     * @param rootElement
     */
    public FilterTableViewState(FilterTableModel model, Element rootElement) throws Exception {
        // The filters and columns children are read without a null check, so a view element
        // missing either one makes construction throw.
        filterState = new FilterViewState(model.getFilterModel(), rootElement.getChild("filters"));
        columnState = new SelectableColumnViewState(rootElement.getChild("columns"));
        // Grouped columns are optional in a view file; without the child element
        // groupedColumnsState stays null and toElement then writes no groupedColumns element.
        if (rootElement.getChild("groupedColumns") != null) groupedColumnsState = new GroupedColumnsViewState(rootElement.getChild("groupedColumns"));
        selectedRows = null;
        selectedColumns = null;
    }

    /**
     * @return Returns the filterState.
     */
    public FilterViewState getFilterState() {
        return filterState;
    }

    /**
     * @return Returns the columnState.
     */
    public SelectableColumnViewState getColumnState() {
        return columnState;
    }
    
    /**
     * @return Returns the groupedColumnsState.
     */
    public GroupedColumnsViewState getGroupedColumnsState() {
        return groupedColumnsState;
    }

    /**
     * Creates and returns an XML element holding the information
     * related to the view state of the table. The states are
     * made up of the filter criterion values, the grouped columns
     * (if any) and the columns state (visible/hidden, order and width).
     * 
     * @return An <code>Element</code> for the table.
     */
    public Element toElement() {
        Element viewElement = new Element("view");
        viewElement.addContent(filterState.toElement());
        // Grouped columns are written only when present, so a state made without them saves the
        // same shape that the reading constructor accepts.
        if (groupedColumnsState != null) viewElement.addContent(groupedColumnsState.toElement());
        viewElement.addContent(columnState.toElement());
        return viewElement;
    }

    /**
     * @param rows
     *            The selectedRows to set.
     */
    public void setSelectedRows(Set rows) {
        // The set is stored by reference, not copied; later changes to it by the caller show up
        // here.
        selectedRows = rows;
    }

    /**
     * @return Returns the selectedRows.
     */
    public Set getSelectedRows() {
        return selectedRows;
    }

    /**
     * @param cols
     *            The selectedColumns to set.
     */
    public void setSelectedColumns(int[] cols) {
        // Holds column indexes that are re-added to the column selection model as given when rows
        // are restored.
        selectedColumns = cols;
    }

    /**
     * @return Returns the selectedColumns.
     */
    public int[] getSelectedColumns() {
        return selectedColumns;
    }
}
