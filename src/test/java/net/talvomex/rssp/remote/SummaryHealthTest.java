package net.talvomex.rssp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.List;

import net.talvomex.gui.CheckNode;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.HostQuery;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.health.HealthEvent;
import net.talvomex.rssp.entity.health.InfoEvent;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PortletBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketBriefFilter;
import net.talvomex.util.IpRangeComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Summary view's system health (PortletBroker), the health events of an agent (AgentBroker, the health summary
 * property sheet), the audit report's activity types (ReportBroker, AuditEventsParameterComponent) and the tickets
 * of a site range's hosts (TicketingBroker, the Tickets view), called as the console calls them after the
 * PasswordAuthenticator login.
 */
public class SummaryHealthTest extends AppServerTestCase
{
    private static ConsoleRemoteManager admin;

    @BeforeClass
    public static void loginAdmin() throws Exception
    {
        admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
    }

    @AfterClass
    public static void logoutAdmin() throws Exception
    {
        if (admin != null)
        {
            admin.logout();
        }
    }

    /**
     * The core component's health view lists the event it reported about its own host; the system health is
     * healthy while the core runs and unhealthy once it has stopped.
     */
    @Test
    public void systemHealthAndHealthEvents() throws Exception
    {
        PortletBroker portlets = (PortletBroker) admin.getRemoteObject(PortletBroker.class);
        assertEquals(Integer.valueOf(100), portlets.getSystemHealth());

        SensorInfo core = null;
        for (Object component : ((GroupBroker) admin.getRemoteObject(GroupBroker.class)).getAllSystemComponents())
        {
            if (((SensorInfo) component).getRoleId().intValue() == ComponentConstants.Roles.ROLE_SP_CORE)
            {
                core = (SensorInfo) component;
            }
        }
        assertNotNull(core);
        int id = core.getComponentId();
        execute(DATABASE, new Object[] { id },
            "INSERT INTO SecurityChecks (TagName, ChkBriefDesc) VALUES ('Core_Disk_Low', 'Disk space is low')",
            "INSERT INTO Observances (ObservanceType, ObservanceTime, SensorID, TargetID, SecChkID, SeverityID) "
                + "SELECT 1, UTC_TIMESTAMP(3), ComponentID, NetworkInterfaceID, LAST_INSERT_ID(), 2 FROM Component "
                + "WHERE ComponentID = ?",
            "INSERT INTO SensorData (ObservanceID, SensorDataTime) VALUES (LAST_INSERT_ID(), UTC_TIMESTAMP(3))");

        AgentBroker agents = (AgentBroker) admin.getRemoteObject(AgentBroker.class);
        InfoEvent event = null;
        for (HealthEvent health : agents.getHealthComponentResult(id).getApplicationEvents())
        {
            if (health instanceof InfoEvent)
            {
                event = (InfoEvent) health;
            }
        }
        assertNotNull(event);
        assertEquals("Core_Disk_Low", event.getTagName());
        assertEquals("Disk space is low", event.getMessageText());
        assertEquals(SiteNotificationSeverity.Medium, event.getSeverity());
        assertEquals(id, event.getSensorId());

        execute(DATABASE, new Object[] { id }, "UPDATE Component SET status = 5 WHERE ComponentID = ?");
        assertEquals(Integer.valueOf(200), portlets.getSystemHealth());
    }

    /**
     * The audit report's activity types grouped as the audit settings are; the tickets of the hosts of a site
     * range.
     */
    @Test
    public void auditActivityTypesAndTicketsOfHosts() throws Exception
    {
        CheckNode root = ((ReportBroker) admin.getRemoteObject(ReportBroker.class)).getAllActivityTypes();
        CheckNode agent = child(root, "Agent");
        assertNotNull(agent);
        assertEquals(-1, agent.getId());
        assertEquals(401, child(agent, "Add Agent").getId());

        execute("INSERT INTO NetworkInterface (NetworkInterfaceID, IPV4Address, IPV4Nbr) VALUES (3001, '10.7.0.5', 168230917)",
            "INSERT INTO Ticket (TicketID, Synopsis, CreationTime, ProviderID, StatusID, PriorityID) "
                + "VALUES (3001, 'Close the open share', UTC_TIMESTAMP(3), 1, 1, 1)",
            "INSERT INTO TicketHost (TicketID, NetworkInterfaceID) VALUES (3001, 3001)");
        TicketingBroker tickets = (TicketingBroker) admin.getRemoteObject(TicketingBroker.class);
        assertEquals(1, ticketsOf(tickets, "10.7.0.0", "10.7.0.255").size());
        assertEquals("Close the open share", ticketsOf(tickets, "10.7.0.0", "10.7.0.255").get(0).getSynopsis());
        assertEquals(0, ticketsOf(tickets, "10.8.0.0", "10.8.0.255").size());
    }

    private static List<TicketBrief> ticketsOf(TicketingBroker tickets, String start, String end) throws Exception
    {
        TicketBriefFilter filter = new TicketBriefFilter();
        filter.setHostQuery(new HostQuery(new IpRangeComponent(number(start), number(end)), 2, -1, -1));
        filter.setRecursive(true);
        filter.setRowStart(-1);
        filter.setRowCount(100);
        filter.setProviderID(tickets.getCurrentTicketingProvider().getProviderID());
        return tickets.getTicketsByHostList(filter);
    }

    private static BigInteger number(String ip)
    {
        BigInteger n = BigInteger.ZERO;
        for (String part : ip.split("\\."))
        {
            n = n.shiftLeft(8).add(BigInteger.valueOf(Integer.parseInt(part)));
        }
        return n;
    }

    private static CheckNode child(CheckNode parent, String name)
    {
        for (Enumeration e = parent.children(); e.hasMoreElements();)
        {
            CheckNode node = (CheckNode) e.nextElement();
            if (name.equals(node.getUserObject()))
            {
                return node;
            }
        }
        return null;
    }
}
