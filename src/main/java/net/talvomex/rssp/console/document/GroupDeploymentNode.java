/*
 * Tree node for a group in the deployment view, whose policy deployments, agents and repository
 * are loaded asynchronously through an AsynchronousNodeHelper and the SitePolicySession. Loaded
 * data arrives as a GroupDeploymentLocation through updateModel, and the node counts as loaded
 * while that location is held. clearCachedData drops the location, so the children are seen as
 * unloaded again. From the location the node offers the expected child objects, its current
 * non-group child nodes and a factory for new child nodes. Agent changes reach the location only
 * after it has been loaded.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.console.grouping.SiteTreeModel;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.AsynchronousCallback;

import org.apache.log4j.Logger;

public class GroupDeploymentNode extends GroupNode implements DeploymentLocationNode, AgentParentDeploymentNode {
    /**
     * A single shared instance is enough, since the comparator is stateless.
     */
    private static final Comparator groupDeploymentComparator = new GroupDeploymentComparator();
    private static Logger trace = Logger.getLogger(GroupDeploymentNode.class);

    private TabContext context;
    private GroupDeploymentLocation deploymentLocation;
    protected SitePolicySession sitePolicySession;
    private AsynchronousNodeHelper helper;

    public GroupDeploymentNode(Group group, SitePolicySession policySession, TabContext context) {
        super(group);
        this.context = context;
        sitePolicySession = policySession;
        // Keeps children in repository, deployment, group, ungrouped, then name order.
        setChildrenOrder(groupDeploymentComparator);

        helper = new AsynchronousNodeHelper(this);
    }

    public AsynchronousTransaction getCurrentTransaction() {
        return sitePolicySession.getCurrentTransaction(context);
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    /**
     * Valid only once updateModel has stored a location; before that, or after clearCachedData,
     * the field is null.
     */
    public PolicyRepository getApplicablePolicyRepository() {
        return deploymentLocation.getApplicablePolicyRepository();
    }

    public DeploymentLocation getDeploymentLocation() {
        return deploymentLocation;
    }

    /**
     * Returns the group itself as the deployment target, rather than the GroupDeploymentTarget the
     * location would build.
     */
    public DeploymentTarget getDeploymentTarget() {
        return getGroup();
    }

    public void clearCachedData() {
        deploymentLocation = null;
    }

    public void expand(DefaultTreeModel model) {
        // Plain tree expansion with no callback; the model must be a SiteTreeModel or the cast
        // fails.
        expand((SiteTreeModel)model, null);
    }

    public void expand(DefaultSPTreeModel treeModel, final AsynchronousCallback callback) {
        helper.expand(treeModel, callback);
    }

    //if you need the data but don't want to insert the nodes into the tree
    public void loadChildren(AsynchronousCallback callback) {
        sitePolicySession.loadChildren(context, this, callback);
    }
    /**
     * Loaded status is tied to the cached location, so clearing it marks the children as unloaded.
     */
    public boolean areChildrenLoaded() {
        return deploymentLocation != null;
    }

    public void showError(Throwable t) {
        context.showError(t);
    }

    public Object getChildData() {
        return deploymentLocation;
    }

    /**
     * Lists local-only visible deployments, then filter-visible agents, then the repository if
     * there is one; for example, 2 deployments, 3 visible agents and a repository give 6 objects.
     * Subgroups are left out, matching getCurrentChildNodes.
     */
    public Collection getExpectedChildObjects() {
        List expectedChildObjects = new ArrayList(deploymentLocation.getLocalOnlyVisibleDeployments());
        expectedChildObjects.addAll(deploymentLocation.getVisibleChildAgents());
        if (deploymentLocation.getPolicyRepository() != null) {
            expectedChildObjects.add(deploymentLocation.getPolicyRepository());
        }
        return expectedChildObjects;
    }

    public Collection<ManagedObject> getCurrentChildNodes() {
        // Works on a copy, so removing group nodes leaves the tree's own child list untouched.
        return filterOutGroupNodes(new ArrayList<ManagedObject>(getChildren()));
    }

	private Collection<ManagedObject> filterOutGroupNodes(
			Collection<ManagedObject> childNodes) {
        // Removes through the iterator so the collection can be changed during the loop without a
        // ConcurrentModificationException.
        for (Iterator<ManagedObject> it = childNodes.iterator(); it.hasNext();) {
        	ManagedObject childNode = it.next();
			if(childNode instanceof GroupNode) {
        		it.remove();
        	}
		}
		return childNodes;
	}

	public ManagedObject getCurrentNode() {
        return this;
    }

    /**
     * Creates a tree node for a new object
     */
    public MutableTreeNode createNodeFor(Object userObject) {
        // Stays null for any other type, such as a Group, so no node is created for it.
        MutableTreeNode node = null;
        if (userObject instanceof PolicyRepository) {
            node = new RepositoryNode(context, sitePolicySession, (PolicyRepository)userObject);
        } else if (userObject instanceof PolicyDeployment) {
            node = new PolicyDeploymentNode((PolicyDeployment)userObject, sitePolicySession);
        } else if (userObject instanceof Agent) {
            node = new AgentDeploymentNode((Agent)userObject, sitePolicySession, context);
        }
        return node;
    }

    public void updateModel(Object data) {
        // The data must be a GroupDeploymentLocation; any other type throws ClassCastException.
        deploymentLocation = (GroupDeploymentLocation)data;
    }

    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    public void setChildAgents(List<Agent> childAgents) {
        // Agent updates before the location is loaded are dropped; the next load brings the
        // current agents.
        if (deploymentLocation != null) {
            deploymentLocation.setChildAgents(childAgents);
        }
    }

    public void addAgent(Agent agent) {
        if (deploymentLocation != null) {
            deploymentLocation.addAgent(agent);
        }
    }

    public void removeAgent(Agent agent) {
        if (deploymentLocation != null) {
            deploymentLocation.removeAgent(agent);
        }
    }

}
