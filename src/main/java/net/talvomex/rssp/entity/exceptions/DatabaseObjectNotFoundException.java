/*
 * Base for database lookups that find nothing, shown here with GroupNotFoundException and
 * HostNotFoundException as subtypes, so one catch of this type covers both.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * Extends OperationFailedException, so it is also caught wherever that broader failure type is
 * handled.
 */
public class DatabaseObjectNotFoundException extends OperationFailedException {
	public DatabaseObjectNotFoundException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public DatabaseObjectNotFoundException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public DatabaseObjectNotFoundException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}
}
