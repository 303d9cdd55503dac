/*
 * Refuses deletion of a repository that still has deployments, as a ServiceException offering both
 * plain String and LocalizedMessage constructors.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class DeleteRepositoryWithDeploymentsException extends ServiceException {

	public DeleteRepositoryWithDeploymentsException() {
		// With no arguments the message is an empty string, so any detail must come from the
		// exception's type alone.
		super("");
	}

	public DeleteRepositoryWithDeploymentsException(String message) {
		super(message);
	}

	public DeleteRepositoryWithDeploymentsException(String message, Throwable t) {
		super(message, t);
	}

	public DeleteRepositoryWithDeploymentsException(Throwable t) {
		super(t);
	}

	public DeleteRepositoryWithDeploymentsException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public DeleteRepositoryWithDeploymentsException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	/**
	 * Takes a second LocalizedMessage for detail alongside the main message and cause, all passed
	 * to the parent together.
	 */
	public DeleteRepositoryWithDeploymentsException(LocalizedMessage bundleMessage, LocalizedMessage aDetailMsg, Throwable t) {
		super(bundleMessage, aDetailMsg, t);
	}
}
