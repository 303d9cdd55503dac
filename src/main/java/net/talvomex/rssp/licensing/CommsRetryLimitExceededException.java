package net.talvomex.rssp.licensing;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Thrown when the communications retry limit has been exceeded.
 *
 */
public class CommsRetryLimitExceededException extends ServiceException
{
    /**
     * Carries a localized message to the ServiceException base.
     */
    public CommsRetryLimitExceededException(LocalizedMessage msg)
    {
        super(msg);
    }
}
