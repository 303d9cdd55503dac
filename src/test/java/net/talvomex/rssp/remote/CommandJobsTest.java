package net.talvomex.rssp.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.ccengine.applicationdata.ActionDetails;
import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.ccengine.applicationdata.IssComponent;
import net.talvomex.rssp.ccengine.applicationdata.IssComponentFactory;
import net.talvomex.rssp.ccengine.applicationdata.IssEngine;
import net.talvomex.rssp.ccengine.applicationdata.SensorControllerJMSAdapter;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.StartCommand;
import net.talvomex.rssp.entity.StopCommand;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.issdk.IssdkComponent;
import net.talvomex.rssp.issdk.XpuDefinition;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.security.acl.AclImpl;
import net.talvomex.rssp.security.client.ConsoleRemoteManager;
import net.talvomex.rssp.server.AppServerTestCase;
import net.talvomex.rssp.utils.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Agents view's commands and the command-job list through CommandBroker, called as the console calls them
 * (StartCommandFromTabAction and its command operator, CommandJobPanel, CancelCommandJobAction, the user
 * deletion of ManageUserEmailsPanel, the legacy policies of the repository view) after the PasswordAuthenticator
 * login. The agent is a device: its host and
 * component rows are those its registration leaves (role 101 of the example CML repository).
 */
public class CommandJobsTest extends AppServerTestCase
{
    private static final int AGENT_ROLE = 101;

    private static ConsoleRemoteManager admin;
    private static CommandBroker broker;

