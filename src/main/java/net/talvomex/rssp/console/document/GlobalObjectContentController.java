/*
 * Shows the list of global-object policies for whatever node is current in the tree. refresh works
 * from either the parent node or one of its policy child nodes. For a child, it reloads the
 * parent's list and then reselects that policy. Session and repository lookups follow the same two
 * node kinds and return null for any other node. No navigation state is recorded or restored.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class GlobalObjectContentController extends PolicyRightHandContentController {

	private PolicyListPanel policyListPanel;

	public GlobalObjectContentController(String name, TabContext context) {
		super(name, context);
		initTitleAndIcon();
		// Built after initTitleAndIcon so the title is set before the panel exists; the same panel
		// is returned by getView and supplies the single table.
		policyListPanel = new PolicyListPanel(context, this, false);
	}

	protected List<? extends JTable> getTables() {
		return Collections.singletonList(policyListPanel.table);
	}

	public JComponent getView() {
		return policyListPanel;
	}

	public void refresh() {
		ManagedObject mo = getCurrentManagedObject();
		Policy policy = null;
		// A selected policy node is swapped for its parent, so the whole list reloads and that
		// policy is highlighted afterward.
		if (mo instanceof UndeployablePolicyNode) {
			policy = ((UndeployablePolicyNode) mo).getPolicy();
			mo = (ManagedObject) mo.getParent();
		}
		if (mo instanceof GlobalObjectParentNode) {
			refreshGlobalObjects((GlobalObjectParentNode) mo, policy);
		}
	}

	private void refreshGlobalObjects(GlobalObjectParentNode node, final Policy selectedPolicy) {
		// The node's expand loads its children if needed and passes the policy list to the
		// callback, which replaces the panel's contents.
		node.expand(treeRemoteControl.getTreeModel(), new AsynchronousCallback() {
			public void dataLoaded(Object data) {
				policyListPanel.updatePolicies(getSitePolicySession(), (List) data);
				if (selectedPolicy != null) {
					policyListPanel.setSelectedPolicy(selectedPolicy);
				}
			}

			public void error(Throwable t) {
				context.showError(t);
			}
		});
	}

	public NavigationObject getCurrentViewOnScreen() {
		// Returning null leaves this view out of navigation history, and setViewStateFrom ignores
		// anything passed in.
		return null;
	}

	public void setViewStateFrom(NavigationObject obj) {
	}

	public SitePolicySession getSitePolicySession() {
		ManagedObject mo = getCurrentManagedObject();
		if (mo != null && mo instanceof UndeployablePolicyNode) {
			UndeployablePolicyNode node = (UndeployablePolicyNode) mo;
			return node.getSitePolicySession();
		}
		if (mo != null && mo instanceof GlobalObjectParentNode) {
			GlobalObjectParentNode node = (GlobalObjectParentNode) mo;
			return node.getSitePolicySession();
		}
		return null;
	}

	public PolicyRepository getPolicyRepository() {
		ManagedObject mo = getCurrentManagedObject();
		if (mo != null && mo instanceof UndeployablePolicyNode) {
			UndeployablePolicyNode node = (UndeployablePolicyNode) mo;
			return node.getApplicablePolicyRepository();
		}
		if (mo != null && mo instanceof GlobalObjectParentNode) {
			GlobalObjectParentNode node = (GlobalObjectParentNode) mo;
			return node.getApplicablePolicyRepository();
		}
		return null;
	}

	private void initTitleAndIcon() {
		// Sets the default label only when the superclass constructor left the title unset.
		if (title == null) {
			title = I18n.getInstance().getI18n("iss.document");
		}
	}
}
