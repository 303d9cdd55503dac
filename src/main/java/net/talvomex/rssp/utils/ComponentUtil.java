package net.talvomex.rssp.utils;

import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.ComponentInfo;
import net.talvomex.rssp.entity.LicenseMessage;

public class ComponentUtil {

	/**
	 * Returns the state of the component. If the component has no state description of its own, it uses the
	 * latest license compliance message to get the state. 
	 * @param component
	 * @param stats - the LicenseComplianceMessages is essentially static data after it is loaded from the server until
	 *                the license compliance service completes another processing round. So it should be OK to be passed
	 *                in as input. If you are not sure, do a new lookup before the call and keep it in a local
	 *                variable only.
	 * @returns the state description as a human-readable string 
	 */
	public static String getStateDescription(ComponentInfo component, LicenseComplianceMessages stats) {
		
		String messageString = component.getStateDescription();
		
		// The license message is used only when the component has no description of its own.
		if (net.talvomex.util.StringUtil.isNullOrEmpty(messageString) && stats != null) {
			LicenseMessage msg = stats.getMessageFor(component);
			
			if (msg != null) {
				messageString = msg.getLicenseMsg();
			}
		}
		
		// Never returns null or empty; falls back to the localized NoError text.
		if (net.talvomex.util.StringUtil.isNullOrEmpty(messageString)) {
			messageString = I18n.getInstance().getI18n("NoError");
		}
			
		return messageString;
	}
	
	public static String getStatusString(ComponentInfo component) {
		int roleId = component.getRoleID();
		// The not-managed flag takes precedence over the role and status checks.
		if (OptionFlag.notManaged(component.getOptionFlag())) {
			return OptionFlag.NOT_MANAGED.getShortDescription();
		}
		// roles 6, 13, 10 and 9 always report their own status
		if ((roleId == ComponentConstants.Roles.ROLE_INTERNET_SCANNER)||(roleId == ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER)||
				(roleId==ComponentConstants.Roles.ROLE_SP_CORE)||(roleId==ComponentConstants.Roles.ROLE_SP_DATABASE)){
			return ComponentConstants.getSensorStatusString(component.getStatus());
		}
		// status 7 is shown as offline unless the component's event collector is usable
		if (component.getStatus()==ComponentConstants.STATUS_ACTIVE) {
			String status_offline= I18n.getInstance().getI18n("SensorTableItem.Status.Offline");
			// Role 8 counts as having a collector even when no event collector ID is set.
			if ((component.getEventCollectorID()>0) || (roleId==ComponentConstants.Roles.ROLE_EVENT_COLLECTOR)) {
				// Roles 12 and 21 skip the event-collector status check.
				if ((roleId == ComponentConstants.Roles.ROLE_DESKTOP_PROTECTION) || (roleId == ComponentConstants.Roles.ROLE_SERVER_PROTECTION) || 
						(component.getECStatus() == ComponentConstants.EC_STATUS_ONLINE)) {
					return ComponentConstants.getSensorStatusString(component.getStatus());
				} else{
					return status_offline;
				}
			} else
			{
				return status_offline;
			}
		} else {
			return ComponentConstants.getSensorStatusString(component.getStatus());
		}
	}



}
