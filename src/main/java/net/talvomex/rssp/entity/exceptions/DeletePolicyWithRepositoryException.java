/*
 * Refuses deletion of a policy tied to a repository, as a ServiceException offering both plain
 * String and LocalizedMessage constructors.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class DeletePolicyWithRepositoryException extends ServiceException {

	public DeletePolicyWithRepositoryException() {
		// With no arguments the message is an empty string, so any detail must come from the
		// exception's type alone.
		super("");
	}

	public DeletePolicyWithRepositoryException(String message) {
		super(message);
	}

	public DeletePolicyWithRepositoryException(String message, Throwable t) {
		super(message, t);
	}

	public DeletePolicyWithRepositoryException(Throwable t) {
		super(t);
	}

	public DeletePolicyWithRepositoryException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public DeletePolicyWithRepositoryException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	/**
	 * Takes a second LocalizedMessage for detail alongside the main message and cause, all passed
	 * to the parent together.
	 */
	public DeletePolicyWithRepositoryException(LocalizedMessage bundleMessage, LocalizedMessage aDetailMsg, Throwable t) {
		super(bundleMessage, aDetailMsg, t);
	}
}
