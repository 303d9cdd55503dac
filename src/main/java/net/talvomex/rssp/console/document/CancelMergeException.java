/*
 * Unchecked exception with the four usual constructors, taking a message, a cause, both or
 * neither, so it can propagate without throws clauses.
 */
package net.talvomex.rssp.console.document;

/**
 * Support exception for canceling a merge.
 */
public class CancelMergeException extends RuntimeException {
    public CancelMergeException() {
    }

    public CancelMergeException(String message) {
        super(message);
    }

    public CancelMergeException(String message, Throwable cause) {
        super(message, cause);
    }

    public CancelMergeException(Throwable cause) {
        super(cause);
    }
}
