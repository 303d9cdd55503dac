package net.talvomex.rssp.entity.exceptions;

import net.talvomex.util.BundleException;
import net.talvomex.util.BundleMessage;

/**
 * Ancestor for exceptions that might be thrown from any object management subsystem
 * or representative classes that internally make calls to same.
 */
public class ObjectManagerException extends BundleException {

	/**
	 * All three constructors pass straight to BundleException, so message lookup and chaining
	 * behave exactly as in the parent.
	 */
	public ObjectManagerException(BundleMessage m) {
		super(m);
	}

	public ObjectManagerException(BundleMessage m, Throwable e) {
		super(m, e);
	}

	/**
	 * This overload is picked when the cause is a BundleException, so the nested bundle message
	 * can be kept for the parent.
	 */
	public ObjectManagerException(BundleMessage m, BundleException e) {
		super(m, e);
	}
}
