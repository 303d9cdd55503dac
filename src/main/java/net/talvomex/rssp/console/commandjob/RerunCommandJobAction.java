/*
 * Reruns the command selected in the command job panel in one of three ways, chosen by type. The
 * panel reruns a task command from its task and instance ids. An analysis data export schedule is
 * cloned, marked to run once immediately, and opened in its operator's editor. Other non-Quartz
 * commands get a fresh schedule, are flagged as reruns, and are opened in the editor. Quartz
 * commands of any other type do nothing.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.document.CommandScheduleAdapter;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;

public class RerunCommandJobAction extends CommandJobActionType {

    public RerunCommandJobAction(String name, TabContext context, CommandJobPanel commandJobPanel) {
        super(name, context, new RerunCommandJobActionEnabler(commandJobPanel), commandJobPanel);
        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_RERUN));
    }

    public void actionPerformed(ActionEvent e) {
        BaseCommand command = commandJobPanel.getSelectedCommand();
        if (command instanceof QuartzBaseCommand) {
            if (command instanceof AnalysisDataExportSchedule) {
                // The run-once flag is set through the clone's schedule, and the clone, not the
                // selected command, goes to permissionCheck.
                AnalysisDataExportSchedule editSchedule = (AnalysisDataExportSchedule) ((AnalysisDataExportSchedule) command).clone();
                // forces a run once immediately - different than a one-time schedule
                new CommandScheduleAdapter(editSchedule.getCommandSchedule()).getSchedule().setRunOnceImmediately(true);
                permissionCheck(editSchedule);
            }
        }
        else {
            // Non-Quartz selections are cast to AbstractCommand before the check.
            permissionCheck((AbstractCommand)command);
        }
    }

    protected void performAction(BaseCommand command) {
        if (command instanceof TaskCommand) {
            TaskCommand taskCommand = (TaskCommand)command;
            // Task commands are rerun by the panel and never reach an editor.
            commandJobPanel.rerunTask(taskCommand.getTaskId(), taskCommand.getInstanceId());
            return;
        } else if (command instanceof QuartzBaseCommand) {
            if (command instanceof AnalysisDataExportSchedule)
                command.getCommandOperator().editCommand(context, command);
        } else {
            // The old schedule is replaced before the editor opens, so the edit starts from a new
            // schedule in the current time zone.
            CommandSchedule newSchedule = new CommandSchedule(context.getCurrentTimeZone());
            ((AbstractCommand)command).setSchedule(newSchedule);
            ((AbstractCommand)command).setIsRerun(true);
            BaseCommandOperator operator = command.getCommandOperator();
            operator.editCommand(context, command);
        }
    }

}
