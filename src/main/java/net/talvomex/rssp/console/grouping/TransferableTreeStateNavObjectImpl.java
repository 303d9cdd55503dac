/*
 * Extends the saved tree view state with a cell-selection flag. Equality first requires superclass
 * equality. When the other object is also of this class, its wrapped view state must match as
 * well. The flag itself plays no part in equality.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.console.history.NavigationObject;

public class TransferableTreeStateNavObjectImpl extends TreeStateNavObjectImpl implements TransferableTreeStateNavObject {
    private boolean cellSelectModeOn = false;

    public TransferableTreeStateNavObjectImpl(NavigationObject view) {
        super(view);
    }

    public boolean isCellSelectModeOn() {
        return cellSelectModeOn;
    }

    public void setCellSelectMode(boolean cellSelectModeOn) {
        this.cellSelectModeOn = cellSelectModeOn;
    }

    public boolean equals(Object o) {
        boolean equals = super.equals(o);
        if(!equals) return false;

        if(o instanceof TransferableTreeStateNavObjectImpl &&
                !super.getWrappedViewState().equals(((TreeStateNavObjectImpl) o).getWrappedViewState()))
            return false;

        return true;
    }
}
