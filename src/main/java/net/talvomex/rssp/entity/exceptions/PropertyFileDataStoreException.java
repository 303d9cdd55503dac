package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * An exception class to represent an error condition error processing property file types,
 * attributes and properties in the repository.
 * 
 */
public class PropertyFileDataStoreException extends OperationFailedException {
	
	/**
	 * Always built from a LocalizedMessage, so the error stays translatable through
	 * OperationFailedException.
	 */
	public PropertyFileDataStoreException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public PropertyFileDataStoreException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	/**
	 * This overload is picked when the cause is localized, so its message survives as a nested
	 * localized detail.
	 */
	public PropertyFileDataStoreException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

}
