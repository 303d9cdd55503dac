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
import net.talvomex.rssp.entity.RestartCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

/**
 * 
 * Action responsible for opening up the command Dialog to construct the restart command.
 * 
 */
public class RestartCommandFromTabAction extends AgentContextTabAppAction {

    /**
     * The min XPU version string is passed to the superclass as the action name and is also the
     * action name both enablers look up.
     */
    public RestartCommandFromTabAction(TabContext aContext, AgentContentController aController, String aMinXpuVersion) {
        super (aMinXpuVersion, ImageManager.getInstance().getSmallIcon(ImageManager.BLANK), aContext, aController);
        // Both enablers must agree before the action is enabled: the agent must support the action
        // and every selected sensor must meet its version rule.
        addActionEnabler(new AgentSupportsActionEnabler(aController, aMinXpuVersion));
        addActionEnabler(new SensorVersionActionEnabler(this, aMinXpuVersion));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    @Override
    public void actionPerformed(Sensor aenSensorType, Group grpContex, List sensors) {
    	try {
        	// The schedule starts in the console's current time zone, so the times the operator
        	// shows match what the user sees elsewhere.
        	CommandSchedule schedule = new CommandSchedule(context.getCurrentTimeZone());

        	// create a new command instance
        	AbstractCommand command = new RestartCommand(sensors, schedule);

        	// always find the associated command operator to get it into a ready state
        	BaseCommandOperator operator = command.getCommandOperator();
        	// call the command operator to kick off the GUI pieces
        	operator.editCommand(context, command);
        }
        catch (UnsupportedCommandException e) {
            // An unsupported command is reported to the user instead of propagating out of the
            // event handler.
            context.showError(e);
        }

    }
}