    @BeforeClass
    public static void loginAdmin() throws Exception
    {
        addAgent();
        admin = login(SUPER_ADMIN, SUPER_ADMIN_PASSWORD);
        broker = (CommandBroker) admin.getRemoteObject(CommandBroker.class);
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
     * Start on the agent chosen in the Agents view (AgentContentController.getAllSensorInfoForRole, the action's
     * enablers, StartCommandFromTabAction, AbstractCommandOperator.issueCommand), the job in the agent's and the
     * site's command-job list and read again as CommandJobPanel refetches it, then cancelled
     * (CancelCommandJobAction).
     */
    @Test
    public void agentCommandListedAndCancelled() throws Exception
    {
        List<SensorInfo> agents = broker.getSensorInfoListByRole(AGENT_ROLE);
        assertEquals(1, agents.size());
        SensorInfo agent = agents.get(0);
        assertEquals("cmd-agent", agent.getSensorName());

        // the start action's enablers: the agent types of the site (TabController) and the minimum agent version
        // (SensorVersionActionEnabler)
        Integer count = null;
        for (Object entry : broker.getSensorCountByRole().entrySet())
        {
            if (((Sensor) ((Map.Entry) entry).getKey()).getRoleId() == AGENT_ROLE)
            {
                count = (Integer) ((Map.Entry) entry).getValue();
            }
        }
        assertEquals(Integer.valueOf(1), count);
        assertTrue(broker.foundAgentVersion(AGENT_ROLE, "1.0.5"));
        assertFalse(broker.foundAgentVersion(AGENT_ROLE, "1.10"));

        Date begin = new Date(System.currentTimeMillis() - 60000);
        broker.issueCommand(new StartCommand(agents, new CommandSchedule(TimeZone.getDefault())));

        AbstractCommand job = jobOf(broker.getAgentCommandJobs(begin, agents), CommandConstants.START);
        assertNotNull("start job in the agent's list", job);
        assertEquals(agent.getComponentId(), Integer.valueOf(job.getActionDetails().getComponentID()));
        assertNotNull("start job in the site's list", jobOf(broker.getSiteCommandJobs(begin), CommandConstants.START));
        AbstractCommand again = broker.getCommandJobForActionJobID(job.getUniqueIdentifier());
        assertEquals(job.getActionDetailsId(), again.getActionDetailsId());
        assertEquals(ActionJobConstants.STATUS_PENDING, again.getStatus());

        broker.deleteCommandJobs(Collections.singletonList(again));
        AbstractCommand cancelled = broker.getCommandJobForActionJobID(job.getUniqueIdentifier());
        assertEquals(1, cancelled.getActionDetails().getDeleted());
        assertEquals(ActionJobConstants.STATUS_DELETED, cancelled.getStatus());
    }

    /**
     * A user's pending command jobs listed and cancelled together before the user is deleted
     * (ManageUserEmailsPanel.deleteUser: getAllPendingJobs, cancelAllPendingJobs).
     */
    @Test
    public void pendingJobsOfAUserCancelled() throws Exception
    {
        List<SensorInfo> agents = broker.getSensorInfoListByRole(AGENT_ROLE);
        broker.issueCommand(new StopCommand(agents, new CommandSchedule(TimeZone.getDefault())));

        User me = null;
        PrincipalService principals = (PrincipalService) admin.getRemoteObject(PrincipalService.class);
        for (Object user : principals.getAllUsersWithoutIssInternalSystemUser())
        {
            if (SUPER_ADMIN.equals(((User) user).getName()))
            {
                me = (User) user;
            }
        }
        List jobs = broker.getAllPendingJobs(me);
        List rows = (List) jobs.get(0);
        List stop = null;
        for (Object row : rows)
        {
            if (Integer.valueOf(CommandConstants.SHUTDOWN).equals(((List) row).get(0)))
            {
                stop = (List) row;
            }
        }
        assertNotNull("stop job among " + rows, stop);
        assertEquals("cmd-agent", stop.get(1));
        assertTrue(stop.get(2) instanceof Date);

        broker.cancelAllPendingJobs(me, new ArrayList<DeploymentJob>(), new ArrayList<ReportSchedule>());
        assertEquals(0, ((List) broker.getAllPendingJobs(me).get(0)).size());
    }

    /**
     * A legacy policy imported to the repository (ImportRepositoryItemCommand, named after its file) and applied to
     * the agent, the jobs that still use it (the repository view's check before the policy is deleted), and the
     * policy deleted.
     */
    @Test
    public void legacyPolicyAppliedToTheAgent() throws Exception
    {
        List<SensorInfo> agents = broker.getSensorInfoListByRole(AGENT_ROLE);
        byte[] content = Files.readAllBytes(Paths.get("examples/SiteProtector/SeedData/policies/LegacyPolicy.xml"));
        Policy item = new Policy(agents.get(0).getRole());
        item.setName("LegacyPolicy");
        AclService acls = (AclService) admin.getRemoteObject(AclService.class);
        item.setAclId(((AclImpl) acls.create(admin.getUser())).getAclValue().getID().intValue());
        Policy policy = (Policy) broker.createRepositoryItem(item, new ByteArray(content));
        assertEquals("LegacyPolicy", policy.getName());
        assertTrue(broker.getAllPolicies().contains(policy));

        broker.issueCommand(new ApplyPolicyCommand(agents, policy, new CommandSchedule(TimeZone.getDefault())));
        List jobs = broker.getRepositoryItemCommands(policy);
        assertEquals(1, jobs.size());
        AbstractCommand job = (AbstractCommand) jobs.get(0);
        assertEquals(CommandConstants.APPLY_POLICY, job.getCommandId());
        assertEquals(policy.getPolicyId(), job.getActionDetails().getItemID());
        assertEquals("LegacyPolicy", job.getActionDetails().getPolicyName());

        broker.deleteRepositoryItem(policy);
        assertFalse(broker.getAllPolicies().contains(policy));
    }

    /**
     * Apply XPU with the database credentials of the console's authentication panel (ApplyXpuCommandOperator): the
     * server stores them encrypted in the job's arguments, and the controller's component hands the job's XPU type
     * and the decrypted user and password to the sensor SDK (here one that records them).
     */
    @Test
    public void applyXpuCarriesTypeAndCredentialsToTheSdk() throws Exception
    {
        List<SensorInfo> agents = broker.getSensorInfoListByRole(AGENT_ROLE);
        Date begin = new Date(System.currentTimeMillis() - 60000);
        ApplyXpuCommand command = new ApplyXpuCommand(agents, new CommandSchedule(TimeZone.getDefault()), null);
        command.setXpuTypeString(XpuType.SECURITY_CONTENT_UPDATE.getName());
        String authentication = Base64.byteArrayToBase64("xpuuser-Secret3".getBytes(StandardCharsets.UTF_8));
        command.setAuthentication(authentication, true);
        broker.issueCommand(command);
        String arguments = jobOf(broker.getAgentCommandJobs(begin, agents), CommandConstants.XPRESSUPDATE).getActionDetails().getArguments();
        assertFalse(arguments, arguments.contains(authentication));

        final String[] sdk = new String[3];
        IssComponent agent = new IssComponent(new IssComponentDAO(agents.get(0).getComponentId().intValue()))
        {
            public void createIssdkComponent()
            {
                issdkComponent = new IssdkComponent()
                {
                    public int getUnitListVector(String sType, Vector dependList, Vector xpuList)
                    {
                        sdk[0] = sType;
                        xpuList.add(new XpuDefinition());
                        return 0;
                    }

                    public int installXPUList(Integer nLicenseType, String sTokens, Vector xpuIdList, String UserName,
                        String Password, String DSN, String ComputerName, String DBName)
                    {
                        sdk[1] = UserName;
                        sdk[2] = Password;
                        return 0;
                    }
                };
            }
        };
        agent.createIssdkComponent();
        ActionJob job = new ActionJob();
        job.setActionType(CommandConstants.XPRESSUPDATE);
        job.setArguments(arguments);
        assertEquals(0, agent.processJob(job));
        assertArrayEquals(new String[] { "Security Content", "xpuuser", "Secret3" }, sdk);
    }

    /**
     * An agent added as Object, New, Agent adds it (NewAgentAction's user-creatable type, ManuallyAddAgentPage's
     * setSensorInfo on a host of the site) and started from the Agents view: the sensor controller's component for it
     * (IssComponentFactory) runs the start job and ends it in its SDK's "cannot reach" result, and publishes the
     * agent's status change to the central responses (IssComponent.update).
     */
    @Test
    public void startOnAnAgentAddedByHandIsRunByTheController() throws Exception
    {
        Sensor type = null;
        for (Object role : ((GroupBroker) admin.getRemoteObject(GroupBroker.class)).getRolesByName().values())
        {
            if (((Sensor) role).isUserCreatable())
            {
                type = (Sensor) role;
            }
        }
        assertEquals(AGENT_ROLE, type.getRoleId());
        SensorInfo added = new SensorInfo(type, "hand-agent", -1);
        added.setHost(((SensorInfo) broker.getSensorInfoListByRole(AGENT_ROLE).get(0)).getHost());
        added = broker.setSensorInfo(added);
        try
        {
            Date begin = new Date(System.currentTimeMillis() - 60000);
            List<SensorInfo> selection = Collections.singletonList(added);
            broker.issueCommand(new StartCommand(selection, new CommandSchedule(TimeZone.getDefault())));
            AbstractCommand job = jobOf(broker.getAgentCommandJobs(begin, selection), CommandConstants.START);

            ActionDetails details = new ActionDetails(job.getActionDetailsId());
            IssComponent agent = IssComponentFactory.createIssComponent(new IssComponentDAO(details.getComponentID()));
            assertTrue(agent instanceof IssEngine);
            agent.createIssdkComponent();
            ActionJob run = new ActionJob(job.getActionDetails().getActionJobID());
            run.setValuesFromActionDetails(details, 0, details.getComponentID());
            run.setComponentAssigned(agent);
            run.run();

            AbstractCommand ended = broker.getCommandJobForActionJobID(job.getUniqueIdentifier());
            assertEquals(ActionJobConstants.STATUS_FAILED, ended.getStatus());
            assertTrue(run.getResult(), run.getResult().contains("no sensor or agent can be reached"));
            SensorControllerJMSAdapter.getInstance().publishCentralAlertMessage(agent);
        }
        finally
        {
            // the console's delete also tells the sensor controller's licensing service, which no test runs
            execute(DATABASE, new Object[] { added.getComponentId() }, "UPDATE Component SET Deleted = 1 WHERE ComponentID = ?");
        }
    }

    private static AbstractCommand jobOf(List jobs, int commandId)
    {
        for (Object job : jobs)
        {
            if (job instanceof AbstractCommand && ((AbstractCommand) job).getCommandId() == commandId)
            {
                return (AbstractCommand) job;
            }
        }
        return null;
    }

    /**
     * The rows an agent's registration leaves: its host (cmd-host, 10.1.5.7) in the site group and the agent
     * cmd-agent on it.
     */
    private static void addAgent() throws Exception
    {
        execute(DATABASE, new Object[] { AGENT_ROLE },
            "INSERT INTO Asset (AssetID, Hostname, OSName) VALUES (501, 'cmd-host', 'Linux')",
            "INSERT INTO DNS (DNSID, DNSName) VALUES (501, 'cmd-host.example.com')",
            "INSERT INTO NetworkInterface (NetworkInterfaceID, IPV4Address, IPV4Nbr, AssetID, DNSID)"
                + " VALUES (501, '10.1.5.7', 167839047, 501, 501)",
            "INSERT INTO GroupHostLinks (GroupID, NetworkInterfaceID) VALUES (1, 501)",
            "INSERT INTO Component (ComponentID, GUID, RoleID, sensorName, version, NetworkInterfaceID, status)"
                + " VALUES (501, '5ae1c0de-0000-4000-8000-000000000501', ?, 'cmd-agent', '1.1', 501, 0)");
    }
}
