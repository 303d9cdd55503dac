/*
 * Namespace enabler driven by an agent content controller: it takes its context from the
 * controller and reports the version and mode of the first selected agent, or null when nothing is
 * selected.
 */
package net.talvomex.rssp.console.document;

import java.util.List;

import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;

public class AgentControllerNamespaceEnabler extends NamespaceEnabler {

    private AgentContentController controller;

    public AgentControllerNamespaceEnabler(AgentContentController controller, String actionName) {
        super(controller.getContext(), actionName);
        this.controller = controller;

    }

    /**
     * Selection entries are cast to Agent, and only the first counts.
     */
    protected AgentVersionAndMode getSelectedAgentVersionAndMode() {
        List selectedAgents = controller.getSelectedSensorInfo();
        return selectedAgents.isEmpty() ? null : ((Agent) selectedAgents.get(0)).getAgentVersionAndMode();
    }
}
