/*
 * Checked exception that carries only a message string.
 */
package net.talvomex.rssp.console;

/**
 * Site Target exception.
 * 
 */
public class SiteNotAvailableException extends Exception
{
    public SiteNotAvailableException(String message)
    {
        super(message);
    }
}
