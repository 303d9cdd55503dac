/*
 * Enables the on-demand service for every agent selected in the agent controller, using the same
 * two-stage flow as the disable action: a per-agent permission check that stops at the first
 * refusal, then one remote enableDevice call per agent through the OnDemandServicesBroker. The two
 * actions differ in how failures are handled. Hitting the limit stops the whole run, an existing
 * device is reported and skipped, and other codes are shown with localized text through
 * context.showError. Any exception from either stage is shown through context.showError.
 */
package net.talvomex.rssp.console.agent;

import com.ibm.iss.webserviceclients.siteprotector.EnableDeviceResult;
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

public class EnableOnDemandServiceAction extends BlockableTabAppAction {
	
	private TabContext context;
	/**
	 * Every constructor assigns the controller, so the null initializer never survives
	 * construction.
	 */
	AgentContentController controller = null;
		
	public EnableOnDemandServiceAction (TabContext context, AgentContentController controller) {
		super(context);
		this.context = context;
		this.controller = controller;
	}
	
	public EnableOnDemandServiceAction (String name, TabContext context, AgentContentController controller) {
		super(I18n.getInstance().getI18n(name), context);
		this.context = context;
		this.controller = controller;
		// Of the three constructors, only this one registers an enabler, bound to the enable
		// action key.
		addActionEnabler(new MultiSelectionAgentSupportsActionEnabler(controller, "iss.menu.action.ods.enable"));
	}

	public EnableOnDemandServiceAction( String name, Icon icon, TabContext context, AgentContentController controller) {
		super(I18n.getInstance().getI18n(name), icon, context);
		this.context = context;
		this.controller = controller;
	}

	public void actionPerformed( ActionEvent ae) {
		
		try {

			// allowed starts false, so an empty selection ends in showAccessDenied with a null
			// permission.
			boolean allowed = false;
			AclPermission permission = null;
			List agents = controller.getSelectedSensorInfo();
			for (int i = 0; i < agents.size(); i++) {
				SensorInfo agent = (SensorInfo) agents.get(i);
				permission = agent.getRole().getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']", "iss.menu.action.ods.enable");
				allowed = context.isPermissionGranted(permission, agent.getHost());
				// Breaking here keeps the refused agent's permission for the access-denied
				// message; agents after it are not checked.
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
	
	private void actionPerformed ( List selection) throws ServiceException {

		OnDemandServicesBroker broker = (OnDemandServicesBroker)context.getRemoteObject(OnDemandServicesBroker.class);
		// Without a stored customer token, no agent is enabled; one dialog is shown and the method
		// returns.
		if(broker.customerTokenExist() == false)
		{
	    	JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), I18n.getInstance().getI18n("OnDemandServices.action.credentialsNotSet"), I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
	    	return;
		}
		
		for (int i = 0; i < selection.size(); i++) {
			SensorInfo agent = (SensorInfo) selection.get(i);
 
			// A ServiceException on any agent propagates out and leaves the remaining agents
			// untried.
			EnableDeviceResult enableDeviceResult = broker.enableDevice( agent ); 
			SiteProtectorResult spResult = enableDeviceResult.getSiteProtectorResult();
			
            if( spResult.getErrorCode().intValue() != OnDemandStatus.MSS_WS_ERROR_CODE_NO_ERROR )
            {
            	// Exceeding the limit shows one message and breaks out of the loop, so the agents
            	// after this one get no enable call.
            	if( spResult.getErrorCode().intValue() == OnDemandStatus.MSS_WS_ERROR_CODE_EXCEED_LIMIT )
            	{
            		context.showError( I18n.getInstance().getI18n("OnDemandServices.enableFailedMssError.errorMessage.exceedLimit"), I18nCommon.ERROR.getString() );
            		break;
                }
            	else if( spResult.getErrorCode().intValue() == OnDemandStatus.MSS_WS_ERROR_CODE_DEVICE_EXISTS )
            	{
            		context.showError( I18n.getInstance().getI18n("OnDemandServices.enableFailedMssError.errorMessage.deviceExists"), I18nCommon.ERROR.getString() );
                }
            	else
            	{
					// Other failing codes join two localized strings, the code and the server's
					// message with newlines. For example, code 7 with message "m" gives "<rejected
					// text>\n<error code label>7\nm".
					context.showError(I18n.getInstance().getI18n(
							"OnDemandServices.enableFailedMssError.rejectedByMss")
									+ "\n"
									+ I18n
											.getInstance()
											.getI18n(
													"OnDemandServices.enableFailedMssError.errorCode")
									+ spResult.getErrorCode() + "\n"
									+ spResult.getErrorMsg(), I18nCommon.ERROR
									.getString());
            	}
            }
		}
	}
}
