/*
 * Reports a failed configuration update as an OperationFailedException, built from a localized
 * message and, optionally, the exception that caused it.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * This exception reports errors that occur during configuration updates.
 */

public class UpdateProcessingException extends OperationFailedException {
	
	public UpdateProcessingException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	/**
	 * The cause is typed Exception rather than Throwable, so an Error cannot be attached through
	 * this constructor.
	 */
	public UpdateProcessingException(LocalizedMessage bundleMessage, Exception e) {
		super(bundleMessage,e);
	}

	public UpdateProcessingException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

}
