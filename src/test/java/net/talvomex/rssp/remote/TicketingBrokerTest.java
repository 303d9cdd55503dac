package net.talvomex.rssp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.autoticket.RuleDetails;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.ticketing.service.TicketingResponseManager;
import net.talvomex.rssp.ticketing.service.entity.MultiTicketUpdateFilter;
import net.talvomex.rssp.ticketing.service.entity.ResponseStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketBriefFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketCategory;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomField;
import net.talvomex.rssp.ticketing.service.entity.TicketCustomFieldData;
import net.talvomex.rssp.ticketing.service.entity.TicketDetail;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterHosts;
import net.talvomex.rssp.ticketing.service.entity.TicketHost;
import net.talvomex.rssp.ticketing.service.entity.TicketId;
import net.talvomex.rssp.ticketing.service.entity.TicketPriority;
import net.talvomex.rssp.ticketing.service.entity.TicketResponse;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionBrief;
import net.talvomex.rssp.ticketing.service.entity.TicketRevisionFilter;
import net.talvomex.rssp.ticketing.service.entity.TicketStatus;
import net.talvomex.rssp.ticketing.service.entity.TicketUser;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigParams;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ticketing jobs through TicketingBroker, called as the console calls it (TicketingServiceFacade, the
 * ticketing admin dialog, the auto-ticketing properties) after the PasswordAuthenticator login.
 */
public class TicketingBrokerTest extends AppServerTestCase
{
    private static ConsoleRemoteManager admin;
    private static TicketingBroker broker;

