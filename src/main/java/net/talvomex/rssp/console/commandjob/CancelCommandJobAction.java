/*
 * Cancels the command job selected in the command job panel. actionPerformed starts an
 * asynchronous permission check inherited from CommandJobActionType, which calls performAction
 * only when access is granted. performAction branches on the command type: tasks are handed to the
 * panel, and analysis data export schedules are cancelled through AnalysisBroker. Other commands
 * are confirmed with the user, then either deleted as pending jobs or cancelled (or resumed and
 * cancelled) through SensorControllerService. Each server call goes through
 * context.executeAsynchronous, with exceptions reported in onException and a false cancel result
 * reported through ifFailed.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

/**
 * This class is used to cancel the command job
 */

public class CancelCommandJobAction extends CommandJobActionType {

    /**
     * Threshold in seconds, read through getJobCannotBeCancelledWithinSeconds. A pending job whose
     * start is more than this far away is deleted rather than cancelled on the sensor controller.
     */
    private int lJobCannotBeCancelledWithinSeconds = 60;

    public CancelCommandJobAction(String name, TabContext context, CommandJobPanel aJobPanel) {
        // The enabler decides from the panel's current selection whether this action is enabled.
        super(name, context, new CancelCommandJobActionEnabler(aJobPanel), aJobPanel);

        putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SHUTDOWN_SENSOR));
    }


    public void actionPerformed(ActionEvent evt) {
        BaseCommand baseCommand = commandJobPanel.getSelectedCommand();

        // Analysis Data Export Jobs have their own permissions defined
        if (baseCommand instanceof AnalysisDataExportSchedule) {
            // The cast selects the QuartzBaseCommand overload of permissionCheck, which uses the
            // schedule's own permission instead of getPermission().
            permissionCheck((QuartzBaseCommand) baseCommand);
        } else {
            // Any other selection is cast to AbstractCommand; the enabler returns false for
            // QuartzBaseCommand types other than AnalysisDataExportSchedule.
            AbstractCommand command = (AbstractCommand) baseCommand;
            permissionCheck(command);
        }
    }

    protected void performAction(BaseCommand baseCommand) {
        if (baseCommand instanceof TaskCommand) {
            TaskCommand taskCommand = (TaskCommand) baseCommand;
            // Tasks are neither confirmed nor sent to a broker here: the panel's setStatusTask
            // receives the task with a fixed status code, and the method ends.
            commandJobPanel.setStatusTask(taskCommand, 1193345124);
            return;
        }

        // QuartzBaseCommand types other than AnalysisDataExportSchedule fall through to the return
        // and do nothing. A schedule is wrapped in a one-element list for the broker call.
        if (baseCommand instanceof QuartzBaseCommand) {
            if (baseCommand instanceof AnalysisDataExportSchedule) {
                List<AnalysisDataExportSchedule> schedules = new ArrayList<AnalysisDataExportSchedule>();
                schedules.add((AnalysisDataExportSchedule) baseCommand);
                executeAsynchronousCancelAnalysisDataExportJobs(schedules);
            }
            return;
        }

        AbstractCommand abstractCommand = (AbstractCommand) baseCommand;
        // A deleted target cannot be cancelled: the user hears a beep and sees the failure dialog,
        // and no server call is made.
        if (abstractCommand.getCommandTarget().isDeleted() == true) {
            Toolkit.getDefaultToolkit().beep();

            showMessage("CancelCommandJobAction.cancelJobFail", "CommandJobDetailDialog.commandJobFailExceptionMessage",
                    "CommandJobDetailDialog.commandJobFailExceptionTitle");

            return;
        }
        String confirmMessage = null;

        // Only the confirmation text differs between recurring and single schedules; both lead to
        // the same cancel path.
        if (abstractCommand.getSchedule().isRecurring() == true) {
            confirmMessage = i18n.getI18n("CommandJobPanel.confirmCancelRecurringMsg");
        } else {
            confirmMessage = i18n.getI18n("CommandJobPanel.confirmCancelSingleMsg");
        }

        JPanel messagePanel = StandardDialog.manufactureMessagePanel(confirmMessage);

        StandardDialog dialog =
                StandardDialog.createOkCancel(context.getMainWindow(), messagePanel, null);
        dialog.setTitle(I18nCommon.ARE_YOU_SURE.getString());

        // Choosing Cancel in the dialog leaves the job untouched.
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            sendCancelRequestToSensorController(abstractCommand);

        }
    }

    private void sendCancelRequestToSensorController(AbstractCommand abstractCommand) {
        boolean bSendCancelRequestToSensorController = true;
        // Only pending jobs can take the delete path. Seconds until start are truncated toward
        // zero. A start 90 s away gives 90 > 60, so the job is deleted. A start 60.9 s away gives
        // 60, which is not above 60, so the cancel request is sent. A start already past gives a
        // negative value and also sends the cancel request.
        if (abstractCommand.getStatus() == ActionJobConstants.STATUS_PENDING) {
            long seconds = (abstractCommand.getStartTime().getTime() - new Date().getTime()) / 1000;
            if (seconds > getJobCannotBeCancelledWithinSeconds()) {
                bSendCancelRequestToSensorController = false;
            }
        }

        if (bSendCancelRequestToSensorController) {

            // On the cancel path, a job with command id 15 or with an assigned target group is
            // refused with the too-close message instead of being cancelled.
            if (isRefreshLicense(abstractCommand) || hasTargetGroup(abstractCommand)) {

                showMessage("CancelCommandJobAction.cancelJobFail", "CommandJobPanel.CommandJobTooCloseToBeProcessed",
                        "CommandJobDetailDialog.commandJobFailExceptionTitle");
                return;
            }

            sendCancelJobToSensorController(abstractCommand);
        } else {
            sendPendingJobDeleteCommand(abstractCommand);
        }
    }


    protected boolean isRefreshLicense(AbstractCommand command) {
        // Compares the numeric command id; the enabler also returns false for id 15.
        return command.getCommand() == 15;
    }

    protected boolean hasTargetGroup(AbstractCommand command) {
        Group targetGroup = command.getCommandTarget().getTargetGroup();
        // A target group that exists but is not assigned does not count.
        return (targetGroup != null && targetGroup.isAssigned());
    }

    public void sendCancelJobToSensorController(AbstractCommand abstractCommand) {
        new Boolean(false);
        // Paused jobs use resumeAndCancel rather than cancelActionJob; both calls take the same
        // component, action job and action details ids.
        if (abstractCommand.getStatus() == ActionJobConstants.STATUS_PAUSED) {
            executeAsynchronousResumeAndCancelCommandJobs(abstractCommand);

        } else {
            executeAsynchronousCancelCommandJobs(abstractCommand);
        }
    }

    public void sendPendingJobDeleteCommand(AbstractCommand abstractCommand) {
        // The delete broker takes a list, so the single command is wrapped. The success dialog is
        // shown right after executeAsynchronous is called, not from updateUI.
        ArrayList commandsToDelete = new ArrayList(1);
        commandsToDelete.add(abstractCommand);
        executeAsynchronousDeleteCommandJobs(commandsToDelete);

        showMessage("CancelCommandJobAction.cancelJobSuccess", "CommandJobDetailDialog.CancelJobSuccessMessage",
                I18nCommon.SUCCESS.getKey());

    }

    /**
     * Subclasses can override this to change the 60-second threshold used by
     * sendCancelRequestToSensorController.
     */
    public int getJobCannotBeCancelledWithinSeconds(){
    	return lJobCannotBeCancelledWithinSeconds;
    }
    
    private void executeAsynchronousDeleteCommandJobs(final ArrayList listOfCommands) {
        context.executeAsynchronous(new AsynchronousCall() {

            public Object execute() throws Exception {
                CommandBroker commandBroker = (CommandBroker)
                        context.getRemoteObject(CommandBroker.class);
                // Returns null, so updateUI has nothing to handle; only exceptions are reported,
                // as a server communication error.
                commandBroker.deleteCommandJobs(listOfCommands);
                return null;
            }

            public void updateUI(Object result) {
            }

            public void onException(Throwable e) {
                context.showError(i18n.getI18n("Common.ServerCommunicationError"),
                        i18n.getI18n("Common.ServerCommunicationErrorTitle"), e);
            }
        });
    }

    private void executeAsynchronousResumeAndCancelCommandJobs(final AbstractCommand abstractCommand) {
        final Boolean[] resumeAndCancel = new Boolean[1];
        context.executeAsynchronous(new AsynchronousCall() {

            public Object execute() throws Exception {
                SensorControllerService sensorControllerService =
                        (SensorControllerService) context.getRemoteObject(SensorControllerService.class);
                // The AGENT_CANCEL audit entry is added before resumeAndCancel is called, so it is
                // written even when that call returns false.
                Integer componentId = new Integer(abstractCommand.getCommandTarget().getTargetComponent().getComponentId().intValue());
                Integer actionJobId = new Integer(abstractCommand.getActionDetails().getActionJobID());
                Integer actionDetailsId = new Integer(abstractCommand.getActionDetailsId());

                CommandBroker broker = (CommandBroker)
                        context.getRemoteObject(CommandBroker.class);
                broker.addAudit(AuditConstant.AGENT_CANCEL, componentId);
                // The Boolean result goes to updateUI, where ifFailed shows the failure dialog on
                // false.
                return sensorControllerService.resumeAndCancel(new Integer(componentId.intValue()), actionJobId, actionDetailsId);
            }

            public void updateUI(Object result) {
                ifFailed(result);
            }

            public void onException(Throwable e) {
                context.showError(i18n.getI18n("CommandJobDetailDialog.commandJobFailExceptionMessage"),
                        i18n.getI18n("CommandJobDetailDialog.commandJobFailExceptionTitle"), e);
            }
        });
    }

    private void executeAsynchronousCancelCommandJobs(final AbstractCommand abstractCommand) {
        final Boolean[] resumeAndCancel = new Boolean[1];
        context.executeAsynchronous(new AsynchronousCall() {

            public Object execute() throws Exception {
                SensorControllerService sensorControllerService =
                        (SensorControllerService) context.getRemoteObject(SensorControllerService.class);
                Integer componentId = new Integer(abstractCommand.getCommandTarget().getTargetComponent().getComponentId().intValue());
                Integer actionJobId = new Integer(abstractCommand.getActionDetails().getActionJobID());
                Integer actionDetailsId = new Integer(abstractCommand.getActionDetailsId());

                CommandBroker broker = (CommandBroker)
                        context.getRemoteObject(CommandBroker.class);
                broker.addAudit(AuditConstant.AGENT_CANCEL, componentId);
                // Same audit-then-call order as the resume-and-cancel path, but the job is
                // cancelled directly.
                return sensorControllerService.cancelActionJob(componentId, actionJobId, actionDetailsId);
            }

            public void updateUI(Object result) {
                ifFailed(result);
            }

            public void onException(Throwable e) {
                context.showError(i18n.getI18n("CommandJobDetailDialog.commandJobFailExceptionMessage"),
                        i18n.getI18n("CommandJobDetailDialog.commandJobFailExceptionTitle"), e);
            }
        });
    }

    /**
     * Method that checks if result is successful and displays proper dialog if not
     */
    private void ifFailed(Object result) {
        // Expects the Boolean returned by execute; a true result shows nothing.
        Boolean cancelForceResume = (Boolean) result;
        if (!cancelForceResume.booleanValue()) {
            showMessage("CancelCommandJobAction.cancelJobFailed", "CommandJobDetailDialog.commandJobFailExceptionMessage",
                    "CommandJobDetailDialog.commandJobFailExceptionTitle");
        }
    }

    private void executeAsynchronousCancelAnalysisDataExportJobs(final List<AnalysisDataExportSchedule> schedules) {
        context.executeAsynchronous(new AsynchronousCall() {

            public Object execute() throws Exception {
                AnalysisBroker broker = (AnalysisBroker)context.getRemoteObject(AnalysisBroker.class);
                // Returns null; only exceptions produce the failure dialog.
                broker.cancelSchedules(schedules);
                return null;
            }

            public void updateUI(Object result) {
            }

            public void onException(Throwable e) {
                context.showError(i18n.getI18n("CommandJobDetailDialog.commandJobFailExceptionMessage"),
                        i18n.getI18n("CommandJobDetailDialog.commandJobFailExceptionTitle"), e);
            }
        });
    }


}
