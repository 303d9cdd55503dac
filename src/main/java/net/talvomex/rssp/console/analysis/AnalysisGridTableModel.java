package net.talvomex.rssp.console.analysis;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.grid.DelegateToggableComparator;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.IpComparator;

/**
 * Grid model that keeps sort order and grouping in the controller's persistence view.
 */
public class AnalysisGridTableModel extends GridTableModel {
	
	private AnalysisContentController controller;
	
	public AnalysisGridTableModel(AnalysisTableModel model, AnalysisContentController controller) {
        super(model);
        this.controller = controller;
    }
	
    protected Object getColumnIdentifier(int modelIndex) {
    	// override this method to return the ObservanceColumn on a specified
    	// column position
        return ((AnalysisTableModel) getDataModel()).getColumnIdentifier(modelIndex);
    }

    /**
     * Columns past the data model's count are left with the default comparator.
     */
    protected SortableTableColumn createColumn(int columnIndex) {
    	// IP address columns get an IP-aware comparator
        SortableTableColumn tableColumn = super.createColumn(columnIndex);
        if (columnIndex < getDataModel().getColumnCount()) {
            ObservanceColumn observanceColumn = ((AnalysisTableModel) getDataModel())
                    .getColumnIdentifier(columnIndex);
            if ((observanceColumn != null) && observanceColumn.isIp()) {
                tableColumn.setDelegateComparator(new DelegateToggableComparator(new IpComparator(), tableColumn, true));
            }
        }
        return tableColumn;
    }
    
    /** Sorts, stores the sorted columns in the persistence view and refreshes the table header. **/
    public void sort() {
        // The sorted columns are stored before the header is refreshed, so the header reflects the
        // new order.
        super.sort();
        setSortedColumns();
        controller.updateTableHeader();
    }

    public void sortBy(SortableTableColumn col) {
        super.sortBy(col);
        // A sorted column that is also grouped is added to the persisted sorted list, with 0 for
        // ascending and 1 for descending; a column already in the list is not appended again.
        if (isColumnGrouped(col)) {
            ObservanceColumn observanceColumn = (ObservanceColumn) col.getIdentifier();
            DelegateToggableComparator comparator = (DelegateToggableComparator) col.getComparator();
            observanceColumn.setSortOrder(comparator.isAscending() ? 0 : 1);
            List<ObservanceColumn> persistedSortedColumns = controller.getPersistenceView().getSortedColumns();
            if (!persistedSortedColumns.contains(observanceColumn)) {
                persistedSortedColumns.add(observanceColumn);
            }
        }
    }

    /**
     * Moving the column to the end keeps the persisted order matching grouping order; e.g. with
     * columns [A,B,C], grouping by A gives [B,C,A].
     */
    public void groupBy(SortableTableColumn col) {
        super.groupBy(col);

       
        List<ObservanceColumn> columns = controller.getPersistenceView().getColumns();
        Object identifier = col.getIdentifier();
        if (identifier instanceof ObservanceColumn) {
        	// remove current column from place and put it as the last (right most) grouping column
            int index = columns.indexOf(identifier);
            // Columns not found in the persisted list are left alone.
            if (index > -1) {
                ObservanceColumn column = columns.remove(index);
                columns.add(column);
            }
        }
    }

        
    /**
     * Rebuilds the persisted sorted list from scratch, so the sort position is the column's index
     * in the sort order, e.g. the second sorted column gets position 1.
     */
    private void setSortedColumns() {
        List<ObservanceColumn> sortedColumns = new ArrayList<ObservanceColumn>();
        List sortableTableColumns = getSortedColumns();
        for (int i = 0; i < sortableTableColumns.size(); i++) {
            SortableTableColumn sortedColumn = (SortableTableColumn) sortableTableColumns.get(i);
            ObservanceColumn observanceColumn = (ObservanceColumn) sortedColumn.getIdentifier();
            DelegateToggableComparator comparator = (DelegateToggableComparator) sortedColumn.getComparator();
            observanceColumn.setSortOrder(comparator.isAscending() ? 0 : 1);
            observanceColumn.setSortPosition(i);
            sortedColumns.add(observanceColumn);
        }
        controller.getPersistenceView().setSortedColumns(sortedColumns);
    }

}
