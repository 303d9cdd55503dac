package net.talvomex.rssp.ccengine.remote;

/**
 * Exception that is thrown when a "cancel scan job" request fails.
 */
public class CancelJobFailedException extends Exception {

    public CancelJobFailedException() {
        // Used when no error text is available.
        super();
    }

    /**
     * @param strErrorMessage Text of exception.
     */
    public CancelJobFailedException(String strErrorMessage) {
        super(strErrorMessage);
    }
}
