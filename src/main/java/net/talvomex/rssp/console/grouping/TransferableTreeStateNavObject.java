package net.talvomex.rssp.console.grouping;

/**
 * Adds whether cell selection or row selection was active to the saved tree state.
 */
public interface TransferableTreeStateNavObject extends TreeStateNavObject {
    /**
     * Return true to indicate cell selection was on when the state was set. (As opposed to row selection.)
     */
    public boolean isCellSelectModeOn();

    public void setCellSelectMode(boolean cellSelectModeOn);
}
