/*
 * Decides whether the cancel action is enabled for the command selected in the panel, checking the
 * command type first and then its status. Tasks defer to isCancelable. Analysis data export
 * schedules stay enabled until cancelled, processing or completed, and other Quartz commands
 * return false. Remaining commands need a schedule and a status outside the finished-or-processing
 * set.
 */
package net.talvomex.rssp.console.commandjob;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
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

    public boolean shouldEnable() {
        BaseCommand abstractCommand = getBaseCommand();

        if (abstractCommand instanceof TaskCommand) {
            TaskCommand taskCommand = (TaskCommand) abstractCommand;
            return taskCommand.isCancelable();
        }

        // These instanceof checks are false for a null selection, which therefore reaches the null
        // test below.
        if (abstractCommand instanceof QuartzBaseCommand) {
            if (abstractCommand instanceof AnalysisDataExportSchedule) {
                return (abstractCommand.getStatus() != ActionJobConstants.STATUS_CANCELLED
                    && abstractCommand.getStatus() != ActionJobConstants.STATUS_PROCESSING
                    && abstractCommand.getStatus() != ActionJobConstants.STATUS_COMPLETED);
            }
            return false;
        }

        if (abstractCommand == null || ((AbstractCommand) abstractCommand).getSchedule() == null) {
            return false;
        }

        // Checked before the status filter below, which would otherwise disable a remote scan that
        // is processing.
        if (abstractCommand.getCommandId() == CommandConstants.REMOTE_SCAN && abstractCommand.getStatus() == ActionJobConstants.STATUS_PROCESSING) {
            return true;
        }

        // Command id 15 returns false in every status; CancelCommandJobAction.isRefreshLicense
        // tests the same id.
        if (abstractCommand.getCommandId() == 15) {
            return false;
        }

        // For example, a PENDING or PAUSED command passes this filter and enables the action,
        // while a PROCESSING command other than a remote scan does not.
        if (abstractCommand.getStatus() != ActionJobConstants.STATUS_COMPLETED
                && abstractCommand.getStatus() != ActionJobConstants.STATUS_FAILED
                && abstractCommand.getStatus() != ActionJobConstants.STATUS_CANCELLED
                && abstractCommand.getStatus() != ActionJobConstants.STATUS_DELETED
                && abstractCommand.getStatus() != ActionJobConstants.STATUS_UNKNOWN
                && abstractCommand.getStatus() != ActionJobConstants.STATUS_PROCESSING) {

            return true;
        } else {
            return false;
        }
    }


}
