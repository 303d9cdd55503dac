package net.talvomex.rssp.console.document;

import java.util.Collection;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.policy.DeploymentTarget;

/**
 * Tells whether a deployment target's agent model offers an action. Only agents are checked;
 * other targets (groups) pass, and what their agent types offer is decided when the action loads
 * its options.
 */
public class AgentModelSupport {

    private String actionName;

    public AgentModelSupport(String actionName) {
        this.actionName = actionName;
    }

    public boolean doesTargetSupportAction(TabContext context, DeploymentTarget target) {
        if (target instanceof Agent) {
            Collection roles = context.getRolesForAgentAction(actionName);
            // A null role collection means no agent type offers the action.
            return roles != null && roles.contains(((Agent) target).getRole());
        }
        return true;
    }
}
