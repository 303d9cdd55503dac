/*
 * Reports an attempt to add a repository item that already exists, keeping that item for the
 * handler.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

public class DuplicateRepositoryItemException extends OperationFailedException {

    private RepositoryItem item = null;

    public DuplicateRepositoryItemException(RepositoryItem item) {
        // The parent gets a new Exception with no message; the duplicated item is reachable only
        // through getItem.
        super( new Exception() );
        
        this.item = item;
    }

    public RepositoryItem getItem() {
        return item;
    }
}
