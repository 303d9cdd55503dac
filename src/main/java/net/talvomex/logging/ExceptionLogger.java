package net.talvomex.logging;

import org.apache.log4j.Logger;

/**
 * Logs caught exceptions at error level under the name of the component that caught them.
 */
public class ExceptionLogger
{
    private static final ExceptionLogger instance = new ExceptionLogger();

    public static ExceptionLogger getInstance()
    {
        return instance;
    }

    /**
     * @param exception the exception caught
     * @param source the component that caught it, used as the logger name
     * @param message what to log with the exception
     */
    public void log(Throwable exception, String source, Object message)
    {
        Logger.getLogger(source).error(message, exception);
    }
}