    @BeforeClass
    public static void loginAdmin() throws Exception
    {
        admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
        broker = (TicketingBroker) admin.getRemoteObject(TicketingBroker.class);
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
     * A ticket for an asset (TicketingCreateTicketAction, TicketingSingleTicketContentController.saveTicket) read
     * back, its status and priority changed (a revision), its revisions, the tickets of its group (the Tickets
     * view) and several tickets edited together (MultiTickets).
     */
    @Test
    public void ticketForAHostWithItsRevisions() throws Exception
    {
        GroupBroker groups = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        Group site = groups.getGroupTree(Boolean.TRUE).getRoot();
        Group web = groups.addGroup(new Group(site, "Ticketed Web"));
        Host host = new Host();
        host.setIpAddress("10.1.0.20");
        host = groups.addHost(host);
        groups.addHostsToGroup(web, Collections.singleton(host));

        // the host's data that the new ticket shows
        List<TicketHost> hosts = broker.getTicketHostsByIdList(String.valueOf(host.getNicId()), ",");
        assertEquals(1, hosts.size());
        assertEquals("10.1.0.20", hosts.get(0).getData().get("IP Address"));

        TicketUser me = currentUser();
        String id = createTicket(hosts, "Patch the web server", 14L * 24 * 3600 * 1000);
        assertTrue("ticket id " + id, Integer.parseInt(id) > 0);

        TicketDetail read = broker.getTicket(new TicketId(id, ""), null);
        assertEquals("Patch the web server", read.getSynopsis());
        assertEquals("1", read.getRevisionId());
        assertEquals(me.getId(), read.getCreatorUserId());
        assertEquals(2, read.getTicketType());
        assertEquals(host.getNicId(), read.getAppendedData().get(0).getData().get("NetworkInterfaceID"));

        read.setRevisionAuthor(me);
        read.setStatusId("2");
        read.setStatusChanged(true);
        read.setPriorityId("2");
        read.setPriorityChanged(true);
        read.setActions("Fix applied, waiting for the rescan");
        assertEquals("2", broker.updateTicket(read));
        TicketDetail latest = broker.getTicket(new TicketId(id, ""), null);
        assertEquals("2", latest.getStatusId());
        assertEquals("2", latest.getPriorityId());
        assertEquals("1", broker.getTicket(new TicketId(id, ""), "1").getStatusId());

        TicketRevisionFilter revisions = new TicketRevisionFilter();
        revisions.setTicketId(new TicketId(id, ""));
        revisions.setRowStart(-1);
        revisions.setRowCount(100);
        List<TicketRevisionBrief> list = broker.getAllRevisions(revisions);
        assertEquals(2, list.size());
        assertEquals("2", list.get(0).getRevisionID());
        assertEquals("Fix applied, waiting for the rescan", list.get(0).getActionTaken());

        TicketBriefFilter filter = new TicketBriefFilter();
        filter.setGroupID(site.getId());
        filter.setRecursive(true);
        filter.setRowStart(-1);
        filter.setRowCount(100);
        filter.setProviderID(broker.getCurrentTicketingProvider().getProviderID());
        TicketBrief brief = find(broker.getTicketsByGroup(filter), id);
        assertEquals("2", brief.getStatusId());
        filter.setRecursive(false);
        assertEquals(null, find(broker.getTicketsByGroup(filter), id));
        filter.setGroupID(web.getId());
        assertNotNull(find(broker.getTicketsByGroup(filter), id));
        filter.setReturnAllTickets(true);
        filter.setGroupID(0);
        assertNotNull(find(broker.getTicketsByGroup(filter), id));

        MultiTicketUpdateFilter multi = new MultiTicketUpdateFilter();
        multi.setTicketIds(id + "|");
        multi.setIdSeparator("|");
        multi.setRevisionAuthorId(me.getId());
        multi.setStatus("3");
        multi.setTicketList(Collections.singletonList(brief));
        broker.updateTickets(multi);
        latest = broker.getTicket(new TicketId(id, ""), null);
        assertEquals("3", latest.getRevisionId());
        assertEquals("3", latest.getStatusId());
        assertEquals("2", latest.getPriorityId());
    }

    /**
     * The latent-ticket timer (QuartzLatentResponseSchedulable): with the owner's latent notification on (the
     * notification tab), a ticket past its due date gets a latent response to send, which the timer's task hands
     * to the response processor; its e-mail can't be sent here (no mail server), so the response is recorded as
     * failed.
     */
    @Test
    public void latentTicketResponse() throws Exception
    {
        GroupBroker groups = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        Host host = new Host();
        host.setIpAddress("10.1.0.30");
        host = groups.addHost(host);
        TicketingConfigParams params = new TicketingConfigParams();
        params.setBooleanParam("isToNotifyOwnerOnLatent", true);
        broker.updateConfigParams(params);
        broker.saveEmailServerAddress("localhost");

        String id = createTicket(broker.getTicketHostsByIdList(String.valueOf(host.getNicId()), ","), "Overdue", -3600 * 1000L);
        assertEquals(ResponseStatus.NOT_PROCESSED, latentResponse(id).getStatus().getIntValue());

        TicketingResponseManager.getInstance().startScheduledLatentResponseTask();
        long end = System.currentTimeMillis() + 30000;
        while (latentResponse(id).getStatus().getIntValue() == ResponseStatus.NOT_PROCESSED && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        TicketResponse response = latentResponse(id);
        assertEquals(ResponseStatus.PROCESSED_FAIL, response.getStatus().getIntValue());
        assertNotNull(response.getActionDate());
    }

    /**
     * The ticketing admin dialog's tabs: a category with custom fields, a priority and a status added and changed,
     * the notification options and e-mail addresses.
     */
    @Test
    public void ticketingAdminSettings() throws Exception
    {
        TicketCategory category = new TicketCategory();
        category.setName("Vulnerability");
        category.setDescription("Fixes of vulnerabilities");
        List<TicketCustomField> fields = new ArrayList<TicketCustomField>();
        fields.add(field("Patch", 1));
        fields.add(field("Change request", 2));
        category.setFieldList(fields);
        category = broker.addNewTicketingCategory(category);
        TicketCategory stored = findById(broker.getAllTicketingCategories(), category.getId());
        assertEquals("Vulnerability", stored.getName());
        assertEquals(2, stored.getFields().size());
        assertEquals("Patch", ((TicketCustomField) stored.getFields().get(0)).getName());

        stored.getFields().remove(1);
        stored.setDescription("Fixes of scanned vulnerabilities");
        broker.updateTicketingCategory(stored);
        stored = findById(broker.getAllTicketingCategories(), category.getId());
        assertEquals("Fixes of scanned vulnerabilities", stored.getDescription());
        int active = 0;
        for (Object field : stored.getFields())
        {
            active += ((TicketCustomField) field).isActive() ? 1 : 0;
        }
        assertEquals(1, active);

        TicketPriority priority = broker.addNewTicketingPriority(new TicketPriority(Integer.valueOf(48), "Urgent"));
        priority.setMaximumLatency(24);
        broker.updateTicketingPriority(priority);
        TicketPriority urgent = findById(broker.getAllTicketingPriorities(), priority.getId());
        assertEquals("Urgent", urgent.getName());
        assertEquals(24, urgent.getMaximumLatency());
        assertTrue(urgent.isActive());
        // a deleted priority added again is restored once the user agrees (TicketingAdminPriorityTab)
        broker.deleteTicketingPriority(urgent);
        assertFalse(findById(broker.getAllTicketingPriorities(), priority.getId()).isActive());
        TicketPriority again = new TicketPriority(Integer.valueOf(12), "Urgent");
        try
        {
            broker.addNewTicketingPriority(again);
            fail("a deleted priority's name added again");
        }
        catch (ServiceException e)
        {
            assertTrue(messages(e).contains("Delete error."));
        }
        again.setActiveBit(1);
        assertEquals(priority.getId(), broker.addNewTicketingPriority(again).getId());
        assertTrue(findById(broker.getAllTicketingPriorities(), priority.getId()).isActive());

        TicketStatus status = new TicketStatus();
        status.setName("Deferred");
        status.setDescription("Waiting for a maintenance window");
        status = broker.addNewTicketingStatus(status);
        status.setIsResolved(true);
        broker.updateTicketingStatus(status);
        assertTrue(findById(broker.getAllTicketingStatus(), status.getId()).isResolved());
        broker.deleteTicketingStatus(status);
        assertFalse(findById(broker.getAllTicketingStatus(), status.getId()).isActive());

        TicketingConfigParams params = new TicketingConfigParams();
        params.setBooleanParam("isToNotifyOwnerOnStatusChange", true);
        broker.updateConfigParams(params);
        assertTrue(broker.getConfigParamAll().getBooleanParam("isToNotifyOwnerOnStatusChange"));
        broker.saveSystemEmail("siteprotector@example.com");
        assertEquals("siteprotector@example.com", broker.getSystemEmail());
        broker.saveEmailServerAddress("localhost");
        assertEquals("localhost", broker.getEmailServerAddress());

        TicketUser me = currentUser();
        me.setEmail("spadmin@example.com");
        broker.updateUserAndEmail(Collections.singletonList(me));
        assertEquals("spadmin@example.com", currentUser().getEmail());
    }

    /**
     * A deleted status, as the consoles read it from the broker's cache (FacadeTicketStatus), is no longer active.
     */
    @Test
    public void deletedStatusIsInactiveInTheCache() throws Exception
    {
        TicketStatus status = new TicketStatus();
        status.setName("Withdrawn");
        status = broker.addNewTicketingStatus(status);
        broker.deleteTicketingStatus(status);
        assertFalse(findById(broker.getAllTicketingStatusFromCache(), status.getId()).isActive());
    }

    /**
     * The auto-ticketing properties of a group (AutoTicketPanel): a rule saved, read, edited, moved, disabled and
     * deleted, with the choices of the rule dialog.
     */
    @Test
    public void autoTicketingRules() throws Exception
    {
        GroupBroker groups = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        Group lab = groups.addGroup(new Group(groups.getGroupTree(Boolean.TRUE).getRoot(), "Auto-ticketed"));
        assertTrue(broker.getDropDownValuesForAutoTicketRulePanel().getPriorityOfTicket().contains("High"));

        broker.saveNewAutoTicketRule(rule(lab, "Critical servers", 0, "High"));
        broker.saveNewAutoTicketRule(rule(lab, "Workstations", 1, "Low"));
        List<RuleDetails> rules = broker.getAllRulesForGroup(lab);
        assertEquals(2, rules.size());
        assertEquals("Critical servers", rules.get(0).getRuleName());
        assertEquals("High", rules.get(0).getTicketPriorityDesc());

        RuleDetails edited = rule(lab, "Critical hosts", 0, "Medium");
        broker.updateAutoTicketRule(edited, "Critical servers");
        assertEquals("Medium", broker.getRuleDetailsForSelectedRuleName(lab, "Critical hosts").getTicketPriorityDesc());
        broker.changeAutoTicketRuleOrder(lab, "Workstations", "Critical hosts");
        broker.enabledDisableRule(lab, "Critical hosts", Integer.valueOf(0));
        rules = broker.getAllRulesForGroup(lab);
        assertEquals("Workstations", rules.get(0).getRuleName());
        assertEquals(0, rules.get(1).getEnabled());

        broker.deleteAutoTicketRule(lab, "Workstations");
        rules = broker.getAllRulesForGroup(lab);
        assertEquals(1, rules.size());
        assertEquals(0, rules.get(0).getRuleOrder());
    }

    /**
     * A new ticket for hosts (TicketingCreateTicketAction.buildTicket, TicketingSingleTicketContentController
     * .saveTicket), by the current user and owned by him, of the default category, due in the time given.
     */
    private static String createTicket(List<TicketHost> hosts, String synopsis, long due) throws Exception
    {
        TicketUser me = currentUser();
        TicketDetail ticket = new TicketDetail();
        ticket.setNewTicket(true);
        ticket.setTicketType(2);
        ticket.setCreator(me);
        ticket.setRevisionAuthor(me);
        ticket.setResponsibility(me);
        ticket.setCreationTime(new Date());
        ticket.setAppendedData(new Vector<TicketAppendedData>(hosts));
        ticket.setCustomCategoryID("1");
        ticket.setCustomFieldData(new Vector<TicketCustomFieldData>());
        ticket.setPriorityId("1");
        ticket.setStatusId("1");
        ticket.setDueDate(new Date(System.currentTimeMillis() + due));
        ticket.setSynopsis(synopsis);
        ticket.setActions("Apply the vendor's fix");
        ticket.setProviderId(String.valueOf(broker.getCurrentTicketingProvider().getProviderID()));
        List<Integer> ids = new ArrayList<Integer>();
        for (TicketHost host : hosts)
        {
            ids.add((Integer) host.getData().get("NetworkInterfaceID"));
        }
        return broker.createTicket(ticket, new TicketFilterHosts(ids));
    }

    private static TicketResponse latentResponse(String id) throws Exception
    {
        for (TicketResponse response : broker.getTicket(new TicketId(id, ""), null).getTicketResponses())
        {
            if ("isToNotifyOwnerOnLatent".equals(response.getOptionName()))
            {
                return response;
            }
        }
        throw new AssertionError("no latent response on ticket " + id);
    }

    private static TicketUser currentUser() throws Exception
    {
        for (TicketUser user : broker.getAllUserAndEmail())
        {
            if (SUPER_ADMIN.equals(user.getName()))
            {
                return user;
            }
        }
        throw new AssertionError("no ticket user " + SUPER_ADMIN);
    }

    private static String messages(Throwable e)
    {
        StringBuilder text = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause())
        {
            text.append(t.getMessage()).append('\n');
        }
        return text.toString();
    }

    private static TicketCustomField field(String name, int tabOrder)
    {
        TicketCustomField field = new TicketCustomField();
        field.setName(name);
        field.setDescription(name);
        field.setTabOrder(tabOrder);
        return field;
    }

    private static RuleDetails rule(Group group, String name, int order, String priority)
    {
        RuleDetails rule = new RuleDetails();
        rule.setGroupID(group.getId());
        rule.setEnabled(1);
        rule.setRuleOrder(order);
        rule.setRuleName(name);
        rule.setVulnCriticality("High");
        rule.setAssetSeverity("Critical");
        rule.setAssetFunctionality("UnSpecified");
        rule.setOsDesc("UnSpecified");
        rule.setCvssScoreCo("UnSpecified");
        rule.setTicketPriorityDesc(priority);
        rule.setUseAssetOwner(1);
        rule.setTicketOwner("");
        return rule;
    }

    private static TicketBrief find(List<TicketBrief> tickets, String id)
    {
        for (TicketBrief ticket : tickets)
        {
            if (id.equals(ticket.getNativeTicketId()))
            {
                return ticket;
            }
        }
        return null;
    }

    private static <T extends TicketingConfigInstance> T findById(List<T> list, String id)
    {
        for (T item : list)
        {
            if (id.equals(item.getId()))
            {
                return item;
            }
        }
        throw new AssertionError("no " + id + " in " + list);
    }
}
