package net.talvomex.rssp.console.document;

/**
 * Thrown when a document does not exist.
 */
public class DocumentDoesNotExistException extends Exception {
}
