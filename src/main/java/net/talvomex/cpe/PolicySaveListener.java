package net.talvomex.cpe;

import net.talvomex.cpe.model.Policy;

/**
 * Saves a policy on behalf of a StreamPolicyDataStore.
 */
public interface PolicySaveListener {

    /**
     * @return true if the policy was saved
     */
    boolean savePolicy(Policy policy);
}
