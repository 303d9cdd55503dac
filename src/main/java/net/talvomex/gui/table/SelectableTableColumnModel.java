package net.talvomex.gui.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Implements a table column model that enables multiple selection.
 *
 *
 */
public class SelectableTableColumnModel implements TableColumnModel, PropertyChangeListener, ListSelectionListener {

    /**
     * Holds all the event listeners that we know of.
     */
    EventListenerList listeners = new EventListenerList();

    /**
     * A collection of all our TableColumn that is added to the model.  This represents all of
     * the columns that are displayed.  Method addColumn() adds a column.
     */
    List displayedColumns;

    /**
     * Complete list of columns, even ones that aren not in the model.
     */
    List allColumns;

    /**
     * Gap bewteen table columns.
     */
    int margin = 0;

    /**
     * Cached total column width.  -1 if the cached width is invalid.
     */
    int totalColumnWidth = -1;

    /**
     * ListSelectionModel used to track the column selections.
     */
    ListSelectionModel listSelectionModel = new DefaultListSelectionModel();

    /**
     * Internal flag used to indicate we are in the middle of a batch column move change.  When we enter a
     * batch change we do not want request notifications.
     */
    private boolean batch = false;
    /**
     * Stored and returned only; the selection model is not consulted for this flag.
     */
    protected boolean isColumnSelectionAllowed = false;

    /**
     * Constructor for SelectableTableColumnModel.Constructs a default <code>TableColumnModel</code> which is initialized with a default
     * <code>ListSelectionModel</code> as its column selection model.
     */
    public SelectableTableColumnModel() {
        displayedColumns = new java.util.ArrayList();
        allColumns = new java.util.ArrayList();
        margin = 1;
        // Registers this model on its own selection model so selection events are re-fired to
        // column model listeners. A model installed later through setSelectionModel does not get
        // this listener.
        addListSelectionListener(this);
    }

    public SelectableTableColumnModel(TableModel model) {
        this();

        for (int i = 0; i < model.getColumnCount(); i++) {
            String name = model.getColumnName(i);

            // Columns start at width 70 with model index i, which keeps allColumns position equal
            // to model index as getColumnByModelIndex requires.
            TableColumn col = new TableColumn(i, 70);
            col.setHeaderValue(name);
            addToAllColumns(col);
            addToDisplay(col);
        }
    }

