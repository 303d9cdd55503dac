/*
 * Enables an action by asking the agent controller whether its named action should be enabled, so
 * the decision rests entirely with the controller.
 */
package net.talvomex.rssp.console.agent;

import net.talvomex.gui.ActionEnabler;

public class AgentSupportsActionEnabler implements ActionEnabler {
    String actionName;
    AgentContentController controller;

    public AgentSupportsActionEnabler(AgentContentController controller, String actionName) {
        this.controller = controller;
        this.actionName = actionName;
    }

    public boolean shouldEnable() {
        return this.controller.shouldEnableAction(this.actionName);
    }
}
