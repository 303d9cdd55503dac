/*
 * A site node in the deployment tree whose child nodes are agents, loaded asynchronously through
 * the site policy session. Expansion is delegated to an AsynchronousNodeHelper built around this
 * node. loadChildren asks the session to fetch the agents, and updateModel stores the result in
 * cachedAgents. That list then serves as the loaded flag, the child data and the expected child
 * set, and createNodeFor turns each agent into an AgentDeploymentNode. clearCachedData resets the
 * list so the next load starts fresh.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteTreeModel;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.AsynchronousCallback;

import org.apache.log4j.Logger;

public class SiteDeploymentNode extends SiteNode implements AgentParentDeploymentNode, AsynchronousLoadingNode {
    private static Logger trace = Logger.getLogger(SiteDeploymentNode.class);
    private TabContext context;
    protected SitePolicySession sitePolicySession;
    /**
     * Null means not yet loaded; the list is returned as is by getChildData and
     * getExpectedChildObjects.
     */
    private List<Agent> cachedAgents;
    private AsynchronousNodeHelper helper;

    public SiteDeploymentNode(SiteMemento siteMemento, SitePolicySession siteSession, TabContext context) {
        super(siteMemento);
        this.context = context;
        this.sitePolicySession = siteSession;

        helper = new AsynchronousNodeHelper(this);
    }

    public void clearCachedData() {
        cachedAgents = null;
    }

    public PolicySession getPolicySession() {
        return sitePolicySession.getPolicySession();
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    public PolicyRepository getApplicablePolicyRepository() {
        return sitePolicySession.getCachedDefaultPolicyRepository();
    }

    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    public void expand(DefaultTreeModel model) {
        // Casts the model to SiteTreeModel and passes no callback; any other DefaultTreeModel
        // throws ClassCastException.
        expand((SiteTreeModel)model, null);
    }

    public void expand(DefaultSPTreeModel treeModel, AsynchronousCallback callback) {
        helper.expand(treeModel, callback);
    }

    public void loadChildren(AsynchronousCallback asynchronousCallback) {
        sitePolicySession.loadChildren(context, this, asynchronousCallback);
    }

    public boolean areChildrenLoaded() {
        return cachedAgents != null;
    }

    public void showError(Throwable t) {
        context.showError(t);
    }

    public Object getChildData() {
        return cachedAgents;
    }

    public Collection getExpectedChildObjects() {
        return cachedAgents;
    }

    public Collection<ManagedObject> getCurrentChildNodes() {
        // Filters a copy of the children, so removing non-agent entries never touches the tree's
        // own child list.
        return includeAgents(new ArrayList<ManagedObject>(getChildren()));
    }

    private Collection<ManagedObject> includeAgents(Collection<ManagedObject> children) {
        Iterator<ManagedObject> it = children.iterator();
        while (it.hasNext()) {
            ManagedObject child = it.next();
            // Keeps only children whose user object is an Agent; for example, a site with two
            // agent nodes and one other node yields the two agent nodes.
            if (!(child.getUserObject() instanceof Agent)) {
                it.remove();
            }
        }

        return children;
    }

    public ManagedObject getCurrentNode() {
        return this;
    }

    public MutableTreeNode createNodeFor(Object userObject) {
        // Assumes the user object is an Agent, as cachedAgents holds only agents.
        return new AgentDeploymentNode((Agent)userObject, getSitePolicySession(), context);
    }

    public void updateModel(Object data) {
        // Unchecked cast: the loaded data must be a List of Agent.
        cachedAgents = (List<Agent>)data;
    }

    public void setChildAgents(List<Agent> childAgents) {
        cachedAgents = childAgents;
    }

    public void addAgent(Agent agent) {
        // Before the first load the list is null and the added agent is not recorded here.
        if (cachedAgents != null) {
            cachedAgents.add(agent);
        }
    }

    public void removeAgent(Agent agent) {
        // As with addAgent, nothing is removed while the list is null.
        if (cachedAgents != null) {
            cachedAgents.remove(agent);
        }
    }
}
