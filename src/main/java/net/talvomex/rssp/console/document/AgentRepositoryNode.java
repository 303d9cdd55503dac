package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Tree node for the policy repository of one agent, under the agent's deployment node. Its
 * children, one {@link UndeployablePolicyNode} per policy, load asynchronously from the agent's
 * repository.
 */
public class AgentRepositoryNode extends ManagedObject implements DeploymentTreeNode, AsynchronousLoadingNode {
	private TabContext context;
	private SitePolicySession sitePolicySession;
	private Agent agent;
	private List<Policy> policies;
	private AsynchronousNodeHelper helper;

	public AgentRepositoryNode(TabContext context, SitePolicySession sitePolicySession, Agent agent) {
		super(agent.getAgentRepository(), agent.getAgentRepository().toString());
		this.context = context;
		this.sitePolicySession = sitePolicySession;
		this.agent = agent;
		setAllowsChildren(true);
		helper = new AsynchronousNodeHelper(this);
	}

	public ActionList getActions() {
		return new ActionList();
	}

	public TreePath getPathToRoot() {
		return new TreePath(getPath());
	}

	public Role getOperativeRole() {
		return agent.getRole();
	}

	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	public Agent getAgent() {
		return agent;
	}

	public SitePolicySession getSitePolicySession() {
		return sitePolicySession;
	}

	public PolicyRepository getPolicyRepository() {
		return agent.getAgentRepository();
	}

	public PolicyRepository getApplicablePolicyRepository() {
		return getPolicyRepository();
	}

	/**
	 * Null until the children are loaded.
	 */
	public List<Policy> getPolicies() {
		return policies;
	}

	public void expand(DefaultTreeModel model) {
		expand((DefaultSPTreeModel) model, null);
	}

	public void expand(DefaultSPTreeModel treeModel, AsynchronousCallback callback) {
		helper.expand(treeModel, callback);
	}

	public void loadChildren(AsynchronousCallback callback) {
		sitePolicySession.loadAgentPolicies(agent, context, callback);
	}

	public boolean areChildrenLoaded() {
		return policies != null;
	}

	public void showError(Throwable t) {
		context.showError(t);
	}

	public Object getChildData() {
		return policies;
	}

	public Collection getExpectedChildObjects() {
		return policies;
	}

	public Collection<ManagedObject> getCurrentChildNodes() {
		return getChildren();
	}

	public ManagedObject getCurrentNode() {
		return this;
	}

	public MutableTreeNode createNodeFor(Object userObject) {
		return new UndeployablePolicyNode((Policy) userObject, sitePolicySession);
	}

	/**
	 * The loaded data is the agent with its repository's policies; they are copied into a new list
	 * so later changes to the repository set do not alter it.
	 */
	public void updateModel(Object data) {
		Agent loadedAgent = (Agent) data;
		policies = new ArrayList<Policy>(loadedAgent.getAgentRepository().getPolicies());
	}
}
