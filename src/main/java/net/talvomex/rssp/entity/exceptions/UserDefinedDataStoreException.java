package net.talvomex.rssp.entity.exceptions;

import net.talvomex.util.BundleException;
import net.talvomex.util.BundleMessage;

/**
 * An exception class to represent an error condition error processing
 * user defined interaction keys or values in the repository.
 * 
 */
public class UserDefinedDataStoreException extends BundleException {

	/**
	 * Uses BundleMessage, not LocalizedMessage, so it stays outside the OperationFailedException
	 * tree.
	 */
	public UserDefinedDataStoreException(BundleMessage bundleMessage) {
		super(bundleMessage);
	}

	public UserDefinedDataStoreException(BundleMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	/**
	 * This overload keeps a nested BundleException as the cause.
	 */
	public UserDefinedDataStoreException(BundleMessage bundleMessage, BundleException bundleException) {
		super(bundleMessage,bundleException);
	}

}
