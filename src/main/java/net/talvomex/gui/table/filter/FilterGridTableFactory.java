package net.talvomex.gui.table.filter;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.util.Sortable;

/**
 * This is the default implementation of a <code>FilterTableFactory</code>.
 *  A <code>FilterModel</code> is registered with a given <code>FilterTableModel</code>, creating
 * a <code>GridTableModel</code>, and finally, a <code>GridTable</code>.
 * @see FilterTableFactory
 */
public class FilterGridTableFactory implements FilterTableFactory
{
    protected AbstractTableModel model;

    protected GridTable gridTable;

    /**
     * Creates a new <code>FilterGridTableFactory</code>.
     *
     * @param model The <code>AbstractTableModel</code> for the <code>GridTableModel</code>.
     */
    public FilterGridTableFactory( AbstractTableModel model )
    {
        this.model = model;
    }

    /**
     * Creates a new <code>EnhancedTable</code> based on the given <code>FilterModel</code>.
     *
     * @param filterModel The underlying <code>FilterModel</code> for the <code>FilterTableModel</code>
     * @return The corresponding <code>EnhancedTable</code>
     */
    public EnhancedTable createTable( FilterModel filterModel )
    {
        // The filter model wraps the model given to the constructor, so every table built by this
        // factory shares that one data model.
        FilterTableModel filterTableModel = new FilterTableModel( filterModel, model );
        GridTableModel gridTableModel = createGridTableModel( filterTableModel );
        // Narrows the tree column to 25 pixels before the table is built from the model.
        gridTableModel.getTreeTableColumn().setPreferredWidth( 25 );
        // The field keeps only the most recently created table; getFilterTableModel and
        // getSortable read from it and throw NullPointerException if no table has been created
        // yet.
        this.gridTable = new GridTable( gridTableModel );

        return this.gridTable;
    }

    /**
     * Same as createTable(FilterModel), but the table reports each popup request to the given
     * FilterGridTable so it can record the column under the mouse.
     */
    public EnhancedTable createTable(FilterModel filterModel, final FilterGridTable filterGridTable)
    {
        FilterTableModel filterTableModel = new FilterTableModel( filterModel, model );
        GridTableModel gridTableModel = createGridTableModel( filterTableModel );
        gridTableModel.getTreeTableColumn().setPreferredWidth( 25 );
        this.gridTable = new GridTable( gridTableModel )
        {
            public Point getPopupLocation(MouseEvent event)
            {
                // Runs before the location is computed, so the current column is set before the
                // popup appears.
                filterGridTable.setCurrentColumnFromPopupLocation(event);
                return super.getPopupLocation(event);
            }
        };

        return this.gridTable;
    }

    /**
     * Returns the <code>FilterTableModel</code> used to instantiate the <code>GridTableModel</code>
     *
     * @return The underlying <code>FilterTableModel</code> of the <code>GridTableModel</code>
     */
    public FilterTableModel getFilterTableModel()
    {
        // The cast holds because both createTable methods build the grid model on a
        // FilterTableModel.
        return ( ( FilterTableModel ) gridTable.getTheModel().getDataModel() );
    }

    /**
     * Used to obtain the <code>Sortable</code> representation of the underlying table model
     *
     * @return Obtain the <code>Sortable</code> representation of the underlying table model
     */
    public Sortable getSortable()
    {
        // Relies on the GridTableModel returned by getTheModel also implementing Sortable.
        return ( Sortable ) gridTable.getTheModel();
    }

    /**
     * Creates a new <code>GridTableModel</code> with the specified <code>FilterTableModel</code>
     * as its underlying table model.
     *
     * @param filterTableModel The <code>FilterTableModel</code> used to instantiate the <code>GridTableModel</code>
     * @return Creates a new <code>GridTableModel</code> with the specified <code>FilterTableModel</code>
     * as its underlying table model.
     */
    protected GridTableModel createGridTableModel( FilterTableModel filterTableModel )
    {
        // Subclasses can override this to supply a different grid model; both createTable methods
        // go through it.
        return new GridTableModel( filterTableModel )
        {
            public void regroup()
            {
                // re-apply the current sort after regrouping
                super.regroup();
                // Sorting is only redone when at least one column is sorted; with none, the
                // regrouped order is left as it is.
                if( getSortedColumns().size() > 0 )
                {
                    super.sort( false );
                }
            }
        };
    }
}
