package net.talvomex.rssp.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.HttpURLConnection;

import net.talvomex.rssp.cas.server.ResponseUtil;
import net.talvomex.rssp.web.WebTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The central alerting servlet (/cas) as the agents ask it: the checksum of the central
 * responses policy, once its poll of the database has built it, and the policy itself.
 */
public class CASServletTest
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
    public void agentGetsTheChecksumAndThePolicy() throws Exception
    {
        String checksum = WebTestServer.get("/cas/?getCAPolicyChecksum");
        for (int i = 0; i < 90 && CASPolicyContainer.NO_CA_POLICY.equals(checksum); i++)
        {
            Thread.sleep(1000);
            checksum = WebTestServer.get("/cas/?getCAPolicyChecksum");
        }
        assertNotEquals(CASPolicyContainer.NO_CA_POLICY, checksum);
        HttpURLConnection policy = WebTestServer.open("/cas/?getCAPolicy");
        assertEquals(HttpURLConnection.HTTP_OK, policy.getResponseCode());
    }

    /** A response's text names the event's object type; an alert type without a row stays its number. */
    @Test
    public void responseTextNamesTheCodes() throws Exception
    {
        assertEquals("File Type", ResponseUtil.getInstance().format("ObjectType", "3"));
        assertEquals("File Type", CASProcessor.getInstance().getObjectTypeDescFromObjectType(3));
        assertEquals(0, CASProcessor.getInstance().getNumOfAlertTypes());
        assertEquals(0, CASProcessor.getInstance().getNumOfProductIds());
    }
}
