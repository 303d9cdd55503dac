package net.talvomex.rssp.ccengine.remote;

/**
 * Exception that is thrown when a "pause scan job" request fails.
 */
public class PauseJobFailedException extends Exception {

    public PauseJobFailedException() {
        // Used when no error text is available.
        super();
    }

    /**
     * @param strErrorMessage Text of exception.
     */
    public PauseJobFailedException(String strErrorMessage) {
        super(strErrorMessage);
    }
}
