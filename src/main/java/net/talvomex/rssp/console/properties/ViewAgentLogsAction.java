/*
 * Tab action that shows an agent's sensor log file in a dialog. It is enabled only when the
 * agent's sensor type reports sensor controller logs. When run, it checks the download-logs
 * permission for the agent's host, then fetches the log through the CommandBroker and displays it.
 */
package net.talvomex.rssp.console.properties;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewLogDialog;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;

public class ViewAgentLogsAction extends BlockableTabAppAction {
	SensorInfo sensorInfo;
	
	public ViewAgentLogsAction(String name, TabContext context, SensorInfo theSensorInfo) {
		super(name, context);
		
		sensorInfo = theSensorInfo;
		// The enabler reads sensorInfo each time it is evaluated, so the action's enabled state
		// follows the sensor type.
		addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				return ((Sensor)sensorInfo.getRole()).hasSensorControllerLogs();
			}
		});
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			// The role resolves the permission from the pattern and the download-logs action key.
			AclPermission permission = sensorInfo.getRole().getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']", "iss.menu.action.agent.downloadLogs");
			if (context.isPermissionGranted(permission, sensorInfo.getHost())) {
                CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class);
	
				// The log is fetched by sensor name and host IP address.
				StringBuffer fileContents = commandBroker.getSensorLogFile(sensorInfo.getSensorName(), sensorInfo.getHost().getIpAddress());
	
				ViewLogDialog vld = new ViewLogDialog(fileContents.toString(), (Frame)context.getMainWindow());
				vld.setVisible(true);
			} else {
				context.showAccessDenied(permission);
			}
		} catch(ServiceException se) {
			context.showError(se);
		}
	}
}
