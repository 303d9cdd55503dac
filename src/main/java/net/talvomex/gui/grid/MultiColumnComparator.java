package net.talvomex.gui.grid;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A {@link Comparator} that can sort on multiple columns of a grid.
 */

public class MultiColumnComparator implements Comparator {
    /**
     * The sorted columns are stored in this list. The columns where added in the order they were applied.
     */

    LinkedList sortedColumns = new LinkedList();

    /**
     * Clears the list of sorted columns, thus removing all sort criteria.
     */

    public void reset() {
        sortedColumns.clear();
    }

    /**
     * Adds a new sort criteria to the list.
     *
     * @param tableColumn The column
     */

    public void add(SortableTableColumn tableColumn) {
        sortedColumns.add(tableColumn);
    }

    /**
     * Compares its two items for order as follows: <p/> <ol> <li>If no sort criteria exists, the objects are considered
     * equal.</li> <li>If a sort criteria exists, the sort criteria are evaluated in order. At the first non-zero value
     * encountered, this value is returned.</li> <li>If all sort criteria return 0, then 0 is returned.</li> </ol>
     *
     * @param o1 The first object to be compared.
     * @param o2 The second object to be compared.
     * @return the result of the first non-equal comparison between the sort criteria.
     */

    public int compare(Object o1, Object o2) {
        // With no criteria the loop is skipped and all items compare equal, which keeps their
        // existing order under a stable sort.
        if (sortedColumns.size() > 0) {
            for (Iterator i = sortedColumns.iterator(); i.hasNext();) {
                SortableTableColumn current = (SortableTableColumn) i.next();
                // Earlier columns take priority. For example, if column A sees two items as equal,
                // column B decides between them.
                int result = current.getComparator().compare(o1, o2);
                if (result != 0) {
                    return result;
                }
            }
        }
        return 0;
    }


    /**
     * Returns true, if the grid is already sorted by the column passed as argument. It is considered to be sorted by
     * the column, if the column is contained in the list of sort criteria.
     *
     * @param col The column to evaluate
     * @return true, if the grid is already sorted by the column, otherwise false.
     */

    public boolean isSortedBy(SortableTableColumn col) {
        return sortedColumns.contains(col);
    }

    /**
     * Return true, if the grid is currently sorted. This is the case, if one or more columns are contained in the list
     * of sort criteria. If that list is empty, the grid is not sorted in any way
     *
     * @return true, if the grid is currently sorted.
     */

    public boolean isSorted() {
        return !sortedColumns.isEmpty();
    }
}
