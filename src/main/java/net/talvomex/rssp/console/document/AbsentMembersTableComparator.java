/*
 * Sort comparator for the absent-members table that places leaf rows ahead of grouping nodes and
 * hands every other pair to the delegating comparator.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.gui.grid.DefaultComparator;
import net.talvomex.gui.grid.DelegateToggableComparator;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.grid.SortableTableColumn;

/**
 * Custom column comparator that always orders leaf nodes before grouping nodes (absent members).
 */
public class AbsentMembersTableComparator extends DelegateToggableComparator {

    public AbsentMembersTableComparator(DefaultComparator defaultComparator, SortableTableColumn tableColumn, boolean anIsAscending) {
        super(defaultComparator, tableColumn, anIsAscending);
    }

    /**
     * A grouping node against a leaf returns 1 and a leaf against a grouping node returns -1. Two
     * leaves, two groups or any other types fall through to super.compare.
     */
    public int compare(Object o1, Object o2) {
        if (o1 instanceof GenericTreeTableModel.GroupingNode && o2 instanceof GenericTreeTableModel.LeafNode) {
            return 1;
        } else if (o1 instanceof GenericTreeTableModel.LeafNode && o2 instanceof GenericTreeTableModel.GroupingNode) {
            return -1;
        }
        return super.compare(o1, o2);
    }
}
