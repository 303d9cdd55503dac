/*
 * Reports a failure while issuing a command as an OperationFailedException; three constructors
 * forward their arguments, and one builds its own message.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

public class CommandIssueException extends OperationFailedException {
   
	/**
	 * Wraps any Exception under the fixed message key "serviceException", so callers need no
	 * LocalizedMessage of their own.
	 */
	public CommandIssueException(Exception exc) {
		super(new LocalizedMessage("serviceException"), exc);
	}

	public CommandIssueException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public CommandIssueException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public CommandIssueException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}
}
