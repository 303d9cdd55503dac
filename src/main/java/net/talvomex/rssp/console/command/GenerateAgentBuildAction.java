/*
 * Starts an agent-build command for the selected group: the group's id is passed both as a
 * one-element list and as a plain int, and the command's operator opens it for editing.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.ImageIcon;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.AgentBuildCommand;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Display the agent build dialog and tell an agent controller to generate the agent build file. 
 */
public class GenerateAgentBuildAction extends BlockableTabAppAction {
    /**
     * Provides the currently selected tree node.
     */
    private TreeController controller;

    public GenerateAgentBuildAction(TabContext context, TreeController controller) {
        super(I18n.getInstance().getI18n("iss.menu.action.group.generateAgentBuild"), context);
        this.controller = controller;
        ImageIcon icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_AGENT_MANAGER);
        putValue(SMALL_ICON, icon);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(
            "iss.menu.action.group.generateAgentBuild.description"));
        // The group enabler is the only check on enablement, so the type check below repeats it
        // when the action runs.
        addActionEnabler(new GroupActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent event) {
        ManagedObject selectedNode  = controller.getCurrentManagedObject();
        if (selectedNode instanceof GroupNode) {
            GroupNode groupNode = (GroupNode) selectedNode;
            Integer groupId = groupNode.getGroup().getId();
            AgentBuildCommand command = new AgentBuildCommand(Collections.singletonList(groupId), groupId.intValue());
            command.getCommandOperator().editCommand(context, command);
        } else {
            // Any non-group selection produces an error dialog instead of a command.
            context.showError(new Exception("Generate Agent Build action is only supported on groups."));
        }
    }
}
