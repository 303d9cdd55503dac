/*
 * Disables the on-demand service for every agent selected in the agent controller.
 * actionPerformed(ActionEvent) checks the disable permission of each selected agent against that
 * agent's host, stopping at the first refusal. Only when every check passes does it hand the list
 * to the private overload, which calls the remote OnDemandServicesBroker once per agent and
 * reports failures in dialogs. Any exception from either stage ends in context.showError.
 */
package net.talvomex.rssp.console.agent;

import com.ibm.iss.webserviceclients.siteprotector.DisableDeviceResult;
import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorResult;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.OnDemandStatus;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.OnDemandServicesBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;

public class DisableOnDemandServiceAction extends BlockableTabAppAction {
	
	private TabContext context;
	AgentContentController controller;
		
	public DisableOnDemandServiceAction (TabContext context, AgentContentController controller) {
		super(context);
		this.context = context;
		this.controller = controller;		
	}
	
	/**
	 * Of the three constructors, only this one registers an enabler, which ties enablement to the
	 * current multi-selection and the disable action key.
	 */
	public DisableOnDemandServiceAction (String name, TabContext context, AgentContentController controller) {
		super(I18n.getInstance().getI18n(name), context);
		this.context = context;
		this.controller = controller;
		addActionEnabler(new MultiSelectionAgentSupportsActionEnabler(controller, "iss.menu.action.ods.disable"));
	}

	public DisableOnDemandServiceAction( String name, Icon icon, TabContext context, AgentContentController controller) {
		super(I18n.getInstance().getI18n(name), icon, context);
		this.context = context;
		this.controller = controller;
	}

	public void actionPerformed( ActionEvent ae) {
			
		try {

			// allowed starts false, so an empty selection skips the loop and reaches
			// showAccessDenied with a null permission.
			boolean allowed = false;
			AclPermission permission = null;
			List agents = controller.getSelectedSensorInfo();
			for (int i = 0; i < agents.size(); i++) {
				SensorInfo agent = (SensorInfo) agents.get(i);
				// The permission comes from each agent's own role, so a mixed selection is checked
				// per sensor type.
				permission = agent.getRole().getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']", "iss.menu.action.ods.disable");
				allowed = context.isPermissionGranted(permission, agent.getHost());
				// Breaking here leaves permission holding the refused agent's permission, which is
				// what showAccessDenied reports. For example, with three agents where the second
				// is refused, the third is never checked and the second one's permission is shown.
				if (allowed == false) {
					break;
				}
			}

			if (allowed == true) {
				actionPerformed(agents);
			} else {
				context.showAccessDenied(permission);
			}

		} catch (Exception e) {
			context.showError(e);
		}
	}
	
	private void actionPerformed (List selection) throws  ServiceException{
		
		OnDemandServicesBroker broker = (OnDemandServicesBroker)context.getRemoteObject(OnDemandServicesBroker.class);
		// Without a stored customer token, no disable call is made for any agent; one error dialog
		// is shown and the method returns.
		if(broker.customerTokenExist() == false)
		{
	    	JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n("OnDemandServices.action.credentialsNotSet"), I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
	    	return;
		}
		
		for (int i = 0; i < selection.size(); i++) {
			SensorInfo agent = (SensorInfo) selection.get(i);
 
			// Each agent gets its own remote call. A ServiceException on one agent propagates out,
			// so the agents after it in the list are not processed.
			DisableDeviceResult disableDeviceResult = broker.disableDevice( agent ); 
			SiteProtectorResult spResult = disableDeviceResult.getSiteProtectorResult();
			
            // Only failing codes produce feedback; a successful disable is silent.
            if( spResult.getErrorCode().intValue() != OnDemandStatus.MSS_WS_ERROR_CODE_NO_ERROR )
            {
            	// A device-not-found result shows a localized message, and the loop moves on to
            	// the next agent.
            	if( spResult.getErrorCode().intValue() == OnDemandStatus.MSS_WS_ERROR_CODE_DEVICE_NOT_FOUND )
            	{
            		context.showError( I18n.getInstance().getI18n("OnDemandServices.disableFailedMssError.errorMessage.deviceNotFound"), I18nCommon.ERROR.getString() );
                }
            	else
            	{
            		String spResultErr = "";
            		// A code of -1 gets just the code and the message text. Any other failing code
            		// is prefixed with "Rejected by MSS". For example, code 5 with message "x"
            		// produces "Rejected by MSS\n Error Code = 5\nx".
            		if( spResult.getErrorCode().intValue() == -1 )
            		{
            			spResultErr = spResultErr + "Error Code = " + spResult.getErrorCode() + "\n" + spResult.getErrorMsg();
            		}
            		else
            		{
            			spResultErr = spResultErr + "Rejected by MSS" + "\n" + " Error Code = " + spResult.getErrorCode() + "\n" + spResult.getErrorMsg(); 
            		}

                	JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), spResultErr, I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
            	}
            }
		}
	}
}
