/*
 * Signals a host missing from the database; it only forwards constructor arguments to
 * DatabaseObjectNotFoundException, so it is caught wherever that parent type is.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class HostNotFoundException extends DatabaseObjectNotFoundException
{
	public HostNotFoundException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public HostNotFoundException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public HostNotFoundException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}
}
