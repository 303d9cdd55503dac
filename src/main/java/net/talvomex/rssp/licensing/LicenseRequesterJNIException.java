/*
 * Service exception that carries a numeric error code alongside its localized message and appends
 * that code, in hexadecimal, to getMessage.
 */
package net.talvomex.rssp.licensing;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class LicenseRequesterJNIException extends net.talvomex.rssp.remote.interfaces.ServiceException
{
	private long m_errorCode;
	
	public LicenseRequesterJNIException(String message, long errorCode)
	{
		super(new LocalizedMessage(message));
		m_errorCode = errorCode;
	}

	public long getErrorCode()
	{
		return m_errorCode;
	}
	
	/**
	 * For error code 255 the returned text ends in [0xFF].
	 */
	public String getMessage()
	{
		return super.getMessage() + "[0x" + Long.toHexString(m_errorCode).toUpperCase() + "]";
	} 
}
