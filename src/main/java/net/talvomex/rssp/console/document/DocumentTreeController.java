/*
 * Runs the policy document view: a site tree of deployment locations sits below a row of sensor
 * type, version and mode combos, and the policy actions are wired into action maps, menus and the
 * toolbar. The combo choices go into a PolicySession that keeps one SitePolicySession per site,
 * and when the choices change the deployment locations are disposed and the tree is resynced for
 * that site. Navigation goes through DocumentNavObject, which carries the combo choices plus the
 * inherited tree state. setViewStateFrom restores the combos, starts an asynchronous transaction
 * whose finish re-expands the saved selection path, and then resyncs the tree. Leaving the view
 * offers to save dirty global panels, and dispose waits for any unfinished transaction.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

import net.talvomex.cpe.CpePanel;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.GroupingPopupMenuListener;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RefreshTreeFromServerAction;
import net.talvomex.rssp.console.grouping.RootManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteTreeModel;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.History;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorMode;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Extends the generic site tree controller with policy sessions and the sensor document combos,
 * and receives combo events from the selection panel as its listener.
 */
public class DocumentTreeController extends TreeController implements SensorDocumentSelectionListener {
	
	/**
	 * These keys name actions both in this controller's action maps and in the context.getAction
	 * lookups made by populateActionMenu and populateToolbar.
	 */
	public static final String DEPLOY_ACTION_KEY = "iss.document.deploy";
	public static final String UNDEPLOY_ACTION_KEY = "iss.document.undeploy";
	
	public static final String SHOW_USAGES_ACTION_KEY = "iss.document.showUsages";
	public static final String HIDE_USAGES_ACTION_KEY = "iss.document.hideUsages";
	
	public static final String MIGRATE_AGENT_TO_REPOSITORY_ACTION_KEY = "iss.menu.action.policy.migrateToRepository";
	public static final String MERGE_REPOSITORY_ACTION_KEY = "iss.document.merge.repository";
	public static final String SAVE_ALL_POLICY = "iss.document.saveAll";
	
	public static final String IMPORT_ACTION_KEY = "iss.document.import";
	public static final String EXPORT_ACTION_KEY = "iss.document.export";

	public static final String DIFF_ACTION_KEY = "iss.document.diff";
	
	public static final String REPORT_ACTION_KEY = "iss.document.report";
	
	private WatermarkPanel groupingTreePanel;
	
	/**
	 * Stays null until createView runs, and getView uses that null to build the view on first
	 * request.
	 */
	private BorderlessSplitPane outerView;
	
	/**
	 * Built lazily by getPolicySession. setViewStateFrom and dispose read this field directly, so
	 * they rely on an earlier getPolicySession call having created it.
	 */
	private PolicySession policySession;
	
	private ActionContextStrategy actionStrategy;
	
	/**
	 * Created in createView. refresh, activate, setNewSite and the combo getters all dereference
	 * it, so they need the view to have been built first.
	 */
	private SensorDocumentSelectionPanel sensorDocSelectPanel;
	
	public DocumentTreeController(
			final String name,
			final TabContext context,
			final RightHandContentController contentController
	) {
		// The super constructor must run first because addCustomActions uses groupingTree and the
		// inherited view's action map.
		super(name, context, contentController);
		addCustomActions();
	}

