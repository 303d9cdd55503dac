package net.talvomex.gui.table.filter;

import javax.swing.table.TableModel;

/**
 * A class responsible for executing a filter on a table. When this object is
 * set on a {@link FilterTable} the FilterTable will call this method to execute
 * the filtering. The implementer is responsible for updating the data of the
 * table once the filters are in place.
 * 
 */
public interface FilterTableLoader {

    /**
     * Apply a filter to the table.
     * 
     * @param filterModel
     *            The filter model with the filters to apply
     * @param model
     *            The delegate model to apply the filters to.
     */
    void filterTable(FilterModel filterModel, TableModel model);
}
