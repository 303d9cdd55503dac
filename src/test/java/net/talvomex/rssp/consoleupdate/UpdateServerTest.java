package net.talvomex.rssp.consoleupdate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.talvomex.rssp.web.WebTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console update service (/consoleupdateservice/update?version=) as the console asks it: an
 * update is available to a console older than the server (1.0.0.0), none to one as new; a version
 * it cannot compare is answered with the error.
 */
public class UpdateServerTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        WebTestServer.start();
    }

    @AfterClass
    public static void stop()
    {
        WebTestServer.stop();
    }

    @Test
    public void updateIsAvailableToAnOlderConsoleOnly() throws Exception
    {
        UpdateCommunicationLayer layer = new UpdateCommunicationLayer();
        assertTrue(new BootstrapPreParser(layer.getUpdateMessage(WebTestServer.WEB_PORT, "localhost", "0.9.5.0")).isUpdateAvailable());
        assertFalse(new BootstrapPreParser(layer.getUpdateMessage(WebTestServer.WEB_PORT, "localhost", "1.0.0.0")).isUpdateAvailable());
        String answer = layer.getUpdateMessage(WebTestServer.WEB_PORT, "localhost", "1");
        assertTrue(answer, answer.contains("Console version=1 is too short"));
    }
}
