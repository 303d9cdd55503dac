/*
 * Failover command for key distribution under the KEY_DISTRIBUTION id; unlike the other failover
 * commands it takes no argument string, so no arguments are set on it. The second constructor also
 * restores a stored progress, which becomes 0 when the text is not a number.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.FO_DistributeKeysCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

public class FO_DistributeKeysCommand extends FailoverBaseCommand {

	public FO_DistributeKeysCommand(List sensorList,
									CommandSchedule schedule)
							   throws UnsupportedCommandException {
		
		super(CommandConstants.KEY_DISTRIBUTION, sensorList, schedule);
	}

	public FO_DistributeKeysCommand(List sensorList,
									CommandSchedule schedule,
									String strProgress)
							   throws UnsupportedCommandException {
		
		super(CommandConstants.KEY_DISTRIBUTION, sensorList, schedule);
		
		setProgress(strProgress);
	}
	
	public String getActionName() {
		return "iss.menu.tools.distributeKeys";
	}

	public BaseCommandOperator getCommandOperator() {
		// A new operator is built on each call, with the help topic looked up through I18n and the
		// action name key.
		return new FO_DistributeKeysCommandOperator(I18n.getInstance().getI18n("FO_DistributeKeysAction.helpTopic"), 
													getActionName());
	}
}
