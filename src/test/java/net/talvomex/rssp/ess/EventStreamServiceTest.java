package net.talvomex.rssp.ess;

import static net.talvomex.rssp.web.WebTestServer.post;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.rssp.web.WebTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event stream service (/siteprotector/ess): a publisher registers for a topic, a subscriber
 * adds an event stream on it, a component sets the stream's status, which the stream's status
 * then holds; the service keeps them in its files of the config folder.
 */
public class EventStreamServiceTest
{
    private static final String ESS = "/siteprotector/ess";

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
    public void streamOfARegisteredPublisherKeepsItsStatus() throws Exception
    {
        assertTrue(ess("<register-publisher-request publisher-id=\"pub1\" publisher-notification-url=\"https://localhost:4989/notify\""
            + " topic=\"events\"><notify url=\"https://localhost:4989/notify\"/></register-publisher-request>")
            .contains("<register-publisher-response status-code=\"0\" status-message=\"\""));

        String added = ess("<add-event-stream-request subscriber-id=\"sub1\" topic=\"events\">"
            + "<event-stream-settings><subscriber-list/></event-stream-settings></add-event-stream-request>");
        Matcher stream = Pattern.compile("stream-id=\"([^\"]+)\"").matcher(added);
        assertTrue(added, stream.find());

        ess("<set-event-stream-status-request component-id=\"comp1\"><event-stream-status stream-id=\"" + stream.group(1)
            + "\"><status state=\"running\"/></event-stream-status></set-event-stream-status-request>");
        String status = ess("<get-event-stream-status-request stream-id=\"" + stream.group(1) + "\"/>");
        assertTrue(status, status.contains("<status state=\"running\""));
        assertTrue(new String(Files.readAllBytes(new File(WebTestServer.home(), "config/ESS_Publishers.xml").toPath()),
            "UTF-8").contains("publisher-id=\"pub1\""));
    }

    @Test
    public void aRequestThatFailsHasAFailureStatus() throws Exception
    {
        String response = ess("<unregister-publisher-request/>");
        assertTrue(response, response.contains("<unregister-publisher-response status-code=\"1\""));
    }

    private static String ess(String request) throws Exception
    {
        return post(ESS, "text/xml", request);
    }
}
