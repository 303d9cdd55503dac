/*
 * Runs the grouping tree of a console tab and the carded right-hand panel next to it, and hands
 * most of the content work to a RightHandContentController. createTreeView builds the tree model,
 * the renderer, the drag-and-drop handler and the type-dispatching cell editors. createActions
 * then fills the view's and the tree's action maps, and the menu and toolbar builders later use
 * those same keys. Selection changes reach refreshOnValueChanged and refresh, which choose a card
 * from the selected managed object and whether its site is authenticated: the disconnected, global
 * browser, ungrouped or content view. lastCardPanel is shared state that showCard keeps current,
 * so that a later activation or refresh can show needsRefreshPanel and resync the tree.
 */
package net.talvomex.rssp.console.grouping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.view.BrowserPanel;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.bugfixes.NonLeakingJMenu;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.CellSelection;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.FocusedContext;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.PasteAction;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.SiteTree;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.ads.ADSEntityInfoActionFactory;
import net.talvomex.rssp.console.agent.NewAgentAction;
import net.talvomex.rssp.console.agent.RestartCommandFromTreeAction;
import net.talvomex.rssp.console.agent.StartCommandFromTreeAction;
import net.talvomex.rssp.console.agent.StopCommandFromTreeAction;
import net.talvomex.rssp.console.agent.UninstallXPUFromTreeAction;
import net.talvomex.rssp.console.asset.AssetContentController;
import net.talvomex.rssp.console.asset.ImportActiveDirectoryAction;
import net.talvomex.rssp.console.asset.NewAssetAction;
import net.talvomex.rssp.console.command.ForceUpdateOnGroupAction;
import net.talvomex.rssp.console.command.GenerateAgentBuildAction;
import net.talvomex.rssp.console.command.repository.ApplyPolicyToGroupCommandAction;
import net.talvomex.rssp.console.command.repository.ApplyResponseToGroupCommandAction;
import net.talvomex.rssp.console.command.repository.ApplyUserDefinedToGroupCommandAction;
import net.talvomex.rssp.console.command.scanning.ScanGroupCommandAction;
import net.talvomex.rssp.console.command.scanning.ScanPolicyCommandAction;
import net.talvomex.rssp.console.command.scanning.ScanStatusCommandAction;
import net.talvomex.rssp.console.command.xpu.ApplyXPUFromTreeAction;
import net.talvomex.rssp.console.document.DeploymentTargetPolicyActionContextStrategy;
import net.talvomex.rssp.console.document.GroupDeploymentNode;
import net.talvomex.rssp.console.document.MigrateGroupPoliciesAction;
import net.talvomex.rssp.console.document.VPNWizardAction;
import net.talvomex.rssp.console.document.WebProtectionWizardAction;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.NavigateToPropertiesAction;
import net.talvomex.rssp.console.properties.PropertiesContentControllerFactory;
import net.talvomex.rssp.console.properties.PropertyContainerController;
import net.talvomex.rssp.console.properties.autoticketing.AutoTicketCommandAction;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.InvalidSiteRangeException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.IpConversion;

/**
 * A content controller for viewing hosts in logical groupings.
 *
 */
