/*
 * Defines a schedulable command of type CommandConstants.START, aimed at a group or a list of
 * sensors, labelled with the iss.menu.action.start key and run through the generic database-backed
 * processor.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.commandjob.ReadOnlyGenericCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.GenericCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServiceFacade;

public class StartCommand extends GenericCommand {

	/**
	 * Both constructors pass the same renderer key; they differ only in whether targets come from
	 * a group with a sensor role or from an explicit sensor list.
	 */
	public StartCommand(Group group, Sensor aSensorRole, CommandSchedule commandSchedule)
			throws UnsupportedCommandException {
		super(CommandConstants.START,
						"CommandJobObjectRenderer.control",
						group,
						aSensorRole,
						commandSchedule);
	}

	public StartCommand(List sensorList, CommandSchedule commandSchedule)
			throws UnsupportedCommandException {
		super(CommandConstants.START,
						"CommandJobObjectRenderer.control",
						sensorList,
						commandSchedule);
	}

	public String getActionName() {
		return "iss.menu.action.start";
	}

	public CommandProcessor getCommandProcessor(ServiceFacade aServiceFacade) {
		return new GenericCommandProcessorDbImpl(this);
	}

	/**
	 * The operator receives "StartSensor" together with this command's action name.
	 */
	public BaseCommandOperator getCommandOperator() {
		return new ReadOnlyGenericCommandOperator("StartSensor", getActionName());
	}
}
