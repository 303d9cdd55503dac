package net.talvomex.rssp.entity.exceptions;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * An exception class to represent an error condition error querying the sensors attached to a node.
 * 
 */
public class QueryHostSensorsException extends OperationFailedException {

	/**
	 * Built from a LocalizedMessage, so the sensor query failure can be shown to users through
	 * OperationFailedException.
	 */
	public QueryHostSensorsException(LocalizedMessage bundleMessage) {
		super(bundleMessage);
	}

	public QueryHostSensorsException(LocalizedMessage bundleMessage, Throwable t) {
		super(bundleMessage,t);
	}

	/**
	 * This overload keeps a nested LocalizedException, so its translated text is not lost.
	 */
	public QueryHostSensorsException(LocalizedMessage bundleMessage, LocalizedException bundleException) {
		super(bundleMessage,bundleException);
	}

}
