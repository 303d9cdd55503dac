package net.talvomex.logging;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Entry point for setting up logging. The work is done by a provider, a subclass named by
 * setupProvider; until one is set up, LoggingServiceLog4jImpl serves.
 */
public abstract class LoggingService
{
    private static LoggingService provider = new LoggingServiceLog4jImpl();

    /**
     * Makes the named LoggingService subclass the provider.
     */
    public static synchronized void setupProvider(String className) throws LoggingException
    {
        try
        {
            provider = (LoggingService) Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new LoggingException("Cannot set up logging provider " + className, e);
        }
    }

    /**
     * Adds to the properties the settings logging can't do without, where they are missing.
     */
    public static void ensureRequiredProperties(Properties properties) throws LoggingException
    {
        getProvider().ensureProperties(properties);
    }

    /**
     * Configures logging from the properties.
     */
    public static void configureLogging(Properties properties) throws LoggingException
    {
        getProvider().configure(properties);
    }

    public static Logger getLoggerInstance(String name)
    {
        return getProvider().getLogger(name);
    }

    private static synchronized LoggingService getProvider()
    {
        return provider;
    }

    protected abstract void ensureProperties(Properties properties) throws LoggingException;

    protected abstract void configure(Properties properties) throws LoggingException;

    protected abstract Logger getLogger(String name);
}
