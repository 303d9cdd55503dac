/*
 * Defines a force-update command job over an explicit sensor list. The constructor hands the
 * command constant, renderer key, sensors and a time-zone schedule to GenericCommand, then records
 * the sensor role. getExecution turns each listed sensor into a PhoneHomeSensorListTask, and
 * getCommandProcessor runs the job at once through the facade's job broker.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.ForceAgentUpdateCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.PhoneHomeSensorListTask;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.RunImmediatelyCommandProcessor;

public class ForceAgentUpdateCommand extends GenericCommand implements Serializable {

  /**
   * Constructor for a command job that force updates a list of sensors.
   *
   * @param role        the sensor role for listing inventory.
   * @param sensors     the list of sensors to force update.
   * @param timeZone    the time zone of the command schedule.
   */
  public ForceAgentUpdateCommand(Sensor role,
                                List sensors, TimeZone timeZone)
      throws UnsupportedCommandException {
    super(CommandConstants.FORCE_UPDATE, "CommandJobObjectRenderer.maintenance",
        sensors, new CommandSchedule(timeZone));
    // The role can only be set after the superclass constructor has run, since super must be the
    // first call.
    setSensorRole(role);
  }

  public String getActionName() {
      return "iss.menu.action.forceUpdate";
  }

  public List<? extends CommandExecution> getExecution() {
    // A fresh list is built on every call, so an empty sensor list yields an empty, non-null
    // result.
    ArrayList<CommandExecution> list = new ArrayList<CommandExecution>();

    for (Iterator i = getSensorList().iterator(); i.hasNext(); ) {
        // Every sensor list element must be a SensorInfo, or this cast throws ClassCastException.
        SensorInfo info = (SensorInfo) i.next();
      list.add(new PhoneHomeSensorListTask(this, info));
    }
    return list;
  }

  public CommandProcessor getCommandProcessor(ServiceFacade facade) {
    // A new processor is made on every call.
    return new RunImmediatelyCommandProcessor(facade.getJobBroker(),this);
  }

  public BaseCommandOperator getCommandOperator() {
    return new ForceAgentUpdateCommandOperator("ForceAgentUpdatedCommand","ForceAgentUpdateCommand");
  }

  public boolean isRerunnable() {
      return false;
  }
}
