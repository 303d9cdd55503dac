package net.talvomex.rssp.utils;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The orphaned-key report of PropertyOptimizer's main.
 */
public class PropertyOptimizerTest
{
    /** Run where its fixed property directory does not exist, the tool says so instead of failing. */
    @Test
    public void missingPropertyDirectoryIsReported() throws Exception
    {
        PrintStream err = System.err;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setErr(new PrintStream(text, true));
        try
        {
            PropertyOptimizer.main(new String[0]);
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(text.toString(), text.toString().contains("i18n was not found."));
    }
}
