package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.AgentContextTabAppAction;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.StopCommand;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

/**
 * 
 * Action responsible for opening up the command Dialog to construct the stop
 * command.
 * 
 */
public class StopCommandFromTabAction extends AgentContextTabAppAction {

	public StopCommandFromTabAction(TabContext aContext,
			AgentContentController aController, String aMinXpuVersion) {
		// The min XPU version string serves as the action name for the superclass and both
		// enablers.
		super(aMinXpuVersion, ImageManager.getInstance().getSmallIcon(
				ImageManager.ICON_SHUTDOWN_SENSOR), aContext, aController);
		addActionEnabler(new AgentSupportsActionEnabler(aController,
				aMinXpuVersion));
		addActionEnabler(new SensorVersionActionEnabler(this, aMinXpuVersion));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}

	@Override
	public void actionPerformed(Sensor aenSensorType, Group grpContex,
			List sensors) {
		try {
			// The schedule uses the console's current time zone.
			CommandSchedule schedule = new CommandSchedule(context
					.getCurrentTimeZone());

			// create a new command instance
			AbstractCommand command = new StopCommand(sensors, schedule);

			// always find the associated command operator to get it into a
			// ready state
			BaseCommandOperator operator = command.getCommandOperator();
			// call the command operator to kick off the GUI pieces
			operator.editCommand(context, command);
		} catch (UnsupportedCommandException e) {
			// Errors are reported to the user; no command editor is opened.
			context.showError(e);
		}
	}

}
