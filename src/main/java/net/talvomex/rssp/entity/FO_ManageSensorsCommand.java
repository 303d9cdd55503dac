/*
 * Failover command for managing sensors, stored under the MANAGE_SENSORS id with its argument
 * string and sensor list. The second constructor also restores a stored progress, which becomes 0
 * when the text is not a number.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.FO_ManageSensorsCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

public class FO_ManageSensorsCommand extends FailoverBaseCommand {

	public FO_ManageSensorsCommand(String args, 
								   List sensorList, 
								   CommandSchedule schedule) 
						throws UnsupportedCommandException {

		super(CommandConstants.MANAGE_SENSORS, args, sensorList, schedule);
	}
	
	public FO_ManageSensorsCommand(String args, 
								   List sensorList, 
								   CommandSchedule schedule,
								   String strProgress) 
						throws UnsupportedCommandException {

		super(CommandConstants.MANAGE_SENSORS, args, sensorList, schedule);
		
		setProgress(strProgress);
	}
	
	public String getActionName() {
		return "iss.menu.tools.manageSensors";
	}

	public BaseCommandOperator getCommandOperator() {
		// A new operator is built on each call, pairing the localized help topic with the action
		// name key.
		return new FO_ManageSensorsCommandOperator(I18n.getInstance().getI18n("FO_ManageSensorsAction.helpTopic"),
												   getActionName());
	}
}
