package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * Signals that an object could not be read from or written to the database.
 */
public class PersistenceException extends OperationFailedException {
	public PersistenceException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public PersistenceException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}
}
