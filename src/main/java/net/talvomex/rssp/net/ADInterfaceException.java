package net.talvomex.rssp.net;

import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * A failure of the Active Directory interface (ADInterface), with the return code it gave; the
 * brokers pass it on to the console as a ServiceException.
 */
public class ADInterfaceException extends ServiceException {

    private static final long serialVersionUID = 1L;

    private long errorCode;

    public ADInterfaceException(String message, long errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }
}
