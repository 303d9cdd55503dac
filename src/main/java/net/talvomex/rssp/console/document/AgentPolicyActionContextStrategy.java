package net.talvomex.rssp.console.document;

import java.util.List;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.DeploymentTarget;

/**
 * {@link PolicyActionContextStrategy} for policy actions started from the agent table: the target
 * is the one agent selected there.
 */
public class AgentPolicyActionContextStrategy implements PolicyActionContextStrategy {

    private AgentContentController controller;
    private String actionName;

    public AgentPolicyActionContextStrategy(AgentContentController controller, String actionName) {
        this.controller = controller;
        this.actionName = actionName;
    }

    /**
     * The selected agent, or null unless exactly one row is selected.
     */
    private Agent getSelectedAgent() {
        List selected = controller.getSelectedSensorInfo();
        return selected.size() == 1 ? (Agent) selected.get(0) : null;
    }

    public DeploymentTarget getCurrentDeploymentTarget() {
        return getSelectedAgent();
    }

    /**
     * Enabled for one selected agent whose type offers the action and, where the action names
     * schema namespaces, supports one of them.
     */
    public void addActionEnablers(EnablingAction theAction) {
        theAction.addActionEnabler(new NamespaceEnabler(controller.getContext(), actionName) {
            public boolean shouldEnable() {
                return getSelectedAgent() != null && super.shouldEnable();
            }

            protected AgentVersionAndMode getSelectedAgentVersionAndMode() {
                Agent agent = getSelectedAgent();
                return agent != null ? agent.getAgentVersionAndMode() : null;
            }
        });
    }

    public String getActionTarget() {
        return "Sensor";
    }

    public boolean isRelevantNamespace(DocumentTypeMemento docMemento) {
        Agent agent = getSelectedAgent();
        return agent != null && agent.getAgentVersionAndMode().getTypeMementos().contains(docMemento);
    }
}
