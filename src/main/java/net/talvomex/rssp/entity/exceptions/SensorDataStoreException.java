package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * An exception class to represent an error condition error processing sensor types,
 * attributes and properties in the repository.
 * 
 */
public class SensorDataStoreException extends OperationFailedException {
	
	/**
	 * Built from a LocalizedMessage, so sensor repository errors reach users in their own
	 * language.
	 */
	public SensorDataStoreException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public SensorDataStoreException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	/**
	 * This overload is picked for localized causes, so their text stays attached.
	 */
	public SensorDataStoreException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

}
