package net.talvomex.rssp.console.analysis;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.grid.SortableTreeTable;
import net.talvomex.gui.table.filter.SortAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.filters.FilterGridPopupMenu;
import net.talvomex.rssp.console.grouping.GroupAndSiteRangeActionEnabler;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * A Grid Table with Column Headers which show Filter status
 */
public class FilterGridTable extends GridTable {
    public static final String FILTER_ACTION = "FilterAction";
    public static final String CLEAR_FILTER_ACTION = "ClearFilterAction";

    public FilterGridTable(GridTableModel theModel, final AnalysisContentController controller) {
        super(theModel, true, true);
        this.controller = controller;

        getTableHeader().setDefaultRenderer(new SortableTreeTable.TableHeaderRenderer(getTableHeader().getDefaultRenderer()) {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int tableColumn) {

                Component rendereredComponent = super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, tableColumn);
                // The identifier is read from the column model at the view index, so headers stay
                // correct after columns are dragged.
                Object identifier = table.getColumnModel().getColumn(tableColumn).getIdentifier();

                if (identifier instanceof ObservanceColumn) {
                    ObservanceColumn observanceColumn = (ObservanceColumn) identifier;
                    // Filtered columns get a trailing " *" and blue text; the check needs a JLabel
                    // because only its text can be changed here.
                    if (controller.isColumnFiltered(observanceColumn) && rendereredComponent instanceof JLabel) {
                        JLabel label = (JLabel) rendereredComponent;
                        label.setText(label.getText() + " *");
                        label.setForeground(Color.blue);
                    }
                }

                return rendereredComponent;
            }
        });

        EnablingAction sortAction = new SortAction(I18n.getInstance().getI18n("iss.menu.view.sort"),
            controller.getContext().getMainWindow(), getColumnModel(), theModel);

        sortAction.putValue(AbstractAction.SHORT_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.view.sort.description"));
        sortAction.putValue(AbstractAction.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SORT));
        getActionMap().put("iss.menu.view.sort", sortAction);
        // The sort action shares the group and site range enabler, so sorting is disabled under
        // the same conditions as filtering.
        sortAction.addActionEnabler(new GroupAndSiteRangeActionEnabler(controller));
    }

    /**
     * Add a TableHeaderListener so that right click of the TabHeader can bring up a PopupMenu
     */
    @Override
    public void addTableHeaderListener() {
        // allow the constructor for GridTable to finish.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The popup listener is created once; calling this again adds the same listener to
                // the header again.
                if (gridPopupListener == null) {
                    gridPopupListener = new FilterGridPopupMenu(FilterGridTable.this, controller);
                }

                getTableHeader().addMouseListener(gridPopupListener);
            }
        });
    }

    /**
     * Determine whether the current column (column with the popup menu) should allow filtering to be applied to it.  AVP
     * columns always do; other columns do unless their FilterCategory is Unsupported.
     * @return true if the column should allow filtering, false otherwise
     */
    public boolean doesColumnSupportFiltering() {
        // An index of -1 reaches getColumn, which a default column model rejects with an
        // exception, so this relies on a column having been selected.
        ObservanceColumn column = getObservanceColumn(getCurrentColumn());
        if (column != null) {
            if (column.isAvpColumn()) {
                return true;
            } else if (column.getFilterCategory() != null) {
                return !column.getFilterCategory().equals(FilterCategory.Unsupported);
            }
        }

        return false;
    }

    /**
     * Return the selected column
     * @return the index of the selected column, or -1 for a column that could not be determined
     */
    public int getCurrentColumn() {
        int col = -1;

        // This throws a NullPointerException if the header listener has not been created yet,
        // before the deferred run.
        if (gridPopupListener.getSelectedColumn() != null) {
            col = gridPopupListener.getSelectedColumn();
        }

        return col;
    }

    /**
     * Return the ObservanceColumn at a given index in this Table
     * @param column
     * @return The ObservanceColumn, or null if the column does not hold one
     */
    public ObservanceColumn getObservanceColumn(int column) {
        TableColumn tableColumn = getColumnModel().getColumn(column);
        Object columnIdentifier = tableColumn.getIdentifier();
        if (columnIdentifier instanceof ObservanceColumn) {
            return (ObservanceColumn) columnIdentifier;
        } else {
            return null;
        }
    }

    /**
     * Set the selected column based on the MouseEvent
     * @return the popup location
     */
    @Override
    public Point getPopupLocation(MouseEvent event) {
        TableColumn column = getColumnFromPoint(event.getPoint());
        // The index is looked up by identifier, so two columns sharing an identifier would resolve
        // to the first one.
        int columnIndex = getColumnModel().getColumnIndex(column.getIdentifier());

        // The selected column is recorded before the popup opens so that menu actions know which
        // column they act on.
        gridPopupListener.setSelectedColumn(new Integer(columnIndex));
        return super.getPopupLocation(event);
    }

    /**
     * Override this method so that when the column order is changed, the persistence view
     * is updated to reflect the change.
     */
    @Override
    public void columnMoved(TableColumnModelEvent e) {
        // Swing fires columnMoved repeatedly during a drag, and often with equal indices; only
        // real moves change the persistence view.
        super.columnMoved(e);

        if (e.getFromIndex() != e.getToIndex()) {
            int fromIndex = e.getFromIndex();
            int toIndex = e.getToIndex();

            // The event carries view indices; they are mapped to positions in the persistence
            // view's column list by identifier.
            TableColumn fromColumn = columnModel.getColumn(fromIndex);
            TableColumn toColumn = columnModel.getColumn(toIndex);

            PersistenceView persistenceView = controller.getPersistenceView();
            List<ObservanceColumn> columns = persistenceView.getColumns();

            fromIndex = columns.indexOf(fromColumn.getIdentifier());
            toIndex = columns.indexOf(toColumn.getIdentifier());


            // Columns missing from the persistence view are skipped, so only tracked columns are
            // reordered.
            if (fromIndex != -1 && toIndex != -1) {
                persistenceView.swapColumns(fromIndex, toIndex);
            }
        }
    }

    /**
     * Find the preferred header width of the column.  This value is the larger of the
     * header's preferred width and the column's preferred width.
     *
     * @param column the column
     * @return preferred width of the column
     */
    @Override
    protected int getHeaderPreferredWidth(TableColumn column) {
        int width = super.getHeaderPreferredWidth(column);

        // For example, a header needing 80 pixels in a column that prefers 120 reports 120.
        return Math.max(column.getPreferredWidth(), width);
    }

    private AnalysisContentController controller;
}
