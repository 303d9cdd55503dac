package net.talvomex.rssp.console.analysis.exceptions;

import net.talvomex.util.BundleException;
import net.talvomex.util.BundleMessage;

/**
 * BadInputFieldFormatException is thrown when a filter list element
 * contains improperly formatted input.
 */
public class BadInputFieldFormatException extends BundleException {

    /**
     * Creates a new exception.
     */
    public BadInputFieldFormatException(BundleMessage cause) {
        // The message is handed to the superclass unchanged; this class adds no state of its own.
        super(cause);
    }

    /**
     * Creates a new exception with a nested exception.
     */
    public BadInputFieldFormatException(BundleMessage cause, Throwable nestedThrowable) {
        // Keeps the underlying throwable so the original failure stays reachable from this one.
        super(cause, nestedThrowable);
    }

    /**
     * Creates a new exception with the cause from a nested bundle exception.
     */
    public BadInputFieldFormatException(BundleMessage cause, BundleException nestedException) {
        // Chains a bundle exception so its localized cause stays available alongside the new
        // message.
        super(cause, nestedException);
    }
}
