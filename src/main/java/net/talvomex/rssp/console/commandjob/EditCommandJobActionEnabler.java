/*
 * Decides whether the edit action is enabled for the command selected in the job panel, with
 * separate rules for scheduled analysis exports, task commands and other commands.
 */
package net.talvomex.rssp.console.commandjob;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;

/**
 * Enables the edit action when the selected command is editable.
 */
public class EditCommandJobActionEnabler extends CommandJobAbstractActionEnabler {

    /**
     * Constructor.
     *
     * @param aPanel The panel to respond to changes in.
     */
    protected EditCommandJobActionEnabler(CommandJobPanel aPanel) {
        super(aPanel);
    }

    public boolean shouldEnable() {
        BaseCommand selectedCommand = getBaseCommand();
        if (selectedCommand instanceof QuartzBaseCommand) {
            if (selectedCommand instanceof AnalysisDataExportSchedule) {
                // Scheduled analysis exports stay editable unless cancelled, processing or
                // completed; any other scheduled command is never editable.
                return ((selectedCommand.getStatus() != ActionJobConstants.STATUS_CANCELLED) && (selectedCommand.getStatus() != ActionJobConstants.STATUS_PROCESSING) && (selectedCommand.getStatus() != ActionJobConstants.STATUS_COMPLETED));
            } else return false;
        } else if (selectedCommand instanceof TaskCommand) {
            // Task commands depend only on their editable flag; other commands must also be
            // pending, and a null selection falls through to that branch and disables the action.
            return (selectedCommand != null) && selectedCommand.isEditable();
        } else
            return ((selectedCommand != null) && selectedCommand.isEditable() && (selectedCommand.getStatus() == ActionJobConstants.STATUS_PENDING));
    }
}
