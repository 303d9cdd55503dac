/*
 * Force-updates the selected agents once the user has permission on every selected agent's host.
 * For most sensor types, a single `ForceAgentUpdateCommand` goes through `JobBroker`, followed by
 * a reminder prompt that the user can turn off for good through a console config flag. When the
 * type's force-update protocol is ICMP, the user instead picks an agent of the role this type
 * reports to. That agent is put at the front of the list, and a `SendPhoneHomeCommand` is issued
 * through `CommandBroker` on an asynchronous call.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RemindAgainPrompt;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.agent.SelectAgentPanel;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.GenericAgentControllerCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SendPhoneHomeCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;

import org.jdom.Element;

public class ForceUpdateOnAgentAction extends BlockableTabAppAction {
    private AgentContentController controller;

    /**
     * The only enabler checks that the selected agent type supports this action key.
     */
    public ForceUpdateOnAgentAction(TabContext context, AgentContentController controller) {
        super(I18n.getInstance().getI18n("iss.menu.action.forceUpdate"), context);
        this.controller = controller;
        ImageIcon icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SEND_PHONE_HOME);
        putValue(SMALL_ICON, icon);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(
            "iss.menu.action.forceUpdate.description"));
        addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.forceUpdate"));
    }

    public void actionPerformed(ActionEvent evt) {
        List selection;
        Sensor sensorType = null;
        try {
            sensorType = controller.getSelectedSensorType();
        }
        catch (Exception e) {
            context.showError(e);
        }
        try {
            selection = controller.getSelectedSensorInfo();
            Element element =
                sensorType.getActionElement("iss.menu.action.forceUpdate", "Sensor", "Subject");
            // Starts as false, so an empty selection ends in an access-denied message; otherwise
            // the loop stops at the first denied host.
            boolean allowed = false;
            AclPermission permission = sensorType.getPermission(element);
            for (int i = 0; i < selection.size(); i++) {
                allowed =
                    context.isPermissionGranted(permission, ((SensorInfo) selection.get(i)).getHost());
                // only need one to fail
                if (!allowed)
                    break;
            }
            if (allowed) {
                // The protocol is compared without regard to case, so "ICMP" and "icmp" both take
                // the phone-home path.
                if (sensorType.getForceUpdateProtocol().equalsIgnoreCase("icmp")) {
                    // Custom behavior for sensors updated over ICMP.
                    handleSendPhoneHomeAction(sensorType, selection);
                }
                else {
                    // Normal behaviour - other sensors types.
                    forceUpdate(sensorType, selection);
                }
            }
            else {
                context.showAccessDenied(permission);
            }
        }
        catch (ServiceException e) {
            context.showError(e);
        }

    }

    /**
     * Sends one command for the whole selection, stamped with the console's current time zone; the
     * reminder appears only if the send did not throw.
     */
    public void forceUpdate(Sensor sensorRole, List selection) throws ServiceException {
        JobBroker broker = (JobBroker) context.getRemoteObject(JobBroker.class);
        broker.sendPhoneHome(new ForceAgentUpdateCommand(sensorRole, selection, context.getCurrentTimeZone()));
        promptForceUpdateWarning();
    }

    /**
     * Prompts the user with a reminder when a force update is initiated.
     */
    protected void promptForceUpdateWarning() {
        // Only a stored value of "true", in any letter case, suppresses the prompt; a missing
        // entry defaults to "false".
        Boolean isIgnore =
            Boolean.valueOf(context.getConfig("/iss/console/agent/forceUpdate/@ignoreUpdateWarning",
                "false"));
        if (isIgnore.booleanValue() == false) {
            String message =
                I18n.getInstance().getI18n("ForceUpdateFrmSensorAction.ReminderMessage");
            RemindAgainPrompt dialog = new RemindAgainPrompt(message);
            dialog.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
            dialog.showRemind(context.getMainWindow(), false, null);
            // Saving the user's choice makes every later force update skip the prompt.
            if (dialog.isDoNotRemindAgain()) {
                context.setConfig("/iss/console/agent/forceUpdate/@ignoreUpdateWarning", "true");
            }
        }
    }

    /**
     * Lists the agents of the role this sensor type reports to and lets the user pick one. If none
     * remain after `removeNoSensor`, it shows an error and returns without sending anything.
     */
    public void handleSendPhoneHomeAction(Sensor role, List agentList) throws ServiceException {
        // Put up a dialog to ask the user for an agent controller
        String title = I18n.getInstance().getI18n("SendPhoneHome.Title");
        Role sensorTypeToPick = context.getRole(context.getCurrentSite(), role.reportsTo());
        List sensorInfoList = controller.getAllSensorInfoForRole(sensorTypeToPick);
        SelectAgentPanel panel =
            new SelectAgentPanel(
                sensorTypeToPick,
                sensorInfoList,
                I18n.getInstance().getI18n("SendPhoneHome.selectAgentManager"));
        panel.init(null);
        panel.removeNoSensor();
        if (panel.getComboBox().getItemCount() == 0) {
            JOptionPaneMultiLine.showMessageDialog(controller.getView(), I18n.getInstance().getI18n(
                "SendPhoneHome.Error.NoDACRegistered"), I18n.getInstance().getI18n(
                "SendPhoneHome.Title"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        Action helpAction = context.getHelpAction(getClass(), "SelectDesktopController");
        StandardDialog dialog = StandardDialog.createOkCancelHelp(controller.getView(), panel, null, helpAction);
        dialog.setTitle(title);
        // Cancel, or OK with no agent chosen, sends nothing.
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            SensorInfo sensorInfo = panel.getSelectedSensorInfo();
            if (sensorInfo != null) {
                // This changes the caller's list: the chosen agent is inserted at index 0, ahead
                // of the agents to be updated.
                agentList.add(0, sensorInfo);
                sendPhoneHome(role, agentList);
            }
        }
    }

    /**
     * The command is built on the calling thread. The broker lookup and `issueCommand` run inside
     * the asynchronous call, whose failures are shown through `onException`; `updateUI` has
     * nothing to refresh.
     */
    public void sendPhoneHome(Sensor role, List agentList) {
        try {
            final GenericAgentControllerCommand command = new SendPhoneHomeCommand(agentList, role);
            context.executeAsynchronous(new AsynchronousCall() {
                public Object execute() throws Exception {
                    CommandBroker broker =
                        (CommandBroker) context.getRemoteObject(CommandBroker.class, true);
                    broker.issueCommand(command);
                    return null;
                }

                public void updateUI(Object result) {
                }

                public void onException(Throwable e) {
                    context.showError(e);
                }
            });
        }
        catch (ServiceException e) {
            context.showError(e.getMessage(), e);
        }
    }
}
