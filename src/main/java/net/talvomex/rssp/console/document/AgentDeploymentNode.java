/*
 * Tree node for one agent under the deployment branch, whose children are loaded lazily. expand
 * hands off to an AsynchronousNodeHelper, loadChildren asks the SitePolicySession for the data,
 * and updateModel stores the result. The cached AgentDeploymentLocation is the only loaded-state
 * marker: areChildrenLoaded, getChildData and getExpectedChildObjects read it, and clearCachedData
 * drops it so areChildrenLoaded reports false again. getExpectedChildObjects lists the user
 * objects the node should show, and createNodeFor turns each into an AgentRepositoryNode or a
 * PolicyDeploymentNode. Node identity for equals and hashCode is the agent alone.
 */
package net.talvomex.rssp.console.document;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.commandjob.contexts.AgentCommandJobContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.console.grouping.SiteTreeModel;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.AsynchronousCallback;

import org.apache.log4j.Logger;

/**
 * Tree node representing the "Deployment" folder in the agent branch.
 * Internal and leaf nodes in this branch are of type {@link PolicyDeploymentNode}
 * and repository nodes are of type {@link AgentRepositoryNode}
 */

public class AgentDeploymentNode extends ManagedObject
	implements DeploymentLocationNode {

    /**
     * One shared comparator instance orders the children of every agent node; the constructor
     * passes it to setChildrenOrder.
     */
    private static final Comparator comparator = new DeploymentComparator();

    private static Logger trace = Logger.getLogger(AgentDeploymentNode.class);

    protected Agent agent;
    protected TabContext context;
    protected SitePolicySession sitePolicySession;
    /**
     * Null until updateModel stores loaded data, and null again after clearCachedData;
     * areChildrenLoaded tests for its presence.
     */
    private AgentDeploymentLocation deploymentLocation; /* data in local site */
    private AsynchronousNodeHelper helper;

    public AgentDeploymentNode(Agent si, SitePolicySession policySession, TabContext context){
        super(si, si.getSensorName(), PolicyVersionTransferMemento.class, AgentTransferMemento.class);
        this.sitePolicySession = policySession;
        this.agent = si;
        this.context = context;
        setChildrenOrder(comparator);
        // The helper is given this node, and expand(DefaultSPTreeModel, AsynchronousCallback)
        // delegates to it.
        this.helper = new AsynchronousNodeHelper(this);
    }

    public AsynchronousTransaction getCurrentTransaction() {
        // The transaction is the one the session holds for this node's tab context.
        return sitePolicySession.getCurrentTransaction(context);
    }
    
    public SitePolicySession getSitePolicySession(){
        return this.sitePolicySession;
    }

    public PolicyRepository getApplicablePolicyRepository() {
    // Before children are loaded there is no local location, so the repository comes from the
    // parent. The parent must be a GroupDeploymentNode or else a SiteDeploymentNode, since any
    // other parent type fails the cast.
    if (deploymentLocation == null) {
	    if (getParent() instanceof GroupDeploymentNode) {
		return ((GroupDeploymentNode) getParent()).getApplicablePolicyRepository();
	    } else {
		return ((SiteDeploymentNode) getParent()).getApplicablePolicyRepository();
	    }
    } else {
	return deploymentLocation.getApplicablePolicyRepository();
    }
    }

    public Agent getAgent(){
        return agent;
    }

    /**
     * @see Object#toString()
     */
    public String toString(){
        return agent.getSensorName();
    }

    /**
     * @see ManagedObject#accept(NodeVisitor)
     */
    public void accept(NodeVisitor visitor){
        visitor.visit(this);
     }

    /**
     * @see net.talvomex.rssp.console.grouping.ManagedObject#getActions()
     */
    public ActionList getActions() {
        // TODO determine what actions should be in the agent branch
        return new ActionList();
    }

    /**
     * @see net.talvomex.rssp.console.grouping.ManagedObject#getOperativeRole()
     */
    public Role getOperativeRole() {
        return getAgent().getRole();
    }

    /**
     * @see ManagedObject#getPropertySheetNavObjects(String, net.talvomex.rssp.console.TabContext)
     */
    public List getPropertySheetNavObjects(String factoryName, TabContext context){
        try {
            // Property sheets are built for a one-element selection that contains only this node's
            // agent.
            List selectedAgents = Collections.singletonList(agent);
            List propertySheetElements = agent.getPropertySheetElements();
            List propertySheetNavObjects = AgentContentController.createNavObjects(selectedAgents, propertySheetElements, "navClass", factoryName);
            
            // A command-job page for the same single agent is appended after the agent's own
            // pages, so the list returned by createNavObjects must allow add.
            propertySheetNavObjects.add(new CommandJobPropertySheetNavObject(factoryName, null, selectedAgents, new AgentCommandJobContext(selectedAgents), null));
            return propertySheetNavObjects;
        } catch (Exception e){
            // Any failure shows the error in the tab and yields an empty list instead of throwing.
            context.showError(e.getMessage(), e);
            return Collections.EMPTY_LIST;
        }
    }

    public void setName(String name){
        // The new name is stored on both the node and the agent.
        super.setName(name);
        this.getAgent().setName(name);
    }

    public boolean hasProperties(){
        return true;
    }

    /**
     * The displayed name comes from the agent's NIC host name, not from the sensor name used by
     * toString and the constructor.
     */
    public String getName() {
	    return getAgent().getNic().getBestHostName();
    }

    public TreePath getPathToRoot() {
        return new TreePath(getPath());
    }

    public DeploymentLocation getDeploymentLocation() {
    return deploymentLocation;
    }

    public DeploymentTarget getDeploymentTarget() {
	return agent;
    }

    public void clearCachedData() {
	deploymentLocation = null;
    }

    public void expand(DefaultTreeModel model) {
	    // The plain Swing entry point expects a SiteTreeModel and expands without a completion
	    // callback.
	    expand((SiteTreeModel) model, null);
    }

    public void expand(DefaultSPTreeModel treeModel, AsynchronousCallback callback) {
    helper.expand(treeModel, callback);
    }

    public void loadChildren(AsynchronousCallback callback) {
	// Loading is delegated to the session with this node's tab context; the node stores the result
	// only through updateModel.
	sitePolicySession.loadChildren(context, this, callback);
    }

    public boolean areChildrenLoaded() {
    return deploymentLocation != null;
    }

    public void showError(Throwable t) {
	context.showError(t);
    }

    public Object getChildData() {
    return deploymentLocation;
    }

    public Collection getExpectedChildObjects() {
        // expected children: the agent repository and the visible deployments
        List<Object> childUserObjects =
            new ArrayList<Object>();

    // only add repository if agent is not a sandbox
        if (!agent.isSandbox()) {
            // add repository if available
            if (agent.getAgentRepository() != null) {
                childUserObjects.add(agent.getAgentRepository());
            }
        }

        // Requires loaded children, because deploymentLocation is dereferenced here; this may only
        // run after updateModel has stored data. Example: a non-sandbox agent with a repository
        // and two visible deployments yields three objects, with the repository first.
        childUserObjects.addAll(deploymentLocation.getLocalOnlyVisibleDeployments());

        return childUserObjects;
    }

    public Collection<ManagedObject> getCurrentChildNodes() {
        return getChildren();
    }

    public ManagedObject getCurrentNode() {
        return this;
    }

    public MutableTreeNode createNodeFor(Object userObject) {
    if (userObject instanceof PolicyRepository) {
        // A repository user object maps to a node built from the agent rather than from the
        // repository object itself. Every other object is cast to PolicyDeployment.
        return new AgentRepositoryNode(context,  sitePolicySession, agent);
    } else {
        return new PolicyDeploymentNode((PolicyDeployment) userObject, sitePolicySession);
    }
    }

    public void updateModel(Object data) {
    // The data must be an AgentDeploymentLocation; storing it makes areChildrenLoaded true.
    this.deploymentLocation = (AgentDeploymentLocation) data;
    }

    public void addFlavor(MimeTypeTransferable transferable){
        // The drag payload carries this node together with the site memento of its enclosing site
        // node, under a flavor whose MIME type names AgentTransferMemento.
        transferable.addDataFlavor(
                new DataFlavor(
                        MimeTypeTransferable.getLocalClassMimeType(AgentTransferMemento.class),
                        "AgentTransferMemento"),
                new AgentTransferMemento(this, this.getSiteNode().getSiteMemento())
        );
    }

    public boolean canBeDragged(){
        return true;
    }

    public boolean canBeCopied(){
        return true;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AgentDeploymentNode)) {
            return false;
        }

        final AgentDeploymentNode agentDocumentNode = (AgentDeploymentNode) o;

        // Equality depends only on the agent, so two nodes for the same agent in different tabs or
        // sessions compare equal; hashCode uses the same field to stay consistent.
        if (agent != null ? !agent.equals(agentDocumentNode.agent) : agentDocumentNode.agent != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return (agent != null ? agent.hashCode() : 0);
    }

}
