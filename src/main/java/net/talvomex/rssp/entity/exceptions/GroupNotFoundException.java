/*
 * Signals a group missing from the database; it only forwards constructor arguments to
 * DatabaseObjectNotFoundException, so it is caught wherever that parent type is.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class GroupNotFoundException extends DatabaseObjectNotFoundException
{
	public GroupNotFoundException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public GroupNotFoundException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public GroupNotFoundException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}
}
