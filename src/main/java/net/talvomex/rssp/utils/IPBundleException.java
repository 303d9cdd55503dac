/*
 * Exception for IP address parsing failures, carrying a LocalizedMessage and, optionally, the
 * exception that caused it.
 */
package net.talvomex.rssp.utils;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class IPBundleException extends LocalizedException
{
    public IPBundleException(LocalizedMessage bundleMessage)
    {
        super(bundleMessage);
    }

    public IPBundleException(LocalizedMessage bundleMessage, Exception e)
    {
        super(bundleMessage, e);
    }
}
