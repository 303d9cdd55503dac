/*
 * A ServiceException subtype that only hands its localized message to the superclass.
 */
package net.talvomex.rssp.licensing;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class InvalidTokensFileException extends net.talvomex.rssp.remote.interfaces.ServiceException
{
	public InvalidTokensFileException(LocalizedMessage bundleMessage)
	{
		super(bundleMessage);
	}
}
