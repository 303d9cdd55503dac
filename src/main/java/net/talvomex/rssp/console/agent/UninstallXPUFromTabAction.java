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
import net.talvomex.rssp.entity.UninstallXPUCommand;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

/**
 * Action responsible for opening up the command Dialog to construct the command
 * that removes the last installed XPU.
 **/
public class UninstallXPUFromTabAction extends AgentContextTabAppAction {

    /**
     * Constructor
     */
    public UninstallXPUFromTabAction(TabContext aContext, AgentContentController aController) {
        // The same key names the action in the superclass and in both enablers, so all three must
        // stay identical.
        super("iss.menu.action.removeLastXpu", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOVE_XPU), aContext, aController);
        addActionEnabler(new AgentSupportsActionEnabler(aController, "iss.menu.action.removeLastXpu"));
        addActionEnabler(new SensorVersionActionEnabler(this, "iss.menu.action.removeLastXpu"));
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    @Override
    public void actionPerformed(Sensor aenSensorType, Group grpContex, List sensors) {
        try {
        	// The schedule is created in the console's current time zone.
        	CommandSchedule schedule = new CommandSchedule(context.getCurrentTimeZone());

            // create a new command instance 
            AbstractCommand command = new UninstallXPUCommand(sensors, schedule);

			// always find the associated command operator to get it into a ready state
            BaseCommandOperator operator = command.getCommandOperator();
            // call the command operator to kick off the GUI pieces
            operator.editCommand(context, command);
        }
        catch (UnsupportedCommandException ee) {
            // Errors are shown to the user; no command editor is opened.
            context.showError(ee);
        }
    }


}
