package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * An exception class to represent an error condition error processing site rules in the
 * repository.
 * 
 */
public class SiteRuleException extends OperationFailedException {
	
	/**
	 * Built from a LocalizedMessage, so site rule failures stay translatable.
	 */
	public SiteRuleException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public SiteRuleException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	/**
	 * This overload is picked when the cause is localized, so the nested localized text is kept.
	 */
	public SiteRuleException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

}
