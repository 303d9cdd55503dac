/*
 * Reports a failed package versioning step as an OperationFailedException, built from a localized
 * message and, optionally, a Throwable or LocalizedException cause passed straight to the parent.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * An exception class to represent an error condition error in package versioning step.
 * 
 */
public class VersioningException extends OperationFailedException {
	
	public VersioningException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public VersioningException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	/**
	 * An argument statically typed as LocalizedException picks this overload, so it reaches the
	 * parent's LocalizedException constructor rather than the Throwable one.
	 */
	public VersioningException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

}
