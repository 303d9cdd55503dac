/*
 * Failover command for releasing sensors, stored under the RELEASE_SENSORS id with its argument
 * string and sensor list. The second constructor also restores a stored progress, which becomes 0
 * when the text is not a number.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.FO_ReleaseSensorsCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

public class FO_ReleaseSensorsCommand extends FailoverBaseCommand {

	public FO_ReleaseSensorsCommand(String args, 
									List sensorList, 
									CommandSchedule schedule) 
						throws UnsupportedCommandException {

		super(CommandConstants.RELEASE_SENSORS, args, sensorList, schedule);
	}
	
	public FO_ReleaseSensorsCommand(String args, 
									List sensorList, 
									CommandSchedule schedule,
									String strProgress) 
						throws UnsupportedCommandException {

		super(CommandConstants.RELEASE_SENSORS, args, sensorList, schedule);
		
		setProgress(strProgress);
	}
	
	public String getActionName() {
		return "iss.menu.tools.releaseSensors";
	}

	public BaseCommandOperator getCommandOperator() {
		// A new operator is built on each call, pairing the localized help topic with the action
		// name key.
		return new FO_ReleaseSensorsCommandOperator(I18n.getInstance().getI18n("FO_ReleaseSensorsAction.helpTopic"),
													getActionName());
	}
}
