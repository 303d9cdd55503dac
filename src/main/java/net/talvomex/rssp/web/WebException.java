package net.talvomex.rssp.web;

/**
 * A request of the web console could not be processed; shown on the error page.
 */
public class WebException extends Exception {

    public WebException(String message) {
        super(message);
    }

    public WebException(String message, Throwable cause) {
        super(message, cause);
    }
}