    /**
     * Remove all the columns to be displayed from display.  Usually used when we're about to restore
     * the state because we don't want to keep some columns around.
     */
    public void clearDisplayedColumns() {
        // i tracks the current position among the remaining columns, so each removal event gives
        // the index the column had just before it was removed. Removing from a list of 3 fires
        // index 0 three times.
        int i = 0;

        for (Iterator iterator = displayedColumns.iterator(); iterator.hasNext();) {
            TableColumn stc = (TableColumn) iterator.next();

            if (shouldRemoveColumn(stc)) {
                // The column selection model is shifted here, as in removeColumn.
                if (listSelectionModel != null) {
                    listSelectionModel.removeIndexInterval(i, i);
                }

                iterator.remove();
                resetColumnWidth();
                fireTableColumnRemoved(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Meant to be overridden if you want to control which columns get removed when
     * clearDisplayedColumns is called.  Return true if the column stc should be removed, false
     * otherwise.
     * @param stc We inspect this column to make a removal decision.  Cast it to a base class.
     * @return true if the column stc should be removed, false otherwise.
     */
    protected boolean shouldRemoveColumn(TableColumn stc) {
        return true;
    }

    /**
     * Inserts a column at the given index of the columns in this model's view.
     *
     * @param index The index where this column should be added in the displayed list.
     * @param aColumn TableColumn to be added
     */
    public void addToDisplay(int index, TableColumn aColumn) {
        // No change-request notification is fired, unlike addColumn, and the column is not added
        // to allColumns.
        displayedColumns.add(index, aColumn);
        resetColumnWidth();
        fireTableColumnAdded(index);
    }

    /**
     * Adds column added to the end of the array of columns in this model's view.
     *
     * @param aColumn TableColumn to be added
     */
    public void addToDisplay(TableColumn aColumn) {
        addColumn(aColumn);
    }

    /**
     * Add to the collection of all column for this model.
     * @param aColumn The column to be added to this model.
     */
    public void addToAllColumns(TableColumn aColumn) {
        // The listener keeps the cached total width in step with column resizes; addColumn calls
        // this for a column not yet known, addToDisplay(int, TableColumn) does not.
        allColumns.add(aColumn);
        aColumn.addPropertyChangeListener(this);
    }

    /**
     * Returns true if the <code>TableColumn</code> aColumn exists in this table view's
     *  display, false otherwise.
     *
     * @param aColumn The column we are interested in.
     * @return true if this model displays aColumn, false otherwise.
     */
    public boolean isColumnDisplayed(TableColumn aColumn) {
        return displayedColumns.contains(aColumn);
    }

    /**
     * Returns true if the <code>TableColumn</code> aColumn exists in
     * our collection of all columns, false otherwise.
     *
     * @param aColumn The column we are interested in.
     * @return true if aColumn is known to this model, false otherwise.
     */
    public boolean contains(TableColumn aColumn) {
        return allColumns.contains(aColumn);
    }

    // Column Attribute/Property Methods
    /**
     * Appends <i>aColumn</i> to the end of the array of columns held by
     * this <code>TableColumnModel</code>.
     *
     * @param aColumn		the <code>TableColumn</code> to be added
     * @see		#removeColumn
     */
    public void addColumn(TableColumn aColumn) {
        // Listeners are told before the list changes, so they can capture state such as selection
        // first.
        fireColumnChangeRequested();
        if (!contains(aColumn)) {
            addToAllColumns(aColumn);
        }
        displayedColumns.add(aColumn);
        resetColumnWidth();
        // indexOf returns the first match, so adding the same column twice reports the earlier
        // index.
        fireTableColumnAdded(displayedColumns.indexOf(aColumn));
    }

    /**
     * Deletes the <code>TableColumn</code> <i>column</i> from this
     * <code>TableColumnModel</code>.
     *
     * @param column		the <code>TableColumn</code> to be removed
     * @see		#addColumn
     */
    public void removeColumn(TableColumn column) {
        fireColumnChangeRequested();

        int index = displayedColumns.indexOf(column);

        // A column not displayed still triggers the change request above, but nothing else
        // happens.
        if (index >= 0) {
            if (listSelectionModel != null) {
                // Shifts selection down so selected columns to the right keep their selection
                // after the removal.
                listSelectionModel.removeIndexInterval(index, index);
            }

            displayedColumns.remove(index);
            resetColumnWidth();
            fireTableColumnRemoved(index);
        }
    }

    /**
     * Remove all columns without regard to it's implementation (model generated columns or displayable columns)
     */
    public void removeAllColumns() {
        // Iterates from the end so removal does not shift the indices still to be visited.
        for (int i = getColumnCount() - 1; i >= 0; i--) {
            removeColumn(getColumn(i));
        }

        // Hidden columns keep this model as a property change listener; the list is cleared
        // without detaching it.
        allColumns.clear();
    }

    /**
     * Moves the column and heading at <code>columnIndex</code> to <code>newIndex</code>.
     * The old column at <code>columnIndex</code> will now be found at <code>newIndex</code>.
     * The column that used to be at <code>newIndex</code> is shifted left or right
     * to make room.
     *
     * @param columnIndex	the index of column to be moved
     * @param newIndex		new index of the column
     */
    public void moveColumn(int columnIndex, int newIndex) {
        if (columnIndex == newIndex) {
            // An equal index still fires a move event but no change request; JTableHeader fires
            // such moves repeatedly while dragging.
            fireTableColumnMoved(columnIndex, newIndex);

            return;
        }

        fireColumnChangeRequested();

        TableColumn aColumn = (TableColumn) displayedColumns.get(columnIndex);
        displayedColumns.remove(columnIndex);

        // The selection is read after the column is removed from the list but before the selection
        // model is shifted, so it still refers to the moved column.
        boolean selected = listSelectionModel.isSelectedIndex(columnIndex);
        listSelectionModel.removeIndexInterval(columnIndex, columnIndex);

        displayedColumns.add(newIndex, aColumn);
        // The inserted index is marked selected and then set or cleared below to carry over the
        // old state.
        listSelectionModel.insertIndexInterval(newIndex, 1, true);

        if (selected) {
            listSelectionModel.addSelectionInterval(newIndex, newIndex);
        } else {
            listSelectionModel.removeSelectionInterval(newIndex, newIndex);
        }

        fireTableColumnMoved(columnIndex, newIndex);
    }

    /**
     * Sets the margin between columns.
     *
     * @param newMargin Set the margin between columns to this amount.
     */
    public void setColumnMargin(int newMargin) {
        // Margin changes are stored without firing columnMarginChanged.
        margin = newMargin;
    }

    //
    // Query methods
    //
    // All the columns model knows about.  In the table we may be showing
    // less than this amount.
    public int getAllColumCount() {
        return allColumns.size();
    }

    // How many columns we're displaying for the user.  This is a function
    // of the number of columns defined in the model and subset defined by
    // the TableHeader
    //
    // @return Amount of columns defined in <i>displayedColumns</i>.
    public int getColumnCount() {
        return displayedColumns.size();
    }

    // WARNING: This does not return a list of all columns defined
    // in the model, only those that are displayed.
    public java.util.Enumeration getColumns() {
        return new IteratorEnumerationAdapter(displayedColumns.iterator());
    }

    // Looks the column up by its position in the list of all columns, which
    // is assumed to match the model index.
    public TableColumn getColumnByModelIndex(int modelIndex) {
        // Assumes allColumns is ordered by model index; an index at or past its size throws
        // IndexOutOfBoundsException instead of returning null.
        return (TableColumn) allColumns.get(modelIndex);
    }

    // Get the column index
    public int getColumnIndex(Object columnIdentifier) {
        if (columnIdentifier == null) {
            throw new IllegalArgumentException("columnIdentifier is null");
        }

        // We must do a scan of all the columns because there is the
        // possibility for there to be duplicate identifiers.
        TableColumn col;

        // Only displayed columns are searched, so the index matches getColumn(int). A column with
        // a null identifier and no header value would throw a NullPointerException here.
        for (int i = 0; i < displayedColumns.size(); i++) {
            col = (TableColumn) displayedColumns.get(i);

            // Check the identifier
            if (col.getIdentifier().equals(columnIdentifier)) {
                return i;
            }
        }

        throw new IllegalArgumentException(
            "There is no table column with the column identifier of " +
            columnIdentifier);
    }

    /**
     * Returns the first <code>TableColumn</code> in the allColumns list
     * with a matching identifier.
     *
     * @param columnIdentifier the identifier object we're looking for
     *
     * @exception IllegalArgumentException if
     *          no <code>TableColumn</code>
     *          has this <code>identifier</code>
     */
    public TableColumn getColumn(Object columnIdentifier) {
        if (columnIdentifier == null) {
            throw new IllegalArgumentException("columnIdentifier is null");
        }

        // We must do a scan of all the columns because there is the
        // possibility for there to be duplicate identifiers.
        TableColumn col;

        // Unlike getColumnIndex this searches all columns, including hidden ones.
        for (int i = 0; i < allColumns.size(); i++) {
            col = (TableColumn) allColumns.get(i);

            // Check the identifier
            if (col.getIdentifier().equals(columnIdentifier)) {
                return col;
            }
        }

        // Hmm, something is wrong.  We should always find a match
        throw new IllegalArgumentException(
            "There is no table column with the column identifier of " +
            columnIdentifier);
    }

    /**
     * Returns the <code>TableColumn</code> object for the column at <code>columnIndex</code>.
     *
     * @param columnIndex the index of the column desired
     *
     * @throws IndexOutOfBoundsException if columnIndex out of bounds
     */
    public TableColumn getColumn(int columnIndex) {
        return (TableColumn) displayedColumns.get(columnIndex);
    }

    /**
     * Returns the width between the columns.
     *
     * @return The margin in px between cols.
     */
    public int getColumnMargin() {
        return margin;
    }

    /**
     * Return the column displayed at xPosition in the view.
     *
     * @param xPosition Column position in px's.
     * @return Column index.
     */
    public int getColumnIndexAtX(int xPosition) {
        if (xPosition < 0) {
            return -1;
        }

        int columnSize = getColumnCount();

        for (int column = 0; column < columnSize; column++) {
            // Margin is not subtracted, so it counts widths only. For widths 70 and 70, x = 100
            // falls in column 1 and x = 140 returns -1.
            xPosition -= getColumn(column).getWidth();

            if (xPosition < 0) {
                return column;
            }
        }

        return -1;
    }

    /**
     * Will return the total width of all displayed columns in the model.
     *
     * @return int The total width of all displayed columns.
     */
    public int getTotalColumnWidth() {
        // -1 marks the cache invalid; every change to the list or to a column width must call
        // resetColumnWidth.
        if (totalColumnWidth == -1) {
            totalColumnWidth = calculateColumnWidth();
        }

        return totalColumnWidth;
    }

    /**
     * Implemented from PropertyChangeListener.  Look for property change in column width or preferredWidth
     * and recalculate total width of table when it changes.
     *
     * @param evt PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();

        // Identity comparison works because TableColumn fires these property names as string
        // literals, which are interned.
        if ((name == "width") || (name == "preferredWidth")) {
            resetColumnWidth();
            fireTableColumnMarginChanged();
        }
    }

    //
    // Listener support methods
    //

    /**
     * Adds a listener for table column model events.
     *
     * @param x The TableColumnModelListener object to be added as a listener.
     */
    public void addColumnModelListener(TableColumnModelListener x) {
        listeners.add(TableColumnModelListener.class, x);
    }

    /**
     * Removes a listener for table column model events.
     *
     * @param x The TableColumnModelListener object to be removed.
     */
    public void removeColumnModelListener(TableColumnModelListener x) {
        listeners.remove(TableColumnModelListener.class, x);
    }

    /**
     * Call this method to add a SelectableTableColumnListener to this object.
     *
     * @param listener Listener to add.
     */
    public void addListener(SelectableTableColumnListener listener) {
        listeners.add(SelectableTableColumnListener.class, listener);
    }

    /**
     * Call this method to remove a SelectableTableColumnListener from this object.
     *
     * @param listener Listener to remove.
     */
    public void removeListener(SelectableTableColumnListener listener) {
        listeners.remove(SelectableTableColumnListener.class, listener);
    }

    /**
     * Notifies the <code>TableColumnModelListener</code> objects that a column was added.
     *
     * @param indexAdded Index added.
     */
    protected void fireTableColumnAdded(int indexAdded) {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);

        // Listeners are notified last-added first, as Swing's own models do.
        for (int i = columnListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            // Passing 0 as fromIndex matches DefaultTableColumnModel; JTable uses toIndex for an
            // added column.
            listener.columnAdded(new TableColumnModelEvent(this, 0, indexAdded));
        }
    }

    /** Notifies the <code>TableColumnModelListener</code> objects that a column was removed.
     * @param indexRemoved Index removed.
     */
    protected void fireTableColumnRemoved(int indexRemoved) {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);

        for (int i = columnListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            listener.columnRemoved(new TableColumnModelEvent(this, indexRemoved, 0));
        }
    }

    /** Notifies the <code>TableColumnModelListener</code> objects that a column was moved.
     * @param fromIndex Previous index of the column.
     * @param toIndex New index of the column.
     */
    protected void fireTableColumnMoved(int fromIndex, int toIndex) {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);

        for (int i = columnListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            listener.columnMoved(new TableColumnModelEvent(this, fromIndex, toIndex));
        }
    }

    /**
     * Notifies the <code>TableColumnModelListener</code> objects that the column margin or widths changed.
     */
    protected void fireTableColumnMarginChanged() {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);

        for (int i = columnListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            listener.columnMarginChanged(new ChangeEvent(this));
        }
    }

