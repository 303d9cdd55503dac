/*
 * Checked exception that ManagedObject.importData throws when the data cannot be imported into the
 * target node.
 */
package net.talvomex.rssp.console.grouping;

public class NotImportableException extends Exception {

    public NotImportableException () {
        super();
    }
    public NotImportableException (String message) {
        super(message);
    }
}
