/*
 * Tree-node counterpart of the tab action: it builds an ApplyXpu command for a whole group and
 * sensor type rather than a list of selected agents. The schedule uses the console's current time
 * zone, and the command's own operator opens it for editing. An UnsupportedCommandException is
 * shown through the tab context.
 */
package net.talvomex.rssp.console.command.xpu;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.GroupContextTreeAppAction;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;

/**
 * Simple wrapper for ApplyXpu operation from the TreeNodes
 * 
 */
public class ApplyXPUFromTreeAction extends GroupContextTreeAppAction {

	public ApplyXPUFromTreeAction(String menuName, TabContext context, TreeController controller) {
		// The second superclass argument is a fixed string, while the menu name comes from the
		// caller.
		super(menuName, "Subject",ImageManager
				.getInstance().getSmallIcon(ImageManager.ICON_APPLY_XPU), context,
				controller);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
	}

	@Override
	public void actionPerformed(Sensor sensorType, Group group) {
		try {
			CommandSchedule schedule = new CommandSchedule(context
					.getCurrentTimeZone());
			// The group and sensor type come straight from the tree node the superclass resolved.
			AbstractCommand command = new ApplyXpuCommand(group, sensorType,
					schedule, null);
			BaseCommandOperator operator = command.getCommandOperator();
			operator.editCommand(context, command);
		} catch (UnsupportedCommandException ee) {
			context.showError(ee);
		}
	}



}
