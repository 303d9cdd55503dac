/*
 * Provides the shared flow for actions that apply a repository item to the agents selected in an
 * agent view. On activation it reads the selection from the AgentContentController, resolves each
 * agent's ACL permission for the configured action name from its role, and checks it against that
 * agent's host. Only when each agent passes does it ask the subclass for a command via
 * createCommand and hand it to the command's operator for editing. Otherwise it shows access
 * denied for the failing permission.
 */
package net.talvomex.rssp.console.command.repository;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.security.acl.AclPermission;

public abstract class ApplyRepositoryItemToAgentCommandAction extends BlockableTabAppAction {

    AgentContentController controller;
    /**
     * Resource key for the menu label, reused as the action name in the role permission lookup.
     */
    String actionName;

    public ApplyRepositoryItemToAgentCommandAction(TabContext context, 
                                                   AgentContentController controller,
                                                   String actionName,
                                                   Icon icon) {
        super(I18n.getInstance().getI18n(actionName), icon, context);
        this.actionName = actionName;
        this.controller = controller;
    }



    public void actionPerformed(ActionEvent e) {
        try {
            List agents = controller.getSelectedSensorInfo();
            boolean allowedPermission = false;
            AclPermission perm = null;
            for (int i=0; i<agents.size(); i++) {
                SensorInfo sensorInfo = (SensorInfo)agents.get(i);
                perm = sensorInfo.getRole().getPermission(
                    "/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']",
                        actionName);
                allowedPermission = context.isPermissionGranted(perm, sensorInfo.getHost());
                // The loop stops at the first denial, leaving perm as that agent's permission so
                // the denial names it. For example, with agents A (allowed) and B (denied), perm
                // ends as B's.
                if (!allowedPermission) {
                    break;
                }
            }
            if (allowedPermission) {
                ApplyRepositoryItemCommand command = createCommand(agents);
                BaseCommandOperator operator = command.getCommandOperator();
                // The command chooses its own operator, so each subclass's command type decides
                // which editor opens.
                operator.editCommand(context, command);
            } else {
                context.showAccessDenied(perm);
            }
        } catch (Exception e1) {
            // Failures from createCommand, the permission lookup or the editor are reported here
            // rather than thrown from the action.
            context.showError(e1);
        }
    }

    protected abstract ApplyRepositoryItemCommand createCommand(List agents) throws UnsupportedRoleException,
                                                                                    UnsupportedCommandException;

}
