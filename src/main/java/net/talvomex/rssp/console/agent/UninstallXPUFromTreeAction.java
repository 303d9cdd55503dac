/*
 * Tree context action that, for a chosen sensor type and group, builds an XPU uninstall command on
 * a new schedule and passes it to the command's own operator for editing. The ActionEvent handler
 * only passes through to the superclass. The real work happens in the Sensor/Group overload, which
 * reports an unsupported command through the tab context.
 */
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
import net.talvomex.rssp.entity.UninstallXPUCommand;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

public class UninstallXPUFromTreeAction extends GroupContextTreeAppAction {
  public UninstallXPUFromTreeAction(String name, TabContext context, TreeController aController) {
    super(name,
        "Subject",
        ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOVE_XPU),
        context,
        aController);
    
  } // public UninstallXPUFromTreeAction(String name, TabContext context, TreeController aController)

  /**
   * Invoked when an action occurs.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    super.actionPerformed(event);
  } // public void actionPerformed(ActionEvent event)

  @Override
  public void actionPerformed(Sensor sensorType, Group group) {
    try {
      // The schedule takes its time zone from the tab context's current time zone.
      CommandSchedule schedule = new CommandSchedule(context.getCurrentTimeZone());
      
      AbstractCommand command = new UninstallXPUCommand(group, sensorType, schedule);
      BaseCommandOperator operator = command.getCommandOperator();
      // Editing is delegated to whichever operator the command returns, so this action opens the
      // command for editing rather than running it.
      operator.editCommand(context, command);
    } catch (UnsupportedCommandException ee) {
      // An UnsupportedCommandException from building the command or from its operator is shown to
      // the user through the context and not rethrown.
      context.showError(ee);
    }
  } // public void actionPerformed(Sensor sensorType, Group group)
}
