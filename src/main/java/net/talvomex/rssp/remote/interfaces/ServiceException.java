/*
 * Checked service failure whose message is always a LocalizedMessage, built from a plain string, a
 * fixed text or one supplied by the caller, with an optional cause and detail message.
 */
package net.talvomex.rssp.remote.interfaces;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class ServiceException extends LocalizedException
{
    /**
     * The plain string is wrapped as a LocalizedMessage.
     */
    public ServiceException(String message)
    {
        super(new LocalizedMessage(message));
    }

    public ServiceException(String message, Throwable t)
    {
        super(new LocalizedMessage(message));
        // The cause is attached afterwards through initCause because the superclass constructor
        // called here takes only the message.
        super.initCause(t);
    }

    public ServiceException(Throwable t)
    {
        // Whatever t is, the message is the fixed "serviceException".
        super(new LocalizedMessage("serviceException"), t);
    }

    public ServiceException(LocalizedMessage bundleMessage)
    {
        super(bundleMessage);
    }

    public ServiceException(LocalizedMessage bundleMessage, Throwable t)
    {
        super(bundleMessage, t);
    }

    public ServiceException(LocalizedMessage bundleMessage, LocalizedMessage aDetailMsg, Throwable t)
    {
        super(bundleMessage, aDetailMsg, t);
    }
}
