package net.talvomex.rssp.console.commandjob;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;

/**
 * Enables the force-update action only for a scanning job whose status is unknown.
 */
public class ForceUpdateForUnknownStateActionEnabler extends CommandJobAbstractActionEnabler {

    protected ForceUpdateForUnknownStateActionEnabler(CommandJobPanel panel) {
        super(panel);
    }

    /**
     * Both checks must hold; a single false one disables the action.
     */
    public boolean shouldEnable() {
        if (isScannerJob() && isUnknownStatus()) {
            return true;
        }
        return false;
    }

    /**
     * the command is a scanning job if it has command id 1
     * @return true for a scanning job
     */
    private boolean isScannerJob() {
        return getBaseCommand().getCommandId() == CommandConstants.REMOTE_SCAN;
    }

    // status 7 is the unknown state
    private boolean isUnknownStatus() {
        return getBaseCommand().getStatus() == ActionJobConstants.STATUS_UNKNOWN;
    }

}
