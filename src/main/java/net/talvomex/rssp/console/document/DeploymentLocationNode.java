package net.talvomex.rssp.console.document;

import javax.swing.tree.TreeNode;

import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.entity.policy.DeploymentTarget;

/**
 * Represents a node in a tree that can be loaded on-demand
 *
 * @see AsynchronousLoadingNode
 *
 */
public interface DeploymentLocationNode extends DeploymentTreeNode, AsynchronousLoadingNode {
    /**
     * The transaction currently loading this node, if any.
     */
    AsynchronousTransaction getCurrentTransaction();

    DeploymentLocation getDeploymentLocation();

    DeploymentTarget getDeploymentTarget();

    /**
     * Returns the parent of the node
     */
    TreeNode getParent();
}
