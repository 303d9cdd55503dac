/*
 * Marks failures of remote execution as a service exception. The no-message constructors use the
 * localized message under the remoteExecutionException key, while the others pass the caller's
 * message, detail message and cause straight to ServiceException.
 */
package net.talvomex.rssp.remote;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class RemoteSiteException extends ServiceException {
	private static final String DEFAULT_RESOURCE_BUNDLE_KEY = "remoteExecutionException";
	
	public RemoteSiteException() {
		super(new LocalizedMessage(DEFAULT_RESOURCE_BUNDLE_KEY));
	}
	
	public RemoteSiteException(Throwable t) {
		super(new LocalizedMessage(DEFAULT_RESOURCE_BUNDLE_KEY), t);
	}
	
	public RemoteSiteException(LocalizedMessage bmsg) {
		super(bmsg);
	}
	
	public RemoteSiteException(LocalizedMessage bmsg, Throwable t) {
		super(bmsg, t);
	}
	
	public RemoteSiteException(LocalizedMessage bmsg, LocalizedMessage detailMsg, Throwable t) {
		super(bmsg, detailMsg, t);
	}
}
