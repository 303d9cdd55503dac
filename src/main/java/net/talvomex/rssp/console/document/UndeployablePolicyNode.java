/*
 * Leaf deployment-tree node that wraps a Policy. It allows no children, offers an empty action
 * list and no operative role, and ignores renames. Its displayed name is the policy's latest
 * version. Equality and hash code depend only on the wrapped policy, so two nodes for the same
 * policy are equal.
 */
package net.talvomex.rssp.console.document;

import java.util.Collection;
import java.util.Collections;

import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;

public class UndeployablePolicyNode extends ManagedObject implements DeploymentTreeNode {
    protected SitePolicySession sitePolicySession;

    protected Policy policy;

    public UndeployablePolicyNode(Policy policy, SitePolicySession session) {
        super(policy, null);
        this.sitePolicySession = session;
        this.policy = policy;
        setAllowsChildren(false);
    }

    public String getName() {
        // Computed on every call from the policy's latest version, so it follows version changes
        // without being stored.
        return policy.getLatestVersion().toString();
    }

    public Collection getChildren() {
        return Collections.EMPTY_LIST;
    }

    public void setUserObject(Object userObject) {
        // Rejects anything but a Policy before calling super, so a bad value leaves the node
        // unchanged; the policy field is then kept in step with the user object.
        if (! (userObject instanceof Policy)) {
            throw new IllegalArgumentException();
        }

        super.setUserObject(userObject);

        policy = (Policy)userObject;
    }

    public Policy getPolicy() {
        return policy;
    }

    public String toString() {
        return getName();
    }

    public ActionList getActions() {
        return new ActionList();
    }

    public Role getOperativeRole() {
        return null;
    }

    /**
     * Has no effect, since getName always derives the name from the policy.
     */
    public void setName(String name) {
    }

    public TreePath getPathToRoot() {
        return new TreePath(getPath());
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    public PolicyRepository getApplicablePolicyRepository() {
        // Takes the repository from the policy itself rather than from the site session.
        return policy.getPolicyRepository();
    }

    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UndeployablePolicyNode)) return false;

        final UndeployablePolicyNode globalObjectNode = (UndeployablePolicyNode)o;

        // Two nodes that both wrap a null policy are equal, matching the hash code of 0.
        if (policy != null ? !policy.equals(globalObjectNode.policy) : globalObjectNode.policy != null) return false;

        return true;
    }

    public int hashCode() {
        return (policy != null ? policy.hashCode() : 0);
    }
}
