/*
 * Abstract base for the not-found errors of analysis objects, so only subclasses can be thrown.
 * The three shown subclasses expose just the message and message-with-Throwable constructors, not
 * the LocalizedException one below.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public abstract class AnalysisObjectNotFoundException extends LocalizedException {
	public AnalysisObjectNotFoundException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public AnalysisObjectNotFoundException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public AnalysisObjectNotFoundException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}
}
