package net.talvomex.rssp.console.document;

import net.talvomex.rssp.entity.policy.PolicyRepository;

/**
 * Provides a consistent way for getting {@link PolicyRepository}s from
 * various types of nodes in a tree
 */
public interface DeploymentTreeNode {
    /**
     * Returns the site policy session from which to derive a new
     * deployable policy
     *
     * @return The site policy session
     */
    public SitePolicySession getSitePolicySession();

    /**
     * Returns the applicable {@link PolicyRepository} for the implementor
     * (and possibly the selection)
     *
     * @return The implementor's repository
     */
    public PolicyRepository getApplicablePolicyRepository();
}
