/*
 * A generic command for registering sensors under the REGISTER_SENSOR constant and the
 * configuration renderer key. It can target either one sensor role in a group or a list of
 * sensors. It returns the generic database processor and a generic operator, both tied to its
 * fixed action name.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.GenericCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServiceFacade;

public class RegisterSensorCommand extends GenericCommand {

    /**
     * Only the base constructor runs here, so any UnsupportedCommandException can come only from
     * it.
     */
    public RegisterSensorCommand(Group group,
            Sensor aSensorRole, CommandSchedule schedule)
        throws UnsupportedCommandException{

        super(CommandConstants.REGISTER_SENSOR,
              "CommandJobObjectRenderer.configuration",
              group,aSensorRole, schedule);

    }
    /**
     * @param sensorList
     * @param schedule
     */
    public RegisterSensorCommand(List sensorList,
                             CommandSchedule schedule) throws UnsupportedCommandException{
        // Targets a list of sensors instead of a group; the element type of the raw list is not
        // checked here.
        super(CommandConstants.REGISTER_SENSOR,
              "CommandJobObjectRenderer.configuration",
              sensorList,
              schedule);

    }
    /* (non-Javadoc)
     * @see net.talvomex.rssp.entity.BaseCommand#getActionName()
     */
    public String getActionName() {
        return "register.sensor";
    }
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.entity.GenericCommand#getCommandProcessor(net.talvomex.rssp.server.ServiceFacade)
	 */
	public CommandProcessor getCommandProcessor(ServiceFacade serviceFacade) {
		// The facade argument is ignored; the generic database processor gets this command
		// directly.
		return new GenericCommandProcessorDbImpl(this);
	}
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.entity.BaseCommand#getCommandOperator()
	 */
	public BaseCommandOperator getCommandOperator() {
		// The operator label RegisterSensor and the action name register.sensor are separate
		// strings.
		return new GenericCommandOperator("RegisterSensor", this.getActionName());
	}
}
