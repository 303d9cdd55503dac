/*
 * Pauses the job of the command selected in the command job panel. Task commands are paused
 * locally by asking the panel to change the task's status. Every other command goes through an
 * asynchronous call that records an audit entry and then asks the sensor controller to pause the
 * action job for the current user. A false result shows an error dialog, and an exception shows a
 * failure message.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.ccengine.remote.PauseJobFailedException;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

public class PauseCommandJobAction extends CommandJobActionType {

    public PauseCommandJobAction(String name, TabContext context, CommandJobPanel commandJobPanel) {
        super(name, context, new PauseCommandJobActionEnabler(commandJobPanel), commandJobPanel);
        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_COMMAND_ONHOLD));
    }

    public void actionPerformed(ActionEvent evt) {
        AbstractCommand command = (AbstractCommand)commandJobPanel.getSelectedCommand();
        // The selection is handed to the inherited permissionCheck, and nothing is paused here.
        permissionCheck(command);
    }

    protected void performAction(BaseCommand abstractCommand) {
        if (abstractCommand instanceof TaskCommand) {
            TaskCommand taskCommand = (TaskCommand)abstractCommand;
            // task status: pending pause
            commandJobPanel.setStatusTask(taskCommand, 1193345099);
            // Task commands stop here, with no remote call and no audit entry.
            return;
        }
        final AbstractCommand command = (AbstractCommand)abstractCommand;
        // This one-element holder lets the anonymous class store the result while the captured
        // local stays final.
        final Boolean pause[] = new Boolean[1];
        context.executeAsynchronous(new AsynchronousCall() {
            public Object execute() throws Exception {
                SensorControllerService sensorControllerService = (SensorControllerService) context.getRemoteObject(SensorControllerService.class);
                User user = context.getAppBusinessModel().getUser(context.getCurrentSite());
                // The ids are read inside execute, from the command captured when performAction
                // ran.
                Integer componentId = new Integer(command.getCommandTarget().getTargetComponent().getComponentId().intValue());
                Integer actionJobId = new Integer(command.getActionDetails().getActionJobID());
                Integer actionDetailsId = new Integer(command.getActionDetailsId());
                CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class);
                // The audit entry is written before the pause request, so it is recorded even when
                // the pause returns false or throws.
                commandBroker.addAudit(AuditConstant.AGENT_PAUSE, componentId);
                pause[0] = sensorControllerService.pauseActionJob(componentId, actionJobId,
                        actionDetailsId, user.toString());
                return pause[0];
            }
            public void updateUI(Object result) {
                Boolean paused = (Boolean) result;
                // updateUI expects a Boolean here. Only false shows the dialog, and true does
                // nothing.
                if (! paused.booleanValue()) {
                    JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                            I18n.getInstance().getI18n("iss.commandjob.PauseCommandJobAction.error.dialong.message"),
                            I18n.getInstance().getI18n("iss.commandjob.PauseCommandJobAction.error.dialong.title"), JOptionPane.ERROR_MESSAGE);
                }
            }
            public void onException(Throwable e) {
                // Only the cause is inspected. When the cause is a PauseJobFailedException, its
                // own message is shown. Otherwise the generic message is used, including when e
                // itself is that exception.
                if (e.getCause() instanceof PauseJobFailedException) {  // see if a more specific error message can be displayed
                    context.showError(e.getCause().getMessage(), i18n.getI18n("PauseCommandJobAction.PauseJobFailed"), e);
                } else {
                    context.showError(i18n.getI18n("PauseCommandJobAction.PauseJobFailed.message"), i18n.getI18n("PauseCommandJobAction.PauseJobFailed"), e);
                }
            }
        });
    }

}
