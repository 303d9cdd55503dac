/*
 * Adds a Swing action that assigns a policy group to the agents selected in an agent view. The
 * constructor builds the assignment dialog once and registers two enablers, one from
 * AgentSupportsActionEnabler and one that rejects certain selections. actionPerformed resolves the
 * selected sensor type, checks the set-policy-group permission against every selected agent's
 * host, and then passes the selection and the current group, if any, to actionPerformedValidated.
 * That method prompts through the dialog and, unless the prompt returns null, calls the static
 * updatePolicyGroup. updatePolicyGroup sends the change through the CommandBroker remote object
 * and then copies the group's policy group id onto each local Agent.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.document.AssignPolicyGroupDialog;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;

@SuppressWarnings({ "unchecked", "serial" })
public class SetPolicyGroupOnAgentAction extends BlockableTabAppAction {

    private AgentContentController controller;
    // Group returned by the most recent prompt, or null when the prompt returned null; it is
    // overwritten on every validated run.
    protected Group groupUpdate;
    // Sensor type of the current selection, set at the start of each actionPerformed and used only
    // to look up the permission to check.
    private Sensor role;
    // Created once in the constructor and reused for every invocation of the action.
    protected AssignPolicyGroupDialog dlg;

    public SetPolicyGroupOnAgentAction(TabContext context,
            AgentContentController controller) {
        super(I18n.getInstance().getI18n("iss.menu.action.agent.setPolicyGroup"), context);
        this.controller = controller;

        dlg = new AssignPolicyGroupDialog(context, I18n.getInstance()
                .getI18n("iss.menu.action.agent.setPolicyGroup.description")) ;

        ImageIcon icon = ImageManager.getInstance().getSmallIcon(
                ImageManager.ICON_APPLY_POLICY);
        putValue(Action.SMALL_ICON, icon);
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance()
                .getI18n("iss.menu.action.agent.setPolicyGroup.description"));
        addActionEnabler(new AgentSupportsActionEnabler(controller,
                "iss.menu.action.agent.setPolicyGroup"));
        // Disables the action when more than one agent is selected while the current managed
        // object is not a group, or when exactly one agent is selected and it is a sandbox. For
        // example, three agents under a non-group node give false. An empty selection gives true
        // here, so only the other enablers can disable it.
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                List agents = controller.getSelectedSensorInfo();
                if (agents.size() > 1
                        && !controller.getCurrentManagedObject().isGroup())
                    return false;
                if (agents.size() == 1
                        && ((Agent) agents.get(0)).isSandbox())
                    return false;
                return true;
            }
        });
    }

    public void actionPerformed(ActionEvent evt) {
        // check permission
        try {
            // If this throws, the error is shown and the action ends without a permission lookup.
            role = controller.getSelectedSensorType();
        } catch (Exception e) {
            context.showError(e);
            return;
        }
        List selectedAgents = controller.getSelectedSensorInfo();
        // The same permission, keyed by this action's resource name, is checked against each agent
        // below.
        AclPermission permission = role
                .getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']",
                        "iss.menu.action.agent.setPolicyGroup");
        // Stops at the first agent whose host lacks the permission; nothing has been sent yet, so
        // no agent is updated. An empty selection passes this loop.
        for (Iterator it = selectedAgents.iterator(); it.hasNext();) {
            Agent agent = (Agent) it.next();
            if (!context.isPermissionGranted(permission, agent.getHost())) {
                context.showAccessDenied(permission);
                return;
            }
        }

        // apply policy group
        try {
            ManagedObject currentMo = controller.getCurrentManagedObject();
            // The dialog receives the group only when the current managed object is a group;
            // otherwise it receives null.
            actionPerformedValidated(selectedAgents, (Group) (currentMo
                    .isGroup() ? currentMo.getUserObject() : null));
        } catch (ServiceException e) {
            context.showError(e);
        }
    }

    // Protected so subclasses can replace the prompt step; a null result from the dialog skips the
    // update entirely.
    protected void actionPerformedValidated(List selectedAgents,
            Group selectedGroup) throws ServiceException {
            groupUpdate = dlg
                    .promptForPolicyGroup(
                            selectedAgents, selectedGroup);
            if (groupUpdate != null)
                updatePolicyGroup(context, selectedAgents, groupUpdate);
    }

    // Static so callers can reuse it without an action instance. The remote update runs first, and
    // the local Agent objects change only if it returns without throwing, so a ServiceException
    // leaves their old ids in place.
    public static void updatePolicyGroup(TabContext context, List listAgents, Group group)
            throws ServiceException {
        CommandBroker cmdBroker = (CommandBroker) context
                .getRemoteObject(CommandBroker.class);
        cmdBroker.updatePolicyGroup(listAgents, group);
        for (Iterator it = listAgents.iterator(); it.hasNext();) {
            Agent agent = (Agent) it.next();
            agent.setPolicyGroupId(group.getPolicyGroupId());
        }
    }
}
