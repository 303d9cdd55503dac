/*
 * Tree node for one policy repository. It always reports itself as a non-leaf and starts with one
 * child, a GlobalObjectParentNode for the same repository and site session. It keeps the
 * repository and its site session to answer the DeploymentTreeNode queries, and it dispatches
 * visitors to their RepositoryNode case.
 */
package net.talvomex.rssp.console.document;

import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.policy.PolicyRepository;

/**
 * Tree node for a policy repository; its child node holds the
 * repository's global objects.
 */
public class RepositoryNode extends ManagedObject implements DeploymentTreeNode {
	private PolicyRepository policyRepository;
	private SitePolicySession sitePolicySession;

	/**
	 * Looks up the site session from the policy session twice: once to store it and once for the
	 * child node.
	 */
	public RepositoryNode(TabContext context, SiteMemento siteMemento, PolicySession policySession, PolicyRepository policyRepository) {
		// The repository serves as the managed object and, through toString, as its display name.
		super(policyRepository, policyRepository.toString(), PolicyVersionTransferMemento.class, AgentTransferMemento.class);
		this.policyRepository = policyRepository;
		this.sitePolicySession = policySession.getSitePolicySession(siteMemento);

		setAllowsChildren(true);
		add(new GlobalObjectParentNode(context, policySession.getSitePolicySession(siteMemento), policyRepository));
	}

	public RepositoryNode(TabContext context, SitePolicySession sitePolicySession, PolicyRepository policyRepository) {
		// Splits the site session into its memento and policy session, so both constructors build
		// the node the same way.
		this(context, sitePolicySession.getSiteMemento(), sitePolicySession.getPolicySession(), policyRepository);
	}

	/**
	 * Offers no actions and returns a fresh empty list on each call.
	 */
	public ActionList getActions() {
		return new ActionList();
	}

	public TreePath getPathToRoot() {
		return new TreePath(getPath());
	}

	/**
	 * No role applies to this node, so the result is null.
	 */
	public Role getOperativeRole() {
		return null;
	}

	/**
	 * The node stays expandable even if its child is removed.
	 */
	public boolean isLeaf() {
		return false;
	}

	public SitePolicySession getSitePolicySession() {
		return sitePolicySession;
	}

	public PolicyRepository getApplicablePolicyRepository() {
		return policyRepository;
	}

	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	public PolicyRepository getPolicyRepository() {
		return policyRepository;
	}
}
