package net.talvomex.rssp.remote;

import static org.junit.Assert.assertEquals;

import net.talvomex.rssp.entity.SPCoreEnum;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * Tools > Server Log Level for the application server: the dialog shows the level that
 * CommandBroker.getDefaultServerTraceLevel reads from the server's log configuration, and OK sets a
 * new one with setServerTraceLevel (as SetServerLogLevelAction passes it), which the server's own
 * loggers take up when log4j's watch reads the file again (once a minute).
 */
public class ServerLogLevelTest extends AppServerTestCase
{
    @Test
    public void appServerLevelShowsAndANewLevelReachesTheServersLoggers() throws Exception
    {
        Logger serverLogger = Logger.getLogger("net.talvomex");
        assertEquals(Level.INFO, serverLogger.getLevel());
        ConsoleRemoteManager admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
        try
        {
            CommandBroker broker = (CommandBroker) admin.getRemoteObject(CommandBroker.class);
            assertEquals("INFO", broker.getDefaultServerTraceLevel().get(1));
            // 4 is DEBUG in the dialog's list (SPLogLevel.toLogLevel)
            broker.setServerTraceLevel(Integer.valueOf(4), Integer.valueOf(3), SPCoreEnum.APPSERVER);
            assertEquals("DEBUG", broker.getDefaultServerTraceLevel().get(1));
        }
        finally
        {
            admin.logout();
        }
        long end = System.currentTimeMillis() + 75000;
        while (serverLogger.getLevel() != Level.DEBUG && System.currentTimeMillis() < end)
        {
            Thread.sleep(1000);
        }
        assertEquals(Level.DEBUG, serverLogger.getLevel());
    }
}
