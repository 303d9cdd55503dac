package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.agent.SensorVersionActionEnabler;
import net.talvomex.rssp.console.agent.SingleAgentSelectionEnabler;
import net.talvomex.rssp.entity.DownloadLogsCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.security.acl.AclPermission;

import org.jdom.Element;

/**
 * Action for triggering download of agent or server logs.
 */
public class DownloadLogsAction extends BlockableTabAppAction {

	private AgentContentController controller;

	public DownloadLogsAction(TabContext context,
			AgentContentController controller) {
		super(
				I18n.getInstance().getI18n("iss.menu.action.agent.downloadLogs"),
				context);
		this.controller = controller;
		this.putValue(AbstractAction.LONG_DESCRIPTION, I18n.getInstance()
				.getI18n("iss.menu.action.agent.downloadLogs.description"));
		// this enabler checks to make sure that each of the selected agent
		// types has the specified command.
		this.addActionEnabler(new AgentSupportsActionEnabler(controller,
				"iss.menu.action.agent.downloadLogs"));
		// this one ensures that the user has clicked a single agent type.
		this.addActionEnabler(new SingleAgentSelectionEnabler(controller));
		// this one ensures that the version is correct.
		this.addActionEnabler(new SensorVersionActionEnabler(controller,
				"iss.menu.action.agent.downloadLogs"));
	}

	public void actionPerformed(ActionEvent event) {
		Sensor sensorType = null;
		try {
			// Any failure to resolve a single selected type is shown to the user, and the action
			// stops there.
			sensorType = controller.getSelectedSensorType();
		} catch (Exception e) {
			context.showError(e);
			return;
		}
		// the action element tells whether server logs are requested.
		Element actionElement = sensorType.getActionElement(
				"iss.menu.action.agent.downloadLogs", "Sensor", "Subject");
		// The attribute defaults to "false", so action elements without it download agent logs.
		boolean isServerLogs = Boolean.parseBoolean(actionElement
				.getAttributeValue("serverLogs", "false"));
		// the list of SensorInfo to get logs from.
		List selectedAgents = controller.getSelectedSensorInfo();
		// now we verify that access is granted
		boolean allowed = false;
		AclPermission permission = sensorType.getPermission(actionElement);
		// Access requires the permission on every selected host and stops at the first refusal.
		// With no agents selected, allowed stays false and access is denied.
		for (int i = 0; i < selectedAgents.size(); i++) {
			// every selected host must grant the permission.
			allowed = context.isPermissionGranted(permission,
					((SensorInfo) selectedAgents.get(i)).getHost());
			if (!allowed) {
				break;
			}
		}
		if (allowed) {
			if (isServerLogs) {
				downloadServerLogs(event);
			} else {
				downloadAgentLogs(selectedAgents);
			}
		} else {
			context.showAccessDenied(permission);
		}
	}

	private void downloadServerLogs(ActionEvent event) {
		DownloadServerFilesAction.download(context, false);
	}

	private void downloadAgentLogs(List selectedAgents) {
		DownloadLogsCommand command = null;
		try {
			command = new DownloadLogsCommand(selectedAgents,
					context.getCurrentTimeZone());
		} catch (Exception e) {
			context.showError(e);
			return;
		}
		// The command is handed to its operator for editing and issuing, not sent directly from
		// here.
		command.getCommandOperator().editCommand(context, command);
	}
}
