/*
 * A NotImportableException subtype that passes its constructors straight through and adds nothing
 * else.
 */
package net.talvomex.rssp.console.grouping;

public class SuppressNotImportableException extends NotImportableException {

    public SuppressNotImportableException() {
        super();
    }

    public SuppressNotImportableException(String message) {
        super(message);
    }
}
