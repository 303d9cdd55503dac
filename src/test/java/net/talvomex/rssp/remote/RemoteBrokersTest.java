package net.talvomex.rssp.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.console.report.ReportLoader;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.PolicyDeployedMessage;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.RoleCache;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.UserAccountLockedOutNotification;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.report.PolicyReport;
import net.talvomex.rssp.entity.report.ReportCategory;
import net.talvomex.rssp.entity.report.ReportOutput;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.entity.report.ReportType;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.AuditBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclEntryFactory;
import net.talvomex.rssp.security.acl.AclImpl;
import net.talvomex.rssp.security.acl.api.AclEntry;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.security.principal.NTPrincipal;
import net.talvomex.rssp.security.principal.UserGroup;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.jms.JMSReceiver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's remote services, called as the console calls them: through the brokers that
 * ConsoleRemoteManager hands out (SecureAdaptor over the SSL registry) after the PasswordAuthenticator login.
 * A second local account, spuser, stands for a user outside the admin group.
 */
public class RemoteBrokersTest extends AppServerTestCase
{
    private static final String USER = "spuser";
    private static final String USER_PASSWORD = "Secret2!";

    private static final String EXAMPLE_POLICY = "http://www.talvomex.net/cml/ExampleAgent/ExamplePolicy";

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
     * The group tree as the console's tree controller changes it (Site.editGroup, Site.moveGroup,
     * Site.deleteGroup), an asset added to a group (NewAssetAction) and a site range (AppBusinessModel).
     */
    @Test
    public void groupTreeAssetsAndSiteRanges() throws Exception
    {
        GroupBroker broker = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        Group site = broker.getGroupTree(Boolean.TRUE).getRoot();
        Group servers = broker.addGroup(new Group(site, "Servers"));
        Group web = broker.addGroup(new Group(site, "Web"));
        servers.setName("Database Servers");
        broker.updateGroup(servers);
        web.setParentId(servers.getId());
        broker.updateGroup(web);
        Tree tree = broker.getGroupTree(Boolean.TRUE);
        assertEquals("Database Servers", tree.get(servers.getId()).getName());
        assertEquals(servers.getId(), tree.get(web.getId()).getParentId());

        Host host = new Host();
        host.setIpAddress("10.0.0.10");
        host = broker.addHost(host);
        broker.addHostsToGroup(web, Collections.singleton(host));
        assertEquals(1, broker.getGroupSummaryFor(servers, Boolean.TRUE).getHostCount().intValue());

        broker.deleteGroup(web, Boolean.FALSE);
        assertNull(broker.getGroupTree(Boolean.TRUE).get(web.getId()));

        List written = broker.writeSiteRanges(Collections.singletonList(
            new SiteRangeItem(BigInteger.valueOf(0x0A000000L), BigInteger.valueOf(0x0A0000FFL))));
        Integer rangeId = ((SiteRangeItem) written.get(0)).getId();
        assertTrue(broker.getSiteRanges().containsKey(rangeId));
        broker.deleteSiteRanges(written);
        assertFalse(broker.getSiteRanges().containsKey(rangeId));
    }

    /**
     * A user outside the admin group may not add a group until a user group of his is granted Group^Write on
     * the parent's ACL, as the console's user group and group permission panels do it.
     */
    @Test
    public void userGroupGrantedAGroupPermission() throws Exception
    {
        GroupBroker groups = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        Group lab = groups.addGroup(new Group(site(), "Lab"));

        PrincipalService principals = (PrincipalService) admin.getRemoteObject(PrincipalService.class);
        UserGroup operators = principals.addUserGroup("Operators", "Lab operators");
        NTPrincipal account = principals.getNTPrincipals(USER).get(0);
        principals.addMember(operators, principals.toUser(account.getSID()));
        assertEquals(1, principals.getGroupMembers(operators).size());

        ConsoleRemoteManager user = login(USER, USER_PASSWORD);
        GroupBroker userGroups = (GroupBroker) user.getRemoteObject(GroupBroker.class);
        try
        {
            userGroups.addGroup(new Group(lab, "Bench"));
            fail("a group added without Group^Write");
        }
        catch (PermissionSecurityException e)
        {
            // the console shows access denied and audits it as the user (PermissionUtil.getPermissioni18nStr)
            ((AuditBroker) user.getRemoteObject(AuditBroker.class)).addPermissionAuditEntry("Group Write", "Lab");
        }
        assertEquals(1, count("SELECT COUNT(*) FROM AuditTrail WHERE AuditEventCMDID = ? AND UserName LIKE ?",
            AuditConstant.DENIED_PERMISSIONS.getId(), "%" + USER));

        AclService acls = (AclService) admin.getRemoteObject(AclService.class);
        AclImpl acl = (AclImpl) acls.load(lab.getAclId());
        AclEntry entry = AclEntryFactory.create(operators);
        entry.addPermission(acls.getAllPermissions().toPermission("Group", "Write"));
        acl.addEntry(null, entry);
        acls.update(acl.getAclValue());

        assertEquals("Bench", userGroups.addGroup(new Group(lab, "Bench")).getName());
        user.logout();
    }

    /**
     * A policy repository on a group and a policy of the example agent in it (CreateNewPolicyRepositoryAction,
     * SitePolicySession.writeNewPolicy), then its deployment scheduled for tomorrow (DeployPolicyAction): the
     * deployment job is stored and its Quartz trigger waits.
     */
    @Test
    public void policyRepositoryPolicyAndScheduledDeployment() throws Exception
    {
        GroupBroker groups = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        PolicyBroker policies = (PolicyBroker) admin.getRemoteObject(PolicyBroker.class);
        Group branch = groups.addGroup(new Group(site(), "Branch"));
        PolicyRepository repository = policies.createNewPolicyRepository(branch);

        RoleCache roles = ServerSideRoleManager.getInstance().getRoleCache();
        DocumentTypeMemento memento = new DocumentTypeMemento(EXAMPLE_POLICY, "1.0");
        DocumentType type = roles.getDocumentType(memento);
        Policy policy = policies.createPolicy(new PolicyImpl(repository, "Branch Policy", type,
            Files.readAllBytes(Paths.get("examples/SiteProtector/SeedData/policies/ExamplePolicy.xml"))));
        List<Policy> listed = policies.getPolicies(Collections.singletonList(type), repository, Boolean.TRUE);
        assertEquals(1, listed.size());
        assertEquals("Branch Policy", listed.get(0).getName());

        DeploymentJob job = new DeploymentJob(branch, policy.getLatestVersion(),
            roles.getAgentVersionsForDocument(memento).iterator().next());
        job.setPolicyRepository(repository);
        job.getJob().getTrigger().setImmediate(false);
        job.getJob().getTrigger().updateStartTime(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        policies.deploy(job);
        assertEquals(1, policies.getScheduledDeployments(policy.getLatestVersion(), branch).size());
    }

    /**
     * A deployment that runs now (DeployPolicyAction's default start): a receiver of the server's own, as
     * JMSListener takes it from the service facade, gets its PolicyDeployedMessage on topic/CommandUpdate, whose
     * deployments carry the deploying user and his user groups.
     */
    @Test
    public void deploymentReachesTheServersListeners() throws Exception
    {
        final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
        JMSReceiver receiver = LocalServiceFacade.getServiceFacade().createJMSReceiver();
        receiver.start(Collections.singletonList(IssMessage.TOPIC_COMMAND_UPDATE), new MessageListener()
        {
            public void onMessage(Message message)
            {
                try
                {
                    received.add(((ObjectMessage) message).getObject());
                }
                catch (JMSException e)
                {
                    received.add(e);
                }
            }
        });
        GroupBroker groups = (GroupBroker) admin.getRemoteObject(GroupBroker.class);
        PolicyBroker policies = (PolicyBroker) admin.getRemoteObject(PolicyBroker.class);
        Group branch = groups.addGroup(new Group(site(), "Outpost"));
        DocumentTypeMemento memento = new DocumentTypeMemento(EXAMPLE_POLICY, "1.0");
        RoleCache roles = ServerSideRoleManager.getInstance().getRoleCache();
        Policy policy = policies.createPolicy(new PolicyImpl(policies.createNewPolicyRepository(branch), "Outpost Policy",
            roles.getDocumentType(memento), Files.readAllBytes(Paths.get("examples/SiteProtector/SeedData/policies/ExamplePolicy.xml"))));
        policies.deploy(new DeploymentJob(branch, policy.getLatestVersion(), roles.getAgentVersionsForDocument(memento).iterator().next()));
        Object payload;
        do
        {
            payload = received.poll(60, TimeUnit.SECONDS);
            assertTrue(String.valueOf(payload), payload instanceof IssMessage);
        }
        while (!(payload instanceof PolicyDeployedMessage));
        receiver.stop();
    }

    /** A notification of the server, as the console's notification panel lists and deletes it. */
    @Test
    public void siteNotificationListedAndDeleted() throws Exception
    {
        SiteNotificationBroker broker = (SiteNotificationBroker) admin.getRemoteObject(SiteNotificationBroker.class);
        SiteNotification lockedOut = new UserAccountLockedOutNotification("operator", new Date());
        broker.addNotification(lockedOut);
        SiteNotification listed = find(broker.getAllNotifications(), lockedOut.getGuid());
        assertNotNull(listed);
        broker.deleteNotification(listed);
        assertNull(find(broker.getAllNotifications(), lockedOut.getGuid()));
    }

    /**
     * A report template imported as the console's ImportReportAction does (a category, an ACL of the user's,
     * the design file and its resources), then listed in the report view.
     */
    @Test
    public void reportTemplateImportedAndListed() throws Exception
    {
        ReportBroker reports = (ReportBroker) admin.getRemoteObject(ReportBroker.class);
        AclService acls = (AclService) admin.getRemoteObject(AclService.class);
        ReportTemplate template = new ReportTemplate();
        template.setTemplateName("Hosts");
        template.setTemplateDesc("The hosts of a group");
        template.setCategory(reports.saveReportCategory(new ReportCategory("Assets")));
        template.setModificationDate(new Date());
        template.setSystem(false);
        template.setTemplateFilePath("hosts.rptdesign");
        template.setAclId(((AclImpl) acls.create(admin.getUser())).getAclValue());
        byte[] design = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\"/>\n").getBytes("UTF-8");
        reports.importReportTemplate(template, design, reports.getResourceFiles(template, design, Boolean.FALSE));

        List<ReportTemplate> templates = reports.getReportTemplates();
        assertEquals(1, templates.size());
        assertEquals("Hosts", templates.get(0).getTemplateName());
        assertEquals("Assets", templates.get(0).getCategory().getName());
    }

    /**
     * spuser, without the right to import report templates, calls the import as ImportReportAction does: he is
     * refused, and no design file of his is written in the server's report template folder.
     */
    @Test
    public void reportTemplateImportRefusedWithoutTheRight() throws Exception
    {
        ConsoleRemoteManager user = login(USER, USER_PASSWORD);
        ReportTemplate template = new ReportTemplate();
        template.setTemplateName("Refused");
        template.setModificationDate(new Date());
        byte[] design = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\"/>\n").getBytes("UTF-8");
        try
        {
            ((ReportBroker) user.getRemoteObject(ReportBroker.class)).importReportTemplate(template, design,
                new HashMap<String, byte[]>());
            fail("a template imported without the import right");
        }
        catch (ServiceException e)
        {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof PermissionSecurityException);
        }
        user.logout();
        Path imported = Paths.get(template.getTemplateDirectoryOnServer(), "imported");
        assertFalse(Files.exists(imported) && Files.walk(imported).anyMatch(p -> p.endsWith("Refused.rptdesign")));
    }

    /**
     * A policy's Report in the Policy view (PolicyReportLoader): the policy broker gives the policy's printing XML,
     * the report broker makes the report of it on the shipped design, opened here as HTML.
     */
    @Test
    public void policyReport() throws Exception
    {
        PolicyBroker policies = (PolicyBroker) admin.getRemoteObject(PolicyBroker.class);
        ReportBroker reports = (ReportBroker) admin.getRemoteObject(ReportBroker.class);
        Group group = ((GroupBroker) admin.getRemoteObject(GroupBroker.class)).addGroup(new Group(site(), "Reported"));
        DocumentType type = ServerSideRoleManager.getInstance().getRoleCache().getDocumentType(
            new DocumentTypeMemento(EXAMPLE_POLICY, "1.0"));
        Policy policy = policies.createPolicy(new PolicyImpl(policies.createNewPolicyRepository(group), "Reported Policy",
            type, Files.readAllBytes(Paths.get("examples/SiteProtector/SeedData/policies/ExamplePolicy.xml"))));
        String xml = policies.generatePolicyXml(Collections.singletonList(policy.getLatestVersion()));

        PolicyReport report = reports.generatePolicyReport(xml, "Reported Policy", "");
        ReportOutput output = reports.openReport(report, ReportType.HTML);
        ReportLoader.loadReportOutput(output, reports);
        String html = new String(Files.readAllBytes(output.getFile().toPath()), "UTF-8");
        // the policy's name and the setting of its second rule
        assertTrue(html, html.contains("<div>Reported Policy</div>"));
        assertTrue(html, html.contains("<div>false</div>"));
    }

    private static Group site() throws Exception
    {
        return ((GroupBroker) admin.getRemoteObject(GroupBroker.class)).getGroupTree(Boolean.TRUE).getRoot();
    }

    private static SiteNotification find(Collection<SiteNotification> notifications, String guid)
    {
        for (SiteNotification notification : notifications)
        {
            if (notification.getGuid().equals(guid))
            {
                return notification;
            }
        }
        return null;
    }

    private static int count(String sql, Object... values) throws Exception
    {
        Connection connection = DriverManager.getConnection(install.getProperty("jdbcUrl"), install.getProperty("jdbcUser"),
            install.getProperty("jdbcPassword"));
        try
        {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < values.length; i++)
            {
                statement.setObject(i + 1, values[i]);
            }
            ResultSet rs = statement.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
        finally
        {
            connection.close();
        }
    }
}
