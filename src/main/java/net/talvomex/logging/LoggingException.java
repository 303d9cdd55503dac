package net.talvomex.logging;

/**
 * Raised when logging can't be set up.
 */
public class LoggingException extends Exception
{
    public LoggingException(String message)
    {
        super(message);
    }

    public LoggingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
