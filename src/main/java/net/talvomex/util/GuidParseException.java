package net.talvomex.util;

/**
 * Exception used in connection with parsing GUIDs created by the
 * {@link Guid} class.
 * 
 * @see Guid
 */
public class GuidParseException
	extends Exception
{
	/**
	 * The message carries the reason for the failure and, where available, the rejected string.
	 */
	public GuidParseException(String message)
	{
		super(message);
	}
}
