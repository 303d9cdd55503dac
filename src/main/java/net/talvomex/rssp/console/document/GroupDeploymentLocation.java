/*
 * Describes a group as a place where policies can be deployed, adding the group, its member agents
 * and an optional policy repository to the base DeploymentLocation. The base is built from the tab
 * context, session, child location and server deployments. The agent list is kept whole and
 * changed in place, and the base class's version-and-mode filter is applied on each call that asks
 * for visible agents. Equality and hashing add the group to the base class's identity.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.GroupDeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;

public class GroupDeploymentLocation extends DeploymentLocation {
    private Group group;
    private List<Agent> childAgents;
    private PolicyRepository policyRepository;

    /**
     * The agent list is kept by reference, so addAgent and removeAgent change the caller's list
     * too.
     */
    public GroupDeploymentLocation(SitePolicySession session,
                                   Group theGroup,
                                   DeploymentLocation aChildLocation,
                                   TabContext context,
                                   Collection<PolicyDeployment> serverDeployments,
                                   List<Agent> childAgents,
                                   PolicyRepository policyRepository) {

        super(context, session, aChildLocation, serverDeployments);
        group = theGroup;
        setPolicyRepository(policyRepository);
        this.childAgents = childAgents;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Builds a new list on every call from the current filter, so a filter change shows up without
     * resetting the agents; an empty agent list gives an empty result.
     */
    public List<Agent> getVisibleChildAgents() {
        AgentVersionAndMode currentFilter = getAgentVersionAndMode();
        List<Agent> visibleAgents = new ArrayList<Agent>();
        for (Iterator iterator = childAgents.iterator(); iterator.hasNext();) {
            Agent agent = (Agent) iterator.next();
            if (currentFilter.matches(agent)) {
                visibleAgents.add(agent);
            }
        }
        return visibleAgents;
    }

    public void setChildAgents(List<Agent> childAgents) {
        this.childAgents = childAgents;
    }

    public void addAgent(Agent agent) {
        childAgents.add(agent);
    }

    public void removeAgent(Agent agent) {
        childAgents.remove(agent);
    }

    /**
     * A new target is made on each call, so it always pairs the group with whatever repository is
     * set at that moment.
     */
    public DeploymentTarget getDeploymentTarget() {
        return new GroupDeploymentTarget(group, getPolicyRepository());
    }

    public String getLabel() {
        return group.getName();
    }

    public Object getUserObject() {
        return group;
    }

    protected boolean isGrouped() {
        return true;
    }

    public PolicyRepository getPolicyRepository() {
        return policyRepository;
    }

    public void setPolicyRepository(PolicyRepository policyRepository) {
        this.policyRepository = policyRepository;
    }

    /**
     * Two locations are equal only when the base class says so and their groups match; two null
     * groups count as a match.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupDeploymentLocation)) return false;
        if (!super.equals(o)) return false;

        final GroupDeploymentLocation groupDeploymentLocation = (GroupDeploymentLocation) o;

        if (group != null ? !group.equals(groupDeploymentLocation.group) : groupDeploymentLocation.group != null) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Mixes the group's hash into the base hash with the usual 29 multiplier, matching the
        // fields used by equals.
        result = 29 * result + (group != null ? group.hashCode() : 0);
        return result;
    }

}
