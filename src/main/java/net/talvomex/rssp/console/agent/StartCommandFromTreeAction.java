package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.GroupContextTreeAppAction;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.StartCommand;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

/**
 * Action responsible for opening up the command Dialog to construct the start
 * command for a group.
 **/
public class StartCommandFromTreeAction extends GroupContextTreeAppAction {

    /**
     * Constructor
     */
    public StartCommandFromTreeAction(String action, TabContext aContext, TreeController aController) {
        // "Subject" matches the element name used by SensorVersionActionEnabler when resolving the
        // action.
        super(action, "Subject", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_STARTUP_SENSOR), aContext, aController);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    @Override
    public void actionPerformed(Sensor aenSensorType, Group group) {
        try {
        	// The schedule is created in the console's current time zone before the command editor
        	// opens.
        	CommandSchedule schedule = new CommandSchedule(context.getCurrentTimeZone());

            // create a new command instance 
            AbstractCommand command = new StartCommand(group, aenSensorType, schedule);

			// always find the associated command operator to get it into a ready state
            BaseCommandOperator operator = command.getCommandOperator();
            // call the command operator to kick off the GUI pieces
            operator.editCommand(context, command);
        }
        catch (UnsupportedCommandException ee) {
            // An unsupported command is reported and the editor is not opened.
            context.showError(ee);
        }

    }
}
