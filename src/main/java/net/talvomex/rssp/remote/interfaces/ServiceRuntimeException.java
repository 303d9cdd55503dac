/*
 * Unchecked counterpart of ServiceException that carries a LocalizedMessage and an optional
 * Exception cause.
 */
package net.talvomex.rssp.remote.interfaces;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class ServiceRuntimeException
                   extends
                      net.talvomex.rssp.i18n.LocalizedRuntimeException
{
    /** Creates a new instance of ServiceRuntimeException */
    public ServiceRuntimeException(LocalizedMessage bundleMessage)
    {
        super(bundleMessage);
    }

    public ServiceRuntimeException(LocalizedMessage bundleMessage, Exception t)
    {
        super(bundleMessage, t);
    }

    /**
     * Exposes the superclass's nested exception under this name; both Unrecoverable subclasses
     * repeat the same delegation.
     */
    public java.lang.Throwable getWrappedException()
    {
        return getNestedException();
    }
}
