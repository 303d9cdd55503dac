package net.talvomex.logging.jul;

import net.talvomex.logging.UtilLoggingAdapter;

/**
 * Sends java.util.logging (JUL) output to log4j.
 */
public class Jul2Log4J
{
    public static void setupLoggingJUL()
    {
        UtilLoggingAdapter.createAdapter();
    }
}
