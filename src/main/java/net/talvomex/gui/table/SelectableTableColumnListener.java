package net.talvomex.gui.table;

import java.util.EventListener;

/**
 * Listener notified by {@link SelectableTableColumnModel} before its columns are changed.
 *
 */
public interface SelectableTableColumnListener extends EventListener {
    /**
     * Called when a change to the columns of the model is about to be made.
     */
    void columnChangeRequested();
}
