/*
 * Adds multi-column sorting to a tree-table model. A lazily created MultiColumnComparator holds
 * the ordered list of sort columns, while each column keeps its own direction. The sort entry
 * points update that list and those directions, then walk the tree from the root and reorder the
 * children of every grouping node, firing a nodes-changed event for each. restoreState rebuilds
 * the sort from a saved view state, and initializeColumnModel carries the current sort over to a
 * rebuilt column model by column identifier.
 */
package net.talvomex.gui.grid;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.table.SelectableColumnViewState;
import net.talvomex.util.Sortable;

public abstract class SortableTreeTableModel extends GenericTreeTableModel implements Sortable {
    /**
     * Stays null until getSortedColumnComparator is first called; initializeColumnModel reads the
     * field directly so that null means no sort has ever been set up.
     */
    private MultiColumnComparator sortedColumns;

    public SortableTreeTableModel(TableModel model) {
        this(model, true);
    }

    public SortableTreeTableModel(TableModel model, boolean shouldRegisterWithTableModel) {
        super(model, shouldRegisterWithTableModel);
    }

    protected abstract GroupingNode createRootNode(String userObject);

    /**
     * Lazily creates the comparator, so other methods should go through this getter rather than
     * the field.
     */
    protected MultiColumnComparator getSortedColumnComparator() {
        if (sortedColumns == null)
            sortedColumns = new MultiColumnComparator();
        return sortedColumns;
    }

    /**
     * For internal use and extension only.
     */
    protected void initializeColumnModel() {
        super.initializeColumnModel();

        // Nothing to carry over when no comparator was ever created.
        if (sortedColumns != null) {
            // Builds the new comparator in a local that shadows the field, so the old list can
            // still be read while this one is filled; it is swapped in at the end.
            MultiColumnComparator sortedColumns = new MultiColumnComparator();
            LinkedList originalSortedColumns = this.sortedColumns.sortedColumns;
            for (int i = 0; i < originalSortedColumns.size(); i++) {
                SortableTableColumn sortableTableColumn = (SortableTableColumn) originalSortedColumns.get(i);

                // A sorted column that is missing from the rebuilt column model is dropped from
                // the sort. Looping in the old list's order keeps the sort priority.
                if (columnModel.contains(sortableTableColumn)) {
                    // The matching new column is found by identifier and takes on the old column's
                    // direction.
                    SortableTableColumn newTableColumn = (SortableTableColumn) columnModel.getColumn(sortableTableColumn.getIdentifier());
                    if (sortableTableColumn.isSortedAscending())
                        newTableColumn.setAscending();
                    else
                        newTableColumn.setDescending();
                    sortedColumns.add(newTableColumn);
                }
            }
            this.sortedColumns = sortedColumns;
        }
    }

    /**
     * Restores state using serialized configuration data
     * form state object
     * @param state the state container
     */
    public void restoreState(SelectableColumnViewState state) {
        // A null state leaves the current sort unchanged.
        if (state != null) {
            class SortStateData {
                public SortableTableColumn tc;
                public String colSort;
            }

            // Clears the existing sort first, so the restored columns replace it rather than add
            // to it.
            clearSortColumns();
            // Keyed by model index. A column is left out when its model index maps to no table
            // column or when it has no saved sort string.
            HashMap columnsWithSortSetting = new HashMap();
            for (int col = 0; col < state.getColumnCount(); col++) {
                int modelIndex = state.modelIndex(col);
                SortableTableColumn tc = convertModelIndexToTableColumn(modelIndex);
                if (tc != null) {
                    String colSort = state.columnSort(col);
                    if (colSort != null) {
                        SortStateData sortStateData = new SortStateData();
                        sortStateData.tc = tc;
                        sortStateData.colSort = colSort;
                        columnsWithSortSetting.put(new Integer(modelIndex), sortStateData);
                    }
                }
            }

            // The loop runs once for each saved sort-order entry, taking entries by position. An
            // entry whose model index has no saved setting is skipped.
            for (int sortCol = 0; sortCol < state.getSortColumnCount(); sortCol++) {
                if (state.getSortColumnCount() > 0) {
                    int modelIndex = state.getSortColumnModelIndex(sortCol);
                    SortStateData mapValue = (SortStateData) columnsWithSortSetting.get(new Integer(modelIndex));
                    if (mapValue == null)
                        continue;
                    // A saved string other than "ascending" or "descending" adds nothing for that
                    // entry.
                    if (mapValue.colSort.equals("ascending"))
                        addSortColumn(mapValue.tc, true);
                    else if(mapValue.colSort.equals("descending"))
                        addSortColumn(mapValue.tc, false);
                }
            }
            // Sorts once after all columns are added, and notifies listeners.
            sort();
        }
    }

    public List getSortedColumns() {
        return copyList(getSortedColumnComparator().sortedColumns);
    }

    public boolean isModelSorted() {
        return getSortedColumnComparator().isSorted();
    }

    public boolean isColumnSorted(int displayedColumnIndex) {
        SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
        return getSortedColumnComparator().isSortedBy(col);
    }

    public boolean isColumnSorted(SortableTableColumn col) {
        return getSortedColumnComparator().isSortedBy(col);
    }

    /**
     * Takes a model index, not a display index, and reads the column's own direction even when
     * that column is not in the sort list.
     */
    public boolean isSortedAscending(int modelIndex) {
        SortableTableColumn col = convertModelIndexToTableColumn(modelIndex);
        return col.isSortedAscending();
    }

    /**
     * Any node that is not a leaf counts as a group node.
     */
    public boolean isGroupNode(TreePath path) {
        return !isLeafNode(path);
    }

