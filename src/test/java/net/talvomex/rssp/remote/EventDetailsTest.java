package net.talvomex.rssp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.console.analysis.RawDataAttributeTableModel;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewReader;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.entity.AnalysisRawDataRow;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketBriefFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomFieldData;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketSensorData;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event details of the console's Analysis view (the details of the events of a group, with their attribute/value
 * pairs, and the raw events behind the selected detail rows), and the purge settings of the server properties'
 * "Database Maintenance" sheet, called as the console calls them after the PasswordAuthenticator login.
 */
public class EventDetailsTest extends AppServerTestCase
{
    private static final String TAG = "Event_Details_Test";

    private static ConsoleRemoteManager admin;

    @BeforeClass
    public static void loginAdmin() throws Exception
    {
        // a host of the group Site with an agent, an event of today that the agent saw on it, and the raw event
        // behind it with its attribute/value pairs; an event of 2000 with its raw event, for the purge
        execute(DATABASE, new Object[] { TAG },
            "INSERT INTO NetworkInterface (NetworkInterfaceID, IPV4Address, IPV4Nbr) VALUES (2001, '10.8.8.8', 168298504)",
            "INSERT INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (1, 2001)",
            "INSERT INTO Component (ComponentID, GUID, RoleID, sensorName, version, NetworkInterfaceID, status)"
                + " VALUES (2001, 'C0A5013E-0000-0000-0000-000000002001', 101, 'details-agent', '1.1', 2001, 0)",
            "INSERT INTO SecurityChecks (SecChkID, TagName, ChkBriefDesc) VALUES (2001, ?, 'an event with details')",
            "INSERT INTO Observances (ObservanceID, ObservanceType, ObservanceTime, SensorID, SourceID, TargetID, SecChkID,"
                + " SeverityID) VALUES (2001, 1, UTC_TIMESTAMP(), 2001, 2001, 2001, 2001, 1),"
                + " (2002, 1, '2000-01-01 00:00:00', 2001, 2001, 2001, 2001, 1)",
            "INSERT INTO SensorData (SensorDataID, ObservanceID, SensorDataTime, SourcePort)"
                + " VALUES (2001, 2001, UTC_TIMESTAMP(), 4444), (2002, 2002, '2000-01-01 00:00:00', 4445)",
            "INSERT INTO SensorDataAVP (SensorDataID, AttributeName, AttributeValue) VALUES (2001, 'URL', '/index.html')");
        admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
    }

    @AfterClass
    public static void logoutAdmin() throws Exception
    {
        admin.logout();
    }

    /**
     * The details view of the group Site (the view with its details and event details shown), read as the Analysis
     * view reads it, then the raw event of the selected detail row as the event details dialog reads it.
     */
    @Test
    public void eventDetailsOfTheGroup() throws Exception
    {
        AnalysisBroker broker = (AnalysisBroker) admin.getRemoteObject(AnalysisBroker.class);
        GroupBroker groups = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        List<ObservanceColumn> columns = broker.getAnalysisCache().getObservanceColumns();
        PersistenceView view = new XMLPersistenceViewReader().read(
            new File("src/main/webapps/siteprotector/analysis/Event Analysis - Details.analysis"), columns);
        view.setManagedObject(new GroupNode(groups.getGroup(Integer.valueOf(1))));
        view.setFlag(PersistenceView.DETAIL_FLAG, true);
        view.setFlag(PersistenceView.DETAIL_AVP_FLAG, true);
        TimeZone zone = TimeZone.getDefault();
        AnalysisViewResult result = broker.readAnalysisData(view, Integer.valueOf(100), Boolean.TRUE,
            Integer.valueOf(zone.getOffset(new Date().getTime())), zone.getID());

        // the raw event of today (that of 2000 is there too, until the purge)
        AnalysisTableRow row = null;
        for (Object viewRow : result.getViewRows())
        {
            if (((AnalysisTableRow) viewRow).getHiddenIdField() == 2001L)
            {
                row = (AnalysisTableRow) viewRow;
            }
        }
        List<String> names = new ArrayList<String>();
        for (Object column : result.getColumns())
        {
            names.add(((ObservanceColumn) column).getDatabaseName());
        }
        assertNotNull(row);
        assertEquals(TAG, row.getField(names.indexOf("Tag Name")));
        assertEquals("/index.html", row.getField(names.indexOf("URL")));
        assertEquals(2001L, row.getHiddenRowIdField());

        // the raw event of the selected row of the details view (its row id)
        ArrayList raw = broker.readSensorData(view, new Filter[0][], Integer.valueOf(100), null, Boolean.TRUE,
            String.valueOf(row.getHiddenRowIdField()));
        assertEquals(1, raw.size());
        AnalysisRawDataRow event = (AnalysisRawDataRow) raw.get(0);
        assertEquals("2001", event.getSensorDataID());
        assertEquals("10.8.8.8", event.getSourceIPAddress());
        assertEquals("details-agent", event.getSensorName());
        assertEquals(TAG, event.getField(21));
        assertEquals("4444", event.getSourcePortName());
    }

