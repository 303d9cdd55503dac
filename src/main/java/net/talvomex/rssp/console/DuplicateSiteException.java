/*
 * Checked exception signalling a duplicate site, carrying only a message.
 */
package net.talvomex.rssp.console;

public class DuplicateSiteException extends Exception
{
    public DuplicateSiteException(String message)
    {
        super(message);
    }
}
