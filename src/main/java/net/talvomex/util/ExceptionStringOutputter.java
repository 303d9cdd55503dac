package net.talvomex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders a throwable with its stack trace as a string, for logs and reports.
 */
public class ExceptionStringOutputter
{
    protected ExceptionStringOutputter()
    {
        // Utility class should not have public constructor
    }

    public static String toString(Throwable throwable)
    {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
