/*
 * Enables an action by asking the agent controller whether the named action may run while several
 * agents are selected.
 */
package net.talvomex.rssp.console.agent;

import net.talvomex.gui.ActionEnabler;

public class MultiSelectionAgentSupportsActionEnabler
   implements ActionEnabler {

   String actionName;
   AgentContentController controller;

   public MultiSelectionAgentSupportsActionEnabler(AgentContentController controller,
      String actionName) {
      this.controller = controller;
      this.actionName = actionName;
   }

   public boolean shouldEnable() {
      return controller.shouldEnableActionWithMultiSelection(actionName);
   }

}
