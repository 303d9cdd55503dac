/*
 * DBSException that carries the fixed StaleObjectStateException message key, with or without a
 * wrapped cause.
 */
package net.talvomex.rssp.db;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class StaleObjectStateException extends DBSException{

    public StaleObjectStateException(Throwable t) {
        super(new LocalizedMessage("StaleObjectStateException"), t);
    }

    public StaleObjectStateException() {
        super(new LocalizedMessage("StaleObjectStateException"));
    }
}
