package net.talvomex.rssp.install;

/**
 * Thrown when a required database schema is missing.
 */
public class MissingSchemaException extends Exception {
	/**
	 * The message is passed unchanged to Exception.
	 */
	public MissingSchemaException( String message ) {
		super( message );
	}
}
