package net.talvomex.rssp.web;

/**
 * The web session of the user expired; sent (serialized) to the applet that asked, which
 * throws it on.
 */
public class SessionTimeoutException extends Exception {

    public SessionTimeoutException(String message) {
        super(message);
    }
}
