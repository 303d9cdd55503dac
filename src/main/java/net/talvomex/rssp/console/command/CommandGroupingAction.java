package net.talvomex.rssp.console.command;

import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JComponent;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Abstract class used as parent for command actions that works on group.
 */
public abstract class CommandGroupingAction extends BlockableTabAppAction {
	/**
	 * The type of sensor the action applies to, taken from the role of the
	 * event source.
	 */
	protected Sensor typeOfSensor;

	/**
	 * Create a new grouping command with the specified context.
	 * 
	 * @param name
	 * @param context
	 */
	public CommandGroupingAction(String name, TabContext context) {
		super(name, context);
	}

	/**
	 * Returns the sensor property for actions that applies to is specific one.
	 * Returns null for actions that applies to all possible sensor
	 * representation.
	 * 
	 * @return the type of sensor
	 */
	protected Sensor getTypeOfSensor() {
		return this.typeOfSensor;
	}

	/**
	 * Sets the type of sensor from the role stored in the "action.role" client
	 * property of the specified component.
	 * 
	 * @param component
	 */
	public void setRoleFromEventSource(JComponent component) {
		if (component != null) {
			// The client property must hold a Role that is also a Sensor, or the cast throws
			// ClassCastException. A missing property or null component leaves the previous type
			// unchanged.
			Role role = (Role) component.getClientProperty("action.role");
			if (role != null) {
				typeOfSensor = (Sensor) role;
			}
		}
	}

	/**
	 * Returns a command for the selected node. If the selected node is a
	 * group, then a command for the group is returned; otherwise null is
	 * returned. The command returned from this method must be called with
	 * applyCommand method.
	 * 
	 * @param selectedNode
	 *            the tree node on which the action applies
	 * @param param
	 *            an unspecified param, used to allow transfer of parameter
	 *            information to getCommandFor*() methods.
	 * @param schedule
	 *            the schedule for when the command should be applied
	 * @return the command to apply; must be called with applyCommand()
	 */
	public GenericCommand createCommandFor(ManagedObject selectedNode, Object param,
			CommandSchedule schedule) {
		GenericCommand cmd = null;
		try {
			// Non-group nodes produce no command here, so the result can be null. Callers must
			// check before applyCommand.
			if (selectedNode.isGroup()) {
				cmd = getCommandForGroup((GroupNode) selectedNode, param,
						schedule);
			}
		} catch (UnsupportedCommandException e) {
			// Unsupported role or command errors go to displayErrorToUser, which does nothing by
			// default, and a null command is returned.
			displayErrorToUser(e);
		} catch (UnsupportedRoleException e) {
			displayErrorToUser(e);
		}
		return cmd;
	}

	/**
	 * Returns the command to apply to the specified group.
	 * 
	 * @param groupNode
	 *            the group the command applies to
	 * @param param
	 *            an unspecified param, passed into getCommandFor*() methods
	 * @return
	 * @throws UnsupportedRoleException
	 * @throws UnsupportedCommandException
	 */
	protected GenericCommand getCommandForGroup(GroupNode groupNode,
			Object param, CommandSchedule schedule)
			throws UnsupportedRoleException, UnsupportedCommandException {
		// This is a hook that lets subclasses wrap creation. The defaults below return null until
		// they are overridden.
		return createCommandForGroup(groupNode, param, schedule);
	}

	protected GenericCommand createCommandForGroup(GroupNode groupNode,
			Object param, CommandSchedule schedule)
			throws UnsupportedRoleException, UnsupportedCommandException {
		return null;
	}

	protected GenericCommand createCommandForHost(ArrayList sensorList,
			Object param, CommandSchedule schedule)
			throws UnsupportedRoleException, UnsupportedCommandException {
		return null;
	}

	protected GenericCommand createCommandForSoftware(ArrayList sensorList,
			Object param, CommandSchedule schedule)
			throws UnsupportedRoleException, UnsupportedCommandException {
		return null;
	}

	protected void displayErrorToUser(Exception e) {
	}

	protected void alertActionFailure() {
		Toolkit.getDefaultToolkit().beep();
	}

	public void applyCommand(GenericCommand command) {
		try {
			CommandBroker commandBroker = (CommandBroker) this.context
					.getRemoteObject(CommandBroker.class);
			commandBroker.issueCommand(command);
		} catch (ServiceException e) {
			// A failed issue is reported in the tab and not rethrown, so the caller cannot tell
			// that it failed.
			this.context.showError(e);
		}
	}

}
