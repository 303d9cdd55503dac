package net.talvomex.logging;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * java.util.logging handler that hands each record on to the log4j logger of the same name, so
 * that libraries logging through java.util.logging end up in the log4j configuration.
 */
public class UtilLoggingAdapter extends Handler
{
    /**
     * Replaces the handlers of the java.util.logging root logger with one adapter. Calling it
     * again leaves a single adapter in place.
     */
    public static synchronized void createAdapter()
    {
        java.util.logging.Logger root = LogManager.getLogManager().getLogger("");
        Handler[] handlers = root.getHandlers();
        for (int i = 0; i < handlers.length; i++)
        {
            root.removeHandler(handlers[i]);
        }
        root.addHandler(new UtilLoggingAdapter());
    }

    public UtilLoggingAdapter()
    {
        setFormatter(new SimpleFormatter());
    }

    public void publish(LogRecord record)
    {
        if (record == null)
        {
            return;
        }
        String name = record.getLoggerName();
        Logger logger = (name == null) ? Logger.getRootLogger() : Logger.getLogger(name);
        Level level = toLog4jLevel(record.getLevel());
        if (logger.isEnabledFor(level))
        {
            logger.log(level, getFormatter().formatMessage(record), record.getThrown());
        }
    }

    private static Level toLog4jLevel(java.util.logging.Level level)
    {
        int value = level.intValue();
        if (value >= java.util.logging.Level.SEVERE.intValue())
        {
            return Level.ERROR;
        }
        if (value >= java.util.logging.Level.WARNING.intValue())
        {
            return Level.WARN;
        }
        if (value >= java.util.logging.Level.INFO.intValue())
        {
            return Level.INFO;
        }
        if (value >= java.util.logging.Level.FINE.intValue())
        {
            return Level.DEBUG;
        }
        return Level.TRACE;
    }

    public void flush()
    {
    }

    public void close()
    {
    }
}
