package net.talvomex.gui.table;

/**
 * This interface is for models who want to be constructed with {@link SelectionTracker}.
 *
 */
public interface SelectionTrackable {
    /**
     * You need to implement this interface and return true.  Some models support
     * selection and some don't.
     * @return true if your class supports selection tracking.
     */
    boolean isSelectionTrackingSupported();

    /**
     * Get the primary key for the given row.
     *
     * @param row The row we are interested in.
     * @return primary key of the row.
     */
    Object getPrimaryKey(int row);

    /**
     * Implement this if you can return the number of rows in this model.
     */
    int getRowCount();
}
