/*
 * A history entry for the notification view that can carry a grid table state. Only the
 * two-argument constructor sets restoreState, so entries created from a factory name alone restore
 * nothing.
 */
package net.talvomex.rssp.console.notification;

import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.utils.GridTablePersistence;

public class NotificationNavigationObject extends NavigationObject {
    private GridTablePersistence.GridTableState state;
    /**
     * Starts false; the state-carrying constructor sets it to true.
     */
    private boolean restoreState = false;

    public NotificationNavigationObject(String factoryName) {
        super(factoryName);
    }

    public NotificationNavigationObject(String factoryName, GridTablePersistence.GridTableState state) {
        super(factoryName);
        this.state = state;
        restoreState = true;
    }

    public GridTablePersistence.GridTableState getState() {
        return state;
    }

    public boolean shouldRestoreState() {
        return restoreState;
    }    
}
