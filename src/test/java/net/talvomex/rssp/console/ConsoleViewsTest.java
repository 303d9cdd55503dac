package net.talvomex.rssp.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeModel;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.gui.DefaultProgressDialog;
import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.console.admin.MailServerConfigurationNavObject;
import net.talvomex.rssp.console.admin.MailServerConfigurationTreeNode;
import net.talvomex.rssp.console.admin.SystemAdminContentController;
import net.talvomex.rssp.console.admin.SystemAdminContentControllerFactory;
import net.talvomex.rssp.console.agent.AgentContentControllerFactory;
import net.talvomex.rssp.console.asset.AssetContentControllerFactory;
import net.talvomex.rssp.console.centralResponse.DeploymentResponseCollectionImpl;
import net.talvomex.rssp.console.command.xpu.MonitorJobStatusController;
import net.talvomex.rssp.console.command.xpu.MonitorJobStatusPanel;
import net.talvomex.rssp.console.config.PermissionObjectConfig;
import net.talvomex.rssp.console.document.AgentSandboxPanel;
import net.talvomex.rssp.console.document.DeploymentSummaryPanel;
import net.talvomex.rssp.console.document.DocumentSessionContentControllerFactory;
import net.talvomex.rssp.console.document.HostToGroupPanel;
import net.talvomex.rssp.console.document.PolicyDeployObjectsContentController;
import net.talvomex.rssp.console.document.PolicyDeploymentPanel;
import net.talvomex.rssp.console.document.PolicyVersionHistoryPanel;
import net.talvomex.rssp.console.document.PolicyVersionPolicyDataStore;
import net.talvomex.rssp.console.document.SandboxAgentsTableModel;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.console.grouping.FindHostPanel;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteTreeDataSink;
import net.talvomex.rssp.console.notification.NotificationContentControllerFactory;
import net.talvomex.rssp.console.properties.EditGroupRulesPanel;
import net.talvomex.rssp.console.report.InternalReportBrowser;
import net.talvomex.rssp.console.report.ReportContentControllerFactory;
import net.talvomex.rssp.console.report.ReportLoaderImpl;
import net.talvomex.rssp.console.report.ReportViewerContentController;
import net.talvomex.rssp.console.report.ReportViewerNavigationObject;
import net.talvomex.rssp.console.report.parameters.DataTypeParameterComponent;
import net.talvomex.rssp.console.report.parameters.ParameterComponent;
import net.talvomex.rssp.console.summary.PortletPanel;
import net.talvomex.rssp.console.summary.SummaryContentControllerFactory;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.GroupRules;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.UserAccountLockedOutNotification;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersionImpl;
import net.talvomex.rssp.entity.report.ParameterDataType;
import net.talvomex.rssp.entity.report.ReportCategory;
import net.talvomex.rssp.entity.report.ReportParameter;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.remote.interfaces.AclService;
import net.talvomex.rssp.remote.interfaces.AssetOwnerBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclImpl;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ReferenceDynamicProxy;
import net.talvomex.util.SortedTableModel;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's first-level views, each opened as the View menu opens it after the console has
 * logged in to its site (ConsoleTestSite), on the site's group "Site" or on the site itself: each
 * loads its data with no error dialog; the permission sheets offer the permissions the code checks,
 * the ticket pane a card for each of its tab names, and the admin view's Databasemaint page the
 * purge settings, which it saves.
 */
public class ConsoleViewsTest
{
    private static final String ASSET_IP = "10.20.30.40";

