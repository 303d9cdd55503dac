/*
 * Resumes the job of the command selected in the command job panel. Task commands are resumed
 * locally by asking the panel to change the task's status. Other commands go through an
 * asynchronous call that writes an audit entry and then asks the sensor controller to resume the
 * action job for the current user. A false result shows an error dialog, and an exception shows a
 * failure message.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.audit.AuditConstant;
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

public class ResumeCommandJobAction extends CommandJobActionType {

    public ResumeCommandJobAction(String name, TabContext context, CommandJobPanel commandJobPanel) {
        super(name, context, new ResumeCommandJobActionEnabler(commandJobPanel), commandJobPanel);
        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_RESUME));
    }

    public void actionPerformed(ActionEvent evt) {
        AbstractCommand command = (AbstractCommand)commandJobPanel.getSelectedCommand();
        // As in the pause action, the selection goes to the inherited permissionCheck, and nothing
        // is resumed here.
        permissionCheck(command);
    }

    protected void performAction(BaseCommand abstractCommand) {
        if (abstractCommand instanceof TaskCommand) {
            TaskCommand taskCommand = (TaskCommand)abstractCommand;
            // task status: pending run
            commandJobPanel.setStatusTask(taskCommand, 1193345118);
            // Task commands stop here, with no remote call and no audit entry.
            return;
        }
        final AbstractCommand command = (AbstractCommand)abstractCommand;
        // This one-element holder lets the anonymous class store the result while the captured
        // local stays final.
        final Boolean[] resumed = new Boolean[1];
        context.executeAsynchronous(new AsynchronousCall() {
            public Object execute() throws Exception {
                SensorControllerService sensorControllerService = (SensorControllerService) context.getRemoteObject(SensorControllerService.class);
                User user = context.getAppBusinessModel().getUser(context.getCurrentSite());
                Integer id = command.getCommandTarget().getTargetComponent().getComponentId();
                // The action details id comes from the details object itself, and the component id
                // comes from the command's target sensor.
                int actionDetailsId = command.getActionDetails().getID();
                int actionJobId = command.getActionDetails().getActionJobID();
                CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class);
                // The audit entry comes before the resume request, so it is recorded even when the
                // resume returns false or throws.
                commandBroker.addAudit(AuditConstant.AGENT_RESUME, id);
                resumed[0] = sensorControllerService.resumeActionJob(new Integer(id.intValue()), new Integer(actionJobId),
                        new Integer(actionDetailsId), user.toString());
                return resumed[0];
            }
            public void updateUI(Object result) {
                Boolean resumed = (Boolean)result;
                // Only false shows the dialog, and true does nothing here.
                if (! resumed.booleanValue()) {
                    JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                            I18n.getInstance().getI18n("iss.commandjob.ResumeCommandJobAction.error.dialong.message"),
                            I18n.getInstance().getI18n("iss.commandjob.ResumeCommandJobAction.error.dialong.title"), JOptionPane.ERROR_MESSAGE);
                }
            }
            public void onException(Throwable e) {
                // Unlike the pause action, the cause is not inspected. The same string is passed
                // as both message and title, together with the throwable.
                context.showError("ScanCommandJobDetailDialog.ResumeJobFailed", "ScanCommandJobDetailDialog.ResumeJobFailed", e);
            }
        });
    }

}
