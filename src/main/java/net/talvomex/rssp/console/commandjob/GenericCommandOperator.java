/*
 * Edits and checks generic commands whose targets are either a sensor group or an explicit list of
 * sensors. getPermission finds the ACL permission for the command, and isPermissionGranted tests
 * it against the group or against each sensor's host. getUI builds a CommandEditPanel, and
 * commitUI writes the schedule and the chosen sensor role back to the command. For group commands,
 * getUI stores the role chooser in the strategy field and commitUI reads from it, so getUI must
 * run on the same operator before commitUI.
 */
package net.talvomex.rssp.console.commandjob;

import java.util.List;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.ChooseRoleGroupActionStrategyImpl;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.operators.AbstractCommandOperator;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.acl.AclPermission;

public class GenericCommandOperator extends AbstractCommandOperator {

	/**
	 * Holds the role chooser from the last group-based getUI call, and commitUI reads the selected
	 * sensor type from it.
	 */
	protected ChooseRoleGroupActionStrategyImpl strategy;

	public GenericCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}

	protected AclPermission getPermission(BaseCommand command) {
		AclPermission perm = ((GenericCommand)command).getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']");
		// The sensor-level action path is tried first, and the group-level path is tried only when
		// the first yields null.
		if( perm == null ) perm = ((GenericCommand)command).getPermission("/st:SensorType/st:Actions/st:Subject/st:Group/st:Action[@Name=''{0}'']");
		return perm;
	}

	protected boolean isPermissionGranted(BaseCommand command, TabContext context, AclPermission perm) throws PermissionSecurityException {
		if( perm == null ) {
			//TODO: returning true if a permission is not found, but we might have to return false (pessimistic)
			return true;
		}
		else {
			if( ((GenericCommand)command).isUsingGroup() ) {
				// For a group, the check is delegated to the context's recursive check on the
				// group id.
				return context.isPermissionGrantedRecursive(perm, ((GenericCommand)command).getSensorGroup());
			} else {
				// Every sensor's host must grant the permission, and the loop stops at the first
				// denial. With three sensors where the second is denied, it returns false at index
				// 1 without checking the third. An empty list returns true.
				List sensorList = ((GenericCommand)command).getSensorList();
				boolean allowedPermission = true;
				for( int i=0; i < sensorList.size(); i++ ) {
					allowedPermission = context.isPermissionGranted(perm, ((SensorInfo)sensorList.get(i)).getHost());
					if( allowedPermission == false ) break;
				}
				return allowedPermission;
			}
		}
	}

	protected JComponent getUI(TabContext context, BaseCommand command) throws ServiceException {
		GenericCommand generic = (GenericCommand)command;
		//If it's using a group to define sensors, we provide a choice dialog
		if( generic.isUsingGroup() ) {
			// The group is looked up by its id in the current site, so that its name can label the
			// role chooser.
			Group group = context.getAppBusinessModel().getGroup(context.getCurrentSite(), generic.getSensorGroup());
			CommandEditPanel cmdPanel = new CommandEditPanel();
			strategy = new ChooseRoleGroupActionStrategyImpl(group.getName(), 
                    null, 
                    true,
                    this.actionName, 
                    context,
                    generic.getSensorRole());
			// Both branches add the detail panel, then the custom screens, then the schedule, in
			// that order.
			cmdPanel.addCommandDetailPanel(generic.getCommandId(), strategy);
			this.addCustomScreens(context, cmdPanel, generic);
			cmdPanel.addSchedule(generic.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());
			return cmdPanel;
		}
		//If it's using individual sensors to define sensor list we just use the default dialog
		else {
			CommandEditPanel cmdPanel = new CommandEditPanel();
			cmdPanel.addCommandDetailPanel(generic.getCommandId(), generic.getSensorList());
			this.addCustomScreens(context, cmdPanel, generic);
			cmdPanel.addSchedule(generic.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());
			return cmdPanel;
		}
	}

	/**
	 * This is an empty hook for subclasses, called after the detail panel is added and before the
	 * schedule.
	 */
	protected void addCustomScreens(TabContext context, CommandEditPanel cmdPanel, GenericCommand generic) {}

	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {
		CommandEditPanel cmdPanel = (CommandEditPanel)ui;
		GenericCommand generic = (GenericCommand)command;
		generic.setSchedule(cmdPanel.getSchedule());
		// Commands defined by a sensor list keep their list, and only the group case takes a role
		// from the chooser.
		if( generic.isUsingGroup() ) {
			generic.setSensorRole(strategy.getSelectedSensorType());
		}
	}

	protected String getGroupPathForCommand(TabContext context, Integer targetGroupId) throws ServiceException {
		// Delegates to the business model's cached group path for the current site.
		return context.getAppBusinessModel().getCachedGroupPath(context.getCurrentSite(), targetGroupId);
	}
}
