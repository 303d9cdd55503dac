/*
 * Reports a failure storing license data as an OperationFailedException built from a
 * LocalizedMessage; every constructor forwards its arguments to the parent unchanged.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

public class LicenseDataStoreException extends OperationFailedException {
	public LicenseDataStoreException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public LicenseDataStoreException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	/**
	 * Overload taking a LocalizedException rather than a plain Throwable as the second argument.
	 */
	public LicenseDataStoreException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}
}
