/*
 * Menu action whose enabled state is delegated to controller.shouldEnableAction with the action's
 * own name key. When triggered, it reads the selected sensor only if exactly one agent is
 * selected.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.SensorInfo;

public class DisplayDeliveredPolicyAction extends BlockableTabAppAction {

	private AgentContentController controller;

	public DisplayDeliveredPolicyAction(AgentContentController controller, String actionName) {
		super(I18n.getInstance().getI18n(actionName), controller.getContext() );
		this.controller = controller;
		addActionEnabler( new ActionEnabler() {
			public boolean shouldEnable() {
				// Inside the anonymous enabler, controller and actionName refer to the constructor
				// parameters, which the enabler captures, not to the field.
				return controller.shouldEnableAction( actionName );
			}
		});
	}
	
	public void actionPerformed(ActionEvent evt) {
		List list = controller.getSelectedSensorInfo();
		if( list.size() == 1 ) {
			SensorInfo sensorInfo = (SensorInfo)list.get(0);
		}
	}

}
