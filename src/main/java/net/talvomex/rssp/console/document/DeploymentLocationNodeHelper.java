package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;

/** Updates the children of node while reusing existing nodes where possible. */
public class DeploymentLocationNodeHelper {
    /**
     * Ensures that the node passed in contains the correct children.
     * 
     * @param expectedAgents the agents to show underneath the node. The method will mutate this list to indicate which agents have been reused.
     * @param policyRepository the policy repository for this node
     */
    public static void updateChildren(final TabContext context, final DeploymentTreeNode node, final DefaultTreeModel model, final List<Agent> expectedAgents, final PolicyRepository policyRepository) {
        // Deployments still in this list after child matching become new nodes; matched ones are
        // removed as their nodes are reused.
        List<PolicyDeployment> expectedDeployments = new ArrayList<PolicyDeployment>(filterOutInherited(node));
        List<DefaultMutableTreeNode> nodesToRemove = new ArrayList<DefaultMutableTreeNode>();
        ManagedObject mo = (ManagedObject) node;
        // Children are classified before any removal, so the collection is not changed while it is
        // being iterated.
        Collection currentChildNodes = mo.getChildren();
        for (Iterator it = currentChildNodes.iterator(); it.hasNext(); ) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) it.next();
            // Reused deployment nodes receive the new deployment object, so they show current data
            // without being recreated.
            if (childNode instanceof PolicyDeploymentNode
                    && !handlePolicyDeploymentNode((PolicyDeploymentNode) childNode, expectedDeployments)) {
                nodesToRemove.add(childNode);
                continue;
            }
            if (childNode instanceof AgentDeploymentNode
                    && !handleDeviceDeploymentNode((AgentDeploymentNode) childNode, expectedAgents)) {
                nodesToRemove.add(childNode);
                continue;
            }
            // Repository nodes are always rebuilt, so a changed repository for this node is picked
            // up.
            if (childNode instanceof RepositoryNode) {
                nodesToRemove.add(childNode);
            }
        }
        // Removal happens before addition, so the indices reported to the model refer to the old
        // child list.
        removeNodes(mo, nodesToRemove, model);
        List<DefaultMutableTreeNode> nodesToAdd = new ArrayList<DefaultMutableTreeNode>();
        if (policyRepository != null) {
            // New nodes are appended in the order repository, agents, deployments, after any
            // reused children.
            nodesToAdd.add(new RepositoryNode(context, node.getSitePolicySession(), policyRepository));
        }
        for (Agent agent : expectedAgents) {
            nodesToAdd.add(new AgentDeploymentNode(agent, node.getSitePolicySession(), context));
        }
        for (PolicyDeployment deployment : expectedDeployments) {
            nodesToAdd.add(new PolicyDeploymentNode(deployment, node.getSitePolicySession()));
        }
        addNodes(mo, nodesToAdd, model);
    }

    /**
     * Returns a collection of the deployments that are children of this node. That is, exclude any
     * locations that are being inherited from
     */
    private static Collection<PolicyDeployment> filterOutInherited(final DeploymentTreeNode node) {
        if (node instanceof DeploymentLocationNode) {
            DeploymentLocation location = ((DeploymentLocationNode) node).getDeploymentLocation();
            // This iterator removes from the returned collection, so it must be a modifiable list
            // such as the one getDeployments builds; the empty list returned without filters has
            // nothing to remove.
            Collection<PolicyDeployment> deployments = location.getVisibleDeployments();
            for (Iterator<PolicyDeployment> it = deployments.iterator(); it.hasNext(); ) {
                PolicyDeployment policyDeployment = it.next();
                // Only deployments targeted at this location are kept; entries inherited from
                // ancestors are dropped.
                if (!policyDeployment.getDeploymentTarget().equals(location.getDeploymentTarget())) {
                    it.remove();
                }
            }
            return deployments;
        }
        return Collections.<PolicyDeployment>emptyList();
    }

    /**
     * Handles a deployment node 
     */
    private static boolean handlePolicyDeploymentNode(final PolicyDeploymentNode childNode, final List<PolicyDeployment> expectedDeployments) {
        // Reuse the child node if its deployment is among the expected deployments
        int matchingIndex = expectedDeployments.indexOf(childNode.getDeployment());
        if (matchingIndex != -1) {
            childNode.setUserObject(expectedDeployments.remove(matchingIndex));
            return true;
        }
        return false;
    }

    /**
     * Handles an agent node
     */
    private static boolean handleDeviceDeploymentNode(final AgentDeploymentNode childNode, final List<Agent> expectedAgents) {
        if (expectedAgents.contains(childNode.getAgent())) {
            // Removing the agent marks it as reused so updateChildren does not create a duplicate
            // node for it.
            expectedAgents.remove(childNode.getAgent());
            return true;
        }
        return false;
    }

    /** Removes the nodes from the parent.  The nodes are typically children of mo. */
    public static void removeNodes(final ManagedObject mo, final Collection nodesToRemove, final DefaultTreeModel treeModel) {
        int[] removedIndicies = new int[nodesToRemove.size()];
        int i = 0;
        for (Iterator it = nodesToRemove.iterator(); it.hasNext(); i++) {
            ManagedObject managedObject = (ManagedObject) it.next();
            // Indices must be captured before any node is removed, because removing a node shifts
            // the indices of later siblings.
            removedIndicies[i] = mo.indexOf(managedObject);
        }
        // The tree model expects indices in ascending order
        Arrays.sort(removedIndicies);
        for (Iterator it = nodesToRemove.iterator(); it.hasNext(); ) {
            ManagedObject managedObject = (ManagedObject) it.next();
            mo.remove(managedObject);
        }
        // The node array is in collection order while the indices are sorted, so the two may not
        // pair up one to one.
        treeModel.nodesWereRemoved(mo, removedIndicies, nodesToRemove.toArray());
    }

    /** Adds the nodes to the parent.  The nodes are typically children of mo. */
    public static void addNodes(final ManagedObject mo, final Collection nodesToAdd, final DefaultTreeModel treeModel) {
        for (Iterator it = nodesToAdd.iterator(); it.hasNext(); ) {
            ManagedObject managedObject = (ManagedObject) it.next();
            // Nodes are appended first; their indices are read afterward so they reflect the final
            // positions.
            mo.add(managedObject);
        }
        final int[] insertedIndicies = new int[nodesToAdd.size()];
        int i = 0;
        for (Iterator it = nodesToAdd.iterator(); it.hasNext(); i++) {
            ManagedObject managedObject = (ManagedObject) it.next();
            insertedIndicies[i] = mo.indexOf(managedObject);
        }
        // The tree model expects indices in ascending order
        Arrays.sort(insertedIndicies);
        treeModel.nodesWereInserted(mo, insertedIndicies);
    }
}
