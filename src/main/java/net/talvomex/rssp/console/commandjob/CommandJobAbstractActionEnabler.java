package net.talvomex.rssp.console.commandjob;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;

/**
 * Base enabler for command job actions, working on the command selected in the command job panel.
 */
public abstract class CommandJobAbstractActionEnabler implements ActionEnabler {

    protected CommandJobPanel panel;

    @SuppressWarnings({"WeakerAccess"})
    protected CommandJobAbstractActionEnabler(CommandJobPanel panel) {
        this.panel = panel;
    }

    /**
     * Returns the command selected in the panel.
     */
    public BaseCommand getBaseCommand() {
        // May return null when nothing is selected, and subclasses must allow for that.
        return panel.getSelectedCommand();
    }

    public abstract boolean shouldEnable();

    /**
     * Check if the given command is being processed.
     *
     * @return <TT>true</TT> if processing,
     *         <TT>false</TT> if not processing.
     */
    protected boolean isProcessing(AbstractCommand command) {
        return command.getStatus() == ActionJobConstants.STATUS_PROCESSING;
    }

    /**
     * Check if the given command is before processing.
     *
     * @return <TT>true</TT> if before processing,
     *         <TT>false</TT> otherwise.
     */
    protected boolean isBeforeProcessing(AbstractCommand command) {
        // Statuses 0, 1, 6 and 9 count as before processing; every other status does not.
        switch (command.getStatus()) {
            case ActionJobConstants.STATUS_INITIALIZING:
                return true;
            case ActionJobConstants.STATUS_ONHOLD:
                return true;
            case ActionJobConstants.STATUS_PENDING:
                return true;
            case ActionJobConstants.STATUS_QUEUED:
                return true;
            default:
                return false;
        }
    }

}
