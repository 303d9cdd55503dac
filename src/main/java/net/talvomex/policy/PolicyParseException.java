/*
 * Checked exception that carries an optional detail message and nothing else.
 */
package net.talvomex.policy;

public class PolicyParseException extends Exception {

    public PolicyParseException() {
    }

    public PolicyParseException(String message) {
        super(message);
    }
}
