/*
 * Decides whether the pause action is enabled for the selected command, checking in this order.
 * Task commands follow isPausable, and Quartz commands and an empty selection are never enabled.
 * Other commands qualify only while they are processing and when their action details carry the
 * remote scan action type. A processing command without action details is logged and disabled.
 */
package net.talvomex.rssp.console.commandjob;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ActionDetails;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.TaskCommand;

import org.apache.log4j.Logger;

public class PauseCommandJobActionEnabler extends CommandJobAbstractActionEnabler
{
	private static final Logger log = Logger.getLogger(PauseCommandJobActionEnabler.class);

	public PauseCommandJobActionEnabler(CommandJobPanel panel) {
		super(panel);
	}
	
	@Override
	public boolean shouldEnable() {
		BaseCommand abstractCommand = getBaseCommand();
		if (abstractCommand instanceof TaskCommand) {
			TaskCommand taskCommand = (TaskCommand)abstractCommand;
			return taskCommand.isPausable();
		}
		if (abstractCommand instanceof QuartzBaseCommand)
			return false;

		if (abstractCommand != null) {
			if (isProcessing((AbstractCommand) abstractCommand)) {
				ActionDetails actionDetails = ((AbstractCommand)abstractCommand).getActionDetails();
                if (actionDetails == null) {
					log.info("AbstractCommand " + ((AbstractCommand)abstractCommand).getActionName() + " does not have any action details.");
                    return false;
                }
				// Any action type other than remote scan falls through to false.
				int actionType = actionDetails.getActionType();
				if (actionType == CommandConstants.REMOTE_SCAN) {
	                return true;
				}
			}
		}
		return false;
	}
}
