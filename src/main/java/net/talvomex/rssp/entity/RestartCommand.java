/*
 * Defines the restart command as a generic command bound to the restart command constant and a
 * control renderer key. It targets either a group with a sensor role or an explicit list of
 * components, each with a schedule. It supplies a database-backed generic processor built around
 * itself, and a read-only operator labelled with its action key.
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

public class RestartCommand extends GenericCommand {
	public RestartCommand(Group targetGroup, Sensor roleFor, CommandSchedule schedule) throws UnsupportedCommandException {
		super(CommandConstants.RESTART, "CommandJobObjectRenderer.control", targetGroup, roleFor, schedule);
	}

	public RestartCommand(List targetComponentAsList, CommandSchedule schedule) throws UnsupportedCommandException {
		super(CommandConstants.RESTART, "CommandJobObjectRenderer.control", targetComponentAsList, schedule);
	}

	public String getActionName() {
               return "iss.menu.action.restart"; //$NON-NLS-1$
	}

	/**
	 * The facade argument is ignored, and each call builds a new processor.
	 */
	public CommandProcessor getCommandProcessor(ServiceFacade facade) {
		return new GenericCommandProcessorDbImpl(this);
	}

	public BaseCommandOperator getCommandOperator() {
                return new ReadOnlyGenericCommandOperator("RestartSensor", getActionName()); //$NON-NLS-1$
	}
}
