package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Signals a request to initialize an aleady extant policy repository.
 * 
 */
public class PolicyRepositoryExistsException extends ServiceException {

	/** <p><code>PolicyRepositoryExistsException</code> constructor that sets
	 * an arbitrary warning message.</p>
	 * 
	 * @param message the warning message 
	 */
	public PolicyRepositoryExistsException(String message) {
		// Only plain String messages are accepted here, so this exception is never localized
		// through LocalizedMessage.
		super(message);
	}

	/** <p><code>PolicyRepositoryExistsException</code> constructor that sets
	 * an arbitrary warning message and a root cause.</p>
	 * 
	 * @param message the warning message
	 * @param cause the root cause
	 */
	public PolicyRepositoryExistsException(String message, Throwable cause) {
		// The cause is kept next to the message, so the original failure that exposed the existing
		// repository stays in the trace.
		super(message,cause);
	}

	/** <p><code>PolicyRepositoryExistsException</code> constructor that sets
	 * a root cause.</p>
	 * 
	 * @param cause the root cause
	 */
	public PolicyRepositoryExistsException(Throwable cause) {
		// With only a cause, the message is left to ServiceException to derive.
		super(cause);
	}

}
