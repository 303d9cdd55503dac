package net.talvomex.rssp.entity.exceptions;

import net.talvomex.util.BundleException;
import net.talvomex.util.BundleMessage;

/**
 * Ancestor for exceptions to be thrown from the sensor enumerator classes.
 */
public class SensorEnumeratorException extends BundleException {

	/**
	 * Extends BundleException, not OperationFailedException, so it sits outside the
	 * remote-interface error tree.
	 */
	public SensorEnumeratorException(BundleMessage m) {
		super(m);
	}

	public SensorEnumeratorException(BundleMessage m, Throwable e) {
		super(m, e);
	}

	/**
	 * This overload keeps a nested BundleException as the cause.
	 */
	public SensorEnumeratorException(BundleMessage m, BundleException e) {
		super(m, e);
	}
}
