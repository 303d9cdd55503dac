/*
 * Deployment location for one agent: the agent serves as its target and user object, and supplies
 * its label, version/mode and grouping. It has no policy repository.
 */
package net.talvomex.rssp.console.document;

import java.util.Collection;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.BestNameHostLabelRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;

public class AgentDeploymentLocation extends DeploymentLocation {

    private final BestNameHostLabelRenderer hostRenderer = new BestNameHostLabelRenderer();
    private Agent agent;

    public AgentDeploymentLocation(SitePolicySession theSite,
                                   Agent theSensorInfo,
                                   DeploymentLocation aChildLocation,
                                   TabContext context,
                                   Collection<PolicyDeployment> serverDeployments) {
        super(context, theSite, aChildLocation, serverDeployments);
        this.agent = theSensorInfo;
    }

    public DeploymentTarget getDeploymentTarget() {
        return agent;
    }

    protected AgentVersionAndMode getAgentVersionAndMode() {
        return agent.getAgentVersionAndMode(); 
    }

    public String getLabel() {
        // The label is rendered from the agent's NIC, not from the agent itself.
        return hostRenderer.getLabel(agent.getNic());
    }

    public Object getUserObject() {
        return agent;
    }

    protected boolean isGrouped() {
        return agent.hasValidPolicyGroup();
    }

    /**
     * Always null, and the setter below ignores its argument, so an agent location never holds a
     * repository.
     */
    public PolicyRepository getPolicyRepository() {
        return null;
    }

    public void setPolicyRepository(PolicyRepository policyRepository) {
    }

    /**
     * Equality needs superclass equality plus equal agents; two null agents count as equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AgentDeploymentLocation)) return false;
        if (!super.equals(o)) return false;

        AgentDeploymentLocation location = (AgentDeploymentLocation) o;

        if (agent != null ? !agent.equals(location.agent) : location.agent != null) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Folds the agent's hash into the superclass hash with a multiplier of 29, matching the
        // fields that equals compares.
        result = 29 * result + (agent != null ? agent.hashCode() : 0);
        return result;
    }
}
