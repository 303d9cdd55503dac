/*
 * Passes a LocalizedMessage up to LocalizedException, along with an optional cause given as a
 * Throwable or a LocalizedException. The String constructor first wraps plain text in a new
 * LocalizedMessage, so callers without a message object can still raise it.
 */
package net.talvomex.rssp.config;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class ConfigBundleException extends LocalizedException  
{
    private static final long serialVersionUID = 1686322384279505972L;

    public ConfigBundleException(LocalizedMessage bundleMessage) 
    {
        super(bundleMessage);
    }
    
    public ConfigBundleException(LocalizedMessage  bundleMessage, Throwable t)
    {
        super(bundleMessage, t);
    }
    
    public ConfigBundleException(LocalizedMessage  bundleMessage, LocalizedException  bundleException)
    {
        super(bundleMessage, bundleException);
    }
    
    public ConfigBundleException(String message) 
    {
        super(new LocalizedMessage(message)); //$NON-NLS-1$
    }

}
