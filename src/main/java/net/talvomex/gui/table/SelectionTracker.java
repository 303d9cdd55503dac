package net.talvomex.gui.table;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is a class which you must invoke to handle the ability to you to remember what was selected
 * and needs to be restored.  The way the process works is you hookup this tracker into the JTable
 * object which is going to be tracked as a list selection listener.  Each selection change event
 * you may save the list of selected items to be restored later.
 *
 */
public class SelectionTracker implements ListSelectionListener {
    /**
     * SelectionModel will yield selected rows.
     */
    JTable table;

    /**
     * Class to interface with in order to see if selection is supported.  If a SelectionTracker
     * was constructed to track it that should mean yes..
     */
    SelectionTrackable trackable;

    /**
     * Saves primary keys of selected rows.
     */
    HashSet selectedPrimaryKeys;

    /**
     * Saves columns from JTable that were selected at time of last selection change.
     */
    int[] selectedCols;

    /**
     * Creates a tracker for the given table and model.
     *
     * @param aTable The table whose selection is tracked.
     * @param aTrackable The model supplying primary keys for the rows.
     */
    public SelectionTracker(JTable aTable, SelectionTrackable aTrackable) {
        this.table = aTable;
        this.trackable = aTrackable;
        selectedPrimaryKeys = new HashSet();
        selectedCols = null;

        // Checked after the fields are set, so a failing construction leaves no tracker in use.
        if (!trackable.isSelectionTrackingSupported()) {
            throw new IllegalStateException("The trackable given does not support " + 
                                            "selection tracking.  Check and make sure all the models composed in your TableModel support the SelectionTrackable interface");
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Waits for the final event of a drag so keys are gathered once per completed change.
        if (!e.getValueIsAdjusting()) {
            // Rows are saved only for row-selection events, but columns are refreshed on every
            // event this tracker receives.
            if (e.getSource().equals(table.getSelectionModel())) {
                int[] rows = table.getSelectedRows();
                // A new set replaces the old one, so a set handed out by getPrimaryKeys is not
                // changed afterwards.
                selectedPrimaryKeys = new HashSet(rows.length);

                for (int i = 0; i < rows.length; i++) {
                    Object primaryKey = trackable.getPrimaryKey(rows[i]);
                    selectedPrimaryKeys.add(primaryKey);
                }
            }

            if (table.getCellSelectionEnabled()) {
                selectedCols = table.getColumnModel().getSelectedColumns();
            } else {
                selectedCols = null;
            }
        }
    }

    /**
     * Keeps the keys from before a model change; once the model changes, row indices no longer
     * match these keys.
     */
    public Set saveAndClearPrimaryKeys() {
        Set tmp = selectedPrimaryKeys;
        selectedPrimaryKeys = new HashSet();

        return tmp;
    }

    public Set getPrimaryKeys() {
        return selectedPrimaryKeys;
    }

    public int[] saveAndClearSelectedCols() {
        int[] tmp = selectedCols;
        selectedCols = null;

        return tmp;
    }

    public int[] getSelectedCols() {
        return selectedCols;
    }

    /**
     * Restores the rows with the given primary keys and the currently saved columns.
     *
     * @param primaryKeys Primary keys of the rows to select.
     */
    public void restore(Set primaryKeys) {
        restore(primaryKeys, selectedCols);
    }

    /**
     * Restores the rows with the given primary keys and the given columns.
     *
     * @param primaryKeys Primary keys of the rows to select.
     * @param selectedColumns Columns to select when cell selection is enabled.
     */
    public void restore(Set primaryKeys, int[] selectedColumns) {
         // Columns are restored first, while rows are restored afterwards within an adjusting
         // pass.
         if (table.getCellSelectionEnabled() && selectedColumns != null) {
            restoreColumnSelection(selectedColumns);
        }

        restoreRowSelection(primaryKeys);
    }

    private void restoreRowSelection(Set primaryKeys) {
        ListSelectionModel lm = table.getSelectionModel();
        lm.setValueIsAdjusting(true);

        try {
            if (primaryKeys != null) {
                int size = trackable.getRowCount();

                // Stops early once as many rows are selected as there are keys. Rows already
                // selected count toward that limit, so the current selection should be cleared
                // before restoring.
                for (int row = 0; (row < size) && 
                         (table.getSelectedRowCount() < primaryKeys.size());
                         row++) {
                    Object pk = trackable.getPrimaryKey(row);

                    if (primaryKeys.contains(pk)) {
                        lm.addSelectionInterval(row, row);
                    }
                }
            }
        } finally {
            // Clearing the adjusting flag fires one final event, which this tracker also receives
            // and uses to rebuild its saved keys.
            lm.setValueIsAdjusting(false);
        }
    }

    private void restoreColumnSelection(int[] selectedColumns) {
        ListSelectionModel clm = table.getColumnModel().getSelectionModel();

        if (clm != null) {
            clm.setValueIsAdjusting(true);

            for (int column = 0; column < selectedColumns.length; column++)
                clm.addSelectionInterval(selectedColumns[column],
                                         selectedColumns[column]);

            // Not in a finally block, so an invalid index would leave the column model adjusting.
            clm.setValueIsAdjusting(false);
        }
    }
}
