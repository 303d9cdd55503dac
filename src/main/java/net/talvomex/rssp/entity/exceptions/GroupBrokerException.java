/*
 * Reports a group broker failure; unlike its LocalizedException siblings it extends
 * BundleException and takes a BundleMessage, so it needs catches of that hierarchy.
 */
package net.talvomex.rssp.entity.exceptions;

import net.talvomex.util.BundleException;
import net.talvomex.util.BundleMessage;

public class GroupBrokerException extends BundleException {
	public GroupBrokerException(BundleMessage bundleMessage) {
		super(bundleMessage);
	}

	public GroupBrokerException(BundleMessage bundleMessage, Throwable t) {
		super(bundleMessage, t);
	}

	public GroupBrokerException(BundleMessage bundleMessage, BundleException bundleException) {
		super(bundleMessage, bundleException);
	}
}
