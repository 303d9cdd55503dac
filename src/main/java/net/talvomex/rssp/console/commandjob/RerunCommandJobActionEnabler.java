/*
 * Enables rerun for an analysis data export schedule that is neither cancelled nor processing, for
 * no other Quartz command, and for any other command that is rerunnable and not deleted.
 */
package net.talvomex.rssp.console.commandjob;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;

public class RerunCommandJobActionEnabler extends CommandJobAbstractActionEnabler {

    public RerunCommandJobActionEnabler(CommandJobPanel panel) {
        super(panel);
    }

    public boolean shouldEnable() {
        BaseCommand selectedCommand = getBaseCommand();
        if (selectedCommand instanceof QuartzBaseCommand) {// handle analysis data export schedule as a special case
            if (selectedCommand instanceof AnalysisDataExportSchedule) {
                // allow rerun while scheduled - this forces a ready to run now
                return selectedCommand.getStatus() != ActionJobConstants.STATUS_CANCELLED
                        && selectedCommand.getStatus() != ActionJobConstants.STATUS_PROCESSING;
            }
            // Quartz commands other than the export schedule are never rerunnable from here.
            return false;
        }
        else {
            // A null selection fails the instanceof test, reaches this branch, and returns false
            // before the cast.
            return selectedCommand != null && ((AbstractCommand) selectedCommand).isRerunnable() && isNotCanceledDeleted(selectedCommand);
        }
    }

    // status 8 is canceled/deleted
    private boolean isNotCanceledDeleted(BaseCommand command) {
        return command.getStatus() != ActionJobConstants.STATUS_DELETED;
    }

}
