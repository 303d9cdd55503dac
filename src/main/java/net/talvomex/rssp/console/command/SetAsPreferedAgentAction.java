/*
 * Toggles whether the one selected agent is in the preferred-agents config element, and keeps the
 * menu label and checkmark icon in step. shouldEnable, registered as the action's own enabler,
 * reads the controller's selection, caches it in selectedSensorInfo and refreshes name and icon.
 * actionPerformed later toggles that cached agent and writes the element back to the context's
 * config.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.config.PreferredAgentsElement;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Set any selected agent as preferred agent 
 *
 */
public class SetAsPreferedAgentAction extends BlockableTabAppAction implements ActionEnabler {
	protected AgentContentController controller;
	/**
	 * This first empty instance is what loadConfigElement is given initially;
	 * isCurrentAgentPreferred replaces it with the returned element on each call.
	 */
	protected PreferredAgentsElement preferredAgentElement = new PreferredAgentsElement() ;
	protected SensorInfo selectedSensorInfo;  // The sensor that is supposed to be triggered
	
	protected final Icon preferredIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CHECKMARK_BLACK);
	
	@SuppressWarnings("static-access")
	public SetAsPreferedAgentAction(TabContext context, AgentContentController controller ) {
		// The name starts empty and is set by updateActionUI whenever shouldEnable runs.
		super( "", context );
		this.putValue("LongDescription", I18n.getInstance().getI18n("iss.menu.action.agent.setAsPreferred.description") );
		this.controller = controller;
		addActionEnabler(this);
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.BlockableTabAppAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		// Null means the last shouldEnable saw a selection size other than one, so the click does
		// nothing.
		if (selectedSensorInfo != null) {
			// If preferred toggle from preferred to not, or vice-versa
			if (preferredAgentElement.isPreferred(selectedSensorInfo)){
				preferredAgentElement.remove(selectedSensorInfo);
			}else {
				preferredAgentElement.put(selectedSensorInfo);
			}

			// The changed element is saved under its own key, so the next isCurrentAgentPreferred
			// reload sees the toggle.
			controller.getContext().setConfigObject(preferredAgentElement.getKey(), preferredAgentElement);
		}
	}
	
	/**
	 * Update the name of the action based on the currently selected sensor info
	 */
	private void updateActionUI() {
		String modelDescription = "";
		Icon icon = null;
		if ( selectedSensorInfo != null ) {
			modelDescription = selectedSensorInfo.getModelDescription();
			Sensor sensor = (Sensor)selectedSensorInfo.getRole();
			// The model description is used as a key into the sensor's i18n properties; if it is
			// missing or has no translation, the sensor's toString() is used instead.
			if ( modelDescription != null ) {
				modelDescription = sensor.getI18nProperty(modelDescription);
			}
			if ( modelDescription == null) {
				modelDescription = sensor.toString();
			}
			// The checkmark appears only for an agent already preferred; this check reloads the
			// element from config first.
			if ( isCurrentAgentPreferred()) {
				icon = preferredIcon;
			}
		}
				
		Object[] args = new Object[1];
		args[0] = modelDescription;
		this.putValue("Name", I18n.getInstance().getI18n("iss.menu.action.agent.setAsPreferred", args));  
		this.putValue("SmallIcon", icon );
	}

	public boolean shouldEnable() {
		List<SensorInfo> sensorInfoList = controller.getSelectedSensorInfo();
		// Cleared first so a stale agent is never kept: with two agents selected, the label gets
		// an empty description, no icon, and the action is disabled.
		selectedSensorInfo = null;
		if (sensorInfoList.size()==1) {
			selectedSensorInfo = sensorInfoList.get(0);
			updateActionUI();
			// only enabled for agents of role id 32
			if (selectedSensorInfo.getRoleId().intValue() == ComponentConstants.Roles.ROLE_ANOMALY_DETECTION) {
				// Enabled only when the single agent's role ID equals ROLE_ANOMALY_DETECTION;
				// other single agents get their label refreshed but stay disabled.
				return true;
			}
		}
		updateActionUI();
		return false;
	}
	
	private boolean isCurrentAgentPreferred() {
		boolean isPreferred = false;
		// Reloading here means the toggle in actionPerformed works on the latest saved preferred
		// set, not an old copy.
		preferredAgentElement = (PreferredAgentsElement)controller.getContext().loadConfigElement(preferredAgentElement);
		isPreferred = preferredAgentElement.isPreferred(selectedSensorInfo);
		return isPreferred;
	}
}
