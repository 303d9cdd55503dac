package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * An exception class to represent an error condition error processing command states,
 * responses and hostents in the repository.
 * 
 */
public class ResponseDataStoreException extends OperationFailedException {
	
	/**
	 * Built from a LocalizedMessage, so repository failures about command states and responses
	 * stay translatable.
	 */
	public ResponseDataStoreException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public ResponseDataStoreException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	/**
	 * This overload is picked when the cause is a LocalizedException, so its localized text is
	 * kept in the chain.
	 */
	public ResponseDataStoreException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

}
