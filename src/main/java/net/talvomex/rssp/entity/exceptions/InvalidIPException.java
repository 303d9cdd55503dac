/*
 * Signals an invalid IP value as a checked LocalizedException; every constructor forwards its
 * arguments to the parent unchanged.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class InvalidIPException extends LocalizedException
{
	public InvalidIPException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public InvalidIPException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public InvalidIPException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}
}
