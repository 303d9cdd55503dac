package net.talvomex.util;

import java.security.NoSuchAlgorithmException;

/**
 * No-op exception handler for catching any {@link NoSuchAlgorithmException}
 * thrown in generating the md5 checksum of Guids.
 *
 */
public class GuidExceptionCallback
{
	/**
	 * No-op no-warning method catching the exception; callback method is called by
	 * the Guid class when not wired to an external exception handler.
	 *  
	 * @param e the exception encountered
	 */
	public void callback(NoSuchAlgorithmException e) {}
}
