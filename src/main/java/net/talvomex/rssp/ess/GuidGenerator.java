package net.talvomex.rssp.ess;

import net.talvomex.util.Guid;

/**
 * New identifiers for event streams and notification entries.
 */
public class GuidGenerator
{
	private GuidGenerator()
	{
	}

	/**
	 * @return a new random GUID, "nnnnnnnn-nnnn-nnnn-nnnn-nnnnnnnnnnnn"
	 */
	public static String createGuid()
	{
		return new Guid().toString();
	}
}
