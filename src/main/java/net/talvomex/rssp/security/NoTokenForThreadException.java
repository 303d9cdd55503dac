/*
 * Authentication failure for a thread with no matching token; NO_MATCHING_TOKEN_FOR_THREAD is its
 * message key.
 */
package net.talvomex.rssp.security;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class NoTokenForThreadException extends AuthenticationException
{
	public static String NO_MATCHING_TOKEN_FOR_THREAD = "NoTokenForThreadException.NoMatchingThreadForToken";
	
	public NoTokenForThreadException(LocalizedMessage msg)
	{
		super(msg);
	}

}
