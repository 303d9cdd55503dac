/*
 * Builds a tab that pairs a grouping tree on the left with a card panel on the right, and keeps
 * the two in step. Tree selection events go through valueChanged, which records navigation
 * history, tracks site changes and asks the subclass to refresh the right-hand content. Resync
 * methods reload a site's tree from the business model and restore the saved expansion and
 * selection state. The programmaticSelection flag lets code-driven selection changes skip history
 * recording. Navigation objects bundle the tree state, divider position and content-controller
 * flags so history can restore the whole view.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.AppBusinessModelContext;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.BorderlessSplitPane;
import net.talvomex.rssp.console.CellSelection;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.History;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.UserPreferences;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

import org.apache.log4j.Logger;

/**
 *
 * This is a controller that consists of a tree and a right-pane.
 *
 */
public abstract class GenericTreeController extends ContentController implements
		TreeRemoteControl, TreeSelectionListener {

	/**
	 * Horizontal split pane holding the tree panel and the card panel; created in createView, so
	 * it is null until the constructor reaches that call.
	 */
	protected BorderlessSplitPane view;

	/**
	 * Right-hand controller that receives this object as its tree remote control and supplies the
	 * right pane's recursion, auto-refresh and navigation state.
	 */
	protected RightHandContentController contentController;

	/**
	 * The layout switches cardedPanel between the cards registered under the panel-name constants
	 * below.
	 */
	protected CardLayout cardLayout;

	protected JPanel cardedPanel;

	/**
	 * Link on the disconnected card; created in createDisconnectedPanel, so associateLoginLink
	 * only works after createView has run.
	 */
	protected HyperlinkLabel loginLabel;

	protected static final String VIEW_PANEL = "viewPanel";

	protected static final String DISCONNECTED_PANEL = "disconnectedPanel";

	protected static final String NEEDS_REFRESH_PANEL = "needsRefreshPanel";

	protected static final String GLOBAL_PANEL = "globalPanel";

	protected JScrollPane treeScrollPane;

	protected static final Logger trace = Logger
			.getLogger(TreeController.class);

	/**
	 * True while code, rather than the user, changes the selection; valueChanged then skips
	 * history recording and refreshOnValueChanged.
	 */
	private boolean programmaticSelection;

	/**
	 * Read by updateStatusBarRefreshIcon: the refresh icon shows while this is false.
	 */
	protected boolean hasRefreshed;

	/**
	 * Divider position in pixels used at startup and when the hide-tree toggle brings the tree
	 * back.
	 */
	protected static final int DEFAULT_DIVIDER_LOCATION = 225;

	/**
	 * Static, so one flag is shared by every controller instance: while any login dialog is open,
	 * showLoginDialog in every tab returns false at once.
	 */
	private static boolean IS_PROCESSING = false;

	/**
	 * Constructor
	 *
	 * @param name
	 *            the tab name
	 * @param context
	 *            the tab context
	 * @param contentController
	 *            the right hand content controller
	 */
	public GenericTreeController(String name, TabContext context,
			RightHandContentController contentController) {
		// The content controller is wired to this object before createView, so it can already call
		// back into the tree controller.
		super(name, context);
		this.contentController = contentController;
		contentController.setTreeRemoteControl(this);
		// createView calls the abstract createTreeView and getStartupRightHandView, which run
		// before any subclass constructor body or field initialiser has run.
		createView();
		addMessageConsumer(new LocalTreeChangeMsgConsumerForTree(this, context));
	}

	/**
	 * Return the view that is displayed when the tab is first displayed.
	 *
	 * @return view the content view
	 */
	public abstract JComponent getStartupRightHandView();

	/**
	 * Assembles the tree side and the carded right side, joins them in the split pane, then
	 * installs key bindings; the bindings need view to exist, so they come last.
	 */
	protected void createView() {
		JComponent treeView = createTreeView();

		treeScrollPane = new JScrollPane(treeView);
		treeScrollPane.setBorder(BorderFactory.createEmptyBorder());
		JPanel treePanel = createTreePanel();
		treePanel.setBorder(new ShadowBorder());
		treePanel.add(treeScrollPane);

		JPanel viewPanel = new JPanel(new BorderLayout());
		// The startup right-hand view becomes the VIEW_PANEL card, the one CardLayout shows first
		// because it is added first.
		viewPanel.add(getStartupRightHandView());

		JPanel disconnectedPanel = createDisconnectedPanel();
		JPanel needsRefrehPanel = createNeedsRefreshPanel();

		cardLayout = new CardLayout();
		cardedPanel = new JPanel(cardLayout);
		cardedPanel.setBorder(new ShadowBorder());

		cardedPanel.add(viewPanel, VIEW_PANEL);
		cardedPanel.add(disconnectedPanel, DISCONNECTED_PANEL);
		cardedPanel.add(needsRefrehPanel, NEEDS_REFRESH_PANEL);

		// A zero minimum size lets the divider move across the whole width instead of stopping at
		// the right pane's preferred size.
		cardedPanel.setMinimumSize(new Dimension(0, 0));

		view = BorderlessSplitPane.createStrippedSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				true, treePanel, cardedPanel);
		// Runs before the accelerators are registered, so the F3 and Ctrl+Shift+A bindings below
		// go into the input map installed by this call.
		removeKeyBindingsFromSplitPane();

		// A zero minimum on the scroll pane lets the F3 toggle move the divider all the way to 0
		// and hide the tree.
		treeScrollPane.setMinimumSize(new Dimension(0, 0));
		setDividerLocation(DEFAULT_DIVIDER_LOCATION);
		createHideTreeAccelerator();
		createSSIEnableAccelerator();
	}

	/**
	 * Rebinds the disconnected card's login link so clicking it opens the login dialog for the
	 * given site; each call replaces the previous action.
	 */
	protected void associateLoginLink(final SiteMemento siteMemento) {
		loginLabel.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				showLoginDialog(siteMemento);
			}

		});
	}

	/**
	 * Selection events are handled only when the tree's state client property is absent or "exit";
	 * the property is then cleared. When the user picks a different path, the view state is saved
	 * to history under the old path, the current site is updated if it changed, and the right pane
	 * is refreshed.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		if (getTree().getClientProperty("net.talvomex.tree.state") == null
				|| getTree().getClientProperty("net.talvomex.tree.state").equals("exit")) {
			getTree().putClientProperty("net.talvomex.tree.state", null);
			boolean shouldRecordHistory = !wasSelectionProgrammatic()
					&& e.isAddedPath();
			if (shouldRecordHistory
					&& !e.getNewLeadSelectionPath().equals((e.getOldLeadSelectionPath()))) {

				TreePath path = e.getOldLeadSelectionPath();
				if (path != null) {
					// getCurrentViewOnScreen reads the live tree, so its selection is overwritten
					// with the old lead path so that the history entry returns to the node the
					// user left.
					TreeStateNavObject current = (TreeStateNavObject) getCurrentViewOnScreen();
					TreeStateMemento state = current.getGroupingTreeState();
					state
							.setSelectedUserObjectPath(TreeStateMemento
									.getUserObjectPath(e
											.getOldLeadSelectionPath()));
					current.setGroupingTreeState(state);
					context.getHistory().add(
							(NavigationObject) current);

				}

			}

			// Site changes are tracked for programmatic selections too; only history recording and
			// the content refresh are limited to user clicks.
			if (hasSiteChanged(e)) {
				updateCurrentSite(wasSelectionProgrammatic());
			}

			// user clicked on a different node.
			if (shouldRecordHistory) {
				refreshOnValueChanged();
			}

			// re-evaluate action enablement for the active tab
			if (context.isActiveTab()) {
				context.evaluateActionEnableRules();
			}
		}

	}

	protected abstract void refreshOnValueChanged();

	protected JPanel createTreePanel() {
		return new JPanel(new BorderLayout());
	}

	/**
	 * Binds F3 to toggle the tree: any positive divider position collapses it to 0, and a divider
	 * at 0 returns it to 225.
	 */
	protected void createHideTreeAccelerator() {
		String hideTreeKey = "hideTree";
		Action action = new BlockableTabAppAction(context) {

			public void actionPerformed(ActionEvent e) {
				I18n.resetInstance();
				if (view.getDividerLocation() > 0) {
					setDividerLocation(0);
				} else {
					setDividerLocation(DEFAULT_DIVIDER_LOCATION);
				}
			}
		};

		view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), hideTreeKey);
		view.getActionMap().put(hideTreeKey, action);
	}

	/**
	 * Binds Ctrl+Shift+A to put every role ID in the site's role cache into the user's enabled
	 * agents, clear the disabled list, store the preferences and resync the site tree locally. If
	 * the site has no repository nothing changes, and any exception along the way is caught and
	 * ignored.
	 */
	protected void createSSIEnableAccelerator() {
		String ssiEnableKey = "ssiEnable";
		Action action = new BlockableTabAppAction(context) {

			public void actionPerformed(ActionEvent e) {
				try {

					SiteMemento siteMemento = context.getCurrentSite();
					AppBusinessModelContext bContext = context
							.getWindowContext().getAppBusinessModel();
					SiteProtectorRepository spRepos = bContext
							.getSiteProtectorRepository(siteMemento);
					if (null == spRepos) {
						return;
					}

					UserPreferences userPreferences = bContext.getUser(
							siteMemento).getUserPreferences(
							spRepos.getCmlRepository());

					ArrayList roleIDs = new ArrayList(context.getAppBusinessModel().getRoleCache(
							siteMemento).getRoleMap().keySet());
					userPreferences.setEnabledAgents(roleIDs);
					userPreferences.setDisabledAgents(Collections.EMPTY_LIST);
					bContext.getUser(siteMemento).setUserPreferences(userPreferences);

					// localSync is true, so the tree reloads without the full session resync, and
					// the right pane refreshes only if the selected node had to move.
					resyncTreeForSite(siteMemento, true);
				} catch (Exception ex) {
					// not able to grab user preferences.
				}

			}
		};

		view.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_MASK
						| InputEvent.CTRL_MASK), ssiEnableKey);
		view.getActionMap().put(ssiEnableKey, action);

	}

	/**
	 * Swing components must be changed on the event dispatch thread, so a call from any other
	 * thread is queued with invokeLater and takes effect later rather than before this method
	 * returns.
	 */
	protected void setDividerLocation(final int location) {
		if (SwingUtilities.isEventDispatchThread()) {
			view.setDividerLocation(location);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					view.setDividerLocation(location);
				}

			});
		}
	}

	/**
	 * This removes the F8 and F6 JSplitPane traversal key bindings.
	 */
	protected void removeKeyBindingsFromSplitPane() {
		// Removes the F8 and F6 entries from the parent map of the ancestor-focus input map, then
		// installs that parent map as the split pane's own map for the same condition.
		InputMap inputMap = view.getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).getParent();

		inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
		inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));

		view
				.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
						inputMap);
	}

	/**
	 * Builds the disconnected card and stores its link in loginLabel; the link has no action until
	 * associateLoginLink is called.
	 */
	protected JPanel createDisconnectedPanel() {
		String title = I18n.getInstance().getI18n(
				"iss.tree.disconnected.label");
		String message = I18n.getInstance().getI18n(
				"iss.tree.disconnected.message");
		ImageIcon imageIcon = ImageManager.getInstance().getImage(
				"WM_disconnectedAlert.png");

		String text = I18n.getInstance()
				.getI18n("iss.tree.disconnected.link");
		loginLabel = new HyperlinkLabel(text);
		JPanel panel = WatermarkMessagePanel.hyperlinkMessagePanel(title, message,
				imageIcon, loginLabel);

		return panel;
	}

	/**
	 * The refresh link defers refresh() with invokeLater, so the refresh runs after the current
	 * click event has finished.
	 */
	protected JPanel createNeedsRefreshPanel() {
		String message = I18n.getInstance().getI18n(
				"iss.tree.needsrefresh.message");
		ImageIcon imageIcon = ImageManager.getInstance().getImage(
				"WM_refresh.png");

		String text = I18n.getInstance().getI18n("iss.tree.needsrefresh.link");
		HyperlinkLabel refreshLabel = new HyperlinkLabel(text);
		refreshLabel.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						GenericTreeController.this.refresh();
					}

				});
			}

		});
		JPanel panel = WatermarkMessagePanel.hyperlinkMessagePanel("", message, imageIcon,
				refreshLabel);

		return panel;
	}

	/**
	 * Display the login dialog so the user can authenticate to the site.
	 * Returns false without showing the dialog if a login is already in
	 * progress or the site is already authenticated.
	 *
	 * @return true if the user successfully authenticated
	 */
	public boolean showLoginDialog(SiteMemento siteMemento) {
		// Re-entry guard: a second request while a dialog is open is dropped and reports false.
		if (IS_PROCESSING) {
			return false;
		}
		if (context.isAuthenticated(siteMemento)) {
			String message = I18n.getInstance().getI18n(
					"TreeController.authAlready.message");

			JOptionPaneMultiLine.showMessageDialog(getView(), message, I18n
					.getInstance().getI18n("TreeController.authAlready.title"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			// The flag and the wait cursor are set before the dialog is shown and reset after show
			// returns, on both success and cancel.
			IS_PROCESSING = true;
			context.getMainWindow().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			LoginDialog dialog = createLoginDialog();
			boolean succeeded = dialog.show(siteMemento);
			if (succeeded) {
				// After a successful login the current site is re-evaluated, passing false because
				// the change comes from the user.
				updateCurrentSite(false);
			}

			IS_PROCESSING = false;
			context.getMainWindow().setCursor(Cursor.getDefaultCursor());
			return succeeded;

		}
	}

	public LoginDialog createLoginDialog() {
		return new LoginDialog(this);
	}

	/**
	 * Returns the site of the nearest site node on the object's path to the root, or null when the
	 * object is null or no site node lies on that path.
	 */
	public SiteMemento getSiteMemento(ManagedObject managedObject) {
		if (managedObject != null) {
			return getSiteMemento(managedObject.getPathToRoot());
		}

		return null;
	}

	/**
	 * Walks from the leaf toward the root and returns the first SiteNode found. Index 0, the root,
	 * is never checked, so a path holding only the root gives null.
	 */
	public SiteMemento getSiteMemento(TreePath path) {
		if (path == null) {
			return null;
		}

		Object[] pathNodes = path.getPath();
		for (int i = pathNodes.length - 1; i > 0; i--) {
			Object treeNode = pathNodes[i];
			if (treeNode instanceof SiteNode) {
				return ((SiteNode) treeNode).getSiteMemento();
			}
		}
		return null;
	}

	/**
	 * Scans from the start of the user-object path and returns the first element that is a
	 * SiteMemento, or null if none is or the array is null.
	 */
	public SiteMemento getSiteMemento(Object[] userObjectPath) {
		if (userObjectPath == null) {
			return null;
		}
		for (int i = 0; i < userObjectPath.length; i++) {
			Object userObject = userObjectPath[i];
			if (userObject instanceof SiteMemento) {
				return (SiteMemento) userObject;
			}
		}
		return null;
	}

	/**
	 * Null-safe comparison of the sites on the old and new lead paths: old null and new set gives
	 * true, both null gives false, two equal sites give false.
	 */
	protected boolean hasSiteChanged(TreeSelectionEvent e) {
		SiteMemento oldSite = getSiteMemento(e.getOldLeadSelectionPath());
		SiteMemento newSite = getSiteMemento(e.getNewLeadSelectionPath());

		return oldSite != null ? !oldSite.equals(newSite) : newSite != null;

	}

	/**
	 * Appends the site, and for nodes below the site also the node name, to the base title, so a
	 * group under site S gives "base : S : group" and the site node itself gives "base : S".
	 */
	@Override
	public String getTitle() {

		Object node = getTree().getLastSelectedPathComponent();
		if (node != null && ManagedObject.class.isAssignableFrom(node.getClass())) {
			ManagedObject selectedObject = (ManagedObject) node;
			SiteMemento siteMemento = getSiteMemento(selectedObject);
			StringBuilder builder = new StringBuilder();
			builder.append(super.getTitle());
			if (siteMemento != null) {
				builder.append(" : ");
				builder.append(siteMemento.getSite());
				if (selectedObject != null
						&& !(selectedObject instanceof SiteNode)) {
					builder.append(" : ");
					builder.append(selectedObject.getName());
				}

			}
			return builder.toString();

		}
		return super.getTitle();
	}

	/**
	 * Called while the the tab is actually being removed.
	 */
	@Override
	public void dispose() {
		contentController.dispose();
		context.unparentBrowser();
	}

	/**
	 * Returns whether the currently selected managed object belongs to the
	 * given site.
	 *
	 * @param siteMemento
	 *            the site to check
	 * @return return true if the selected managed object is contained in the
	 *         given site.
	 */
	protected boolean isSiteSelected(SiteMemento siteMemento) {
		boolean isSiteSelected = false;
		ManagedObject selectedManageObject = getCurrentManagedObject();

		if (selectedManageObject != null) {
			SiteMemento selectedSiteMemento = getSiteMemento(selectedManageObject);
			isSiteSelected = selectedSiteMemento != null
					&& selectedSiteMemento.equals(siteMemento);
		}
		return isSiteSelected;
	}

	/**
	 * Reloads the tree for the site.
	 *
	 * @param localSync
	 *            True if no refresh should be done unless something needs to be
	 *            selected again (such as the selected node has disappeared).
	 *            False if a refresh should be done everytime.
	 */
	public void resyncTreeForSite(SiteMemento siteMemento, boolean localSync) {
		if (siteMemento != null) {
			try {

				if (!context.sessionTreeNeedResync(siteMemento) || localSync) {
					doTreeResync(siteMemento, localSync);

					return;
				} else {
					doSessionTreeResync(siteMemento);
				}

			} catch (NoRootGroupAccessException ne) {
				trace.error(ne);
				context.showAccessDenied(PermissionUtil.READ_GROUP);
			} catch (ServiceException e) {
				trace.error(e);
				context.showError(I18n.getInstance().getI18n(
						"TreeController.resyncTreeForSite.error"), e);
			}
		}
	}

	/*
	 * Reloads the session tree from the server, notifies listeners that the
	 * tree changed and clears the session resync flag.
	 */

	protected void doSessionTreeResync(SiteMemento siteMemento)
			throws ServiceException {
		context.getAppBusinessModel()
				.loadTreeFromServerAndNotifyTreeChanged(siteMemento, null,
						"treeChanged",
						context.getBlockableWindow());

		context.setSessionTreeNeedResync(siteMemento, false);
		context.clearStatusBar();
	}

	/**
	 * Finds the deepest element of the saved selection path that still exists in the reloaded
	 * model. For path [site, A, B] with B gone, the loop looks up index 2 again, then index 1,
	 * finds A and returns a new memento with A's path and the old expansion list. If nothing
	 * matches, or the saved node still exists, the same memento instance is returned.
	 */
	protected TreeStateMemento determineCurrentNode(
			TreeStateMemento currentTreeState) {

		boolean needNewTree = false;
		ManagedObject node = null;
		Object userPath[] = currentTreeState.getSelectedUserObjectPath();
		SiteMemento siteMemento = getSiteMemento(userPath);

		if (userPath != null && userPath.length >= 1) {
			// iterate over the path until a node is found in the new tree
			// model.
			int i = userPath.length - 1;

			node = getTreeModel().getManagedObjectForSite(userPath[i],
					siteMemento);
			// The first lookup inside the loop repeats the index already tried before it, so one
			// missing element costs two lookups.
			while (node == null && i >= 0) {
				needNewTree = true;
				node = getTreeModel().getManagedObjectForSite(userPath[i],
						siteMemento);
				i--;
			}
		}

		// When no ancestor survives, the original memento is kept rather than building one from a
		// null node.
		if (node == null) {
			needNewTree = false;
		}

		// Returning the same instance when nothing moved is what lets shouldRefresh detect a
		// change by reference.
		return needNewTree ? new TreeStateMemento(currentTreeState
				.getExpansionList(), node.getUserObjectPath())
				: currentTreeState;
	}

	/**
	 * Reloads the site tree from the server and restores the tree state,
	 * selecting the nearest existing node if the selected node is gone. If
	 * local sync is true, a refresh is only done when the tree state changed.
	 */
	protected void doTreeResync(SiteMemento siteMemento, boolean localSync)
			throws ServiceException {
		try {
			TreeStateMemento treeState = getTreeState();
			setSelectionProgrammatic(true);

			// Load the current user's site tree
			context.getAppBusinessModel().reloadTree(siteMemento,
					getSiteTreeDataSink(), localSync,
					context.getBlockableWindow());
			// Collapse the site node before restoring the tree state.
			getTree().collapsePath(
					getManagedObjectFor(siteMemento).getPathToRoot());

			TreeStateMemento newTreeState = determineCurrentNode(treeState);
			setTreeState(newTreeState);
			// With localSync the refresh happens only when determineCurrentNode had to move the
			// selection; otherwise it always happens.
			if (!localSync || shouldRefresh(newTreeState, treeState)) {
				refresh();
			}
		} finally {
			setSelectionProgrammatic(false);
		}

	}

	@Override
	public void setViewStateFrom(NavigationObject obj) {
		if (obj instanceof TreeStateNavObject) {
			setTreeStateNavObject((TreeStateNavObject) obj);
		} else {
			History history = context.getHistory();
			TreeStateNavObject state = (TreeStateNavObject) history
					.getLastHistoryObjectForClassType(TreeStateNavObject.class);
			if (state != null) {
				getTree().setTreeState(state.getGroupingTreeState());
				setDividerLocation(state.getTreeDividerLocation());
				contentController.setRecursion(state.isRecursionOn());
				contentController.setAutoRefresh(state.isAutoRefreshOn());
			}
			contentController.setViewStateFrom(obj);
		}
		refresh(obj);
	}

	/**
	 * Restores the tree, divider and flags before the wrapped right-hand state, and restores the
	 * cell-selection mode only when both the controller and the saved object support it.
	 */
	protected void setTreeStateNavObject(TreeStateNavObject treeState) {

		getTree().setTreeState(treeState.getGroupingTreeState());
		setDividerLocation(treeState.getTreeDividerLocation());
		contentController.setRecursion(treeState.isRecursionOn());
		contentController.setAutoRefresh(treeState.isAutoRefreshOn());

		if (contentController instanceof CellSelection
				&& treeState instanceof TransferableTreeStateNavObject) {
			((CellSelection) contentController)
					.setCellSelectionEnabled(((TransferableTreeStateNavObject) treeState)
							.isCellSelectModeOn());
		}

		contentController
				.setViewStateFrom(treeState.getWrappedViewState());
	}

	/**
	 * Wraps the right-hand controller's navigation object with the live tree state, divider
	 * position and recursion and auto-refresh flags. A cell-selection controller gets the
	 * transferable variant so its cell-selection mode can be restored later.
	 */
	@Override
	public NavigationObject getCurrentViewOnScreen() {
		NavigationObject rightHandView = contentController
				.getCurrentViewOnScreen();

		TreeStateNavObjectImpl treeState = null;

		if (contentController instanceof CellSelection) {
			treeState = new TransferableTreeStateNavObjectImpl(rightHandView);
			((TransferableTreeStateNavObject) treeState)
					.setCellSelectMode(((CellSelection) contentController)
							.isCellSelectionEnabled());

		} else {
			treeState = new TreeStateNavObjectImpl(rightHandView);
		}

		treeState.setGroupingTreeState(getTree().getTreeState());
		treeState.setTreeDividerLocation(view.getDividerLocation());
		treeState.setAutoRefreshOn(contentController.isAutoRefreshOn());
		treeState.setRecursionOn(contentController.isRecursionOn());

		return treeState;
	}

	/*
	 * Need to capture the following information: The
	 * <code>TreeStateMemento</code> (the tree's expansion state and selection
	 * state). - The divider location. - The <code>NavigationObject</code>. -
	 * recursion state - autorefresh info
	 */
	public TreeStateNavObject getTreeStateNavigationObject(NavigationObject navObj) {
		return getTreeStateNavigationObject(navObj, getTreeState());
	}

	/**
	 * Same assembly as getCurrentViewOnScreen, but wraps the given navigation object and tree
	 * memento instead of reading them from the screen.
	 */
	public TreeStateNavObject getTreeStateNavigationObject(NavigationObject navObj,
			TreeStateMemento treeStateMemento) {
		TreeStateNavObject treeState;

		if (contentController instanceof CellSelection) {
			treeState = new TransferableTreeStateNavObjectImpl(navObj);
			((TransferableTreeStateNavObject) treeState)
					.setCellSelectMode(((CellSelection) contentController)
							.isCellSelectionEnabled());

		} else {
			treeState = new TreeStateNavObjectImpl(navObj);
		}

		treeState.setGroupingTreeState(treeStateMemento);
		treeState.setTreeDividerLocation(view.getDividerLocation());
		treeState.setAutoRefreshOn(contentController.isAutoRefreshOn());
		treeState.setRecursionOn(contentController.isRecursionOn());

		return treeState;
	}

	/**
	 * Returns whether a tree resync should trigger a refresh. By default this
	 * is the case when the resync produced a different tree state. Subclasses
	 * may override this.
	 */
	protected boolean shouldRefresh(TreeStateMemento newTreeState,
			TreeStateMemento treeState) {
		// Reference comparison: determineCurrentNode returns its argument unchanged unless it had
		// to pick another node, so this is true only when the selection moved.
		return newTreeState != treeState;
	}

	/**
	 * Return the currently selected managed object.
	 *
	 * @return managedObject the current managed object
	 */
	public ManagedObject getCurrentManagedObject() {
		// Casts the last selected path component, so every selectable tree node is taken to be a
		// ManagedObject; no selection gives null.
		return (ManagedObject) getTree().getLastSelectedPathComponent();
	}

	/**
	 * Return the first instance of the <code>ManagedObject</code> containing a
	 * similar <code>userObject</code>.
	 *
	 * @param userObject
	 *            the user object to look up
	 * @param startingNode
	 *            the starting point for the search, or null to search the
	 *            whole tree
	 * @return managedObject the managed object if it is found, null otherwise.
	 */
	public ManagedObject getManagedObjectFor(Object userObject,
			ManagedObject startingNode) {
		// The root is rejected as a starting node; pass null to search the whole tree instead.
		if (startingNode instanceof RootManagedObject) {
			throw new IllegalArgumentException(
					"The starting node cannot be the root ManagedObject.");
		}

		if (startingNode == null) {
			return getTreeModel()
					.getManagedObjectFor(userObject);
		} else {
			return getTreeModel().getManagedObjectFor(
					userObject, startingNode);
		}

	}

	public ManagedObject getManagedObjectFor(Object userObject,
			SiteMemento currentSite) {
		return getTreeModel().getManagedObjectForSite(
				userObject, currentSite);
	}

	public SiteNode getManagedObjectFor(SiteMemento siteMemento) {
		return getTreeModel()
				.getSiteNode(siteMemento);
	}

	/**
	 * Selects the first node matching the user object, searching from startingNode or the whole
	 * tree, and reports whether a match was found.
	 */
	public boolean selectManagedObjectFor(Object userObject,
			ManagedObject startingNode) {
		ManagedObject managedObject = getManagedObjectFor(userObject,
				startingNode);

		if (managedObject != null) {
			setSelectedNode(managedObject);
			return true;
		}
		return false;
	}

	/**
	 * Selects the site's first child only when that child is a group node; otherwise the selection
	 * is left unchanged.
	 */
	public void selectRootGroup(SiteMemento siteMemento) {

		SiteNode siteNode = getManagedObjectFor(siteMemento);

		if (siteNode != null && siteNode.getFirstChild() instanceof GroupNode) {
			setSelectedNode((GroupNode) siteNode.getFirstChild());
		}
	}

	/**
	 * Selects the node's path to the root when the model can build one, and scrolls that path into
	 * view.
	 */
	public void setSelectedNode(ManagedObject managedObject) {
		if (managedObject != null) {
			TreePath path = getTreeModel().getPathToRoot(managedObject);
			if (path != null) {
				getTree().setSelectionPath(path);
			}

			getTree().scrollPathToVisible(path);
		}
	}

	public boolean isRecursionOn() {
		return contentController.isRecursionOn();
	}

	public SiteNode getSiteNode(SiteMemento siteMemento) {
		return getTreeModel().getSiteNode(siteMemento);
	}

	public void refreshManagedObject(ManagedObject managedObject) {

		getTreeModel().fireTreeStructureChanged(managedObject);
	}

	public void setSelectionProgrammatic(boolean isProgrammatic) {
		this.programmaticSelection = isProgrammatic;
	}

	public boolean wasSelectionProgrammatic() {
		return programmaticSelection;
	}

	public RightHandContentController getContentController() {
		return contentController;
	}

	protected void updateStatusBarRefreshIcon() {
		context.getStatusBar().showRefreshIcon(!hasRefreshed);
	}

	/**
	 * Whether the site was selected is read before the model disconnects it, since afterwards the
	 * selected node may no longer be in the tree. Pending changes are saved through the
	 * transaction first.
	 */
	public void disconnect(SiteMemento siteMemento,
			AsynchronousTransaction transaction) {
		boolean wasSiteSelected = isSiteSelected(siteMemento);
		saveChangesOnDisconnect(transaction);

		DefaultSPTreeModel model = getTreeModel();
		model.disconnect(siteMemento);

		// Reselect the site node if the disconnected site was selected.
		if (wasSiteSelected) {
			setSelectedNode(model.getSiteNode(siteMemento));
		}

	}

	public ActionMap getViewActionMap() {
		return getView().getActionMap();
	}

	/*
	 * Determines the site of the selected node, passes it to
	 * <code>setNewSite</code> and updates the status bar.
	 */
	protected void updateCurrentSite(boolean wasSelectionProgrammatic) {
		ManagedObject selectedNode = (ManagedObject) getTree()
				.getLastSelectedPathComponent();

		SiteMemento siteMemento = null;
		if (selectedNode != null) {
			siteMemento = getSiteMemento(selectedNode);
		}

		setNewSite(siteMemento);
		updateStatusBar();
	}

	/**
	 * Hook for subclasses that need to react when the selected site changes.
	 */
	protected void setNewSite(SiteMemento siteMemento) {
		// do nothing by default.
	}

	public void deleteGroup(GroupNode group) throws ServiceException {
		deleteGroup(group, false);
	}

	/**
	 * The group is deleted in the context's current site, taken from the tab context rather than
	 * from the group node.
	 */
	public void deleteGroup(GroupNode group, boolean deleteDeployments)
			throws ServiceException {
		context.getAppBusinessModel().deleteGroup(context.getCurrentSite(),
				group.getGroup(), context.getBlockableWindow(),
				deleteDeployments);
	}

	public void deleteSite(SiteNode siteNode) {

		context.getAppBusinessModel().removeSiteFromCache(
				siteNode.getSiteMemento(), true);
	}

	public void deleteSiteRange(SiteRangeNode siteRange)
			throws ServiceException {
		context.getAppBusinessModel().deleteSiteRange(
				context.getCurrentSite(), siteRange.getSiteRange(),
				context.getBlockableWindow());
	}

	public boolean isAutoRefreshOn() {
		return contentController.isAutoRefreshOn();
	}

	public void setRecursion(boolean recursion) {
		contentController.setRecursion(recursion);
	}

	@Override
	public SiteMemento getCurrentSite() {
		ManagedObject obj = getCurrentManagedObject();
		if (obj != null) {
			SiteNode siteNode = obj.getSiteNode();
			if (siteNode != null) {
				return siteNode.getSiteMemento();
			}
		}
		return null;
	}

	@Override
	public void setCurrentSite(SiteMemento siteMemento) {
		selectSiteNode(siteMemento);
	}

	/**
	 * Delegates the blocking decision to the right hand content controller.
	 */
	@Override
	public boolean shouldBlock() {
		return contentController.shouldBlock();
	}

	/**
	 * Abstract hooks that subclasses implement for their specific tree component and model.
	 */
	public abstract void expandPath(ManagedObject node);

	public abstract void selectSiteNode(SiteMemento siteMemento);

	/**
	 * Receives the reloaded tree data during doTreeResync.
	 */
	public abstract SiteTreeDataSink getSiteTreeDataSink();

	/**
	 * Applies a memento's expansion list and selection path to the tree; doTreeResync calls it
	 * while the selection is marked programmatic.
	 */
	public abstract void setTreeState(TreeStateMemento treeState);

	protected abstract JComponent createTreeView();

	/**
	 * Captures the tree's expansion list and selection path; doTreeResync and
	 * getTreeStateNavigationObject take their snapshot from here.
	 */
	protected abstract TreeStateMemento getTreeState();

}
