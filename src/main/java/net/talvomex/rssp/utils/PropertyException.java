/*
 * Wraps a localized message, and optionally the exception behind it, in an
 * UnrecoverableEnvironmentException subtype raised for property problems.
 */
package net.talvomex.rssp.utils;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.UnrecoverableEnvironmentException;

/**
 * <SUMMARY>Exception for a property that is
 * either missing or malformed.</SUMMARY>
 */

public class PropertyException extends UnrecoverableEnvironmentException
{
    public PropertyException(LocalizedMessage bundleMessage)
    {
        super(bundleMessage);
    }

    public PropertyException(LocalizedMessage bundleMessage, Exception t)
    {
        super(bundleMessage, t);
    }
}
