/*
 * Asks the sensor controller for a job's scan status, so that a scan job stuck in an unknown state
 * can be refreshed. The panel's selected command goes through the inherited permission check.
 * performAction reads the component and action job ids from the command's action details and makes
 * at most two remote calls. A remote-site failure is retried once, and any other failure ends the
 * loop at once. Either way, the user then sees a server communication error.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.ccengine.remote.SensorControllerService;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.remote.RemoteSiteException;

public class ForceUpdateForUnknownStateAction extends CommandJobActionType {

	/**
	 * Remaining remote attempts. It is an instance field that is reset at the start of each
	 * invocation of the action.
	 */
	private int connection_attempts = 2;

    public ForceUpdateForUnknownStateAction(String name, TabContext context, CommandJobPanel aJobPanel) {
        super(name, context, new ForceUpdateForUnknownStateActionEnabler(aJobPanel), aJobPanel);
    }

    public void actionPerformed(ActionEvent e) {
        AbstractCommand command = (AbstractCommand)commandJobPanel.getSelectedCommand();
        // The selection is handed to the inherited permissionCheck, and no remote call is made
        // here.
        permissionCheck(command);
    }

    /**
     * A null throwable selects the two-argument showError, which is used when the retries on
     * RemoteSiteException run out and that exception is not passed on.
     */
    private void showError(Throwable t) {
        if (t == null) {
            context.showError(i18n.getI18n("Common.ServerCommunicationError"),
                              i18n.getI18n("Common.ServerCommunicationErrorTitle"));
        }
        else {
            context.showError(i18n.getI18n("Common.ServerCommunicationError"),
                              i18n.getI18n("Common.ServerCommunicationErrorTitle"), t);
        }
    }


    protected void performAction(BaseCommand command) {
    	AbstractCommand abstractCommand = (AbstractCommand)command;
        Integer componentId = abstractCommand.getActionDetails().getComponentID();
        Integer actionJobId = abstractCommand.getActionDetails().getActionJobID();
        // This is reset on every call, so an earlier run that used up its attempts cannot leave
        // this one with none.
        connection_attempts = 2;
        while (connection_attempts > 0) {
            try {
                // invoke the scan status in an attempt to force the sensor to send a scan status update to the ccengine
                SensorControllerService sensorControllerService = (SensorControllerService)context.getRemoteObject(SensorControllerService.class);
                sensorControllerService.getScanStatus(componentId, actionJobId);
                break;
            }
            catch (RemoteSiteException rse) {
                // The first RemoteSiteException drops the count from 2 to 1 and the loop tries
                // again, fetching the remote object anew. The second drops it to 0, shows the
                // error, and the loop ends.
                if (--connection_attempts <= 0) {
                    showError(null);
                }
                continue;
            }
            catch (Throwable t) {
                // Any other failure, including one from the remote object lookup, zeroes the
                // count, so there is no retry.
                connection_attempts = 0;
                showError(t);
                continue;
            }
        }
    }

}
