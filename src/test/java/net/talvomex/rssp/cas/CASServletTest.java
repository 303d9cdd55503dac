package net.talvomex.rssp.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.file.Files;

import net.talvomex.rssp.cas.server.ResponseUtil;
import net.talvomex.rssp.cas.server.SnmpResponse;
import net.talvomex.rssp.cas.server.UserDefinedResponse;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.remote.impl.PolicyBrokerImpl;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.server.DynamicSessionProxy;
import net.talvomex.rssp.web.WebTestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;

/**
 * The central alerting servlet (/cas) as the agents ask it: the checksum of the central
 * responses policy, once its poll of the database has built it, the policy itself, and the response of a
 * rule that an alert matched.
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

    /**
     * A rule of the event filters with a user-defined response, saved as the console saves the site's
     * documents: once the poll has taken it, an alert of the rule's filter runs the command with the event's
     * values, the object type named, the alert type without a row its number.
     */
    @Test
    public void matchedAlertMakesItsResponse() throws Exception
    {
        File out = new File(WebTestServer.home(), "response.txt");
        save(CASServlet._Global_Responses_Namespace, CASServlet.GlobalResponsesPolicyVersion,
            "<policy xmlns='" + CASServlet._Global_Responses_Namespace + "' schema-version='1.0.0'>"
            + "<userDefined responseId='run' name='Run' command='/bin/sh,-c,echo $0 $1 > " + out
            + "' arguments='&lt;ObjectType&gt;!&lt;AlertType&gt;'/></policy>");
        save(CASServlet._Event_Filters_Namespace, CASServlet.EventFiltersPolicyVersion,
            "<policy xmlns='" + CASServlet._Event_Filters_Namespace + "' schema-version='1.0.0'>"
            + "<FilterDefinition filterId='7' filterName='File events' enabled='true'><EventConfiguration>"
            + "<Event eventId='1' enabled='true'/></EventConfiguration><SourceConfiguration/><TargetConfiguration/>"
            + "<ResponseConfiguration><Responses><UserDefinedResponse responseId='run'/></Responses>"
            + "</ResponseConfiguration></FilterDefinition></policy>");
        for (int i = 0; i < 90 && out.length() == 0; i++)
        {
            WebTestServer.post("/cas/?postCAInfo", "text/plain", "filterId=7\nAlertDateTime="
                + System.currentTimeMillis() / 1000 + "\nObjectType=3\nAlertType=2\n<<\n");
            Thread.sleep(1000);
        }
        assertEquals("File Type 2", new String(Files.readAllBytes(out.toPath())).trim());
    }

    /** A user-defined response without an arguments attribute still runs its command. */
    @Test
    public void userDefinedResponseWithoutArgumentsRunsItsCommand() throws Exception
    {
        File out = new File(WebTestServer.home(), "noargs.txt");
        UserDefinedResponse response = new UserDefinedResponse("noargs");
        response.setCommand("/bin/sh,-c,echo ran > " + out);
        response.fire(null);
        assertEquals("ran", new String(Files.readAllBytes(out.toPath())).trim());
    }

    /** Two commands run at the same time: each run returns its own command's exit code. */
    @Test
    public void commandsRunAtTheSameTimeReturnTheirOwnExitCodes() throws Exception
    {
        final int[] slow = new int[1];
        Thread other = new Thread()
        {
            public void run()
            {
                try
                {
                    slow[0] = new CommandRunner().executeProgram(new String[] {"/bin/sh", "-c", "sleep 2; exit 3"});
                }
                catch (InterruptedException e)
                {
                }
            }
        };
        other.start();
        Thread.sleep(500);
        assertEquals(5, new CommandRunner().executeProgram(new String[] {"/bin/sh", "-c", "exit 5"}));
        other.join();
        assertEquals(3, slow[0]);
    }

    /**
     * A component rule of the event filters with a component status and, in a configuration of its own, a
     * component type: once the poll has taken it, the agent's policy gives the rule the type's SensorRoleID AVP.
     */
    @Test
    public void componentRuleWithTypeGivesItsSensorRole() throws Exception
    {
        save(CASServlet._Global_Responses_Namespace, CASServlet.GlobalResponsesPolicyVersion,
            "<policy xmlns='" + CASServlet._Global_Responses_Namespace + "' schema-version='1.0.0'>"
            + "<userDefined responseId='note' name='Note' command='/bin/true'/></policy>");
        save(CASServlet._Event_Filters_Namespace, CASServlet.EventFiltersPolicyVersion,
            "<policy xmlns='" + CASServlet._Event_Filters_Namespace + "' schema-version='1.0.0'>"
            + "<ComponentRuleDefinition filterId='8' filterName='Sensor roles' enabled='true'><ComponentConfiguration>"
            + "<ComponentStatusConfiguration><ComponentStatus componentStatusId='2' enabled='true'/>"
            + "</ComponentStatusConfiguration><ComponentTypeConfiguration><ComponentType componentTypeId='5' enabled='true'/>"
            + "</ComponentTypeConfiguration></ComponentConfiguration><ComponentAddressConfiguration/>"
            + "<ResponseConfiguration><Responses><UserDefinedResponse responseId='note'/></Responses>"
            + "</ResponseConfiguration></ComponentRuleDefinition></policy>");
        String policy = "";
        for (int i = 0; i < 90 && !policy.contains("filterId=\"8\""); i++)
        {
            Thread.sleep(1000);
            HttpURLConnection connection = WebTestServer.open("/cas/?getCAPolicy");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                policy = WebTestServer.read(connection);
        }
        assertTrue(policy, policy.contains("value=\"5\" parameter=\"SensorRoleID\""));
    }

    /**
     * A database size event, built as the servlet builds a posted one, does not pass a component rule whose
     * DatabaseAlert gives no size threshold.
     */
    @Test
    public void databaseSizeEventFailsWithoutThreshold() throws Exception
    {
        File filters = new File(WebTestServer.home(), "dbfilters.xml");
        Files.write(filters.toPath(), ("<policy><ComponentRuleDefinition filterId='9' enabled='true'>"
            + "<ComponentConfiguration><DatabaseStatusConfiguration><DatabaseAlert enabled='true' "
            + "DBStatusAvpParameter='DatabaseSizeMessageID'/></DatabaseStatusConfiguration></ComponentConfiguration>"
            + "</ComponentRuleDefinition></policy>").getBytes("UTF-8"));
        CASPolicyContainer container = new CASPolicyContainer(new File(WebTestServer.home(), "dbpolicy.xml").getPath());
        container.getEventFiltersPolicy().loadPolicy(filters.getPath());
        CARule rule = container.getFilter("9");
        rule.initAuxillaryRuleConstraints();
        CAEvent event = new CAEvent("9", CASServlet.EVENT_TYPE);
        event.setProperty("DBStatusAvpParameter=DatabaseSizeMessageID");
        event.setProperty("DataFileStatus=80");
        assertFalse(rule.areAuxillaryRuleConstraintsSatisfied(event));
    }

    /** A v2c alert trap of priority 1 names the alert's trap of the v1 form (enterprise 2499, specific 3), not a cold start. */
    @Test
    public void v2cAlertTrapCarriesTheAlertsTrapOid() throws Exception
    {
        CASResponseGenerator generator = new CASResponseGenerator();
        generator.setSNMPTrapVersion("V2");
        PDU trap = generator.createPDU(new CommunityTarget());
        generator.setTrapValue(trap, "Alert", "12:00:00 2026-12-17", 1, new String[GlobalResponseSNMP.SNMP_RequiredFields.length]);
        assertEquals(SnmpConstants.snmpTrapOID, trap.get(1).getOid());
        assertEquals(new OID("1.3.6.1.4.1.2499.0.3"), trap.get(1).getVariable());
    }

    /** An SNMP response of version V2 sends a priority 1 alert as its trap (enterprise 2499, specific 3), not a cold start. */
    @Test
    public void v2cSnmpResponseSendsTheAlertsTrapOid() throws Exception
    {
        DatagramSocket manager = new DatagramSocket(SnmpConstants.DEFAULT_NOTIFICATION_RECEIVER_PORT, InetAddress.getLocalHost());
        manager.setSoTimeout(10000);
        SnmpResponse response = new SnmpResponse("1");
        response.setManager(InetAddress.getLocalHost().getHostAddress());
        response.setVersion("V2");
        net.talvomex.rssp.cas.server.CAEvent event = new net.talvomex.rssp.cas.server.CAEvent("9", CASServlet.EVENT_TYPE);
        event.addAttribute("AlertPriority", "1");
        assertTrue(response.fire(event));
        DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
        manager.receive(packet);
        manager.close();
        ByteArrayOutputStream oid = new ByteArrayOutputStream();
        new OID("1.3.6.1.4.1.2499.0.3").encodeBER(oid);
        assertTrue(new String(packet.getData(), 0, packet.getLength(), "ISO-8859-1").contains(new String(oid.toByteArray(), "ISO-8859-1")));
    }

    private static void save(String namespace, String version, String content) throws Exception
    {
        PolicyBroker broker = (PolicyBroker) DynamicSessionProxy.newInstance(new PolicyBrokerImpl(null));
        Policy document = broker.getGlobalObject(new DocumentTypeMemento(namespace, version));
        document.getLatestVersion().getBinaryData().setContent(content.getBytes("UTF-8"));
        broker.savePolicyVersionNoPermissions(document.getLatestVersion(), false, null);
    }
}
