package net.talvomex.rssp.ticketing.plugin.utils;

/**
 * A ticketing plugin (or the services it calls) failed; wraps the cause.
 */
public class PluginException extends Exception
{
	public PluginException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
