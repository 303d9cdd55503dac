package net.talvomex.rssp.utils;

/**
 * Callback for handling an exception; the boolean result is defined by each implementation.
 */
public interface ExceptionHandler
{
    /**
     *  Handle an exception
     */
    public boolean handleException(Exception e);
}
