/*
 * Signals an invalid site range as a checked LocalizedException; no constructor accepts a custom
 * message on its own.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class InvalidSiteRangeException extends LocalizedException {
	
	//create a constructor passing message key to LocalizedException
	public InvalidSiteRangeException() {
		// Always uses the fixed key "InvalidSiteRange.Message", so every instance made this way
		// shows the same text.
		super(new LocalizedMessage("InvalidSiteRange.Message"));
	}

	/**
	 * Only the cause-carrying overloads let the caller choose the message.
	 */
	public InvalidSiteRangeException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public InvalidSiteRangeException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}
}
