/*
 * Failover export command that stores its argument string through FailoverBaseCommand under the
 * FO_EXPORT id and can restore a progress value parsed from text. Its action name key is the same
 * one FO_ImportCommand returns.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.FO_ExportCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

public class FO_ExportCommand extends FailoverBaseCommand {

	public FO_ExportCommand(String args,
							List sensorList,
							CommandSchedule schedule)
					   throws UnsupportedCommandException {
		
		super(CommandConstants.FO_EXPORT, args, sensorList, schedule);
	}

	public FO_ExportCommand(String args,
							List sensorList,
							CommandSchedule schedule,
							String strProgress)
					   throws UnsupportedCommandException {
		
		super(CommandConstants.FO_EXPORT, args, sensorList, schedule);
		
		setProgress(strProgress);
	}

	public String getActionName() {
		return "iss.menu.tools.launchSynchWizard";
	}

	public BaseCommandOperator getCommandOperator() {
		// A new operator is built on each call, with the help topic looked up through I18n at that
		// moment.
		return new FO_ExportCommandOperator(I18n.getInstance().getI18n("FO_ExportAction.helpTopic"), 
											getActionName());
	}
}
