/*
 * Unchecked internal failure with four constructors. Two use the fixed message
 * "unrecoverableInternalException", with or without a causing Exception, and two take a caller's
 * LocalizedMessage.
 */
package net.talvomex.rssp.remote.interfaces;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class UnrecoverableInternalException extends ServiceRuntimeException
{
    /** Creates a new instance of UnrecoverableInternalException */
    public UnrecoverableInternalException()
    {
        // This is the only constructor among these exception classes that takes no arguments.
        super(new LocalizedMessage("unrecoverableInternalException"));
    }
    public UnrecoverableInternalException(Exception exc)
    {
        super(new LocalizedMessage("unrecoverableInternalException"), exc);
    }
	public UnrecoverableInternalException(LocalizedMessage bundleMessage)
	{
		super(bundleMessage);
	}
	
	public UnrecoverableInternalException(LocalizedMessage bundleMessage, Exception t)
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
