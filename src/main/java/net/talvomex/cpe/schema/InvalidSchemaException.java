package net.talvomex.cpe.schema;

/**
 * Thrown when a schema definition cannot be understood by the editor.
 */
public class InvalidSchemaException extends Exception {

    public InvalidSchemaException(String message) {
        super(message);
    }

    public InvalidSchemaException(String message, Throwable cause) {
        super(message, cause);
    }
}