    public boolean isLeafNode(TreePath path) {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        return node.isLeaf();
    }

    /**
     * Toggles the direction: the same column sorted again flips, and a different column starts
     * ascending. sortTableDataBy then makes it the only sort column. setColumnSortOrder must run
     * first, because it checks the comparator before sortTableDataBy resets it.
     */
    public void sortBy(int displayedColumnIndex) {
        SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
        setColumnSortOrder(col);
        sortTableDataBy(col);
    }

    public void clearSortColumns() {
        clearSorting(false);
    }

    /**
     * Only empties the sort list and does not re-sort the tree. With true, resetGrouping is called
     * so the tree can go back to the underlying order.
     */
    public void clearSorting(boolean goBackToUnderlyingOrder) {
        getSortedColumnComparator().reset();
        if (goBackToUnderlyingOrder) resetGrouping();
    }

    /**
     * The direction is set even for an unsortable column, but in that case sortTableDataBy leaves
     * the sort list and the tree unchanged.
     */
    public void sortAscending(TableColumn column) {
        ((SortableTableColumn) column).setAscending();
        sortTableDataBy((SortableTableColumn) column);
    }

    public void sortDescending(TableColumn column) {
        ((SortableTableColumn) column).setDescending();
        sortTableDataBy((SortableTableColumn) column);
    }

    public void sortAscending(int displayedColumnIndex) {
        sortAscending(convertDisplayIndexToTableColumn(displayedColumnIndex));
    }

    public void sortDescending(int displayedColumnIndex) {
        sortDescending(convertDisplayIndexToTableColumn(displayedColumnIndex));
    }

    /**
     * Replaces the whole sort list with this single column.
     */
    protected void sortTableDataBy(SortableTableColumn col) {
        if (col.isSortable()) {
            getSortedColumnComparator().reset();
            getSortedColumnComparator().add(col);
            sortNode((GroupingNode) root);
        }
    }

    protected void setColumnSortOrder(SortableTableColumn col) {
        if (getSortedColumnComparator().isSortedBy(col)) {
            col.flipComparison();
        }
        else
            col.setAscending();
    }

    public void addSortColumn(int displayedColumnIndex) {
        SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
        // Uses the opposite of the column's current comparator direction; for example, a column
        // now ascending is added as descending.
        boolean sortAscending = !col.comparator.isAscending();
        addSortColumn(col, sortAscending);
    }

    public void addSortColumn(int displayedColumnIndex, boolean sortAscending) {
        SortableTableColumn col = convertDisplayIndexToTableColumn(displayedColumnIndex);
        addSortColumn(col, sortAscending);
    }

    public void addSortColumn(TableColumn col, boolean sortAscending) {
        SortableTableColumn column = (SortableTableColumn) col;
        // A column already in the list keeps its priority, and only its direction changes, so no
        // duplicates are added.
        if (!getSortedColumnComparator().isSortedBy(column)) {
            getSortedColumnComparator().add(column);
        }
        if (sortAscending)
            column.setAscending();
        else
            column.setDescending();
        sortNode((GroupingNode) root);
    }

    public void sort() {
        sort(true);
    }

    public void sort(boolean notifyOrderChanged) {
        sortNode((DefaultMutableTreeNode) getRoot(), notifyOrderChanged);
    }

    /**
     * Works post-order: each child subtree is sorted before this node's own children are
     * reordered. A non-grouping node with children is only recursed into, and a leaf does nothing.
     */
    protected void sortNode(DefaultMutableTreeNode node, boolean notifyOrderChanged) {
        if (node.getChildCount() > 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                sortNode((DefaultMutableTreeNode) e.nextElement(), notifyOrderChanged);
            }
            if (node instanceof GroupingNode) {
                ((GroupingNode) node).sortChildren(getSortedColumnComparator());
                if (notifyOrderChanged)
                    notifyNodeOrderChanged(node);
            }
        }
    }

    protected void sortNode(DefaultMutableTreeNode node) {
        sortNode(node, true);
    }

    protected void notifySubtreeChanged(DefaultMutableTreeNode node) {
        fireTreeStructureChanged(node, node.getPath(), null, null);
    }

    /**
     * Reports every child index from 0 to n-1 as changed, because a reorder can move any child.
     */
    protected void notifyNodeOrderChanged(DefaultMutableTreeNode node) {
        int[] indexes = new int[getChildCount(node)];
        Object[] children = new Object[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
            children[i] = getChild(node, i);
        }
        fireTreeNodesChanged(this, node.getPath(), indexes, children);
    }

    /**
     * When a sort is active and the event covers all columns (-1) or touches a sort column, the
     * whole tree is re-sorted. Otherwise only the changed rows are reported, as direct children of
     * the root.
     */
    protected void handleUpdateWhenUngrouped(TableModelEvent e) {
        int col = e.getColumn();
        if (getSortedColumnComparator().isSorted() &&
                (col == -1 || getSortedColumnComparator().isSortedBy(convertModelIndexToTableColumn(col)))) {
            sortNode((DefaultMutableTreeNode) root);
        }
        else {
            // Assumes the ungrouped tree maps table row i to root child i. For example, firstRow 3
            // and lastRow 5 give length 3 and indices 3, 4 and 5.
            int length = (e.getLastRow() - e.getFirstRow()) + 1;
            int[] indicies = new int[length];
            Object[] children = new Object[length];
            for (int i = 0; i < length; i++) {
                indicies[i] = e.getFirstRow() + i;
                children[i] = ((DefaultMutableTreeNode) root).getChildAt(indicies[i]);
            }
            fireTreeNodesChanged(this, new Object[] { root }, indicies, children);
        }
    }

}
