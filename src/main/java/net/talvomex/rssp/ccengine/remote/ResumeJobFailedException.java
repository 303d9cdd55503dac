package net.talvomex.rssp.ccengine.remote;

/**
 * Exception that is thrown when a "resume scan job" request fails.
 */
public class ResumeJobFailedException extends Exception {

    public ResumeJobFailedException() {
        // Used when no error text is available.
        super();
    }

    /**
     * @param strErrorMessage Text of exception.
     */
    public ResumeJobFailedException(String strErrorMessage) {
        super(strErrorMessage);
    }
}
