/*
 * Supplies the extra name/value detail rows shown for an agent-controller command, built from its
 * single argument string. Command 104's argument is shown as a description, and any other
 * command's argument is shown as target IPs with ", " between entries.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.util.ArrayList;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.GenericAgentControllerCommand;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;

public class GenericAgentControllerCommandOperator extends GenericCommandOperator {

	public GenericAgentControllerCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}

	protected ArrayList<Pair> getCommandSpecificDetails(
			AbstractCommand command, CommandBroker broker, TabContext context) throws ServiceException {

		GenericAgentControllerCommand controllerCommand = (GenericAgentControllerCommand) command;
		ArrayList<Pair> nameValueList = new ArrayList<Pair>();

		// A null or empty argument adds no rows, and the empty list is still returned.
		if (controllerCommand.getArgument() != null && controllerCommand.getArgument().length() > 0) {
			// command 104 carries a description; all others carry a comma-separated IP list
			if (command.getCommandId() == CommandConstants.CASCADE_AGENT_BUILD) {
				String description = controllerCommand.getArgument();
				nameValueList.add(new Pair(I18nCommon.DESCRIPTION.getString(), description));
			}
			else {
				String targetIps = controllerCommand.getArgument();
				targetIps = targetIps.replaceAll(",", ", ");
				nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.TargetIps"), targetIps));
			}
		}
		return nameValueList;
	}
}
