package net.talvomex.cpe.type;

/**
 * Thrown when a value does not satisfy its simple type.
 */
public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
