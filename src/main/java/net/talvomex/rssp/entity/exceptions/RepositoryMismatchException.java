package net.talvomex.rssp.entity.exceptions;

/**
 * Thrown from server startup when a repository host and repository RSS do not match.
 */
public class RepositoryMismatchException extends RuntimeException {

	/**
	 * <p>Default <code>RepositoryMismatchException</code> constructor.</p>
	 */
	public RepositoryMismatchException() {
		// Unchecked, so a mismatch found at startup can stop the server without every caller
		// declaring it.
		super();
	}

	/**
	 * <p><code>RepositoryMismatchException</code> constructor with message</p>
	 * @param message the explanatory message.
	 */
	public RepositoryMismatchException(String message) {
		// The message should name both mismatched sides, because there is no field to hold them.
		super(message);
	}

	/**
	 * <p><code>RepositoryMismatchException</code> constructor with message and cause.</p>
	 * @param message the explanatory message.
	 * @param cause the root cause
	 */
	public RepositoryMismatchException(String message, Throwable cause) {
		// Keeps the lookup failure that exposed the mismatch as the cause.
		super(message,cause);
	}

	/**
	 * <p><code>RepositoryMismatchException</code> constructor with cause.</p>
	 * @param cause the root cause
	 */
	public RepositoryMismatchException(Throwable cause) {
		// With only a cause, getMessage returns the cause's toString, as standard RuntimeException
		// behaviour.
		super(cause);
	}
}
