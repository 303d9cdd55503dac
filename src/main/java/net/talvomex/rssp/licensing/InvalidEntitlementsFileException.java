/*
 * A ServiceException subtype that only hands its localized message to the superclass constructor.
 */
package net.talvomex.rssp.licensing;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class InvalidEntitlementsFileException extends net.talvomex.rssp.remote.interfaces.ServiceException
{
	public InvalidEntitlementsFileException(LocalizedMessage bundleMessage)
	{
		super(bundleMessage);
	}
}
