package net.talvomex.logging;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * LoggingService provider for log4j properties configurations.
 */
public class LoggingServiceLog4jImpl extends LoggingService
{
    private static final String ROOT_LOGGER = "log4j.rootLogger";

    private static final String DEFAULT_APPENDER = "log4j.appender.Standard_Output";

    /**
     * Without a root logger, everything from INFO up goes to standard output.
     */
    protected void ensureProperties(Properties properties)
    {
        if (properties.getProperty(ROOT_LOGGER) == null)
        {
            properties.setProperty(ROOT_LOGGER, "INFO, Standard_Output");
            if (properties.getProperty(DEFAULT_APPENDER) == null)
            {
                properties.setProperty(DEFAULT_APPENDER, "org.apache.log4j.ConsoleAppender");
                properties.setProperty(DEFAULT_APPENDER + ".layout", "org.apache.log4j.PatternLayout");
                properties.setProperty(DEFAULT_APPENDER + ".layout.ConversionPattern", "%d [%t] %-5p - %m%n");
            }
        }
    }

    protected void configure(Properties properties)
    {
        PropertyConfigurator.configure(properties);
    }

    protected Logger getLogger(String name)
    {
        return Logger.getLogger(name);
    }
}
