/*
 * Defines the agent-view menu action for applying a policy. The inherited selection and permission
 * logic runs unchanged; this subclass only supplies the menu key, the document icon, the
 * description and the ApplyPolicyCommand built for the selected agents.
 */
package net.talvomex.rssp.console.command.repository;

import java.util.List;

import javax.swing.Action;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

public class ApplyPolicyToAgentCommandAction extends ApplyRepositoryItemToAgentCommandAction {
    public ApplyPolicyToAgentCommandAction(TabContext context, AgentContentController controller) {
        super(context, controller, "iss.menu.action.applyPolicy", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT));
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.applyPolicy.description"));
        // The enabler and the base class use the same key, "iss.menu.action.applyPolicy", which is
        // also the action name looked up in each agent's role for the permission check.
        addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.applyPolicy"));
    }

    protected ApplyRepositoryItemCommand createCommand(List agents) throws UnsupportedRoleException,
                                                             UnsupportedCommandException {
        // Called by the base class only after every selected agent has passed its permission
        // check.
        return new ApplyPolicyCommand(context, agents);
    }


}