    /**
     * We are about to make a presumably substantial change to the model.
     * Notify the SelectableTableColumnListener objects, unless we are in batch mode.
     */
    protected void fireColumnChangeRequested() {
        // While batching, requests are suppressed; endBatchChanges then fires exactly one.
        if (!batch) {
            EventListener[] columnListeners = listeners.getListeners(SelectableTableColumnListener.class);

            for (int i = columnListeners.length - 1; i >= 0; i--) {
                SelectableTableColumnListener listener = (SelectableTableColumnListener) columnListeners[i];
                listener.columnChangeRequested();
            }
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        fireColumnSelectionChanged(e);
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
        fireColumnSelectionChanged(e);
    }

    protected void fireColumnSelectionChanged(ListSelectionEvent e) {
        EventListener[] columnListeners = listeners.getListeners(TableColumnModelListener.class);

        for (int i = columnListeners.length - 1; i >= 0; i--) {
            TableColumnModelListener listener = (TableColumnModelListener) columnListeners[i];
            listener.columnSelectionChanged(e);
        }
    }

    /**
     * Batching only suppresses change requests; add, remove and move events still fire for each
     * change.
     */
    public void beginBatchChanges() {
        batch = true;
    }

    public void endBatchChanges() {
        batch = false;
        // The single combined notification is sent after the batch finishes, not before, so
        // listeners see it only once the changes are made.
        fireColumnChangeRequested();
    }

    private int calculateColumnWidth() {
        int totalWidth = 0;

        for (Iterator it = displayedColumns.iterator(); it.hasNext();) {
            TableColumn tableColumn = (TableColumn) it.next();
            totalWidth += tableColumn.getWidth();
        }

        return totalWidth;
    }

    private void resetColumnWidth() {
        totalColumnWidth = -1;
    }

    /**
     * Will pickup all the state in this object and encapsulate it in SelectableColumnViewState.
     *
     * @return SelectableColumnViewState  */
    public SelectableColumnViewState getState() {
        // Only displayed columns are saved, in display order, so restoring brings back exactly
        // that subset.
        SelectableColumnViewState state = new SelectableColumnViewState();

        for (Iterator it = displayedColumns.iterator(); it.hasNext();) {
            TableColumn tableColumn = (TableColumn) it.next();
            state.addTableColumnState(tableColumn);
        }

        return state;
    }

    /**
     * Given a SelectableColumnViewState struct, this method will apply the persisted state
     * to the columns in the model.
     *
     * @param state Persisted state information to apply.
     * @param shouldNotifyRequest Should we notify when we start manipulating the state of the object.
     */
    public void restoreState(SelectableColumnViewState state, boolean shouldNotifyRequest) {
        if (state != null) {
            if (shouldNotifyRequest) {
                fireColumnChangeRequested();
            }

            // Clears the displayed columns before any lookup, so a failing lookup leaves the table
            // with fewer columns than it had.
            clearDisplayedColumns();

            for (int col = 0; col < state.getColumnCount(); col++) {
                int modelIndex = state.modelIndex(col);

                // Throws IndexOutOfBoundsException rather than returning null when the saved index
                // is beyond allColumns, so the null check only covers a null entry.
                TableColumn tc = getColumnByModelIndex(modelIndex);

                if (tc != null) {
                    tc.setPreferredWidth(state.columnWidth(col));
                    // Added directly rather than through addColumn, so no further change requests
                    // are fired while restoring.
                    displayedColumns.add(tc);
                    resetColumnWidth();
                    fireTableColumnAdded(displayedColumns.indexOf(tc));
                }
            }
        }
    }

    /**
     * Implement {@link java.util.Enumeration} interface on top of an {@link java.util.Iterator}
     */
    protected static class IteratorEnumerationAdapter implements Enumeration {
        //~ Instance fields ****************************************************************************

        Iterator it;

        //~ Constructors *******************************************************************************

        /**
         * Creates a new IteratorEnumerationAdapter object.
         *
         * @param it The iterator to wrap.
         */
        public IteratorEnumerationAdapter(Iterator it) {
            this.it = it;
        }

        //~ Methods ************************************************************************************

        public boolean hasMoreElements() {
            return it.hasNext();
        }

        public Object nextElement() {
            return it.next();
        }
    }

    /**
     * Returns true if columns may be selected.
     */
    public boolean getColumnSelectionAllowed() {
        return this.isColumnSelectionAllowed;
    }

    public void setColumnSelectionAllowed(boolean flag) {
        this.isColumnSelectionAllowed = flag;
    }

    public int[] getSelectedColumns() {
        if (listSelectionModel != null) {
            int iMin = listSelectionModel.getMinSelectionIndex();
            int iMax = listSelectionModel.getMaxSelectionIndex();

            // With nothing selected both bounds are -1, which would give a one-element array, so
            // the empty case is returned early.
            if ((iMin == -1) || (iMax == -1)) {
                return new int[0];
            }

            // Sized to the selected range, then trimmed to n, since indices inside the range may
            // be unselected.
            int[] rvTmp = new int[1 + (iMax - iMin)];
            int n = 0;

            for (int i = iMin; i <= iMax; i++) {
                if (listSelectionModel.isSelectedIndex(i)) {
                    rvTmp[n++] = i;
                }
            }

            int[] rv = new int[n];
            System.arraycopy(rvTmp, 0, rv, 0, n);

            return rv;
        }

        return new int[0];
    }

    public int getSelectedColumnCount() {
        if (listSelectionModel != null) {
            int iMin = listSelectionModel.getMinSelectionIndex();
            int iMax = listSelectionModel.getMaxSelectionIndex();
            int count = 0;

            // With nothing selected iMin and iMax are -1, so the loop checks index -1 once;
            // isSelectedIndex returns false for it and the count stays 0.
            for (int i = iMin; i <= iMax; i++) {
                if (listSelectionModel.isSelectedIndex(i)) {
                    count++;
                }
            }

            return count;
        }

        return 0;
    }

    /**
     * Sets the selection model.
     *
     * @param newModel A <code>ListSelectionModel</code> object
     */
    public void setSelectionModel(ListSelectionModel newModel) {
        listSelectionModel = newModel;
    }

    /**
     * Returns the <code>ListSelectionModel</code> that is used to maintain column
     * selection state.
     *
     * @return the object that provides column selection state
     */
    public ListSelectionModel getSelectionModel() {
        return listSelectionModel;
    }

    /**
     * Add a listener to listen for selection changes to displayed columns.
     *
     * @param listener Listener to notify.
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        if (listener != null) {
            listSelectionModel.addListSelectionListener(listener);
        }
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        listSelectionModel.removeListSelectionListener(listener);
    }
}
