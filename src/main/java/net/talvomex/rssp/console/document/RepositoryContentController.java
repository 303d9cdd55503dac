/*
 * Drives the right-hand view for a policy repository node. It wraps a PolicyRepositoryPanel, built
 * in the constructor with a strategy over this controller, and forwards selection, table, refresh
 * and disposal calls to it. The session and repository come from the current managed object only
 * while it is a RepositoryNode; otherwise both are null and refresh does nothing. Actions are
 * looked up by key in the policy table's action map. The right-click popup uses them directly and
 * is rebuilt each time it opens, while the action menu wraps them as focus delegates.
 */
package net.talvomex.rssp.console.document;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.talvomex.gui.table.SelectionTracker;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.FocusDelegateAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;

/**
 * A controller for policy tables.
 */
public class RepositoryContentController extends PolicyRightHandContentController implements PopupMenuListener {

	/**
	 * Keys into the policy table's action map; RENAME_ACTION and DERIVE_NEW_ACTION are also the
	 * keys given to the focus delegates and mnemonics.
	 */
	public static final String EDIT_ACTION = "edit";
	public static final String DERIVE_NEW_ACTION = "deriveNew";
	public static final String RENAME_ACTION = "rename";
	public static final String CREATE_NEW_ACTION = "createNew";

	PolicyRepositoryPanel repositoryPanel;
	public TabContext context;

	public RepositoryContentController(String name, TabContext context) {
		super(name,context);
		this.context=context;
		initTitleAndIcon();
		// Built with whatever session is current at construction, which is null unless a
		// RepositoryNode is already current; setCurrentManagedObject and refresh supply a newer
		// one later.
		repositoryPanel = new PolicyRepositoryPanel(getSitePolicySession(), context, new RepositoryControllerStrategy(this));
	}