public
class TreeController
    extends GenericTreeController
    implements TreeSelectionListener,
               PropertyContainerController
{


    /**
     * Built by createSiteTreeModel inside createTreeView and then handed out as both the
     * SiteTreeDataSink and the DefaultSPTreeModel, so every reader and writer of tree data shares
     * this one model.
     */
    protected SiteTreeModel siteTreeModel;
    /**
     * Created in createTreeView with this controller as its selection listener; createActions and
     * most other methods dereference it, so they need createTreeView to have run first.
     */
    protected GroupingTree groupingTree;

    //
    // Name of the card last shown in the cardedPanel
    //
    protected String lastCardPanel;

    /**
     * These keys are put into the tree's action map in createActions and read back from it in
     * populateActionMenu, so both places must use the same constant.
     */
    public static final String AUTO_GROUP_HOSTS_ACTION_KEY = "iss.tree.autoGroupHosts";
    public static final String AD_GROUP_POPULATION_ACTION_KEY = "iss.tree.activeDirectoryGroupPopulation";

    public static final String SET_GROUP_POLICY = "iss.menu.action.group.setGroupPolicy";

    /**
     * Card name under which createView registers the watermark panel that is shown when the
     * ungrouped node is selected.
     */
    private static final String UNGROUPED_PANEL = "ungroupedPanel";
    /**
     * Both strings are looked up through I18n once, when the class loads, and every controller
     * instance shares them.
     */
    private static final String ungroupedMessage = I18n.getInstance().getI18n("iss.summary.ungroupedMessage");
    private static final String ungroupedTitle = I18n.getInstance().getI18n("iss.summary.ungroupedTitle");

    /**
     * Kept in a field so that configChanged can tell the renderer when the auto-ticket icon
     * setting changes.
     */
    private GroupingTreeRenderer renderer;

    public TreeController(String name, TabContext context,
              RightHandContentController contentController)
    {
        // The super constructor runs before createActions, and createActions writes into the
        // action maps of view and groupingTree, so both must already exist when the call below
        // runs.
        super(name, context, contentController);
        createActions();
        // This runs after the super constructor and createActions, so it replaces any card name
        // recorded before this point. The empty string matches none of the card names that refresh
        // and updateCardedPanel test.
        lastCardPanel = "";
    }

    protected void createView()
    {
        super.createView();
        // The ungrouped card is added after the superclass has built cardedPanel, so showCard can
        // later switch to UNGROUPED_PANEL by name.
        cardedPanel.add(setupUngroupedPanel(), UNGROUPED_PANEL);
    }

    public JComponent getStartupRightHandView()
    {
        //
        // Force contentController to setup the right component so it
        // can be hooked into the splitter pane for viewing.
        //
        return contentController.getView();
    }

    protected JComponent createTreeView()
    {
        // The model is created and populated before the tree, so the tree is first built on a
        // model that already holds the site data.
        siteTreeModel = createSiteTreeModel();
        groupingTree = new GroupingTree(this, siteTreeModel);
        // Registers this controller for the tree's selection events, which is how a new selection
        // reaches refreshOnValueChanged through the inherited handling.
        groupingTree.addTreeSelectionListener(this);

        GroupingPopupMenuListener popupMenuListener = createGroupingPopupMenuListener();

        groupingTree.setGroupingPopupMenuListener(popupMenuListener);
        renderer = new GroupingTreeRenderer(context);
        groupingTree.setCellRenderer(renderer);
        // Registering the tree with the shared ToolTipManager is what makes the tooltips provided
        // by its renderer appear.
        ToolTipManager.sharedInstance().registerComponent(groupingTree);
        //
        // Handle edit and drag and drop cases
        //
        groupingTree.setEditable(true);
        // One handler object serves two roles: it is the Swing TransferHandler for drag and paste
        // data, and it is also a listener on the tree's DropTarget for drop feedback.
        SiteTreeTransferHandler gth = new SiteTreeTransferHandler(context, this);
        groupingTree.setTransferHandler(gth);
        try
        {
            // If the drop target refuses another listener, the exception is logged as fatal but
            // tree setup continues, and drops then go only through the transfer handler.
            groupingTree.getDropTarget().addDropTargetListener(gth);
        }
        catch (TooManyListenersException e)
        {
            trace.fatal(e.getMessage(), e);
        }

        groupingTree.setDragEnabled(true);


        //
        // Typed Editor is the definitive editor for any given tree cell
        // This object chooses the definitive case for us
        // and is itself chosen by the EditSelectionTreeCellEditor
        //
        TypedTreeCellEditor typedEditor = new TypedTreeCellEditor(groupingTree);

        // Object to do appropriate editing for name of a Group
        GroupTreeEditor groupEditor = new GroupTreeEditor(this, context);
        groupEditor.setCommitOnFocusLoss(true);     // commit the edit when focus is lost

        // This editor handles site-range nodes and, like the group editor, commits its edit when
        // focus is lost.
        SiteRangeTreeEditor siteRangeEditor = new SiteRangeTreeEditor(this, context);
        siteRangeEditor.setCommitOnFocusLoss(true);     // commit the edit when focus is lost

        //
        // Assign definitively cased editors to the typed editor
        //
        // GroupDeploymentNode is edited with the group editor as well
        typedEditor.addTreeCellEditorFor(GroupDeploymentNode.class, groupEditor);
        // GroupNode and GroupDeploymentNode share a single GroupTreeEditor instance.
        typedEditor.addTreeCellEditorFor(GroupNode.class, groupEditor);

        typedEditor.addTreeCellEditorFor(SiteRangeNode.class, siteRangeEditor);
        //
        // Assign the edit selection editor to the tree
        //
        TreeCellEditor editor = new EditSelectionTreeCellEditor(groupingTree,
                        (DefaultTreeCellRenderer) groupingTree.getCellRenderer(),
                        typedEditor);
        // The cast on the line above requires the renderer set earlier to be a
        // DefaultTreeCellRenderer. EditSelectionTreeCellEditor uses it together with the typed
        // editor, which picks an editor by the class of the node.
        groupingTree.setCellEditor(editor);


        // The tree itself becomes the tree view that the superclass places in its layout.
        return groupingTree;
    }

    // Creates the popup menu listener for the grouping tree; subclasses may supply their own
    protected GroupingPopupMenuListener createGroupingPopupMenuListener()
    {
        return new GroupingPopupMenuListener(this,context);
    }


    private JPanel setupUngroupedPanel()
    {
        ImageIcon imageIcon = ImageManager.getInstance().getImage("WM_ungroupedAssets.png");
        // Builds the watermark panel from the title and message resolved when the class loaded,
        // together with the ungrouped-assets image.
        JPanel panel = WatermarkMessagePanel.baseMessagePanel(ungroupedTitle, ungroupedMessage, imageIcon);
        return panel;
    }


    protected SiteTreeModel createSiteTreeModel()
    {
        SiteTreeModel siteTreeModel = new SiteTreeModel(I18n.getInstance().getI18n("iss.tree.mysites"),
                                                    I18n.getInstance().getI18n("iss.tree.ungrouped"),
                                                    true );
        // The business model fills the model for the context before it is returned, so the tree
        // never starts out on an empty model.
        context.getAppBusinessModel().populateSiteTreeModel(siteTreeModel, context);
        return siteTreeModel;
    }

    /**
     * Selects the root node on the model
     */
    public void selectRootNode()
    {
        // The selection is deferred with invokeLater, so it happens after events already queued.
        // Row 0 is the top visible row of the tree.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                groupingTree.setSelectionRow(0);
            }
        });
    }

    protected void createActions()
    {
        // Actions used in main menu and in other right hand mouse click menus
        view.getActionMap().put( "iss.menu.object.new.group",
                                 new AddGroupAction("iss.menu.object.new.group", context));
        view.getActionMap().put( "iss.menu.object.new.siteRange",
                                 new AddSiteRangeAction("iss.menu.object.new.siteRange", context));
        view.getActionMap().put( "iss.menu.object.new.site",
                                 new AddSiteAction("iss.menu.object.new.site", context));

        // The criticality map is read once, here, and passed into NewAssetAction; it is not read
        // again when the action is used.
        Map criticalityMap = context.getAppBusinessModel().getCriticalityMap();
        view.getActionMap().put( "iss.menu.object.new.asset",
                                 new NewAssetAction(
                                     I18n.getInstance().getI18n("iss.menu.object.new.asset"),
                                     context,
                                     criticalityMap) );
        view.getActionMap().put( "iss.menu.object.new.agent",
                                 new NewAgentAction(context) );

        // Action used in main menu and in a right hand mouse click menu
        groupingTree.getActionMap().put( "iss.menu.edit.delete",
                                         new DeleteNodeFromTreeAction("iss.menu.edit.delete", context));
        // The key "paste" replaces the tree's own paste entry, so the tree's standard paste
        // binding runs PasteAction with this controller.
        groupingTree.getActionMap().put( "paste",
                                         new PasteAction(context, groupingTree, this));
        groupingTree.getActionMap().put( "iss.menu.view.refresh",
                                         new RefreshTreeFromServerAction(context, this));
        groupingTree.getActionMap().put( "iss.menu.action.scan",
                                         new ScanGroupCommandAction("iss.menu.action.scan", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.expandAll",
                                         new ExpandAllAction("iss.menu.action.expandAll", context, groupingTree));
        groupingTree.getActionMap().put( "iss.menu.action.collapseAll",
                                         new CollapseAllAction("iss.menu.action.collapseAll", context, groupingTree));
        groupingTree.getActionMap().put( "iss.menu.action.scanStatus",
                                         new ScanStatusCommandAction("iss.menu.action.scanStatus", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.scanPolicy",
                                         new ScanPolicyCommandAction("iss.menu.action.scanPolicy", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.viewRules",
                                         new AutoTicketCommandAction("iss.menu.action.viewRules", context, this));
        // This action gets the enabler from getPropertiesActionEnabler, so its enabled state
        // depends on the current selection and on site authentication.
        groupingTree.getActionMap().put( "iss.menu.object.properties",
                                         new NavigateToPropertiesAction("iss.menu.object.properties", context, this, getPropertiesActionEnabler() ));
        groupingTree.getActionMap().put( "iss.menu.action.policy",
                                         new NavigateToGroupPolicyAction("iss.menu.action.policy", context, this));

        // Actions used in right hand mouse click menus
        groupingTree.getActionMap().put( "iss.menu.action.findgroup",
                                         GotoGroupAction.getInstance("iss.menu.action.findgroup", context));
        groupingTree.getActionMap().put( "iss.menu.edit.find",
                                         new GotoGroupAction("iss.menu.edit.find", context));
        groupingTree.getActionMap().put( AUTO_GROUP_HOSTS_ACTION_KEY,
                                         new AutoGroupHostsAction(context));
        // Active Directory import is built from the window context, not from the tab context.
        groupingTree.getActionMap().put( AD_GROUP_POPULATION_ACTION_KEY,
                                         new ImportActiveDirectoryAction(context.getWindowContext()) );

        // Actions used in main menu
        groupingTree.getActionMap().put( "iss.menu.object.connect",
                                         new ConnectToSiteAction("iss.menu.object.connect", context));
        // Actions used in main menu and in a right hand mouse click menu
        groupingTree.getActionMap().put( "iss.menu.object.disconnect",
                                         new DisconnectFromSiteAction("iss.menu.object.disconnect", context));
        groupingTree.getActionMap().put( "iss.menu.action.start",
                                         new StartCommandFromTreeAction("iss.menu.action.start", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.stop",
                                         new StopCommandFromTreeAction("iss.menu.action.stop", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.restart",
                                         new RestartCommandFromTreeAction("iss.menu.action.restart", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.removeLastXpu",
                                         new UninstallXPUFromTreeAction("iss.menu.action.removeLastXpu", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.applyPolicy",
                                         new ApplyPolicyToGroupCommandAction("iss.menu.action.applyPolicy", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.applyResponse",
                                         new ApplyResponseToGroupCommandAction("iss.menu.action.applyResponse", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.forceUpdate",
                                         new ForceUpdateOnGroupAction("iss.menu.action.forceUpdate", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.applyUserDefined",
                                         new ApplyUserDefinedToGroupCommandAction("iss.menu.action.applyUserDefined", context, this));
        // Each wizard gets its own DeploymentTargetPolicyActionContextStrategy, created with the
        // same key as the wizard action.
        groupingTree.getActionMap().put( "iss.menu.action.vpnWizard",
                                         new VPNWizardAction(
                                             "iss.menu.action.vpnWizard",
                                             context,
                                             new DeploymentTargetPolicyActionContextStrategy(context, "iss.menu.action.vpnWizard")) );

        groupingTree.getActionMap().put( "iss.menu.action.webProtectionWizard",
                                         new WebProtectionWizardAction(
                                             "iss.menu.action.webProtectionWizard",
                                             context,
                                             new DeploymentTargetPolicyActionContextStrategy(context, "iss.menu.action.webProtectionWizard")) );

        groupingTree.getActionMap().put( "iss.menu.action.applyXpu",
                                         new ApplyXPUFromTreeAction("iss.menu.action.applyXpu", context, this));
        groupingTree.getActionMap().put( "iss.menu.action.group.generateAgentBuild",
                                         new GenerateAgentBuildAction(context, this));

        // Key iss.menu.action.group.migratePolicies, which populateActionMenu requests for its
        // updates submenu.
        groupingTree.getActionMap().put( "iss.menu.action.group.migratePolicies",
                                         new MigrateGroupPoliciesAction(context, this));

    }

    private ActionEnabler getPropertiesActionEnabler()
    {
        // Returns a new enabler whose shouldEnable reads the selection each time it is called, so
        // its answer follows the current tree selection.
        return new ActionEnabler()
        {
            public boolean shouldEnable() {
                ManagedObject managedObject = getCurrentManagedObject();
                if (managedObject != null) {
                    // Enabled only when all three hold: the object has properties, it sits under a
                    // site node, and that site's memento is authenticated. The conditions
                    // short-circuit, so getSiteMemento is never called on a null site node.
                    return  managedObject.hasProperties() &&
                            managedObject.getSiteNode() != null  &&
                            isAuthenticated(managedObject.getSiteNode().getSiteMemento());
                } else {
                    // When nothing is selected, the properties action stays disabled.
                    return false;
                }
            }
        };
    }

    public JComponent getView()
    {
        // The view is created lazily on the first call, and later calls return the same component.
        if (view == null)
            createView();
        return view;
    }

    public void selectSiteNode(SiteMemento siteMemento)
    {
        // Turns the memento into its site node and selects it in the tree.
        setSelectedNode(getSiteNode(siteMemento));
    }

    public SiteTree getTree()
    {
        return groupingTree;
    }

    protected TreeStateMemento getTreeState()
    {
        return groupingTree.getTreeState();
    }

    public void setTreeState(TreeStateMemento newTreeState)
    {
        groupingTree.setTreeState(newTreeState);
    }

    /**
     * Returns the same model object as getTreeModel and getSiteTreeModel, each time seen through a
     * different interface.
     */
    public SiteTreeDataSink getSiteTreeDataSink()
    {
        return getSiteTreeModel();
    }

    public DefaultSPTreeModel getTreeModel()
    {
        return getSiteTreeModel();
    }


    protected void refreshOnValueChanged()
    {
        ManagedObject selectedObject = getCurrentManagedObject();
        // The status bar is updated first, before any card is chosen.
        updateStatusBar();

        SiteMemento siteMemento = getSiteMemento(selectedObject);
        // The root always takes the full refresh, because refresh is where the global browser card
        // gets shown.
        if (selectedObject instanceof RootManagedObject){
            refresh();
        }
        else if (siteMemento != null && ! context.isAuthenticated(siteMemento)){
            // A selection in an unauthenticated site goes through refresh so that it shows the
            // disconnected panel with its login link.
            refresh();
        }
        else if ( contentController.updateOnGroupChange() ) {
            // refresh the current object in the content controller
            refresh();
        }
        else {
            // set the current object in the content controller without refreshing it
            contentController.setCurrentManagedObject(selectedObject);
            showCard(cardedPanel, "viewPanel");
            contentController.clear();
            hasRefreshed = false;
            updateStatusBarRefreshIcon();
        }
    }

    public void refresh()
    {
        // A null navigation object means no specific navigation target is passed on to the content
        // controller.
        refresh(null);
    }

    public void refresh(final NavigationObject navObject)
    {
        // The work is queued on the event thread, so the selection is read when the runnable runs,
        // not when refresh was called.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ManagedObject selectedObject = getCurrentManagedObject();
                // The content controller always gets the current object first, whichever card is
                // shown afterwards.
                contentController.setCurrentManagedObject(selectedObject);
                SiteMemento siteMemento = getSiteMemento(selectedObject);

                context.setViewTitle(TreeController.this);
                //
                // Different cases for the tree controller
                // We may be showing the disconnected panel
                // We may be showing the browser with the global summary
                // We may be showing the ungrouped hosts view
                // In all other cases we are just showing the default content for the contentController
                //
                if (siteMemento !=null &&
                    (!context.isAuthenticated(siteMemento) || context.getAppBusinessModel().isDisconnecting(siteMemento))) {
                    // The current site is marked as not connected, the status bar is cleared, and
                    // the login link is tied to this site's memento.
                    updateCurrentSite(false);
                    context.getStatusBar().clearStatus();
                    showCard(cardedPanel, "disconnectedPanel");
                    associateLoginLink(siteMemento);
                }
                else if (selectedObject instanceof RootManagedObject) {
                    // The browser is only attached while this controller is the active one, so a
                    // refresh of an inactive tab does not take the browser away from the tab that
                    // owns it.
                    if (context.getWindowContext().getActiveContentController() == TreeController.this ) {
                        BrowserPanel browser = context.getBrowserPanel(true);
                        // The browser panel is added under globalPanel right before it is shown,
                        // since other tabs may also show it.
                        cardedPanel.add(browser, "globalPanel");
                        showCard(cardedPanel, "globalPanel");
                    }
                }
                else if ( selectedObject instanceof UngroupedNode) {
                    context.getStatusBar().clearStatus();
                    // For the ungrouped node, the status bar shows only the login line, with no
                    // content-controller status.
                    updateLoginStatusBar();
                    showCard(cardedPanel, UNGROUPED_PANEL);
                }
                else {
                    // When the last card was needsRefreshPanel, the site is resynced before the
                    // content view is shown. For example, after activate has shown
                    // needsRefreshPanel, the next selection goes through here and resyncs first.
                    if (lastCardPanel.equals("needsRefreshPanel"))
                    {
                        resyncTreeForSite(siteMemento,false);
                    }
                    showCard(cardedPanel, "viewPanel");
                    contentController.refresh(navObject);
                    // Marks the content as loaded and updates the refresh icon to match.
                    hasRefreshed = true;
                    updateStatusBarRefreshIcon();
                }
            }
        });
    }


    /**
     * update the status bar
     */
    private void updateLoginStatusBar()
    {
        // This checks the context's current site, not the selected node's site, and shows that
        // user's login only when the site is authenticated.
        if (context.getAppBusinessModel().isAuthenticated(context.getCurrentSite())) {
            User user = context.getAppBusinessModel().getUser(context.getCurrentSite());
            context.getStatusBar().showLoginUser(user.getLogin());
        }
        else
            context.getStatusBar().clearStatus();
    }


    /**
     * Create a new group under the given parent node
     */
    public void addGroup(Group group, GroupNode parentNode)
        throws ServiceException
    {
        // this is for the initial Add.  We won't have edited the name yet.
        Group newGroup = context.getAppBusinessModel().addGroup( context.getCurrentSite(), group, context.getBlockableWindow());
        // The model returns the new node, whose path to the root is then used to start editing its
        // name.
        GroupNode addedGroupNode = siteTreeModel.addGroup(newGroup, parentNode );
        // now start editing the new node's name
        groupingTree.startEditingAtPath(addedGroupNode.getPathToRoot());
    }

    /**
     * Move an existing group to another group
     * @param child
     * @param parent
     * @throws ServiceException
     */
    public void moveGroup(GroupNode child, GroupNode parent) throws ServiceException
    {
        Group childGroup = child.getGroup();
        Group parentGroup = parent.getGroup();
        // Only the server is asked to move the group, using the parent's id. This method does not
        // change the tree model.
        context.getAppBusinessModel().moveGroup( context.getCurrentSite(), childGroup, parentGroup.getId(), context.getBlockableWindow());
    }

    public void editGroup(Group group, GroupNode groupNode) throws ServiceException
    {
        // Only the business model is told about the edit; the groupNode argument is not used here.
        context.getAppBusinessModel().editGroup( context.getCurrentSite(), group, context.getBlockableWindow(), true);
    }


    public void addSiteRange(String startIpStr, String endIpStr)
        throws InvalidSiteRangeException, ServiceException
    {
        //
        // A site range may only be added while the ungrouped node is selected
        //
        if ( getCurrentManagedObject() instanceof UngroupedNode ) {
            // Both address strings are turned into numbers with IpConversion before the item is
            // built, so parsing happens before any server call.
            SiteRangeItem item = new SiteRangeItem( IpConversion.toIpNbr(startIpStr),
                                                    IpConversion.toIpNbr(endIpStr)   );

            UngroupedNode ungroupedNode = (UngroupedNode)getCurrentManagedObject();
            SiteRangeNode siteRangeNode = writeSiteRange(item, ungroupedNode);
            // The new node is selected first and then opened for editing, so the editor opens on
            // the selected row.
            groupingTree.setSelectionPath( siteRangeNode.getPathToRoot() );
            groupingTree.startEditingAtPath( siteRangeNode.getPathToRoot() );

        } else {
            throw new IllegalStateException("The selected ManagedObject is not of type UngroupedNode.");
        }

    }

    public SiteRangeNode writeSiteRange(SiteRangeItem item, UngroupedNode ungroupedNode) throws ServiceException
    {
        // The server writes the item, and the item it returns is added under the ungrouped node in
        // the model, which returns the new tree node.
        SiteRangeItem newItem = context.getAppBusinessModel().writeSiteRange( context.getCurrentSite(), item, context.getBlockableWindow());
        return siteTreeModel.addSiteRange(newItem, ungroupedNode);
    }

    public void updateSiteRange(SiteRangeItem item, UngroupedNode ungroupedNode) throws ServiceException
    {
        // Updating uses the same server write as adding, but the returned item updates an existing
        // node in the model instead of adding one.
        SiteRangeItem newItem = context.getAppBusinessModel().writeSiteRange( context.getCurrentSite(), item, context.getBlockableWindow());
        siteTreeModel.updateSiteRange(newItem, ungroupedNode);
    }

    public boolean isDuplicate(UngroupedNode ungroupedNode, SiteRangeItem item)
    {
        // This is a linear scan over every site range of the ungrouped node.
        Iterator i = ungroupedNode.getAllSiteRanges().iterator();
        while (i.hasNext())
        {
            SiteRangeItem iterItem = (SiteRangeItem)i.next();

            // A range counts as a duplicate when its start and end both match but its id differs.
            // For example, if id 5 holds a range, editing id 5 with that same range gives false,
            // while a new item with id 7 and the same bounds gives true.
            if (iterItem.getStartIpAddress().equals(item.getStartIpAddress()) &&
                iterItem.getEndIpAddress().equals(item.getEndIpAddress()) &&
                    iterItem.getId().intValue() != item.getId().intValue())
            {
                return true;
            }
        }
        return false;
    }

    public boolean populateActionMenu(JMenu actionMenu)
    {


        // Tree actions are added only when the content controller filled the menu and returned
        // true. Otherwise this method returns false and leaves the menu as the content controller
        // left it.
        if (contentController.populateActionMenu(actionMenu)) {
            //
            // Append tree based actions to action menu
            //
            if (actionMenu.getPopupMenu().getComponentCount() > 0)
                actionMenu.addSeparator();

            actionMenu.add( context.getAction("iss.menu.action.start"));
            actionMenu.add( context.getAction("iss.menu.action.stop"));
            actionMenu.add( context.getAction("iss.menu.action.restart"));
            actionMenu.add( context.getAction("iss.menu.action.forceUpdate"));
            actionMenu.addSeparator();
            actionMenu.add( context.getAction("iss.menu.action.scan"));
            actionMenu.add( context.getAction("iss.menu.action.scanStatus"));
            actionMenu.add( context.getAction("iss.menu.action.scanPolicy"));

            // The auto-ticket entry appears only when this configuration value is "true", ignoring
            // case. When it is missing, the default "false" keeps it hidden.
            if (context.getConfig("/iss/console/autoTicketing/showAutoTicketIcon/@value", "false").equalsIgnoreCase("true")){
                actionMenu.add( context.getAction("iss.menu.action.viewRules"));
            }
            actionMenu.addSeparator();

            // ADS Menu
            actionMenu.add(ADSEntityInfoActionFactory.getEntityInfoMenu(getContentController()));

            actionMenu.addSeparator();

            actionMenu.add( context.getAction("iss.menu.action.policy"));

            String actionMenuKey = "iss.menu.action.agent.vpn";
            // Each submenu gets its label and mnemonic from the same key, through I18n and
            // AppMenuBar.
            JMenu vpnMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
            vpnMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));

            vpnMenu.add( context.getAction( "iss.menu.action.vpnWizard" ) );
            vpnMenu.add( context.getAction( "iss.menu.action.agent.vpnMesh" ) );

            actionMenu.add(vpnMenu);

            actionMenu.add( context.getAction( "iss.menu.action.webProtectionWizard" ) );

            actionMenu.addSeparator();

            // Auto-grouping is read from the tree's own action map, where createActions put it,
            // not through context.getAction.
            actionMenu.add( groupingTree.getActionMap().get( AUTO_GROUP_HOSTS_ACTION_KEY ) );

            actionMenuKey = "iss.menu.action.agent.apply";
            JMenu applyMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
            applyMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));

            applyMenu.add( context.getAction( "iss.menu.action.applyPolicy" ) );
            applyMenu.add( context.getAction( "iss.menu.action.applyResponse" ) );
            applyMenu.add( context.getAction( "iss.menu.action.applyUserDefined" ) );

            actionMenu.add(applyMenu);

            actionMenuKey = "iss.menu.action.agent.updates";
            JMenu updatesMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
            updatesMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));

            updatesMenu.add( context.getAction("iss.menu.action.applyXpu"));
            updatesMenu.add( context.getAction("iss.menu.action.removeLastXpu"));
            updatesMenu.add( context.getAction("iss.menu.action.group.migratePolicies"));

            actionMenu.add(updatesMenu);

            //
            // On Demand Scanner
            //
            actionMenu.addSeparator();
            actionMenuKey = "iss.menu.action.agent.ods";
            JMenu odsMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
            odsMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));
            odsMenu.add( context.getAction( "iss.menu.action.ods.enable" ));
            odsMenu.add( context.getAction( "iss.menu.action.ods.disable" ));
            actionMenu.add(odsMenu);
            //
            // Configure Agents
            //
            actionMenu.addSeparator();
            actionMenuKey = "iss.menu.action.agent.configureAgents";
            JMenu configureAgentsMenu = new NonLeakingJMenu(I18n.getInstance().getI18n(actionMenuKey));
            configureAgentsMenu.setMnemonic(AppMenuBar.getMnemonic(actionMenuKey));
            configureAgentsMenu.add( context.getAction( "iss.menu.action.group.generateAgentBuild" ));
            configureAgentsMenu.add( context.getAction( "iss.menu.action.agent.setPolicyGroup" ));
            configureAgentsMenu.add( context.getAction( "iss.menu.action.agent.assignEventCollector" ));
            configureAgentsMenu.add( context.getAction( "iss.menu.action.agent.reAssignEventCollector" ));
            configureAgentsMenu.add( context.getAction( "iss.menu.action.agent.outboundconnection.configure" ));
            configureAgentsMenu.add( context.getAction( "iss.menu.action.agent.persistentconnection.configure" ));

            actionMenu.add(configureAgentsMenu);

            // Returning true tells the caller that the menu was populated.
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * A new message from the server
     */
    protected void passMessage(SiteMemento site, IssMessage message)
    {
        // Server messages are not handled by the tree; they are all forwarded to the content
        // controller.
        contentController.onMessage(site, message);
    }


    public void updateStatusBar()
    {
        // The content controller's status is set first, and then the refresh icon and the login
        // line are updated.
        contentController.updateStatusBar();
        updateStatusBarRefreshIcon();
        updateLoginStatusBar();
    }


    public void populateToolbar(ViewToolBar viewSpecificToolbar)
    {
        // The tree's buttons come first, after a separator, and the content controller adds its
        // own at the end.
        viewSpecificToolbar.addSeparator();
        viewSpecificToolbar.add( context, context.getAction("iss.menu.action.scan") );
        viewSpecificToolbar.add( context, context.getAction("iss.menu.action.scanStatus") );
        viewSpecificToolbar.add( context, context.getAction("iss.menu.action.scanPolicy") );
        // The same configuration value as in populateActionMenu controls the auto-ticket button.
        if (context.getConfig("/iss/console/autoTicketing/showAutoTicketIcon/@value", "false").equalsIgnoreCase("true")){
            viewSpecificToolbar.add( context, context.getAction("iss.menu.action.viewRules") );
        }
        viewSpecificToolbar.addSeparator();
        viewSpecificToolbar.add( context, context.getAction("iss.menu.action.applyXpu") );
        viewSpecificToolbar.add( context, context.getAction("iss.menu.action.policy") );
        contentController.populateToolbar(viewSpecificToolbar);
    }

    /**
     * Restores the tree state held by the navigation object, or selects
     * the root node if there is none.
     *
     */
    public void setTreeState(NavigationObject navObject)
    {
        // Any navigation object that is not a TreeStateNavObject, null included, selects the root
        // instead. A TreeStateNavObject restores both the expansion and selection state and the
        // divider position.
        if (navObject != null && navObject instanceof TreeStateNavObject) {
            TreeStateNavObject treeState = (TreeStateNavObject)navObject;
            groupingTree.setTreeState(treeState.getGroupingTreeState());
            setDividerLocation(treeState.getTreeDividerLocation());
        }
        else {
            // Because selectRootNode defers its selection, updateCardedPanel below reads the
            // selection as it stands before the root row is selected.
            selectRootNode();
        }

        updateCardedPanel();
    }

    public void activate()
    {
        // On activation only the card is chosen again; no content is reloaded.
        updateCardedPanel();
    }

     private void updateCardedPanel()
    {
        ManagedObject selectedObject = getCurrentManagedObject();
        SiteMemento siteMemento = getSiteMemento(selectedObject);
        // The checks run in this order: disconnected first, then the needs-refresh case, then
        // root, ungrouped and the default view.
        if (siteMemento !=null && ! context.isAuthenticated(siteMemento)) {
            showCard(cardedPanel, "disconnectedPanel");
        }
        //  don't put new checks for panel displayed before NEEDS_REFRESH Panel
        else if (lastCardPanel.equals("disconnectedPanel") || lastCardPanel.equals("needsRefreshPanel"))
        {
            showCard(cardedPanel, "needsRefreshPanel");
        }
        else if (selectedObject instanceof RootManagedObject) {
            // Unlike refresh, this attaches the browser without checking whether this controller
            // is active.
            BrowserPanel browser = context.getBrowserPanel(false);
            cardedPanel.add(browser, "globalPanel");
            showCard(cardedPanel, "globalPanel");
        }
        else if ( selectedObject instanceof UngroupedNode) {
            showCard(cardedPanel, UNGROUPED_PANEL);
        }
        else {
            showCard(cardedPanel, "viewPanel");
        }
    }

    protected void showCard(JPanel parent, String name)
    {
        cardLayout.show(parent, name);
        // Within this class, lastCardPanel changes only here and in the constructor, so every card
        // switch meant to be remembered must go through showCard.
        lastCardPanel = name;
    }

    public GroupingTree getGroupingTree()
    {
        return groupingTree;
    }

    public void setSelectedNode(ManagedObject object)
    {
        groupingTree.setSelectedNode(object);
    }

    public void setAutoRefresh(boolean autoRefresh)
   {
        contentController.setAutoRefresh(autoRefresh);
   }

    //
    // Cell select mode represents contentController's :
    // isCellSelectionEnabled(),  not the sitetree's.
    //
    public boolean isCellSelectModeOn()
   {
       // Cell selection mode is off whenever the content controller does not implement
       // CellSelection.
       if (contentController instanceof CellSelection) {
           CellSelection transferableCC  = (CellSelection) contentController;
           return transferableCC.isCellSelectionEnabled();
       }
       return false;
   }
   public void setCellSelectMode(boolean cellSelectMode)
   {
       // The mode is changed only when the content controller implements CellSelection; otherwise
       // the call does nothing.
       if (contentController instanceof CellSelection) {
           CellSelection transferableCC  = (CellSelection) contentController;
           transferableCC.setCellSelectionEnabled(cellSelectMode);
       }
    }

    public void configChanged(String key)
    {
        // The renderer is notified only about the auto-ticket icon key, while the content
        // controller receives every key.
        if ("/iss/console/autoTicketing/showAutoTicketIcon/@value".equals(key)){
            renderer.configChanged();
        }
        contentController.configChanged(key);
    }


    public TreePath getTreePathFor(Group importGroup, SiteNode siteNode)
    {
    	// Finds the managed object for the group under the given site node and returns its path
    	// from the model.
    	return siteTreeModel.getPathToRoot(getManagedObjectFor(importGroup,siteNode));
    }


     /**
     * Expands the tree path to the given managed object.
     */
     public void expandPath(ManagedObject managedObject)
    {
        // The path comes from the model and is then expanded in the tree.
        TreePath treePath = siteTreeModel.getPathToRoot(managedObject);
        groupingTree.expandPath(treePath);
    }

    /**
     * Get the property sheet nav objects for the currently selected object.
     * @return The list of property sheet nav objects
     */
    public List getPropertySheetNavObjects()
    {
        List propertySheetNavObjects = new ArrayList<>();

        // The active content controller is read from the context rather than from this instance,
        // and the list stays empty unless that controller is a TreeController.
        ContentController contentController = context.getActiveContentController();
        if ( contentController instanceof TreeController) {
            TreeController controller = (TreeController)contentController;
            ManagedObject managedObject = controller.getCurrentManagedObject();
            // The nav objects are created for the properties content controller factory, named by
            // its class name.
            propertySheetNavObjects.addAll(
                managedObject.getPropertySheetNavObjects(PropertiesContentControllerFactory.class.getName(),context));
        }

        return propertySheetNavObjects;
    }


    public FocusedContext getFocusedContext()
    {
        // Wraps whatever object is selected at the time of the call.
        return new FocusedContext( getCurrentManagedObject() );
    }

    public boolean shouldNavigate(NavigationObject navObject)
    {
        // The navigation decision is left entirely to the content controller.
        return contentController.shouldNavigate(navObject);
    }

    public List getSelectedHosts()
    {
        // Selected hosts exist only for an asset content controller; for any other controller this
        // returns null.
        if (contentController instanceof AssetContentController) {
            return ((AssetContentController)contentController).getSelectedHosts();
        }
        return null;
    }

    public SiteTreeModel getSiteTreeModel()
    {
        return siteTreeModel;
    }

    /**
     * Marks the tree node holding the deleted object as deleted
     * @param deleted  A group or site range
     */
    public void decorateDeletedNode(Object deleted, SiteMemento site)
    {
        // The search starts at the deleted object's site node, so nodes of other sites are never
        // matched.
        SiteNode siteRoot = siteTreeModel.getSiteNode(site);
        ManagedObject deletedNode = (ManagedObject) findDeletedNode(siteRoot, deleted);
        if (deletedNode != null) {
            // The children are removed first, so nothing below the deleted node stays in the tree.
            deletedNode.removeAllChildren();

            // if the selection node is the deleted one, reset the selection to the parent node
            if (getCurrentManagedObject() == deletedNode)
                setSelectedNode((ManagedObject)deletedNode.getParent());

            // The deleted mark is set on the user object itself: a Group gets setDeletedMark(true)
            // and a SiteRangeItem gets setDeleted().
            if (deletedNode.isGroup())
                ((Group)deletedNode.getUserObject()).setDeletedMark(true);
            else if (deletedNode.isSiteRange())
                ((SiteRangeItem)deletedNode.getUserObject()).setDeleted();
            // A structure-changed event is fired for the node, so the tree redraws it and its now
            // empty subtree.
            siteTreeModel.fireTreeStructureChanged(deletedNode);
        }
    }

    /**
     * Find the deleted tree node
     * @param node  node whose subtree is searched recursively
     * @return the node holding the deleted object, or null
     */
    private DefaultMutableTreeNode findDeletedNode(DefaultMutableTreeNode node, Object deleted)
    {
        // The search checks the node itself first and then its children in order, depth first, and
        // returns the first node whose Group or SiteRangeItem equals the deleted object.
        Object obj = node.getUserObject();

        // in case the node is a group
        if (obj instanceof Group) {
            Group aGroup = (Group)obj;
            if (aGroup.equals(deleted))
                return  node;
        }
        // in case the node is a site range
        else if (obj instanceof SiteRangeItem) {
            SiteRangeItem aSiteRangeItem = (SiteRangeItem) obj;
            if (aSiteRangeItem.equals(deleted))
                return node;
        }

        // Any other kind of user object is not compared, but its children are still searched.
        int childCount = node.getChildCount();
        DefaultMutableTreeNode childNode;
        DefaultMutableTreeNode theNode = null;
        for (int i=0; i < childCount; i++) {
            childNode = (DefaultMutableTreeNode)node.getChildAt(i);
            theNode = findDeletedNode(childNode, deleted);
            if (theNode!= null)
                return theNode;
        }
        // Returns null when nothing in the subtree matches, and decorateDeletedNode then does
        // nothing.
        return null;
    }
}
