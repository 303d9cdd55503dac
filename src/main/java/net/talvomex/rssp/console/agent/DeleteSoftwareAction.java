/*
 * Deletes the software of the agents selected in the agent view. actionPerformed checks
 * WRITE_AGENT on every selected host and asks for confirmation. It then walks the selection and
 * decides for each sensor whether it goes into the delete list. Sensors that must first be
 * unregistered stop the whole action with an LMI prompt. Event sinks marked for reassignment may
 * be skipped or offered event collector reassignment. The collected list is sent to the
 * CommandBroker and then removed from the controller.
 */
package net.talvomex.rssp.console.agent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

import org.apache.log4j.Logger;

/**
 * Delete Agent Software Action
 */
public class DeleteSoftwareAction extends BlockableTabAppAction implements
		ActionEnabler {

	private AgentContentController controller;
	private static Logger trace = Logger.getLogger(DeleteSoftwareAction.class
			.getName());

	public DeleteSoftwareAction(TabContext context,
			AgentContentController controller) {
		super(I18n.getInstance().getI18n("iss.menu.edit.delete"), context);
		this.controller = controller;
		putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(
				ImageManager.ICON_DELETE));
		putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(
				"iss.menu.edit.delete.description"));
		addActionEnabler(this);
	}

	/**
	 * The controller decides from the selected SensorTypes whether delete is enabled.
	 */
	public boolean shouldEnable() {
		Collection sensorTypes = controller.getSelectedSensorTypes();
		return controller.shouldEnableAction("iss.menu.edit.delete",
				sensorTypes);
	}

	/**
	 * Action handler for delete sensors.
	 */
	public void actionPerformed(ActionEvent evt) {
		ArrayList sensorList = new ArrayList();
		boolean allowed = true;
		List selectedSensorInfos = controller.getSelectedSensorInfo();

		// Stops at the first host without WRITE_AGENT; then nothing is deleted and access denied
		// is shown.
		for (int i = 0; i < selectedSensorInfos.size(); i++) {
			allowed = context.isPermissionGranted(PermissionUtil.WRITE_AGENT,
					((SensorInfo) selectedSensorInfos.get(i)).getHost());
			if (!allowed)
				break;
		}

		if (allowed) {
			if (confirmSensorDelete()) {
				for (int i = 0; i < selectedSensorInfos.size(); i++) {
					SensorInfo sensorInfo = (SensorInfo) selectedSensorInfos
							.get(i);
					// The Sensor is resolved from the current site by the info's role ID rather
					// than taken from the info itself.
					Sensor sensor = context.getRole(context.getCurrentSite(),
							sensorInfo.getRoleId().intValue());
					// The return leaves the whole action, so sensors collected before this one are
					// not deleted either.
					if (mustSensorBeUnregistered(sensor, sensorInfo))
						return; // Alert user and return if sensor needs to be
								// unregistered!

					// delete EC related specific stuff
					if (sensor.isEventSink() && sensor.reassignOnDelete()) {
						I18n i18n = I18n.getInstance();
						String strTitle = i18n.getI18n("DeleteSoftware.Title");
						String strErrorActiveEC = i18n
								.getI18n("DeleteSoftware.ErrorDeleteActiveEC");
						String strWarnInactiveEC = i18n
								.getI18n("DeleteSoftware.WarnDeleteInactiveEC");
						// With no event collector component ID, an active sensor is refused with
						// an error and skipped. Any other status needs OK on a warning, and Cancel
						// or closing the warning skips the sensor.
						if (sensorInfo.getEventCollectorComponentId() == null) {
							if (sensorInfo.getStatus().intValue() == ComponentConstants.STATUS_ACTIVE) {
								JOptionPaneMultiLine.showMessageDialog(context
										.getMainWindow(), strErrorActiveEC,
										strTitle, JOptionPane.ERROR_MESSAGE);
								continue; // do not add to sensorList
							} else {
								int selected = JOptionPaneMultiLine
										.showConfirmDialog(context
												.getMainWindow(),
												strWarnInactiveEC, strTitle,
												JOptionPane.OK_CANCEL_OPTION,
												JOptionPane.WARNING_MESSAGE);
								if ((selected == JOptionPane.CANCEL_OPTION)
										|| (selected == JOptionPane.CLOSED_OPTION)) {
									continue; // do not add to sensorList
								}
							}
						}

						// get Sensors that report to the EC thats going to be
						// deleted
						List reportingSensors = null;
						// A ServiceException here is only logged, leaving the list null so no
						// reassignment is offered.
						try {
							reportingSensors = getSensorsRepotingToEC(sensorInfo
									.getComponentId());
						} catch (ServiceException e) {
							trace.error("Could not get the sensors reporting"
									+ " to this EC, error: " + e.getMessage());
						}
						if ((reportingSensors != null)
								&& (reportingSensors.size() > 0)) {
							AssignECAction action = (AssignECAction) controller
									.getFilterTable().getActionMap().get(
											"iss.menu.action.agent.assignEventCollector");

							// The registered action offers the reassignment; one is created when
							// none is registered under that key.
							if (action == null) {
								action = new AssignECAction(context,
										controller,
										8);
							}
							try {
								// reassignEC works on the controller's current selection and opens
								// its own dialog. The sensor is skipped only when reassignEC
								// returns true; after a ServiceException it is still deleted.
								boolean reassigned = action.reassignEC();
								if (reassigned) {
									continue;
								}
							} catch (ServiceException e) {
								context.showError(e);
							}
						}
					}
                    sensorList.add(sensorInfo);
				}
			}
			// Also runs when confirmation was declined, then with an empty list; removeAll updates
			// the controller only after the broker call returns without a ServiceException.
			try {
				deleteSoftware(sensorList);
				this.controller.removeAll(sensorList);
			} catch (ServiceException e) {
				context.showError(e.getMessage(), e);
			}
		} else {
			context.showAccessDenied(PermissionUtil.WRITE_AGENT);
		}
	}

	private boolean mustSensorBeUnregistered(Sensor sensor, SensorInfo sensorInfo) {

		int status = sensorInfo.getStatus().intValue();
		// Example: a sensor that must be unregistered and has status active gets the prompt; with
		// status offline, unknown or not managed it goes on to the later checks.
		if (sensor.mustBeUnregistered()
				&& (status != ComponentConstants.STATUS_NOT_MANAGED)
				&& (status != ComponentConstants.STATUS_UNKNOWN)
				&& (status != ComponentConstants.STATUS_OFFLINE)) {
			Component parent = controller.getView().getTopLevelAncestor();			
			String message = I18n.getInstance().getI18n("DeleteSoftware.LaunchLMIQuestion");
			String title = I18n.getInstance().getI18n("DeleteSoftware.LaunchLMITitle");
	        DeleteAgentonLMIPrompt r = new DeleteAgentonLMIPrompt(message, title, sensorInfo, controller);
	        r.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
	        // The prompt has OK only and no help action; its result is ignored and true is
	        // returned either way.
	        r.showRemind(parent, false, null, title);
			
			return true;
		}
		return false;
	}

	private void deleteSoftware(ArrayList sensorList) throws ServiceException {

		// The main window must be a BlockableWindow for this cast to succeed.
		CommandBroker broker = (CommandBroker) context.getRemoteObject(
				CommandBroker.class, (BlockableWindow) context.getMainWindow()); 
		broker.deleteSensorInfos(sensorList);
	}

	/**
	 * Get the list of Sensors that report to the EC.
	 */
	private List getSensorsRepotingToEC(int ecCompId) throws ServiceException {
		return controller.getSensorsRepotingToEC(ecCompId);
	}

	/**
	 * Returns true only for Yes; No or closing the dialog returns false, so no sensor is
	 * collected.
	 */
	private boolean confirmSensorDelete() {
		String message = I18n.getInstance().getI18n(
				"iss.agent.delete.confirmation");
		String title = I18n.getInstance().getI18n(
				"iss.agent.delete.confirmation.title");
		int value = JOptionPaneMultiLine.showConfirmDialog(context
				.getMainWindow(), message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return value == JOptionPane.YES_OPTION;
	}
}
