package net.talvomex.rssp.console.agent;

import net.talvomex.gui.ActionEnabler;

/**
 * Enables an action only when exactly one agent is selected.
 */
public class SingleAgentSelectionEnabler implements ActionEnabler {
    AgentContentController controller;

    public SingleAgentSelectionEnabler(AgentContentController aController) {
        controller = aController;
    }

    public boolean shouldEnable() {
        // Zero or several selected agents both disable the action.
        return (controller.getSelectedSensorInfo().size() ==1);
    }
}