	@SuppressWarnings("unchecked")
	private Group getRootGroup() {
		// Returns the group of the first GroupNode among the site node's children, or null when
		// there is none.
		SiteNode siteNode = getCurrentManagedObject().getSiteNode();
		for (Iterator it = siteNode.getChildren().iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof GroupNode) {
				return ((GroupNode) child).getGroup();
			}
		}
		return null;
	}

	public void setCurrentManagedObject(ManagedObject managedObject) {
		super.setCurrentManagedObject(managedObject);
		// Only a RepositoryNode yields a session, so other nodes leave the panel on its previous
		// session.
		if (getSitePolicySession() != null) {
			repositoryPanel.setSitePolicySession(getSitePolicySession());
		}
	}

	private void initTitleAndIcon(){
		// Fills in defaults only when the superclass left title or icon unset.
		if (title == null) title = I18n.getInstance().getI18n("iss.document");
		if (icon == null) icon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_EDIT);
	}
	
	public boolean populateActionMenu(JMenu actionMenu) {	
		// Adds a separator only when the menu already holds items, so the rename and derive
		// entries never follow a leading separator.
		if (actionMenu.getPopupMenu().getComponentCount()>0) actionMenu.addSeparator();		
		actionMenu.add(createFocusDelegate(this.getActionMap().get(RENAME_ACTION), RENAME_ACTION));
		actionMenu.add(createFocusDelegate(this.getActionMap().get(DERIVE_NEW_ACTION), DERIVE_NEW_ACTION));
		
		return true;
	}


	private FocusDelegateAction createFocusDelegate(Action templateAction, String actionKey) {
		// The delegate copies the template's name and small icon but binds to the action key
		// within the window context, so invoking it runs whichever component's action has focus.
		FocusDelegateAction delegateAction = new FocusDelegateAction((String)templateAction.getValue(Action.NAME), context.getWindowContext(), actionKey);
		delegateAction.putValue(Action.SMALL_ICON, templateAction.getValue(Action.SMALL_ICON));
		Integer mnemonic = AppMenuBar.getMnemonic(actionKey);
		delegateAction.putValue(Action.MNEMONIC_KEY, mnemonic);
		return delegateAction;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		final JPopupMenu menu = (JPopupMenu) e.getSource();
		// Clearing first avoids adding the same actions twice, since this runs on every opening.
		menu.removeAll();
		final AbstractFilterTable filterTable = repositoryPanel.getPolicyTable();
		// The open action is taken from the inner JTable's action map, not from the policy table
		// map used for the other entries.
		menu.add(filterTable.getTable().getActionMap().get("iss.menu.object.open"));
		menu.add(getActionMap().get(RENAME_ACTION));
		menu.addSeparator();
		menu.add(getActionMap().get("iss.menu.edit.delete"));
		menu.addSeparator();
		menu.add(getActionMap().get("iss.menu.object.new.policy"));
		menu.add(getActionMap().get(DERIVE_NEW_ACTION));
		menu.add(getActionMap().get("iss.document.import"));
		menu.add(getActionMap().get("iss.document.export"));
		menu.add(getActionMap().get("iss.document.showUsages"));
		menu.addSeparator();
		menu.add(getActionMap().get("iss.document.deploy"));
		menu.add(getActionMap().get("iss.document.diff"));
		menu.add(getActionMap().get("iss.document.report"));
		menu.addSeparator();
		menu.add(context.getAction("iss.menu.edit.copy"));
		// Called last so it covers every item just added.
		context.showActionDescriptionsFor(menu);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	@Override
	public JComponent getView() {
		return repositoryPanel;
	}

	@Override
	public void refresh() {
		SitePolicySession sitePolicySession = getSitePolicySession();
		if (sitePolicySession != null) {		
			repositoryPanel.setSitePolicySession(sitePolicySession);
			// Reloads the table from the repository of the current RepositoryNode.
			repositoryPanel.loadPolicies(getPolicyRepository());
		}
	}

	@Override
	public NavigationObject getCurrentViewOnScreen() {
		return null;
	}

	@Override
	public void setViewStateFrom(NavigationObject obj) {
		
	}		
	
	protected List<Integer> getSelectedModelRows() {
		return repositoryPanel.getSelectedModelRows();
	}
	
	@Override
	protected List<? extends JTable> getTables() {
		// Both the policy table and the version table are returned, in that order.
		return Arrays.asList(repositoryPanel.getPolicyTable().getTable(), repositoryPanel.getVersionTable());
	}

	protected int getSelectedRowCount() {
		return repositoryPanel.getSelectedRowCount();
	}

	public SelectionTracker getTableSelectionTracker() {
		return repositoryPanel.getTableSelectionTracker();
	}

	public List<Policy> getSelectedPolicies() {
		return repositoryPanel.getSelectedPolicies();
	}

	@Override
	public void dispose() {
		super.dispose();
		
		repositoryPanel.dispose();
	}

	public SitePolicySession getSitePolicySession() {
		ManagedObject mo = getCurrentManagedObject();
		// The instanceof test alone already excludes null.
		if ((mo != null) && (mo instanceof RepositoryNode)) {
			RepositoryNode node = (RepositoryNode) mo;
			return node.getSitePolicySession();
		}
		return null;
	}

	public PolicyRepository getPolicyRepository() {
		ManagedObject mo = getCurrentManagedObject();
		if ((mo != null) && (mo instanceof RepositoryNode)) {
			RepositoryNode node = (RepositoryNode) mo;
			return node.getPolicyRepository();
		}
		return null;
	}
	
	
	public ActionMap getActionMap() {
		// Every action key lookup in this controller goes through this map.
		return repositoryPanel.getPolicyTable().getActionMap();
	}
	
	public void clearPolicies() {
		// Clears the history selection without updating the policy table, because the policies are
		// cleared right after.
		repositoryPanel.clearHistorySelection(false);
		repositoryPanel.clearPolicies();
	}

	public void clearHistorySelection(boolean updatePolicyTable) {
		repositoryPanel.clearHistorySelection(updatePolicyTable);
	}

	public PolicyRepositoryPanel getRepositoryPanel() {
		return repositoryPanel;
	}
	
}
