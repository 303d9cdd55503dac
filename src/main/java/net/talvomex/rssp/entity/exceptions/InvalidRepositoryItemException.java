/*
 * Signals an invalid repository item as a checked LocalizedException; three constructors forward a
 * LocalizedMessage, and one passes nothing upward.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class InvalidRepositoryItemException extends LocalizedException {
	public InvalidRepositoryItemException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public InvalidRepositoryItemException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public InvalidRepositoryItemException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage, bundleException);
	}

    /**
     * Calls the parent's no-argument constructor, so no LocalizedMessage is supplied.
     */
    public InvalidRepositoryItemException(  ) {
        super();
    }
}