    /**
     * The attribute/value pairs of the raw event as the event details dialog shows them, shown again from the same
     * list (as when the next read fails): the rows stay.
     */
    @Test
    public void eventAttributesShownAgainFromTheSameList() throws Exception
    {
        AnalysisBroker broker = (AnalysisBroker) admin.getRemoteObject(AnalysisBroker.class);
        ArrayList pairs = broker.readEventParams(Long.valueOf(2001L));
        RawDataAttributeTableModel model = new RawDataAttributeTableModel();
        model.reloadData(pairs);
        model.reloadData(pairs);
        assertEquals(1, model.getRowCount());
        assertEquals("URL", model.getValueAt(0, 0));
    }

    /**
     * A ticket for the raw event selected in the details view (NewTicketAction from the details view: the row ids,
     * the node, the view's flags), its raw event as the ticket shows it, and the tickets of the event of the group.
     */
    @Test
    public void ticketFromTheEvent() throws Exception
    {
        TicketingBroker broker = (TicketingBroker) admin.getRemoteObject(TicketingBroker.class);
        TicketUser me = null;
        for (TicketUser user : broker.getAllUserAndEmail())
        {
            if (SUPER_ADMIN.equals(user.getName()))
            {
                me = user;
            }
        }
        TicketDetail ticket = new TicketDetail();
        ticket.setNewTicket(true);
        ticket.setCreator(me);
        ticket.setRevisionAuthor(me);
        ticket.setResponsibility(me);
        ticket.setCreationTime(new Date());
        ticket.setAppendedData(new Vector<TicketAppendedData>());
        ticket.setCustomCategoryID("1");
        ticket.setCustomFieldData(new Vector<TicketCustomFieldData>());
        ticket.setPriorityId("1");
        ticket.setStatusId("1");
        ticket.setDueDate(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        ticket.setSynopsis("Look into the event");
        ticket.setActions("Check the web server's log");
        int provider = broker.getCurrentTicketingProvider().getProviderID();
        ticket.setProviderId(String.valueOf(provider));
        TicketFilterSensorData filter = new TicketFilterSensorData();
        filter.setNodeSourceFlag(true);
        filter.setNodeTargetFlag(true);
        filter.setNodeSensorFlag(true);
        Vector<Long> rowIds = new Vector<Long>();
        rowIds.add(Long.valueOf(2001));
        filter.setRowIDs(rowIds);
        filter.setNodeList("1");
        filter.setNodeType("G");
        String id = broker.createTicket(ticket, filter);

        List<TicketSensorData> events = broker.getTicketSensorDataByRowIdList("2001", ",");
        assertEquals(1, events.size());
        assertEquals(Long.valueOf(2001), events.get(0).getAVPValue("SensorData ID"));

        // the tickets of the events of the group with the tag
        filter.setRowIDs(null);
        filter.setFilterList("SecurityChecks.TagName = '" + TAG + "'");
        TicketBriefFilter briefs = new TicketBriefFilter();
        briefs.setProviderID(provider);
        List<TicketBrief> tickets = broker.getTicketsFromSensorData(filter, briefs);
        assertEquals(1, tickets.size());
        assertEquals(id, tickets.get(0).getNativeTicketId());
        assertEquals("Look into the event", tickets.get(0).getSynopsis());
    }

    /**
     * The purge settings read, changed and read back as the "Database Maintenance" sheet does (the sheet saves its
     * policy behind a UTF-16 XML declaration), a purge of the raw events scheduled, and the purge run now.
     */
    @Test
    public void purgeSettings() throws Exception
    {
        GroupBroker broker = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        String options = new String(broker.getDBOptions(), "UTF-8");
        assertTrue(options, options.contains("<EventRetentionDays>90</EventRetentionDays>"));

        String policy = options.substring(options.indexOf("<policy")).trim()
            .replace("<EventRetentionDays>90<", "<EventRetentionDays>60<");
        broker.setDBOptions(new ByteArray(("<?xml version='1.0' encoding='UTF-16'?>" + policy).getBytes("UTF-8")));
        options = new String(broker.getDBOptions(), "UTF-8");
        assertTrue(options, options.contains("<EventRetentionDays>60</EventRetentionDays>"));
        assertTrue(options, options.contains("<EventDetailRetentionDays>30</EventDetailRetentionDays>"));

        AnalysisBroker analysis = (AnalysisBroker) admin.getRemoteObject(AnalysisBroker.class);
        analysis.purgeSensorData(new Date(), new Date(946684800000L + 3600000L));
        Object[] purged = broker.purgeDatabaseNow();
        // the event of 2000 (older than 60 days) and its raw event
        assertEquals(1L, ((Number) purged[0]).longValue());
        assertEquals(1L, ((Number) purged[1]).longValue());
    }
}
