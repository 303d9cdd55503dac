/*
 * Checked exception carrying a LocalizedMessage, thrown when trust setup fails, such as loading
 * the platform trust managers or a CA keystore; each constructor passes its arguments to
 * LocalizedException.
 */
package net.talvomex.rssp.security.trust;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class TrustManagerException extends LocalizedException
{

	public TrustManagerException(LocalizedMessage bundleMessage)
	{
    	super(bundleMessage);
    }

    
	public TrustManagerException(LocalizedMessage bundleMessage, Throwable t)
	{
	    	super(bundleMessage, t);
    }

	public TrustManagerException(LocalizedMessage bundleMessage, LocalizedException bundleException)
	{
	    	super(bundleMessage, bundleException);
    }
	
}
