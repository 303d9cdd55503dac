package net.talvomex.rssp.console.analysis.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * NoRowSelectedException is thrown when a non-grouped row in the Analysis table has not been
 * selected to perform the desired action.
 */
public class NoRowSelectedException extends LocalizedException {

	/**
	 * Creates a new exception.
	 */
	public NoRowSelectedException() {
		// Message-less form for callers where the missing selection needs no further detail.
		super();
	}

	/**
	 * Creates a new exception with a descriptive cause.
	 */
	public NoRowSelectedException(LocalizedMessage bundleMessage) {
		// Carries a localized message describing the action that needed a selected row.
		super(bundleMessage);
	}
}