    @BeforeClass
    public static void start() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        ConsoleTestSite.start();
        // an asset in the group Site, added as the console's new asset adds one
        Host host = new Host();
        host.setIpAddress(ASSET_IP);
        host.setDnsName("asset.example");
        GroupBroker broker = (GroupBroker) ConsoleTestSite.console.getAppBusinessModel()
            .getRemoteObject(GroupBroker.class, ConsoleTestSite.site);
        host = broker.addHost(host);
        broker.addHostsToGroup(((GroupNode) node("Site")).getGroup(), Collections.singleton(host));
    }

    @AfterClass
    public static void stop() throws Exception
    {
        ConsoleTestSite.stop();
    }

    @Test
    public void summaryLoadsItsPortlets() throws Exception
    {
        ConsoleTestSite.openView(SummaryContentControllerFactory.class);
        select("Site");
        List<Component> portlets = ConsoleTestSite.onEdt(new Callable<List<Component>>()
        {
            public List<Component> call()
            {
                return ConsoleTestSite.findAll((Container) ConsoleTestSite.window.getMainWindow(), PortletPanel.class);
            }
        });
        assertEquals(5, portlets.size());
        for (Component portlet : portlets)
        {
            assertFalse(((PortletPanel) portlet).isBusy());
        }
    }

    @Test
    public void assetsListTheSiteAndAnAddedAsset() throws Exception
    {
        ConsoleTestSite.openView(AssetContentControllerFactory.class);
        select();
        select("Site");
        assertTrue(tableText(), tableText().contains("asset.example"));
    }

    /**
     * Find Host (Object - Find Host in Group) with an IPv6 pattern that shortens zeros with "::" and
     * ends in a wildcard finds the host of the group Site whose address it covers.
     */
    @Test
    public void findHostMatchesAShortenedIPv6Pattern() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(AssetContentControllerFactory.class).getContext();
        GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class);
        Host host = new Host();
        host.setIpAddress("fe80::1:2");
        host = broker.addHost(host);
        final Group site = ((GroupNode) node("Site")).getGroup();
        broker.addHostsToGroup(site, Collections.singleton(host));
        final List<List> found = new ArrayList<List>();
        final FindHostPanel panel = ConsoleTestSite.onEdt(new Callable<FindHostPanel>()
        {
            public FindHostPanel call() throws Exception
            {
                return new FindHostPanel(context, site, true)
                {
                    {
                        findField.setText("fe80::1:*");
                    }

                    protected List getAllHostsFor(Group group, boolean isRecursive, String ipPattern, String dnsPattern,
                        String nbNamePattern, String nbDomainPattern, String osPattern) throws ServiceException
                    {
                        List hosts = super.getAllHostsFor(group, isRecursive, ipPattern, dnsPattern, nbNamePattern,
                            nbDomainPattern, osPattern);
                        found.add(hosts);
                        return hosts;
                    }
                };
            }
        });
        try
        {
            // the click as the Find button gets it; a search that finds nothing shows its message
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    panel.getFindButton().doClick();
                }
            });
            ConsoleTestSite.waitFor("the search", new Callable<Boolean>()
            {
                public Boolean call()
                {
                    return !found.isEmpty();
                }
            });
            assertEquals(1, found.get(0).size());
        }
        finally
        {
            ConsoleTestSite.onEdt(new Callable<Object>()
            {
                public Object call()
                {
                    for (Window window : Window.getWindows())
                    {
                        if (window instanceof Dialog && window.isShowing())
                        {
                            window.dispose();
                        }
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Find Host of a panel made with recursion on finds the host of a subgroup of Site; with recursion
     * off it does not.
     */
    @Test
    public void findHostKeepsToTheGroupWithoutRecursion() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(AssetContentControllerFactory.class).getContext();
        GroupBroker broker = (GroupBroker) context.getRemoteObject(GroupBroker.class);
        final Group site = ((GroupNode) node("Site")).getGroup();
        Host host = new Host();
        host.setIpAddress("10.20.30.41");
        host.setDnsName("subgroup.example");
        host = broker.addHost(host);
        broker.addHostsToGroup(broker.addGroup(new Group(site, "Find")), Collections.singleton(host));
        final List<Integer> found = new ArrayList<Integer>();
        for (final boolean recursive : new boolean[] { true, false })
        {
            found.add(ConsoleTestSite.onEdt(new Callable<Integer>()
            {
                public Integer call() throws Exception
                {
                    return new FindHostPanel(context, site, recursive)
                    {
                        int find() throws ServiceException
                        {
                            return getAllHostsFor(selectedGroup, isRecursive, "subgroup.example", "subgroup.example",
                                "subgroup.example", "subgroup.example", "").size();
                        }
                    }.find();
                }
            }));
        }
        assertEquals("[1, 0]", found.toString());
    }

    /**
     * The asset view's Go to Group panel made with the site tree alone shows a host under the group it
     * carries.
     */
    @Test
    public void hostToGroupPanelWithoutAContextShowsTheGroupsOfAHost() throws Exception
    {
        ConsoleTestSite.openView(AssetContentControllerFactory.class);
        final Group site = ((GroupNode) node("Site")).getGroup();
        assertEquals(1, ConsoleTestSite.onEdt(new Callable<Integer>()
        {
            public Integer call() throws Exception
            {
                Host host = new Host();
                host.setIpAddress(ASSET_IP);
                host.addGroupId(site.getId());
                return new HostToGroupPanel(ConsoleTestSite.console.getAppBusinessModel().getSite(ConsoleTestSite.site).getTree())
                {
                    int groupsOf(Host host)
                    {
                        setHost(host);
                        buildEntityNodes();
                        return rootNode.getChildAt(0).getChildCount();
                    }
                }.groupsOf(host);
            }
        }).intValue());
    }

    @Test
    public void commandJobsOfAGroupLoad() throws Exception
    {
        ConsoleTestSite.openView(AssetContentControllerFactory.class);
        select("Site");
        // Object - Properties on the group, then the command job sheet of the properties tab
        ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                JTree tree = ConsoleTestSite.tree();
                tree.getActionMap().get("iss.menu.object.properties").actionPerformed(new ActionEvent(tree, 0, ""));
                return null;
            }
        });
        ConsoleTestSite.settle();
        final OutlookStyleTabbedPane sheets = (OutlookStyleTabbedPane) ConsoleTestSite.onEdt(new Callable<Component>()
        {
            public Component call()
            {
                return ConsoleTestSite.find((Container) ConsoleTestSite.window.getMainWindow(), OutlookStyleTabbedPane.class);
            }
        });
        for (int i = 0; i < sheets.getTabCount() && commandJobTable() == null; i++)
        {
            final int sheet = i;
            ConsoleTestSite.onEdt(new Callable<Object>()
            {
                public Object call()
                {
                    sheets.setSelectedIndex(sheet);
                    return null;
                }
            });
            ConsoleTestSite.settle();
        }
        assertNotNull(commandJobTable());
    }

    /**
     * Assets, List Tickets on an asset, then another view in the tab it opens and Back: the list is
     * the asset's again, under its title.
     */
    @Test
    public void ticketListOfAnAssetComesBackOnBack() throws Exception
    {
        ConsoleTestSite.openView(AssetContentControllerFactory.class);
        select("Site");
        ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                AbstractFilterTable assets = (AbstractFilterTable) ConsoleTestSite.find(
                    (Container) ConsoleTestSite.window.getMainWindow(), AbstractFilterTable.class);
                assets.getTable().setRowSelectionInterval(0, 0);
                assets.getActionMap().get("iss.menu.action.listTickets").actionPerformed(null);
                ConsoleTestSite.window.getActiveTabController().navigate(SummaryContentControllerFactory.class.getName());
                ConsoleTestSite.window.getActiveTabController().back();
                return null;
            }
        });
        ConsoleTestSite.settle();
        assertEquals(I18n.getInstance().getI18n("Ticketing.listTickets.tabTitle.asset"), ConsoleTestSite.onEdt(new Callable<String>()
        {
            public String call()
            {
                return ((OutlookStyleTabbedPane) ConsoleTestSite.find((Container) ConsoleTestSite.window.getMainWindow(),
                    OutlookStyleTabbedPane.class)).getTabComponent(0).getName();
            }
        }));
    }

    @Test
    public void agentsLoad() throws Exception
    {
        ConsoleTestSite.openView(AgentContentControllerFactory.class);
        select();
        select("Site");
    }

    /**
     * The job monitor of Apply XPU, opened while another agent on the host is updating (it submits the
     * job once that update ends), first asks the update's pre-install questions.
     */
    @Test
    public void xpuMonitorAsksThePreInstallQuestionsWhileAnotherAgentUpdates() throws Exception
    {
        TabContext context = ConsoleTestSite.openView(AgentContentControllerFactory.class).getContext();
        ApplyXpuCommand command = new ApplyXpuCommand(new ArrayList(), null, null);
        command.setXpuTypeString(XpuType.SECURITY_CONTENT_UPDATE.getName());
        final List<String> asked = new ArrayList<String>();
        final MonitorJobStatusController monitor = new MonitorJobStatusController(1,
            context.getAppBusinessModel().getSite(ConsoleTestSite.site), context, command, null, false)
        {
            public void getInfoFromSensorControllerService()
            {
            }

            public String checkForRunningUpdateJobOnSameMachine()
            {
                return "other agent";
            }

            public int displayPreInstallPopups()
            {
                asked.add("pre-install");
                return 0;
            }

            public void startRefreshTask(MonitorJobStatusPanel panel)
            {
            }
        };
        monitor.initializeGui();
        ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                monitor.dispose();
                return null;
            }
        });
        assertEquals("[pre-install]", asked.toString());
    }

    @Test
    public void policyLoadsTheRepositories() throws Exception
    {
        ConsoleTestSite.openView(DocumentSessionContentControllerFactory.class);
        select("Site");
    }

    /**
     * A policy opened with content to edit (as EditPolicyContentController opens one) reads that
     * content each time its editor loads it, not the saved version's.
     */
    @Test
    public void policyDataStoreKeepsTheContentToEdit() throws Exception
    {
        PolicyVersionImpl saved = new PolicyVersionImpl(null, Integer.valueOf(1), new BinaryData(1, "policy.xml", "saved".getBytes("UTF-8")));
        PolicyVersionPolicyDataStore store = new PolicyVersionPolicyDataStore(null, null, saved, "edited".getBytes("UTF-8"));
        store.getPolicyStream();
        assertEquals("edited", new String(IOUtils.toByteArray(store.getPolicyStream()), "UTF-8"));
    }

    /**
     * The policy view shows a policy's version history; the diff's Browse then lists the policies of
     * its type (SitePolicySession.getPolicies), which merges them into the session: the history shown
     * stays loaded.
     */
    @Test
    public void policyHistoryStaysWhenThePoliciesOfItsTypeAreListed() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(DocumentSessionContentControllerFactory.class).getContext();
        PolicyBroker policies = (PolicyBroker) context.getRemoteObject(PolicyBroker.class);
        Group group = ((GroupBroker) context.getRemoteObject(GroupBroker.class)).addGroup(
            new Group(((GroupNode) node("Site")).getGroup(), "Diff"));
        final SitePolicySession session = ConsoleTestSite.onEdt(new Callable<SitePolicySession>()
        {
            public SitePolicySession call()
            {
                return new SitePolicySession(ConsoleTestSite.site);
            }
        });
        final DocumentType type = session.getResolver(context).getDocumentType(
            new DocumentTypeMemento("http://www.talvomex.net/cml/ExampleAgent/ExamplePolicy", "1.0"));
        final Policy policy = policies.createPolicy(new PolicyImpl(policies.createNewPolicyRepository(group), "Diff Policy",
            type, Files.readAllBytes(Paths.get("examples/SiteProtector/SeedData/policies/ExamplePolicy.xml"))));
        final PolicyVersionHistoryPanel history = ConsoleTestSite.onEdt(new Callable<PolicyVersionHistoryPanel>()
        {
            public PolicyVersionHistoryPanel call()
            {
                final PolicyVersionHistoryPanel panel = new PolicyVersionHistoryPanel(context);
                session.loadHistory(context, policy, new AsynchronousCallback()
                {
                    public void dataLoaded(Object data)
                    {
                        panel.setPolicy((Policy) data);
                        session.getPolicies(type, context, null);
                    }

                    public void error(Throwable error)
                    {
                    }
                });
                return panel;
            }
        });
        ConsoleTestSite.settle();
        assertEquals(1, history.getPolicy().getHistory().size());
    }

    /**
     * The sandbox's agent table sorted by name: selecting its first row loads the policies of the
     * agent that row shows.
     */
    @Test
    public void sandboxLoadsThePoliciesOfTheSelectedSortedRow() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(DocumentSessionContentControllerFactory.class).getContext();
        final List<String> loaded = new ArrayList<String>();
        ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                AgentSandboxPanel panel = new AgentSandboxPanel(null, context, null);
                panel.setSitePolicySession(new SitePolicySession(ConsoleTestSite.site)
                {
                    public boolean loadAgentPolicies(Agent agent, TabContext context, AsynchronousCallback callback)
                    {
                        loaded.add(agent.getSensorName());
                        return true;
                    }
                });
                SortedTableModel sorted = (SortedTableModel) panel.getAgentTable().getModel();
                for (String name : new String[] { "B", "A" })
                {
                    SensorInfo agent = new SensorInfo();
                    agent.setSensorName(name);
                    agent.setSandbox(Boolean.TRUE);
                    ((SandboxAgentsTableModel) sorted.getDelegateModel()).added(ReferenceDynamicProxy.create(agent));
                }
                sorted.sortAscending(SandboxAgentsTableModel.AGENT_NAME);
                panel.getAgentTable().setRowSelectionInterval(0, 0);
                return null;
            }
        });
        assertEquals("[A]", loaded.toString());
    }

    /**
     * Check Names of the dialog that adds users tidies the typed names in its field on the event
     * thread, which goes on handling the user's input, not on the thread that looks them up.
     */
    @Test
    public void addUserCheckNamesChangesTheFieldOnTheEventThread() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(SummaryContentControllerFactory.class).getContext();
        final List<Boolean> onEdt = Collections.synchronizedList(new ArrayList<Boolean>());
        final JDialog dialog = ConsoleTestSite.onEdt(new Callable<JDialog>()
        {
            public JDialog call()
            {
                final AddNTUserPanel panel = new AddNTUserPanel(context, true);
                JDialog dialog = new JDialog((Frame) context.getMainWindow());
                dialog.add(panel);
                dialog.pack();
                dialog.setVisible(true);
                panel.setParentWindow(dialog);
                JTextArea field = (JTextArea) ConsoleTestSite.find(panel, JTextArea.class);
                field.setText(" spadmin ");
                field.getDocument().addDocumentListener(new DocumentListener()
                {
                    public void insertUpdate(DocumentEvent e)
                    {
                        onEdt.add(SwingUtilities.isEventDispatchThread());
                    }

                    public void removeUpdate(DocumentEvent e)
                    {
                    }

                    public void changedUpdate(DocumentEvent e)
                    {
                    }
                });
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        panel.checkNameButton.doClick();
                    }
                });
                return dialog;
            }
        });
        ConsoleTestSite.waitFor("the names found", new Callable<Boolean>()
        {
            public Boolean call()
            {
                for (Window window : Window.getWindows())
                {
                    if (window instanceof Dialog && window != dialog && window.isShowing()
                        && !(window instanceof DefaultProgressDialog))
                    {
                        window.dispose();
                        dialog.dispose();
                        return true;
                    }
                }
                return false;
            }
        });
        assertEquals("[true]", onEdt.toString());
    }

    /**
     * Deleting an owner, here one saved with a host, which the server refuses, still runs the
     * callback that re-enables the owners dialog.
     */
    @Test
    public void assetOwnerDeleteThatTheServerRefusesRunsItsCallback() throws Exception
    {
        Host host = new Host();
        host.setIpAddress("10.20.30.41");
        host.setOwner(new AssetOwner("Owner"));
        ((GroupBroker) ConsoleTestSite.console.getAppBusinessModel().getRemoteObject(GroupBroker.class, ConsoleTestSite.site))
            .addHost(host);
        AssetOwner owner = (AssetOwner) ((AssetOwnerBroker) ConsoleTestSite.console.getAppBusinessModel()
            .getRemoteObject(AssetOwnerBroker.class, ConsoleTestSite.site)).find().get(0);
        final CountDownLatch done = new CountDownLatch(1);
        ConsoleTestSite.console.getAppBusinessModel().getSite(ConsoleTestSite.site).getAssetOwners().delete(owner, new Runnable()
        {
            public void run()
            {
                done.countDown();
            }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    /**
     * The deployment wizard's summary, after its link to the schedule page and back (the wizard builds
     * the page's schedule as the page is left), shows the start time that the page's description
     * leaves to fill.
     */
    @Test
    public void deploymentSummaryShowsTheStartTime() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(DocumentSessionContentControllerFactory.class).getContext();
        String startTime = ConsoleTestSite.onEdt(new Callable<String>()
        {
            public String call() throws Exception
            {
                PolicyDeploymentPanel wizard = new PolicyDeploymentPanel(new SitePolicySession(ConsoleTestSite.site), context,
                    new ArrayList<Agent>(), new HashMap<Group, PolicyRepository>(), new DeploymentJob(DeploymentJob.Action.UNDEPLOY,
                    Collections.EMPTY_SET, Collections.EMPTY_SET, AgentVersionAndMode.EMPTY_INST), null);
                JFrame frame = new JFrame();
                frame.add(wizard);
                frame.pack();
                frame.setVisible(true);
                Component summary = ConsoleTestSite.find(wizard, DeploymentSummaryPanel.class);
                HyperlinkLabel label = (HyperlinkLabel) ConsoleTestSite.find((Container) summary, HyperlinkLabel.class);
                ((JComponent) summary).getActionMap().get(DeploymentSummaryPanel.NAVIGATE_SCHEDULE_ACTION).actionPerformed(null);
                wizard.setSelectedIndex(0);
                frame.dispose();
                return label.getText();
            }
        });
        assertTrue(startTime, startTime.matches(".* at \\d\\d:\\d\\d:\\d\\d") && !startTime.startsWith("Run once"));
    }

    /**
     * Central Responses, Policy Deployments, Add an entry: the new event-driven deployment's dialog
     * opens on the response collection's session, which has no agent type until the Setup page picks one.
     */
    @Test
    public void centralResponseAddOpensTheDeploymentDialog() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(DocumentSessionContentControllerFactory.class).getContext();
        final PolicyDeployObjectsContentController controller = ConsoleTestSite.onEdt(new Callable<PolicyDeployObjectsContentController>()
        {
            public PolicyDeployObjectsContentController call()
            {
                return new PolicyDeployObjectsContentController(context, new DeploymentResponseCollectionImpl(context));
            }
        });
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                controller.handleAdd(null);
            }
        });
        ConsoleTestSite.waitFor("the deployment dialog", new Callable<Boolean>()
        {
            public Boolean call()
            {
                for (Window window : Window.getWindows())
                {
                    if (window instanceof Dialog && window.isShowing() && ConsoleTestSite.find(window, PolicyDeploymentPanel.class) != null)
                    {
                        window.dispose();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void reportsLoadTheTemplates() throws Exception
    {
        ConsoleTestSite.openView(ReportContentControllerFactory.class);
    }

    /**
     * A date parameter in a console time zone west of the JVM's, shown in the parameters dialog and
     * verified unchanged, keeps its day.
     */
    @Test
    public void reportDateParameterKeepsItsDayInTheConsoleTimeZone() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(ReportContentControllerFactory.class).getContext();
        final String zone = context.getConfig("/iss/console/base/time/@zone");
        String value = ConsoleTestSite.onEdt(new Callable<String>()
        {
            public String call() throws Exception
            {
                context.setConfig("/iss/console/base/time/@zone", "Etc/GMT+12");
                try
                {
                    ReportParameter parameter = new ReportParameter();
                    parameter.setName("Start");
                    parameter.setDataType(ParameterDataType.DATE);
                    parameter.setValue("2024-06-15");
                    ParameterComponent component = DataTypeParameterComponent.getComponentFor(parameter);
                    component.getComponent(new ReportTemplate(), context);
                    component.verify(context);
                    return parameter.getValue();
                }
                finally
                {
                    context.setConfig("/iss/console/base/time/@zone", zone == null ? "" : zone);
                }
            }
        });
        assertEquals("2024-06-15", value);
    }

    /**
     * A template imported as ImportReportAction imports one, then run now as ReportAction runs it
     * after its dialog: the viewer's browser opens the rendered report.
     */
    @Test
    public void reportRunNowShowsTheRenderedReport() throws Exception
    {
        final TabContext context = ConsoleTestSite.openView(ReportContentControllerFactory.class).getContext();
        // the viewer's "save before closing" prompt turned off as Tools - Options does, so that the other tests may
        // navigate away from the report
        context.setConfig("/iss/console/reporting/viewer/@promptBeforeClose", "false");
        ReportBroker reports = (ReportBroker) context.getRemoteObject(ReportBroker.class);
        ReportTemplate template = new ReportTemplate();
        template.setTemplateName("Run Now");
        template.setCategory(reports.saveReportCategory(new ReportCategory("Tests")));
        template.setModificationDate(new Date());
        template.setTemplateFilePath("runnow.rptdesign");
        template.setAclId(((AclImpl) ((AclService) context.getRemoteObject(AclService.class)).create(
            context.getAppBusinessModel().getUser(ConsoleTestSite.site))).getAclValue());
        byte[] design = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\">"
            + "<page-setup><simple-master-page name=\"Page\" id=\"2\"/></page-setup>"
            + "<body><label id=\"3\"><text-property name=\"text\">Rendered now</text-property></label></body>"
            + "</report>\n").getBytes("UTF-8");
        reports.importReportTemplate(template, design, reports.getResourceFiles(template, design, Boolean.FALSE));
        for (ReportTemplate imported : reports.getReportTemplates())
        {
            template = "Run Now".equals(imported.getTemplateName()) ? imported : template;
        }
        final ReportLoaderImpl loader = new ReportLoaderImpl(template, reports.getReportSettings(template));
        loader.getReportSettings().setReportName("Run Now");
        ReportLoaderImpl.setParameterValues(loader.getReportSettings(), context);
        final ReportViewerContentController viewer = ConsoleTestSite.onEdt(new Callable<ReportViewerContentController>()
        {
            public ReportViewerContentController call()
            {
                ReportViewerContentController viewer = (ReportViewerContentController) context.navigateInNewTab(
                    new ReportViewerNavigationObject(ConsoleTestSite.site, "Run Now"), false);
                viewer.loadReport(loader);
                return viewer;
            }
        });
        ConsoleTestSite.waitFor("the rendered report", new Callable<Boolean>()
        {
            public Boolean call()
            {
                Component browser = ConsoleTestSite.find((Container) viewer.getView(), InternalReportBrowser.class);
                return browser != null && ((InternalReportBrowser) browser).isReportOpened();
            }
        });
        PDDocument report = PDDocument.load(((InternalReportBrowser) ConsoleTestSite.find(
            (Container) viewer.getView(), InternalReportBrowser.class)).getReport());
        assertTrue(new PDFTextStripper().getText(report).contains("Rendered now"));
        report.close();
    }

    @Test
    public void notificationsListANotification() throws Exception
    {
        SiteNotificationBroker broker = (SiteNotificationBroker) ConsoleTestSite.console.getAppBusinessModel()
            .getRemoteObject(SiteNotificationBroker.class, ConsoleTestSite.site);
        broker.addNotification(new UserAccountLockedOutNotification("locked.user", new Date()));
        ConsoleTestSite.openView(NotificationContentControllerFactory.class);
        ConsoleTestSite.waitFor("the notification", new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                return tableText().contains("locked.user");
            }
        });
    }

    @Test
    public void adminViewListsTheSiteAdministration() throws Exception
    {
        ConsoleTestSite.openView(SystemAdminContentControllerFactory.class);
        assertEquals(3, ConsoleTestSite.onEdt(new Callable<Integer>()
        {
            public Integer call()
            {
                return findNode().getChildCount();
            }
        }).intValue());
        // the mail server link of user management asks for the mail server page
        assertTrue(ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                ConsoleTestSite.window.getActiveTabController().navigateInNewTab(new MailServerConfigurationNavObject(
                    SystemAdminContentControllerFactory.class.getName(), null, null), true);
                return ConsoleTestSite.tree().getLastSelectedPathComponent();
            }
        }) instanceof MailServerConfigurationTreeNode);
    }

    /**
     * The admin view's tree, refreshed from the server as Refresh does while its site is expanded,
     * shows the site's pages once.
     */
    @Test
    public void adminTreeRefreshShowsTheSitePagesOnce() throws Exception
    {
        final GenericTreeController controller = (GenericTreeController) ConsoleTestSite.openView(
            SystemAdminContentControllerFactory.class);
        final int rows = ConsoleTestSite.onEdt(new Callable<Integer>()
        {
            public Integer call()
            {
                return ConsoleTestSite.tree().getRowCount();
            }
        }).intValue();
        assertEquals(rows, ConsoleTestSite.onEdt(new Callable<Integer>()
        {
            public Integer call()
            {
                controller.resyncTreeForSite(ConsoleTestSite.site, false);
                return ConsoleTestSite.tree().getRowCount();
            }
        }).intValue());
    }

    /**
     * The admin view's tree, filled again for its site as a login to a site already in the tree
     * fills it, shows the site's pages once.
     */
    @Test
    public void adminTreeFilledAgainShowsTheSitePagesOnce() throws Exception
    {
        final SystemAdminContentController controller = (SystemAdminContentController) ConsoleTestSite.openView(
            SystemAdminContentControllerFactory.class);
        assertEquals(3, ConsoleTestSite.onEdt(new Callable<Integer>()
        {
            public Integer call() throws Exception
            {
                SiteNode site = (SiteNode) findNode();
                controller.getContext().getAppBusinessModel().populateSiteTreeModel(
                    (SiteTreeDataSink) controller.getTreeModel(), site, false);
                return site.getChildCount();
            }
        }).intValue());
    }

    @Test
    public void databaseMaintenanceShowsAndSavesThePurgeSettings() throws Exception
    {
        ConsoleTestSite.openView(SystemAdminContentControllerFactory.class);
        // the Databasemaint node, named by its bundle key
        select("iss.properties.databasemaint");
        // the settings' form, a setting changed in it and saved
        ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call() throws Exception
            {
                CpePanel panel = (CpePanel) ConsoleTestSite.find((Container) ConsoleTestSite.window.getMainWindow(), CpePanel.class);
                for (Object setting : panel.getRootPolicyElement().getTypeInstances())
                {
                    if (((TypeInstance) setting).getName().equals("EventRetentionDays"))
                    {
                        ((TypeInstance) setting).setValue("120");
                    }
                }
                panel.getSaveAction().actionPerformed(null);
                return null;
            }
        });
        GroupBroker broker = (GroupBroker) ConsoleTestSite.console.getAppBusinessModel()
            .getRemoteObject(GroupBroker.class, ConsoleTestSite.site);
        String options = new String(broker.getDBOptions(), "UTF-8");
        assertTrue(options, options.contains("<EventRetentionDays>120</EventRetentionDays>"));
    }

    @Test
    public void permissionSheetsOfferThePermissionsTheCodeChecks() throws Exception
    {
        // as the group's Properties open them, on the site's tab
        ConsoleTestSite.openView(AssetContentControllerFactory.class);
        select("Site");
        TabContext context = ConsoleTestSite.onEdt(new Callable<TabContext>()
        {
            public TabContext call()
            {
                return ConsoleTestSite.window.getActiveTabController();
            }
        });
        List<String> group = ((GroupPermissionsPropertyConfigObject) ConsoleTestSite.console.loadInternalConfigElement(
            new GroupPermissionsPropertyConfigObject(context))).getValidPermissionKeys();
        List<String> global = new ArrayList<String>();
        for (PermissionObjectConfig permission : ((PermissionsPropertyConfigObject) ConsoleTestSite.console
            .loadInternalConfigElement(new PermissionsPropertyConfigObject())).getGlobalPermissionCollection())
        {
            global.add(permission.getTarget() + "^" + permission.getAction());
        }
        // each site or group permission that PermissionUtil names (the reports' are set on each template)
        for (Field field : PermissionUtil.class.getFields())
        {
            if (field.getType() == AclPermission.class)
            {
                AclPermission permission = (AclPermission) field.get(null);
                String key = permission.getName() + "^" + permission.getAction();
                if (!permission.getName().startsWith("<") && !permission.getName().equals(PermissionUtil.TARGET_REPORT))
                {
                    assertTrue(key, (permission.getName().equals("Global") ? global : group).contains(key));
                }
            }
        }
    }

    /**
     * A group's address rules as the membership rules sheet stores them, one of them a host name that the sheet marks
     * as no address: the sheet shows them all and saves them all back.
     */
    @Test
    public void membershipRulesKeepTheRulesAfterOneThatIsNoAddress() throws Exception
    {
        final GroupRules rules = new GroupRules(Integer.valueOf(1));
        rules.setValue("10.0.0.1;printer.example;10.0.0.2");
        assertEquals(rules.getValue(), ConsoleTestSite.onEdt(new Callable<String>()
        {
            public String call()
            {
                EditGroupRulesPanel panel = new EditGroupRulesPanel();
                panel.setRules(rules);
                return panel.getRules().getValue();
            }
        }));
    }

    @Test
    public void ticketPaneShowsEachCard() throws Exception
    {
        // the ticket's cards as TicketingSingleTicketContentController adds them; each tab shows its own
        OutlookStyleTabbedPane pane = new OutlookStyleTabbedPane();
        String[] cards = { "ticketDetails", "customCategory", "responseLogs" };
        JPanel[] panels = new JPanel[cards.length];
        for (int i = 0; i < cards.length; i++)
        {
            panels[i] = new JPanel();
            pane.addTab(I18n.getInstance().getI18n("TicketingSingleTicketView." + cards[i] + ".pane.tabName"), null, panels[i]);
        }
        for (int i = 0; i < cards.length; i++)
        {
            pane.setSelectedIndex(i);
            assertTrue(cards[i], panels[i].isVisible());
        }
    }

    /**
     * The table of the command job sheet: the one with the column of the commands.
     */
    private static Component commandJobTable() throws Exception
    {
        return ConsoleTestSite.onEdt(new Callable<Component>()
        {
            public Component call()
            {
                String command = I18n.getInstance().getI18n("iss.properties.commandJob.column.command");
                for (Component table : ConsoleTestSite.findAll((Container) ConsoleTestSite.window.getMainWindow(), JTable.class))
                {
                    for (int column = 0; column < ((JTable) table).getColumnCount(); column++)
                    {
                        if (command.equals(((JTable) table).getColumnName(column)))
                        {
                            return table;
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Selects a node of the active view's grouping tree: the site, or the node at the path under it.
     */
    private static void select(final String... path) throws Exception
    {
        ConsoleTestSite.onEdt(new Callable<Object>()
        {
            public Object call()
            {
                ConsoleTestSite.tree().setSelectionPath(findNode(path).getPathToRoot());
                return null;
            }
        });
        ConsoleTestSite.settle();
    }

    private static ManagedObject node(final String... path) throws Exception
    {
        return ConsoleTestSite.onEdt(new Callable<ManagedObject>()
        {
            public ManagedObject call()
            {
                return findNode(path);
            }
        });
    }

    private static ManagedObject findNode(String... path)
    {
        TreeModel model = ConsoleTestSite.tree().getModel();
        Object node = model.getChild(model.getRoot(), 0);
        for (String name : path)
        {
            Object parent = node;
            node = null;
            for (int i = 0; i < model.getChildCount(parent); i++)
            {
                if (name.equals(model.getChild(parent, i).toString()))
                {
                    node = model.getChild(parent, i);
                }
            }
        }
        return (ManagedObject) node;
    }

    /**
     * The text of the rows of the tables the main window shows.
     */
    private static String tableText() throws Exception
    {
        return ConsoleTestSite.onEdt(new Callable<String>()
        {
            public String call()
            {
                StringBuilder text = new StringBuilder();
                for (Component component : ConsoleTestSite.findAll(
                    (Container) ConsoleTestSite.window.getMainWindow(), JTable.class))
                {
                    JTable table = (JTable) component;
                    for (int row = 0; row < table.getRowCount(); row++)
                    {
                        for (int column = 0; column < table.getColumnCount(); column++)
                        {
                            text.append(table.getValueAt(row, column)).append(' ');
                        }
                        text.append('\n');
                    }
                }
                return text.toString();
            }
        });
    }
}
