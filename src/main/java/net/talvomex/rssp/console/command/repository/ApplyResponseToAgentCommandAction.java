/*
 * Defines the agent-view action that applies a response to the selected agents. It reuses the base
 * class's per-agent permission check and editor launch, and contributes the response icon, the
 * description, the enabler and the ApplyResponseCommand.
 */
package net.talvomex.rssp.console.command.repository;

import java.util.List;

import javax.swing.Action;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.ApplyResponseCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

public class ApplyResponseToAgentCommandAction extends ApplyRepositoryItemToAgentCommandAction {
    public ApplyResponseToAgentCommandAction(TabContext context, AgentContentController controller) {
        super(context, controller, "iss.menu.action.applyResponse", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_RESPONSE));
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.applyResponse.description"));
        // The same "iss.menu.action.applyResponse" key drives the label, the enabler and the
        // permission lookup in the base class, so all three change together if it changes.
        addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.applyResponse"));
    }

    protected ApplyRepositoryItemCommand createCommand(List agents) throws UnsupportedRoleException,
                                                                UnsupportedCommandException {
        // Receives the already-checked agent list unchanged from the base class.
        return new ApplyResponseCommand(context, agents);
    }
}
