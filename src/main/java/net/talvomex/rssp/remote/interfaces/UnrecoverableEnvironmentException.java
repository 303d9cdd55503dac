/*
 * Unchecked failure of the surrounding environment, built either around a causing Exception with a
 * fixed message or around a caller's LocalizedMessage.
 */
package net.talvomex.rssp.remote.interfaces;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class UnrecoverableEnvironmentException extends ServiceRuntimeException
{
    /** Creates a new instance of UnrecoverableEnvironmentException */
    public UnrecoverableEnvironmentException(Exception exc)
    {
        // The message is always the fixed "unrecoverableEnvironmentException", whatever exc is.
        super(new LocalizedMessage("unrecoverableEnvironmentException"), exc);
    }
	public UnrecoverableEnvironmentException(LocalizedMessage bundleMessage)
	{
		super(bundleMessage);
	}
	
	public UnrecoverableEnvironmentException(LocalizedMessage bundleMessage, Exception t)
	{
		super(bundleMessage, t);
	}

	/**
	 * Returns the superclass's nested exception, as ServiceRuntimeException does.
	 */
	public java.lang.Throwable getWrappedException()
	{
		return getNestedException();
	}
}
