package net.talvomex.rssp.utils;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * <SUMMARY>Thrown when a ReflectionFactory cannot create its output object.</SUMMARY>
 */
public class ReflectionFactoryException extends LocalizedException
{
    /**
     * This constructor sets the internal bundleMessae & thrownException objects.
     * 
     * @param bundleMessage The bundle message variable used to pull the user friendly message from.
     * @param t The underlying cause.
     */
    public ReflectionFactoryException(LocalizedMessage bundleMessage,
        Throwable t)
    {
        // The cause is kept so that callers can tell which reflective step failed.
        super(bundleMessage, t);
    }
}
