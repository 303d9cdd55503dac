/*
 * Checked failure from UserRoleService lookups. Handlers catch it and put getDetails() into a
 * <no-data-found> reply. Each constructor only forwards to OperationFailedException, the type that
 * process declares.
 */
package net.talvomex.rssp.security.authenticationservices;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

public class DataNotFoundException extends OperationFailedException {
    /**
     * @param exc
     */
    public DataNotFoundException(Exception exc) {
        super(exc);
    }

    /**
     * @param longMessage
     */
    public DataNotFoundException(LocalizedMessage longMessage) {
        super(longMessage);
    }

    /**
     * @param longMessage
     * @param throwable
     */
    public DataNotFoundException(LocalizedMessage longMessage, Throwable throwable) {
        super(longMessage, throwable);
    }

}
