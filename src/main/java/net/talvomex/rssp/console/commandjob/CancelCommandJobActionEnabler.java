package net.talvomex.rssp.console.commandjob;

import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;

/**
 * CancelCommandJobAction action is enabled for cancelable tasks, unfinished analysis data
 * export schedules and commands that have a schedule and are in a cancelable state.
 */
public class CancelCommandJobActionEnabler extends CommandJobAbstractActionEnabler {


    public CancelCommandJobActionEnabler(CommandJobPanel panel) {
        super(panel);
    }

    /**
     * The order of checks matters: task and Quartz types are handled before the cast to
     * AbstractCommand below.
     */
    public boolean shouldEnable() {
        BaseCommand abstractCommand = getBaseCommand();

        if (abstractCommand instanceof TaskCommand) {
            TaskCommand taskCommand = (TaskCommand) abstractCommand;
            return taskCommand.isCancelable();
        }

        if (abstractCommand instanceof QuartzBaseCommand) {
            if (abstractCommand instanceof AnalysisDataExportSchedule) {
                // Export schedules stay cancelable unless their status is 2, 3 or 5.
                return (abstractCommand.getStatus() != 3
                    && abstractCommand.getStatus() != 2
                    && abstractCommand.getStatus() != 5);
            }
            return false;
        }

        // With no selection, or a command without a schedule, the action is disabled.
        if (abstractCommand == null || ((AbstractCommand) abstractCommand).getSchedule() == null) {
            return false;
        }

        // Command 1 is still cancelable at status 2, even though status 2 disables every other
        // command below.
        if (abstractCommand.getCommandId() == 1 && abstractCommand.getStatus() == 2) {
            return true;
        }

        // Command 15 is never cancelable here; this matches isRefreshLicense in
        // CancelCommandJobAction.
        if (abstractCommand.getCommandId() == 15) {
            return false;
        }

        // Statuses 2, 3, 4, 5, 7 and 8 disable cancel; all other statuses enable it.
        if (abstractCommand.getStatus() != 5
                && abstractCommand.getStatus() != 4
                && abstractCommand.getStatus() != 3
                && abstractCommand.getStatus() != 8
                && abstractCommand.getStatus() != 7
                && abstractCommand.getStatus() != 2) {

            return true;
        } else {
            return false;
        }
    }


}
