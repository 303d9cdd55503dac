package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.RootManagedObject;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.GroupDeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * The <code>TreeModel</code> for DeploymentTargetTree
 */
public class DeploymentTargetTreeModel extends DefaultTreeModel {

    private List<Agent> agents;
    private PolicyRepository policyRepository;
    private Map<Group, PolicyRepository> userRepositories;
    private DefaultMutableTreeNode root;
    private Tree tree;

    /**
     * Constructs the DeploymentTargetTreeModel
     *
     * @param ctx   The {@link TabContext}
     * @param agents  The agents
     * @param policyRepository     A repository which, if specified, will be upstream of all the others.
     * @param userRepositories     A map of {@link PolicyRepository}s keyed on grouping
     * @throws ServiceException If constructing the {@link Tree} throws a
     *                   {@link ServiceException}
     */
    public DeploymentTargetTreeModel(TabContext ctx,
            List<Agent> agents,
    PolicyRepository policyRepository,
    Map<Group, PolicyRepository> userRepositories)
    throws ServiceException {
        // The visible root is a fixed placeholder; the real group hierarchy is hung beneath it as
        // a single child.
        super(new RootManagedObject("Root"), true);

        // Get the user repositories
        this.policyRepository     = policyRepository;
        // Groups that are keys in this map are left out as child nodes but still supply their
        // repository to nodes built for them; the map must not be null.
        this.userRepositories     = userRepositories;
        // Assigned again below after the tree is loaded; both assignments yield the same root.
        this.root                 = (RootManagedObject)getRoot();
        this.agents               = agents;

        // The site tree has to be loaded before createTree, which reads it for the root group and
        // children.
        tree     = ctx.getAppBusinessModel().getTree(ctx.getCurrentSite());
        root   = (DefaultMutableTreeNode)getRoot();
        root.add(createTree());
    }

    /**
     * Constructs the tree structure
     * @return The root of a tree from the supplied root
     */
    private DeploymentTargetNode createTree() {
        // If we're on a policy repository
        if (policyRepository != null && policyRepository.getGroup() != null) {
            // Create the node for the Group, associating the Group
            // to the Group's DeploymentTarget
            return createGroupNode(policyRepository.getGroup());
        } else {
            // start at root if there is not a policyRepository
            return createGroupNode(tree.getRoot());
        }
    }

    /**
     * Creates a deployment target node
     *
     * @param group The group whose parentTarget is the
     *              target needed for a node
     * @return The deployment target node
     */
    private DeploymentTargetNode createGroupNode(Group group) {
        // Create a node for the provided group
        DeploymentTargetNode node =
            new DeploymentTargetNode(new GroupDeploymentTarget(group, userRepositories.get(group)));

        // Get all the children groups for this group and add
        // them recursively
        List children = tree.getChildrenFor(group.getId());
        // Builds the hierarchy depth-first, recursing once per child group, so deep group trees
        // mean deep recursion.
        Iterator i = children.iterator();
        while (i.hasNext()) {
            Group child = (Group)i.next();
            // leave user repository nodes out of node insertion
            if (!userRepositories.containsKey(child)) {
                // A child that owns a user repository is skipped together with its whole subtree.
                node.add(createGroupNode(child));
            }
        }

        // Add any agents to this group
        for (Agent agent : agents) {
            // Agents without a policy group id are never placed in the tree; the scan is over all
            // agents for each group.
            if (agent.getPolicyGroupId() != null && agent.getPolicyGroupId().equals(group.getId())) {
                node.add(createAgentNode(agent));
            }
        }

        // Set whether to allowChildren
        node.setAllowsChildren(!node.isLeaf());

        // Return the node
        return node;
    }

    /**
     * Creates an Agent node
     *
     * @param info The agent whose properties determine
     *             some of the node's properties
     * @return The agent node
     */
    private DeploymentTargetNode createAgentNode(Agent info) {
        // Create the node with Sensor properties
        DeploymentTargetNode agentNode = new DeploymentTargetNode(info);
        // Agents are always leaves, so the tree shows them without an expand handle.
        agentNode.setAllowsChildren(false);

        // Return the node
        return agentNode;
    }

