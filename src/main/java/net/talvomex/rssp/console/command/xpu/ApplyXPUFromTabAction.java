/*
 * Turns a menu action on the agent tab into an ApplyXpu command for the selected agents. The
 * constructor registers enablers that gate the menu entry. When the action runs, the selection is
 * wrapped in a command whose schedule uses the console's current time zone, and the command is
 * handed to its own operator for editing. If the command type is not supported, the exception is
 * shown through the tab context instead of being thrown further.
 */
package net.talvomex.rssp.console.command.xpu;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.agent.SensorVersionActionEnabler;
import net.talvomex.rssp.console.command.AgentContextTabAppAction;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

/**
 * Action to configure and apply updates to agents. This configures an ApplyXPU
 * command for the selected agents and opens it in the command operator.
 * 
 */
public class ApplyXPUFromTabAction extends AgentContextTabAppAction {

	public ApplyXPUFromTabAction(TabContext context, AgentContentController controller) {
		super("iss.menu.action.applyXpu", ImageManager.getInstance()
				.getSmallIcon(ImageManager.ICON_APPLY_XPU), context, controller);

		// Both enablers are keyed on the same menu key the superclass receives, so together they
		// decide whether this one entry is enabled; one is given the agent controller, the other
		// this action.
		this.addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.applyXpu"));
		this.addActionEnabler(new SensorVersionActionEnabler(this, "iss.menu.action.applyXpu"));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
	}

	@Override
	public void actionPerformed(Sensor sensorType, Group group, List selection) {
		try {
			CommandSchedule schedule = new CommandSchedule(context
					.getCurrentTimeZone());
			AbstractCommand command = new ApplyXpuCommand(selection, schedule,
					null);
			// The operator comes from the command itself, so the editor opened matches the command
			// type and not this action.
			BaseCommandOperator operator = command.getCommandOperator();
			operator.editCommand(context, command);
		} catch (UnsupportedCommandException ee) {
			context.showError(ee);
		}
	}

}
