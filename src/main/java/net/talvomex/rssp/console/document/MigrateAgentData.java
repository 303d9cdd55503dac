/*
 * Serializable holder of one agent's migration data: its policy repository, current deployments
 * keyed by document type, and global object policies. Global objects are handed out as the latest
 * versions of the stored policies.
 */
package net.talvomex.rssp.console.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class MigrateAgentData implements Serializable{

    private PolicyRepository policyRepository;

    private Map<DocumentTypeMemento, PolicyDeployment> currentDeployments;

    private List<Policy> globalObjectPolicies;

    private Agent agent;

    /**
     * Only the agent is set here; the other fields stay null until their setters are called.
     */
    public MigrateAgentData(Agent agent) {
        this.agent = agent;
    }

    public PolicyRepository getPolicyRepository() {
        return policyRepository;
    }

    public void setPolicyRepository(PolicyRepository policyRepository) {
        this.policyRepository = policyRepository;
    }

    public Map<DocumentTypeMemento, PolicyDeployment> getCurrentDeployments() {
        return currentDeployments;
    }

    public void setCurrentDeployments(Map<DocumentTypeMemento, PolicyDeployment> currentDeployments) {
        this.currentDeployments = currentDeployments;
    }

    public List<PolicyVersion> getGlobalObjectPolicyVersions() {
        // Requires setGlobalObjectPolicies to have been called first, or this throws
        // NullPointerException. Each call builds a new list in the same order as the policies.
        List<PolicyVersion> versions = new ArrayList<PolicyVersion>(globalObjectPolicies.size());
        for (Policy globalObjectPolicy : globalObjectPolicies) {
            versions.add(globalObjectPolicy.getLatestVersion());
        }
        return versions;
    }

    public void setGlobalObjectPolicies(List<Policy> globalObjectPolicies) {
        this.globalObjectPolicies = globalObjectPolicies;
    }



}
