/*
 * Action bound to one fixed sensor that opens the editor for an ApplyPropertyCommand built for
 * that sensor. It acts as its own AgentSelectionContext, so the version enabler and
 * actionPerformed both see a one-element selection holding the constructor's sensorInfo. Two
 * enablers are registered: a role check and a sensor version check.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.security.acl.AclPermission;

public class EditAgentPropertiesAction extends BlockableTabAppAction implements 
	AgentSelectionContext {
	
	private SensorInfo sensorInfo;
	
	public EditAgentPropertiesAction (TabContext context, SensorInfo sensorInfo) {
		super(I18n.getInstance().getI18n("iss.menu.action.agent.editProperties"), context);
		this.sensorInfo = sensorInfo;
		addActionEnabler ( new ActionEnabler() {
			public boolean shouldEnable() {
				// This enabler allows the action only when the context returns a non-null roles
				// collection for this action key that contains the sensor's role.
				Collection roles = context.getRolesForAgentAction("iss.menu.action.agent.editProperties");
				return ((roles != null) && (roles.contains(sensorInfo.getRole())));
			}
		});
		// Passing this makes the version enabler read the sensor through getSelectedSensorInfo and
		// getSelectedSensorType below.
		addActionEnabler ( new SensorVersionActionEnabler( this , "iss.menu.action.agent.editProperties"));
	}

	public void actionPerformed(ActionEvent evt) {
		Sensor sensorType = null;

		try {
			// A failure to obtain the sensor type is reported through context.showError.
			sensorType = getSelectedSensorType();
		} catch ( Exception e) {
			context.showError(e);
		}
		
		SensorInfo agent = (SensorInfo) getSelectedSensorInfo().get(0);
		// The permission comes from the sensor type with the action key substituted, and it is
		// checked against the agent's host.
		AclPermission permission = sensorType.getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']", "iss.menu.action.agent.editProperties");
		boolean allowed = context.isPermissionGranted(permission, agent.getHost());
		if (allowed) {

			// The command is built with a null first argument and the selected agent; its own
			// operator then carries out the editing within this context.
			ApplyPropertyCommand command = new ApplyPropertyCommand(null, agent);
			BaseCommandOperator operator = command.getCommandOperator();
			operator.editCommand(context, command);		

		} else {
			context.showAccessDenied(permission);
		}

	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.agent.AgentSelectionContext#getSelectedSensorInfo()
	 */
	public List getSelectedSensorInfo() {
		// The list always has exactly one element, so the get(0) in actionPerformed always finds
		// the sensor; the list is immutable.
		return Collections.singletonList (sensorInfo);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.agent.AgentSelectionContext#getSelectedSensorType()
	 */
	public Sensor getSelectedSensorType() throws Exception {
		// The role is cast to Sensor, so a role of any other type throws ClassCastException here.
		return ( Sensor ) sensorInfo.getRole();
	}
	
	

}
