package net.talvomex.rssp.console.agent;

import java.util.Iterator;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandAgentTypeResolver;
import net.talvomex.rssp.entity.NumberNumberStringVersion;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;

import org.jdom.Element;

/**
 * Enables an action only if every selected sensor meets the version requirement
 * declared in the action element of the sensor type. Without such a requirement
 * the action is enabled.
 * 
 */
public class SensorVersionActionEnabler implements ActionEnabler {

	private AgentSelectionContext selectionContext;
	private String actionName;
	private NumberNumberStringVersion versionComparator;
	/**
	 * The limit and direction are left over from the last parse and reused by
	 * shouldEnableForVersion, so parsing must come first.
	 */
	private boolean shouldBeLessThan = false;
	
	
	public SensorVersionActionEnabler(AgentSelectionContext aSelectionContext, String anActionName) {
		selectionContext = aSelectionContext;
		actionName = anActionName;
	}


	/**
	 * This constructor leaves selectionContext null, so only canAgentVersionPerformAction can be
	 * used; shouldEnable would throw.
	 */
	public SensorVersionActionEnabler (String action) {
		actionName = action;
	}

	
	public boolean shouldEnable() {
		Sensor sensorRole = null;
		try {
			sensorRole = selectionContext.getSelectedSensorType();
		}
		catch (Exception e) {
			// if the selected type cannot be determined it's equivalent to no role selected
			return false;
		}
		
		if (sensorRole == null) {
			return false;
		}

		try {
			// A missing action element or version attribute is signalled as
			// IllegalArgumentException and means no requirement.
			parseActionElement(sensorRole.getActionElement(actionName, "Sensor", "Subject"));
		}
		catch (IllegalArgumentException e) {
			// if it cannot be found then enable it
			return true;
		}

		return shouldEnableForVersion();
	}


	private void parseActionElement(Element anActionElement) {
		if (anActionElement != null) {
			String version = anActionElement.getAttributeValue("version");
			if (version != null) {
				versionComparator = new NumberNumberStringVersion(version);
				// lessThan defaults to false, which makes the version a minimum rather than a
				// maximum.
				shouldBeLessThan = Boolean.parseBoolean(anActionElement.getAttributeValue("lessThan", "false"));
				return;
			}
		}
		
		// if can't be parsed throw an exception so that a default response can be determined
		throw new IllegalArgumentException();
	}
	
	
	private boolean shouldEnableForVersion() {
		java.util.List sel = selectionContext.getSelectedSensorInfo();
		for (Iterator it = sel.iterator(); it.hasNext();) {
			SensorInfo sensor = (SensorInfo)it.next();
			NumberNumberStringVersion agentVersion = new NumberNumberStringVersion(sensor.getVersion());
			if (shouldBeLessThan) {
				// In maximum mode a sensor above the version disables the action; an equal version
				// passes.
				int compare = agentVersion.compareTo(versionComparator);
				if (compare > 0) {
					return false;
				}
			}
			else {
				int compare = agentVersion.compareTo(versionComparator);
				// In minimum mode a sensor below the version may still qualify through its
				// installed XPU version.
				if (compare < 0) {
					NumberNumberStringVersion agentXPUVersion = new NumberNumberStringVersion(sensor.getInstalledXpu());
					compare = agentXPUVersion.compareTo(versionComparator);
					if (compare < 0) {
						return false;
					}
				}
			}
		}
		
		// An empty selection enables the action.
		return true;
	}


	public boolean canAgentVersionPerformAction(Sensor sensorRole, TabContext context) {
		Element actionElem = null;
		String minVersionReq = null;
		try {
			actionElem = sensorRole.getActionElement(actionName, "Sensor", "Subject");
			parseActionElement(actionElem);
		}
		catch (IllegalArgumentException e) {
			// if it cannot be found then enable it
			return true;
		}
		// actionElem is non-null here because parseActionElement would otherwise have thrown.
		minVersionReq = actionElem.getAttributeValue("version");

		// This variant checks the whole site for the role, not the current selection, and ignores
		// lessThan.
		return shouldEnableForVersion(sensorRole.getRoleId(), context, minVersionReq);
	}

	private boolean shouldEnableForVersion(int roleId, TabContext context, String minVersionReq) {
		return CommandAgentTypeResolver.isMinAgentVersionAvailableInSite(context, roleId, minVersionReq);
	}


}