	@Override
	public void refresh() {
		super.refresh();
		// With no current site the combo reload is skipped. Otherwise it is queued on the event
		// thread to run after the inherited refresh.
		if (context.getCurrentSite() != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					sensorDocSelectPanel.reloadComboModels(context.getCurrentSite());
				}
			});
		}
	}
	
	@Override
	protected void passMessage(final SiteMemento site, IssMessage message) {
		if (message.getType().equals("deleteGroup")) {
			policySession.getSitePolicySession(site).removeDeploymentLocation((DeploymentTarget) message.getPayload());
		} else if (message.getType().equals("moveGroup")) {
			try {
				policySession
						.getSitePolicySession(site)
						.moveDeploymentLocation(
								(DeploymentTarget) message.getPayload(),
								context.getAppBusinessModel().getTree(site));
			} catch (ServiceException e) {trace.error("Remote error updating policy model " +
					"after moving group", e);}
		}
		super.passMessage(site, message);
	}

	@Override
	protected void createView() {
		// The selection panel is built with this controller as its listener. It loads the combos
		// for the current site and seeds the site's policy session with its initial sensor,
		// version and mode before the split pane wraps everything.
		super.createView();
		sensorDocSelectPanel = new SensorDocumentSelectionPanel(context, this);
		sensorDocSelectPanel.reloadComboModels(context.getCurrentSite());
		getSitePolicySession().update(sensorDocSelectPanel.getSelectedSensor(), sensorDocSelectPanel.getCurrentVersion(), sensorDocSelectPanel.getCurrentMode());
		
		// The horizontal bar's height is added when it shows and left out when it doesn't, so
		// the preferred height tracks whether the combos overflow sideways.
		JScrollPane comboScrollPane = new BorderlessScrollPane(
				sensorDocSelectPanel, 
				JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED) {
			
			// Makes sure the divider is sized from the combo row's preferred height after the
			// first layout. Once the flag is set, later layouts no longer move the divider.
			private boolean hasDividerLocationBeenSet = false;
			
			@Override
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				JScrollBar horizontalScrollBar = getHorizontalScrollBar();
				if (horizontalScrollBar.isShowing()) {
					return new Dimension(dim.width, dim.height + horizontalScrollBar.getPreferredSize().height);
				} else {
					return dim;
				}
			}
			
			@Override
			public void doLayout() {
				super.doLayout();
				if (!hasDividerLocationBeenSet) {
					// The divider update is queued rather than done inside doLayout. The flag is
					// set only when the queued task runs, so layouts that happen before then can
					// queue more updates, and each uses the height current at that moment.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							outerView.setDividerLocation(getPreferredSize().height);
							hasDividerLocationBeenSet = true;
						}
						
					});
				}
			}
		};
		
		// Puts the combo row on top and the inherited tree view underneath. This split pane is the
		// component that getView returns.
		outerView = BorderlessSplitPane.createStrippedSplitPane(JSplitPane.VERTICAL_SPLIT, 
				true, 
				comboScrollPane, 
				view
				);
		
		// Turning on the provider flag makes this policy govern focus inside the split pane.
		// Focusing the pane as a whole then lands on the grouping tree instead of the first combo.
		outerView.setFocusTraversalPolicyProvider(true);
		outerView.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			
			@Override
			public Component getDefaultComponent(final Container aContainer) {
				if (aContainer == outerView) {
					return groupingTree;
				}
				return super.getDefaultComponent(aContainer);
			}
		});
		/* copy the "new object" actions from the inner view onto the outer view */
		outerView.getActionMap().put("iss.menu.object.new.group", view.getActionMap().get("iss.menu.object.new.group"));
		// These entries make the new-object actions reachable from the outer pane's own map, which
		// is the component handed out by getView.
		outerView.getActionMap().put("iss.menu.object.new.siteRange", view.getActionMap().get("iss.menu.object.new.siteRange"));
		outerView.getActionMap().put("iss.menu.object.new.site", view.getActionMap().get("iss.menu.object.new.site"));
		outerView.getActionMap().put("iss.menu.object.new.asset", view.getActionMap().get("iss.menu.object.new.asset"));
		outerView.getActionMap().put("iss.menu.object.new.agent", view.getActionMap().get("iss.menu.object.new.agent"));
		
	}

	@Override
	protected JPanel createTreePanel() {
		// Gives the tree a white backing panel. The field keeps a reference to the panel returned
		// here.
		groupingTreePanel = new WatermarkPanel(new BorderLayout(),null);
		groupingTreePanel.setBackground(Color.white);
		return groupingTreePanel;
	}
	
	@Override
	protected GroupingPopupMenuListener createGroupingPopupMenuListener() {

		return new DocumentGroupingPopupMenuListener(this, context);

	}

	@Override
	public ActionMap getViewActionMap() { return view.getActionMap(); }
	
	@Override
	protected SiteTreeModel createSiteTreeModel() {
		// Calling getPolicySession here creates the session if it does not exist yet. The tree
		// model is given the localized root and ungrouped labels, then filled from the business
		// model before it is returned.
		SiteTreeModel siteTreeModel = 
			new DocumentTreeModel(context,
					I18n.getInstance().getI18n("iss.tree.mysites"),
					I18n.getInstance().getI18n("iss.tree.ungrouped"),
					getPolicySession());
		
		context.getAppBusinessModel().populateSiteTreeModel(siteTreeModel, context);
		
		return siteTreeModel;
	}
	
	@Override
	public JComponent getView() {
		if (outerView == null) {
			createView();
		}
		return outerView;
	}
	
	@Override
	public String getTitle() {
		// For a selected managed object the title is built from the factory title, site and node
		// name. For example, factory title "Policies", site "HQ" and a group named "Web" give
		// "Policies : HQ : Web". A SiteNode stops at "Policies : HQ". Without a factory the text
		// starts at " : ".
		Object node = getTree().getLastSelectedPathComponent();
		if (node != null && ManagedObject.class.isAssignableFrom(node.getClass())) {
			ManagedObject selectedObject = (ManagedObject)node;
			SiteMemento siteMemento = getSiteMemento(selectedObject);
			StringBuilder builder = new StringBuilder();
			ContentControllerFactory factory = context.getContentControllerFactory(getFactoryName());
			if (factory != null) builder.append(factory.getViewTitle());
			if (siteMemento != null) {
				builder.append(" : ").append(siteMemento.getSite());
				if (selectedObject != null && !(selectedObject instanceof SiteNode)) {
					builder.append(" : "  + selectedObject.getName());
				}
			}
			return builder.toString();
		} else {
			return super.getTitle();
		}
	}

	/**
	 * Creates the session once, and attaches a single PolicySessionCoordinator listener at that
	 * moment.
	 */
	public PolicySession getPolicySession() {
		if (policySession == null) {
			policySession = new PolicySession(this);
			policySession.addSitePolicySessionListener(new PolicySessionCoordinator(this));
		}
		return policySession;
	}
	
	/**
	 * Resolves the policy session for the context's current site rather than for the site of the
	 * selected tree node.
	 */
	public SitePolicySession getSitePolicySession() {
		return getSitePolicySession(context.getCurrentSite());
	}
	
	public SitePolicySession getSitePolicySession(SiteMemento siteMemento) {
		return getPolicySession().getSitePolicySession(siteMemento);
	}
	
	/**
	 * A new sensor type makes the earlier version and mode meaningless, so both are passed as
	 * null. The type combo keeps only the type, and the version combo below keeps the type and
	 * version.
	 */
	public void actionPerformedOnSensorTypeCombo() {
		SitePolicySession siteSession = getSitePolicySession(getSiteMemnto());
		siteSession.update(siteSession.getCurrentSensorType(), null, null);
	}
	
	public void actionPerformedOnSensorVersionCombo() {
		SitePolicySession siteSession = getSitePolicySession(getSiteMemnto());
		siteSession.update(siteSession.getCurrentSensorType(), siteSession.getCurrentVersion(), null);
	}
	
	/**
	 * Cached deployment locations are dropped first so that rebuildTree reloads them for the new
	 * sensor choices.
	 */
	public void actionPerformedPostComboListenEnabled() {
		getSitePolicySession().disposeDeploymentLocations();
		rebuildTree(getSiteMemento(getCurrentManagedObject()));
	}
	
	/**
	 * Starts from the current screen state so the tree state is kept. It clears only the sensor
	 * selections and reapplies them through setViewStateFrom.
	 */
	public void actionPerformedGoToGallery() {
		DocumentNavObject nav = (DocumentNavObject)getCurrentViewOnScreen();
		nav.setSensorType(SensorDocumentSelectionPanel.UNSELECTED);
		nav.setVersion(null);
		nav.setModeLabel(null);
		setViewStateFrom(nav);
	}
	
	public SiteMemento getSiteMemnto() {
		return context.getCurrentSite();
	}
	
	@SuppressWarnings("serial")
	private void addCustomActions() {
		
		// One strategy object is shared by the edit, deploy, diff, undeploy, usages and new-policy
		// actions, and getActionStrategy exposes it.
		actionStrategy = new DocumentTreeActionContextStrategy(context, this);
	
		// Replaces the inherited refresh. It drops the cached deployment locations and then
		// reapplies the current screen state, so combos, tree and expansion are rebuilt together.
		final RefreshTreeFromServerAction documentRefresh = new RefreshTreeFromServerAction(context, this) {

			@Override
			public void actionPerformed(ActionEvent e) {
				DocumentTreeController.this.getSitePolicySession().disposeDeploymentLocations();
				treeController.setViewStateFrom(treeController.getCurrentViewOnScreen());
			}

		};
		
		// Removing the tree's own refresh entry leaves documentRefresh in the view map as the only
		// refresh this controller registers.
		groupingTree.getActionMap().remove("iss.menu.view.refresh");
		getViewActionMap().put("iss.menu.view.refresh", documentRefresh);
		getViewActionMap().put("iss.menu.object.open", new EditPolicyAction(I18n.getInstance().getI18n("iss.menu.object.open"), context, actionStrategy));
		getViewActionMap().put(DEPLOY_ACTION_KEY, new DeployPolicyAction(context, actionStrategy));
		getViewActionMap().put(DIFF_ACTION_KEY, new DiffPolicyAction(context, actionStrategy));
		getViewActionMap().put(UNDEPLOY_ACTION_KEY, new RemovePolicyDeploymentAction(context, actionStrategy));
		getViewActionMap().put(SHOW_USAGES_ACTION_KEY, new ShowPolicyVersionUsagesAction(context, actionStrategy));
		getViewActionMap().put("iss.menu.object.new.policy", new CreateNewPolicyAction(context, actionStrategy));
		getViewActionMap().put("iss.menu.object.new.policyRepository", new CreateNewPolicyRepositoryAction(context,this));
		getViewActionMap().put(MERGE_REPOSITORY_ACTION_KEY, new MergePolicyRepositoryAction(context, this));
		
		final MigrateAgentActionStrategy migrateStrategy = new DocumentTreeControllerMigrateAgentActionStrategy(this);
		// This action goes into the tree's action map, unlike the others, which go into the view's
		// map.
		groupingTree.getActionMap().put(MIGRATE_AGENT_TO_REPOSITORY_ACTION_KEY, new MigrateAgentToRepositoryAction(context, migrateStrategy));
		
		MouseListener mouseListener = new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// getRowForLocation returns -1 when the press is not on a row, and such presses
				// are ignored.
				int selectedNode = groupingTree.getRowForLocation(e.getX(), e.getY());
				if(selectedNode != -1) {
					if (e.getClickCount() == 2) {
						if ((getCurrentManagedObject() instanceof PolicyDeploymentNode) || (getCurrentManagedObject() instanceof UndeployablePolicyNode)) {
							// The open action is queued so it runs after the tree has finished
							// handling this press, acting on the node selected by the double
							// click.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									Action action = context.getAction("iss.menu.object.open");
									action.actionPerformed(new ActionEvent(e.getSource(), 0, e.paramString()));
								}
							});
						}
					}
				}
			}
		};
		groupingTree.addMouseListener(mouseListener);
	}
	
	@Override
	public boolean populateActionMenu(JMenu actionMenu) {
		
		// Adds the document actions in groups split by separators, then appends the inherited
		// entries, and returns true.
		actionMenu.add(context.getAction("iss.menu.object.open"));
		actionMenu.add(context.getAction(DIFF_ACTION_KEY));
		actionMenu.addSeparator();
		actionMenu.add(context.getAction(IMPORT_ACTION_KEY));
		actionMenu.add(context.getAction(EXPORT_ACTION_KEY));
		actionMenu.add(context.getAction(DEPLOY_ACTION_KEY));
		actionMenu.add(context.getAction(UNDEPLOY_ACTION_KEY));
		actionMenu.addSeparator();
		actionMenu.add(context.getAction(SHOW_USAGES_ACTION_KEY));
		actionMenu.add(context.getAction(REPORT_ACTION_KEY));
		actionMenu.addSeparator();
		actionMenu.add(context.getAction(MIGRATE_AGENT_TO_REPOSITORY_ACTION_KEY));
		actionMenu.add(context.getAction(MERGE_REPOSITORY_ACTION_KEY));
		
		super.populateActionMenu(actionMenu);
		
		return true;
		
	}
	
	public void resyncTree(final boolean localSync) {
		// Each child of the root is cast to SiteNode, so the root may hold only site nodes. Each
		// site is resynced in turn with the same localSync flag.
		RootManagedObject root = (RootManagedObject)siteTreeModel.getRoot();
		Iterator it = root.getChildren().iterator();
		while (it.hasNext()) {
			SiteNode siteNode = (SiteNode)it.next();
			resyncTreeForSite(siteNode.getSiteMemento(), localSync);
		}
	}
	
	@Override
	public void populateToolbar(ViewToolBar viewSpecificToolbar) {
		// Deploy and undeploy are placed after the inherited buttons, behind a separator.
		super.populateToolbar(viewSpecificToolbar);
		viewSpecificToolbar.addSeparator();
		viewSpecificToolbar.add(context, context.getAction(DEPLOY_ACTION_KEY));
		viewSpecificToolbar.add(context, context.getAction(UNDEPLOY_ACTION_KEY));
	}
	
	private boolean updatePolicySession(SiteMemento siteMemento) {
		// Copies the panel's current sensor, version and mode into the given site's session.
		// rebuildTree uses the boolean result to decide whether a resync is needed.
		Sensor sensor = getSensorType();
		String version = getCurrentVersion();
		SensorMode mode =  getCurrentMode();
		return getSitePolicySession(siteMemento).update(sensor, version, mode);
	}
	
	protected Sensor getSensorType() {
		return sensorDocSelectPanel.getSelectedSensor();
	}
	
	protected String getCurrentVersion() {
		return sensorDocSelectPanel.getCurrentVersion();
	}
	
	private SensorMode getCurrentMode() {
		return sensorDocSelectPanel.getCurrentMode();
	}

	@Override
	public void activate() { 
		super.activate();
		// Focus goes to the carded panel only when the tree is not in the middle of an edit.
		if (!groupingTree.isEditing()) {
			cardedPanel.requestFocus();
		}
		ManagedObject selectedObject = groupingTree.getSelectedTreeNode();
		SiteMemento siteMemento = getSiteMemento(selectedObject);
		// Combos and the session are refreshed only when the selected node is a site and that site
		// is authenticated.
		if (selectedObject.isSite() && isAuthenticated(siteMemento)) {
			sensorDocSelectPanel.reloadComboModels(siteMemento);
			updatePolicySession(siteMemento);
		}
	}
	
	@Override
	public boolean shouldNavigate(final NavigationObject navObject) {
		// A veto from the inherited check stops navigation before any dialog is shown. With no
		// dirty global panels, navigation simply proceeds.
		if (!super.shouldNavigate(navObject)) {
			return false;
		}
		Collection<CpePanel> dirtyGlobalPanels = getPolicySession().getDirtyGlobalPanels();
		if (!dirtyGlobalPanels.isEmpty()) {
			int ret = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
					I18n.getInstance().getI18n("iss.document.unsavedChangesMsg"),
					I18n.getInstance().getI18n("iss.document.unsavedChangesTitle"),
					JOptionPaneMultiLine.YES_NO_CANCEL_OPTION,
					JOptionPaneMultiLine.INFORMATION_MESSAGE);
			// Cancel or closing the dialog stays on this view. No leaves without saving. Yes
			// saves, unless any panel is invalid, in which case an error is shown and the view
			// stays. Any other return value falls through to true.
			if (ret == JOptionPaneMultiLine.CANCEL_OPTION || ret == JOptionPaneMultiLine.CLOSED_OPTION) {
				return false;
			} else if (ret == JOptionPaneMultiLine.NO_OPTION) {
				return true;
			} else if (ret == JOptionPaneMultiLine.YES_OPTION) {
				if (areAnyInvalid(dirtyGlobalPanels)) {
					I18n.getInstance().showMessageDialog(context.getMainWindow(),
							"iss.document.invalid.message",
							"iss.document.invalid.title", 
							JOptionPaneMultiLine.ERROR_MESSAGE);
					return false;
				}
				saveGlobalPanels(dirtyGlobalPanels);
			}
		}
		return true;
	}

	private boolean areAnyInvalid(Collection<CpePanel> dirtyGlobalPanels) {
		// Returns true at the first invalid panel. An empty collection yields false.
		for (CpePanel cpePanel : dirtyGlobalPanels) {
			if (!cpePanel.isPolicyValid()) {
				return true;
			}
		}
		return false;
	}

	private void saveGlobalPanels(Collection<CpePanel> dirtyGlobalPanels) {

		for (CpePanel cpePanel : dirtyGlobalPanels) {
			cpePanel.savePolicy();
		}
	}
	
	@Override
	public void setViewStateFrom(NavigationObject obj) {
		
		// The cast requires a DocumentNavObject. The focus owner is captured before anything
		// changes so it can be restored once expansion completes.
		DocumentNavObject navObj = (DocumentNavObject)obj;
		Component focusComponent = FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		
		History history = context.getHistory();
		// The previous document navigation entry is passed to the panel along with the new one
		// when the combos are set.
		DocumentNavObject oldNavObj = (DocumentNavObject)history.getLastHistoryObjectForClassType(DocumentNavObject.class);
		
		SiteMemento siteMemento = navObj.getSiteMemento();
		if (willSiteChange(navObj)) {
			// When the nav object names no site, the site of the currently selected node is used
			// for reloading the combos and updating the session. The resync below still uses the
			// nav object's own site.
			if (siteMemento == null) {
				SiteNode currentSiteNode = groupingTree.getSelectedTreeNode().getSiteNode();
				if (currentSiteNode != null && currentSiteNode.getSiteMemento() != null) {
					siteMemento = currentSiteNode.getSiteMemento();
				}
			}
			sensorDocSelectPanel.reloadComboModels(siteMemento);
		}
		
		setComboStateFromNavObject(navObj, oldNavObj, siteMemento);
		// Deployment locations are disposed after the session takes the new combo values, so the
		// resync below loads them afresh.
		getSitePolicySession().disposeDeploymentLocations();
		
		policySession.setCurrentTransacton(new AsynchronousTransaction(context) {
			
			@Override
			protected void doFinish() {
				// Expansion waits until the transaction finishes, when the resynced tree can be
				// expected to hold the nodes on the saved path.
				if (navObj.getTreeStateNavObject() != null) {
					TreeStateMemento treeState = navObj.getTreeStateNavObject().getGroupingTreeState();
					expandToPath(treeState, focusComponent);
				}
			}

			@Override
			protected void onException(Throwable t) {}
			
		});
		
		resyncTreeForSite(navObj.getSiteMemento(), false);
		
		// A nav object without tree state resets the inherited view state with null. Otherwise its
		// tree state is applied.
		if (navObj.getTreeStateNavObject() == null) {
			// no tree state in this nav object
			super.setViewStateFrom(null);
		} else {
			super.setTreeStateNavObject(navObj.getTreeStateNavObject());
		}
	}

	private void expandToPath(final TreeStateMemento treeState, final Component focusComponent) {
		// If the current node already matches the last element of the saved path, nothing is
		// expanded. Otherwise the search starts at the deepest element and may climb upward.
		Object[] userPath = treeState.getSelectedUserObjectPath();
		if (getCurrentManagedObject().getUserObject().equals(userPath[userPath.length-1])) {
			return;
		}
		expandToPath(treeState, focusComponent, treeState.getSelectedUserObjectPath().length - 1, true);
	}
	
	/**
	 * The search first climbs the path while canGoUpTree is true, until a node is found for the
	 * element in the current site's subtree. It then walks back down with canGoUpTree false,
	 * expanding each node. For example, with path [site, group, policy], a missing policy leads to
	 * the group. The group is expanded and the policy is tried again. If the policy is still
	 * missing, the path is cut to [site, group] and that state is applied.
	 */
	private void expandToPath(final TreeStateMemento treeState, final Component focusComponent, final int index, final boolean canGoUpTree) {
		if (index < 0) {
			return;
		}
		final Object[] selectionPath = treeState.getSelectedUserObjectPath();
		
		final Object userObject = selectionPath[index];
		final ManagedObject selectedNode = getManagedObjectFor(userObject, siteTreeModel.getSiteNode(getSiteMemnto()));
		
		if (selectedNode == null) {
			if (canGoUpTree) {
				expandToPath(treeState, focusComponent, index - 1, canGoUpTree);
			} else {
				// Keeps the elements before the first one missing on the way down, and applies the
				// shortened path as the tree state.
				final Object[] newSelectionPath = new Object[index];
				System.arraycopy(selectionPath, 0, newSelectionPath, 0, index);
				treeState.setSelectedUserObjectPath(newSelectionPath);
				setTreeState(treeState);
			}
		} else if (index == (selectionPath.length-1)) {
			setSelectedNode(selectedNode);
			treeState.setSelectedUserObjectPath(selectionPath);
			setTreeState(treeState);
			if (focusComponent != null) {
				// The saved focus owner is restored on a later event so the selection change
				// settles first. A null focus component, as passed by rebuildTree, skips this
				// step.
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						focusComponent.requestFocusInWindow();
						
					}
					
				});
			}
		} else {
			
			if (selectedNode instanceof AsynchronousLoadingNode) {
				AsynchronousLoadingNode asyncNode = (AsynchronousLoadingNode)selectedNode;
				// The walk goes deeper only after the node's children have loaded. On a load error
				// the error is shown and the walk stops at this node.
				asyncNode.expand(siteTreeModel, new AsynchronousCallback() {

					public void dataLoaded(Object data) {
						if ((index+1) < selectionPath.length) {
							expandToPath(treeState, focusComponent, index + 1, false);
						}
					}

					public void error(Throwable t) {
						context.showError(t);
					}
					
				});
			} else {
				expandToPath(treeState, focusComponent, index + 1, false);
			}
		}
		
	}
	
	private boolean willSiteChange(DocumentNavObject navObj) {
		// Compares the selected node's site with the nav object's site. With no site node
		// selected, a change is reported only when the nav object names a site.
		SiteNode currentSiteNode = groupingTree.getSelectedTreeNode().getSiteNode();
		if (currentSiteNode != null) {
			return !currentSiteNode.getSiteMemento().equals(navObj.getSiteMemento());
		} else {
			return navObj.getSiteMemento() != null;
		}
		
	}
	
	private void setComboStateFromNavObject(DocumentNavObject navObj, DocumentNavObject oldNavObj, SiteMemento siteMemento) {
		// The panel is set first, so updatePolicySession reads the restored combo values.
		sensorDocSelectPanel.setComboStateFromNavObject(navObj, oldNavObj);
		updatePolicySession(siteMemento);
	}
	
	@Override
	public void setTreeState(NavigationObject navObject) {
		// For tree-state navigation, the combos and session are switched to the target site before
		// the inherited code applies the tree state.
		if (navObject instanceof TreeStateNavObject) {
			setNewSite(((TreeStateNavObject)navObject).getSiteMemento());
		}
		super.setTreeState(navObject);
	}
	
	@Override
	protected void doSessionTreeResync(SiteMemento siteMemento) throws ServiceException {
		// Clears the session's resync flag and the status bar before running the resync.
		context.setSessionTreeNeedResync(siteMemento, false);
		context.clearStatusBar();
		doTreeResync(siteMemento, false);
	}
	
	@Override
	public NavigationObject getCurrentViewOnScreen() {
		// Captures the combo state together with the inherited tree state. The mode is stored by
		// its label and left unset when no mode is selected.
		DocumentNavObject  navObject = new DocumentNavObject(getFactoryName());
		navObject.setSensorType(getSensorType());
		navObject.setVersion(getCurrentVersion());
		SensorMode currentMode = getCurrentMode();
		if (currentMode != null) {
			navObject.setModeLabel(currentMode.getModeLabel());
		}
		
		navObject.setTreeStateNavObject((TreeStateNavObject)super.getCurrentViewOnScreen());
		return navObject;
	}
	
	private void rebuildTree(SiteMemento siteMemento) {
		// The tree state is captured before the session update so the selection can be re-expanded
		// afterwards. The tree is resynced only when the update reports a change.
		TreeStateMemento treeState = getTreeState();
		if (updatePolicySession(siteMemento)) {
			resyncTreeForSite(siteMemento, true);
		}
		expandToPath(treeState, null);
	}
	
	@Override
	protected boolean shouldRefresh(TreeStateMemento newTreeState, TreeStateMemento treeState) {
		// Always refresh the document tree
		return true;
	}
	
	@Override
	protected void setNewSite(SiteMemento newSite) {

		// Combos are reloaded for the new site before the session update reads them, and then the
		// tree takes the focus.
		sensorDocSelectPanel.reloadComboModels(newSite);
		updatePolicySession(newSite);
		groupingTree.requestFocusInWindow();
		groupingTree.requestFocus();
		
	}

	@Override
	public void dispose() {
		// If a transaction has started but not finished, disposal is deferred until it finishes.
		// Otherwise disposal runs on the event thread, either immediately or queued. In both cases
		// the policy session is disposed before the inherited dispose.
		AsynchronousTransaction currentTransaction = policySession.getCurrentTransaction(context);
		Runnable disposeRunnable = new Runnable() {
			public void run() {
				getPolicySession().dispose();
				DocumentTreeController.super.dispose();
			}
		};
		if (currentTransaction.hasStarted() && !currentTransaction.isFinished()) {
			currentTransaction.executeOnFinish(disposeRunnable);
		} else {
			if (SwingUtilities.isEventDispatchThread()) {
				disposeRunnable.run();
			} else {
				SwingUtilities.invokeLater(disposeRunnable);
			}
		}
	}

	/**
	 * Returns the strategy that addCustomActions created and shared among the policy actions.
	 */
	public ActionContextStrategy getActionStrategy() {
		return actionStrategy;
	}
	
}
