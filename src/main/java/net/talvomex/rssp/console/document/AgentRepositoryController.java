/*
 * Shows the policies of the agent repository selected in the tree in a single list panel. The
 * repository node is either the selected node itself or, when one of its undeployable policy nodes
 * is selected, that node's parent. Refresh reloads the panel asynchronously through the node's
 * expand callback only when the node's children are not yet loaded or the panel holds a different
 * repository. Otherwise it just moves the panel selection to the policy picked in the tree.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JTable;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class AgentRepositoryController extends PolicyRightHandContentController {
	private PolicyListPanel  policyPanel;

	public AgentRepositoryController(String factoryName, TabContext context) {
		super(factoryName,context);	
		policyPanel = new PolicyListPanel(context, this, false, new PolicyListTableModel.Column[0]);
	}

	protected List<? extends JTable> getTables() { return Collections.singletonList(policyPanel.table); }

	public JComponent getView() { return policyPanel; }

	public void refresh() {
		AgentRepositoryNode repositoryNode = getRepositoryNode();
		// With no repository node this falls to the else branch, where getPolicySelectedInTree
		// also returns null, so nothing changes.
		if (panelNeedsRefresh(repositoryNode))
			refreshPolicies(repositoryNode);
		else
			setSelectedPolicy();
	}

	private boolean panelNeedsRefresh(AgentRepositoryNode repositoryNode) {
		PolicyRepository panelRepository = policyPanel.getPolicyRepository();
		return repositoryNode != null && 
		(!repositoryNode.areChildrenLoaded() ||
		panelRepository == null ||
		!panelRepository.equals(repositoryNode.getPolicyRepository()));
	}

	private void refreshPolicies(final AgentRepositoryNode node) {
		// Selection is applied inside the callback, after updatePolicies, so the selected policy
		// is looked up among the freshly loaded rows.
		node.expand(treeRemoteControl.getTreeModel(),new AsynchronousCallback(){
			public void dataLoaded(Object data) {
				policyPanel.updatePolicies(
						getSitePolicySession(),
						node.getPolicies()==null?null:node.getPolicies(),
						node.getPolicyRepository());
				setSelectedPolicy();
			}
			// On failure the panel is not updated and only the error is shown.
			public void error(Throwable t) {
				context.showError(t);
			}
		});
	}

	private void setSelectedPolicy() {
		Policy selectedPolicy = getPolicySelectedInTree();
		if (selectedPolicy != null) 
			policyPanel.setSelectedPolicy(selectedPolicy);
	}

	/**
	 * This view keeps no navigation history state.
	 */
	public NavigationObject getCurrentViewOnScreen() { return null; }
	public void setViewStateFrom(NavigationObject obj) { }

	public SitePolicySession getSitePolicySession() {
		AgentRepositoryNode node = getRepositoryNode();
		return node != null ? node.getSitePolicySession(): null;
	}
	/**
	 * Uses the node's applicable repository, while panelNeedsRefresh compares against
	 * getPolicyRepository.
	 */
	public PolicyRepository getPolicyRepository() {
		AgentRepositoryNode node = getRepositoryNode();
		return node != null ? node.getApplicablePolicyRepository(): null;
	}

	public boolean populateActionMenu(JMenu actionMenu) {
		super.populateActionMenu(actionMenu);
		// Always reports the menu as populated.
		return true;
	}

	private AgentRepositoryNode getRepositoryNode() {
		ManagedObject mo = getCurrentManagedObject();
		// If that parent is not an AgentRepositoryNode, the cast check below yields null.
		if (mo instanceof UndeployablePolicyNode)
			mo = (ManagedObject) mo.getParent(); // must be the parent
		return mo instanceof AgentRepositoryNode ? (AgentRepositoryNode)mo : null;
	}

	private Policy getPolicySelectedInTree() {
		ManagedObject mo = getCurrentManagedObject();
		if (mo instanceof UndeployablePolicyNode) 
			return ((UndeployablePolicyNode)mo).getPolicy();
		return null;
	}
}