    /**
     * Updates the Agent nodes that belongs to a group
     *
     * @param node The node which might have Agent children
     */
    private void updateNodeAgents(TreeNode node) {
        // First, we must find all the children that are Agents and remove
        // them
        Enumeration treeEnum = node.children();
        // Agent nodes are collected first and removed after the walk, since removing while
        // enumerating children would disturb the enumeration.
        List<DeploymentTargetNode> childrenToRemove = new ArrayList<DeploymentTargetNode>();

        // Loop through the children
        while (treeEnum.hasMoreElements()) {
            TreeNode childNode = (TreeNode)treeEnum.nextElement();

            // If we have a target node
            if (childNode instanceof DeploymentTargetNode) {
                DeploymentTargetNode targetChildNode = (DeploymentTargetNode)childNode;

                // If the target is an Agent
                if (targetChildNode.getTarget() instanceof Agent) {
                    // Agent nodes are not recursed into because they never have children.
                    childrenToRemove.add((DeploymentTargetNode)childNode);
                } else {
                    // Group children are refreshed recursively before this node's own agents are
                    // rebuilt.
                    updateNodeAgents(childNode);
                }
            }
        }

        // If we need to actually remove the children
        if (childrenToRemove.size() > 0) {
            // removeNodeFromParent fires its own removal events; nodeStructureChanged below then
            // refreshes the parent as a whole.
            for (DeploymentTargetNode nodeToRemove : childrenToRemove) {
                // Remove the node from the childNode
                removeNodeFromParent(nodeToRemove);
            }

            // Notify that this parent node has changed
            nodeStructureChanged(node);
        }

        // Add any new agents that relate to this node
        if (node instanceof DeploymentTargetNode) {
            DeploymentTargetNode targetNode = (DeploymentTargetNode)node;
            // Any DeploymentTargetNode still here after removal is taken to hold a Group; the
            // placeholder root is not a DeploymentTargetNode and is skipped.
            Group group      = (Group)targetNode.getTarget();
            boolean childAdded = false;
            for (Agent info : agents) {
                // Null agents and agents without a group are ignored, the same rule
                // createGroupNode applies.
                if ((info != null) && (info.getPolicyGroupId() != null) &&
                        info.getPolicyGroupId().equals(group.getId())) {
                    // Reopens the node to children in case it was built as a leaf with no groups
                    // or agents.
                    targetNode.setAllowsChildren(true);
                    targetNode.add(createAgentNode(info));
                    childAdded = true;
                }
            }

            // If we added children
            if (childAdded) {
                // Note the node structure change
                nodeStructureChanged(node);
            }
        }
    }

    /**
     * Sets the agents to use in constructing the tree
     *
     * @param agents The new agents to use
     */
    public void setAgents(List<Agent> agents) {
        // Update the agents
        this.agents = agents;

        // Update the nodes with the new agents. Start at the root
        updateNodeAgents(root);
    }

    /**
     * Sets the selected {@link DeploymentTarget}s
     *
     * @param selectedTargets The {@link DeploymentTarget}s to show
     *                        as selected
     */
    public void setSelectedTargets(List<DeploymentTarget> selectedTargets) {
        // Loop through the selected targets
        for (DeploymentTarget target : selectedTargets) {
            // Loop through the tree, setSelected(true) on any nodes that
            // contain the target .equals(...)
            Enumeration treeEnum =
                ((DefaultMutableTreeNode)getRoot()).depthFirstEnumeration();

            // Loop through the Tree's nodes
            while (treeEnum.hasMoreElements()) {
                // Each selected target triggers a full walk of the tree, so cost grows with
                // targets times nodes; nodes are only ever marked selected, never cleared.
                Object node = treeEnum.nextElement();

                // If we have a DeploymentTarget node
                if (node instanceof DeploymentTargetNode) {
                    DeploymentTargetNode treeTargetNode = (DeploymentTargetNode)node;

                    // If this node's target equals the one in this
                    // iteration
                    if (treeTargetNode.getTarget().equals(target)) {
                        // Set the node as selected
                        treeTargetNode.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Sets a new {@link PolicyRepository} on which the
     * tree model will be based
     *
     * @param policyRepository The new repository for this model
     */
    public void setPolicyRepository(PolicyRepository policyRepository) {
        // If we're on a new repository
        if (!policyRepository.equals(this.policyRepository)) {
            // Set the policy repository and rebuild the tree
            this.policyRepository = policyRepository;

            // Rebuild the tree
            root.removeAllChildren();
            // Rebuilds the whole hierarchy from the new repository's group, or from the site root
            // when it has none; an equal repository leaves the tree untouched. A null argument
            // throws NullPointerException.
            root.add(createTree());

            // Notify the root's structure has changed
            nodeStructureChanged(root);
        }
    }
}
