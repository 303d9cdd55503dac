package net.talvomex.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * OutputStream that writes each line it receives to a log4j logger at a fixed level, for
 * redirecting System.err.
 */
public class LoggingOutputStreamLog4j extends OutputStream
{
    private final Logger logger;

    private final Level level;

    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LoggingOutputStreamLog4j(Logger logger, Level level)
    {
        this.logger = logger;
        this.level = level;
    }

    public synchronized void write(int b)
    {
        if (b == '\n')
        {
            logLine();
        }
        else
        {
            line.write(b);
        }
    }

    public synchronized void close()
    {
        if (line.size() > 0)
        {
            logLine();
        }
    }

    private void logLine()
    {
        String text = line.toString();
        line.reset();
        if (text.endsWith("\r"))
        {
            text = text.substring(0, text.length() - 1);
        }
        if (text.length() > 0)
        {
            logger.log(level, text);
        }
    }
}
