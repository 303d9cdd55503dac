/*
 * Carries a list of policy deployments, a flag for whether the change removed a deployment, and an
 * optional map from each deployment to an integer recorded for its originating data store. Both
 * constructors pass a null payload and an empty target destination to the base message. The map is
 * set separately through its setter.
 */
package net.talvomex.rssp.entity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.entity.policy.PolicyDeployment;

public class PolicyDeployedMessage extends IssMessage {

    List<PolicyDeployment> deployments;
    boolean removedDeployment;
    
    // keeps track of the originating data stores for changes to the deployment
    // record
    private Map<PolicyDeployment, Integer> origPdsHash;

    public PolicyDeployedMessage(List<PolicyDeployment> deployments) {
        // The payload is null and the destination is empty, so the message's content is carried
        // only in this class's own fields.
        super(null, "");
        this.deployments = deployments;
        this.removedDeployment = false;
    }

    public PolicyDeployedMessage(List<PolicyDeployment> deployments,
            boolean removedDeployment) {
        super(null, "");
        this.deployments = deployments;
        this.removedDeployment = removedDeployment;
    }

    public void setOriginatingPolicyDataStoreHashCodes(
            Map<PolicyDeployment, Integer> origPdsHash) {
        this.origPdsHash = origPdsHash;
    }

    public List<PolicyDeployment> getDeployments() {
        return deployments;
    }

    public boolean isRemovedDeployment() {
        return removedDeployment;
    }

    public Map<PolicyDeployment, Integer> getOriginatingPolicyDataStoreHashCodes() {
        // Returns an empty, unmodifiable map instead of null when the setter was never called or
        // was given null, so callers can iterate without a null check.
        return origPdsHash != null ? origPdsHash : Collections.EMPTY_MAP;
    }

}
