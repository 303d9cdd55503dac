/*
 * A leaf tree node that wraps one PolicyDeployment, placed under a DeploymentLocationNode. Its
 * name, text, equality and hash all come from the deployment. It has no children, an empty action
 * list and no operative role, and renaming does nothing. For drag and copy it exports the
 * deployment's policy version together with the site memento of the enclosing site node.
 */
package net.talvomex.rssp.console.document;

import java.awt.datatransfer.DataFlavor;
import java.util.Collection;
import java.util.Collections;

import javax.swing.tree.TreePath;

import net.talvomex.gui.MimeTypeTransferable;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;

public class PolicyDeploymentNode extends ManagedObject implements DeploymentTreeNode {
    protected SitePolicySession sitePolicySession;
    protected PolicyDeployment deployment;
    
    public PolicyDeploymentNode(PolicyDeployment deployment, SitePolicySession session) {
        // The deployment is also stored as the inherited user object, and setUserObject keeps the
        // two in step.
        super(deployment, null);
        this.sitePolicySession = session;
        this.deployment = deployment;
        setAllowsChildren(false);
    }

    public String getName() {
        return deployment.toString();
    }

    public Collection getChildren() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Accepts only a PolicyDeployment; null also fails the instanceof test and throws. The typed
     * field is updated after the inherited one so both refer to the same deployment.
     */
    public void setUserObject(Object userObject) {
        if (!(userObject instanceof PolicyDeployment)) {
            throw new IllegalArgumentException();
        }
        super.setUserObject(userObject);
        this.deployment = (PolicyDeployment) userObject;
    }

    public PolicyDeployment getDeployment() {
        return deployment;
    }

    public String toString() {
        return deployment.toString();
    }
    
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    public ActionList getActions() {
        return new ActionList();
    }

    public Role getOperativeRole() {
        return null;
    }

    public void setName(String name) {
    }

    public TreePath getPathToRoot() {
        return new TreePath(getPath());
    }

    /**
     * Assumes the parent is a DeploymentLocationNode. It returns null while the node is detached.
     */
    public DeploymentLocation getDeploymentLocation() {
        return getParent() != null ? ((DeploymentLocationNode)getParent()).getDeploymentLocation() : null;
    }

    /**
     * Two nodes are equal when their deployments are equal, whatever their session or position in
     * the tree; hashCode uses the same deployment, so the two stay consistent.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PolicyDeploymentNode)) return false;

        PolicyDeploymentNode deploymentNode = (PolicyDeploymentNode) o;

        if (deployment != null ? !deployment.equals(deploymentNode.deployment) : deploymentNode.deployment != null) return false;

        return true;
    }

    public int hashCode() {
        return (deployment != null ? deployment.hashCode() : 0);
    }

    public boolean canBeDragged() {
        return true;
    }

    public boolean canBeCopied() {
        return true;
    }

    /**
     * The flavor's MIME type is built from the memento class. The payload is a one-element list
     * holding this deployment's policy version, plus the memento of the site node found by walking
     * up the tree.
     */
    public void addFlavor(MimeTypeTransferable transferable) {
        transferable.addDataFlavor(new DataFlavor(MimeTypeTransferable.getLocalClassMimeType(PolicyVersionTransferMemento.class), "PolicyVersionTransferMemento"), 
                                   new PolicyVersionTransferMemento(Collections.singletonList(deployment.getPolicyVersion()), getSiteNode().getSiteMemento()));
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    /**
     * Follows deployment to policy version, to policy, to repository; it throws if any link is
     * null.
     */
    public PolicyRepository getApplicablePolicyRepository() {
        return deployment.getPolicyVersion().getPolicy().getPolicyRepository();
    }
}
