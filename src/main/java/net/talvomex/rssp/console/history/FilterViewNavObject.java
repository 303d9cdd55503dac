/*
 * A history entry for a filtered table view. It stores the filter state, the view title and the
 * selected row indexes so that the view can be restored later. The one-argument constructor leaves
 * all three null.
 */
package net.talvomex.rssp.console.history;

import net.talvomex.gui.table.filter.FilterTableViewState;

public class FilterViewNavObject extends NavigationObject
{
    FilterTableViewState filterState;
    String viewTitle;
    int[] selectedRows;

    public FilterViewNavObject(String factoryName)
    {
        super(factoryName);
    }

    public FilterViewNavObject(String factoryName,
                               FilterTableViewState filterTableState,
                               int[] selectedRows, String viewTitle)
    {
        super(factoryName);
        // The array is kept as passed, not copied, so later changes by the caller show through.
        this.selectedRows = selectedRows;
        this.filterState = filterTableState;
        this.viewTitle = viewTitle;
    }

    public int[] getSelectedRows()
    {
        return selectedRows;
    }

    public FilterTableViewState getFilterTableViewState()
    {
        return filterState;
    }

    public String getViewTitle()
    {
        return viewTitle;
    }
}
