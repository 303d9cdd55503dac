package net.talvomex.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Logs a set of properties, one "name=value" line each, sorted by name.
 */
public class PropertiesLogger
{
    public static void logProperties(Priority priority, String loggerName, Properties properties)
    {
        Logger logger = Logger.getLogger(loggerName);
        if (!logger.isEnabledFor(priority))
        {
            return;
        }
        List names = new ArrayList(properties.stringPropertyNames());
        Collections.sort(names);
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String) names.get(i);
            logger.log(priority, name + "=" + properties.getProperty(name));
        }
    }
}
