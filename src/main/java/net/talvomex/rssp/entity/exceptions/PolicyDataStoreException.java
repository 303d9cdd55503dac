package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * An exception class to represent an error condition error processing policies in the
 * repository.
 * 
 */
public class PolicyDataStoreException extends OperationFailedException {
	
	/**
	 * A LocalizedMessage is required here, so the error can be shown in the user's language by
	 * OperationFailedException.
	 */
	public PolicyDataStoreException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public PolicyDataStoreException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	/**
	 * This overload is picked when the cause is a LocalizedException, so its localized detail
	 * stays in the chain.
	 */
	public PolicyDataStoreException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

}
