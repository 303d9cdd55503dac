/*
 * Applies a user-defined command to the agents selected in an agent view. It follows the same flow
 * as the repository-item agent actions but writes it out in full. Each selected agent's role
 * yields the permission for "iss.menu.action.applyUserDefined", which is checked against that
 * agent's host, stopping at the first denial. When each agent passes, it builds an
 * ApplyUserDefinedCommand scheduled in the tab's current time zone and opens it in its operator
 * for editing. Otherwise access is denied for the failing permission.
 */
package net.talvomex.rssp.console.command.repository;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.commandjob.operators.ApplyUserDefinedCommandOperator;
import net.talvomex.rssp.entity.ApplyUserDefinedCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.security.acl.AclPermission;

public class ApplyUserDefinedToAgentCommandAction extends BlockableTabAppAction {
    /**
     * Source of the current agent selection; it is also handed to the enabler.
     */
    AgentContentController controller;

    public ApplyUserDefinedToAgentCommandAction(TabContext context, AgentContentController controller) {
        super(I18n.getInstance().getI18n("iss.menu.action.applyUserDefined"),
              ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER_DEFINED),
              context);
        this.controller = controller;
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.applyUserDefined.description"));
        addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.applyUserDefined"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            List agents = controller.getSelectedSensorInfo();
            boolean allowed = false;
            AclPermission permission = null;
            for (int i=0; i<agents.size(); i++) {
                Role role = ((SensorInfo)agents.get(i)).getRole();
                permission = role.getPermission(
                    "/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']",
                        "iss.menu.action.applyUserDefined");
                allowed = context.isPermissionGranted(permission, ((SensorInfo)agents.get(i)).getHost());
                // Breaking here keeps permission pointing at the first agent that failed, which is
                // what showAccessDenied reports.
                if (!allowed) {
                    break;
                }
            }
            if (allowed) {
                ApplyUserDefinedCommand command =
                    new ApplyUserDefinedCommand(agents, null, new CommandSchedule(context.getCurrentTimeZone()));
                // The cast requires this command's operator to be an
                // ApplyUserDefinedCommandOperator; any other type raises ClassCastException, which
                // is caught and shown below.
                ApplyUserDefinedCommandOperator operator = (ApplyUserDefinedCommandOperator)command.getCommandOperator();
                operator.editCommand(context, command);
            } else {
                context.showAccessDenied(permission);
            }
        } catch (Exception e1) {
            context.showError(e1);
        }
    }

}
