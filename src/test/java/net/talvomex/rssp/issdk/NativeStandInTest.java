package net.talvomex.rssp.issdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import net.talvomex.rssp.ccengine.applicationdata.CommandLineActions;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;
import net.talvomex.rssp.security.server.UserLoginManager;

/**
 * The error paths of the jobs that reach the native libraries (stubs/native, loaded from
 * java.library.path): a role set on a host whose daemon cannot be reached, a logon with a wrong
 * password.
 */
public class NativeStandInTest
{
    @Test
    public void setRoleReportsThatTheDaemonCannotBeReached()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            CommandLineActions.setRole(new String[] { "-setrole", "sp_host", "KeyAdministrator", "192.0.2.10" });
        }
        finally
        {
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertTrue(printed, printed.contains("Failed to open control channel."
            + "The control channel could not be opened"));
    }

    @Test
    public void logonWithWrongPasswordFails()
    {
        try
        {
            new UserLoginManager().userLogin("spadmin", "wrong".toCharArray(), 5);
            fail("logon succeeded");
        }
        catch (SPLoginInterfaceException e)
        {
            assertEquals(1326L, e.getErrorCode());
        }
    }
}
