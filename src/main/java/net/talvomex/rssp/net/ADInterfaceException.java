package net.talvomex.rssp.net;

/**
 * A failure of the Active Directory interface (ADInterface), with the return code it gave.
 */
public class ADInterfaceException extends Exception {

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
