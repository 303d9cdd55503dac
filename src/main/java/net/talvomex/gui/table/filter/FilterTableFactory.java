package net.talvomex.gui.table.filter;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.util.Sortable;

/**
 * Generates a standard table model, sortable and filertable for use
 * in a table to provide the logic for filtering and sorting the table
 * and rendering the table appropriately.
 * 
 */
public interface FilterTableFactory {

    /**
     * @return The sortable model for this table
     */
    Sortable getSortable();

    /**
     * @return The filter table model for this table.
     */
    FilterTableModel getFilterTableModel();

    /**
     * @param filterModel
     *            the filter model to use to create the table.
     * @return The table to use on the filter table;
     */
    EnhancedTable createTable(FilterModel filterModel);
}
