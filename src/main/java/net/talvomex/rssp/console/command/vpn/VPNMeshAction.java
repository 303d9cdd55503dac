/*
 * Opens the VPN mesh dialog for the sensors selected in an agent controller. On each invocation it
 * resolves the sensor role once and checks that the user holds the action's permission on every
 * selected host. It then validates that all selected sensors share that role and run in a routing
 * mode, and builds a VPNMeshPanel, pre-filling a new mesh when more than one sensor is selected.
 * Confirming the dialog meshes everything in the panel, an invalid selection produces a warning
 * naming compatible sensor versions, and any exception is shown as an error.
 */
package net.talvomex.rssp.console.command.vpn;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.document.AgentControllerNamespaceEnabler;
import net.talvomex.rssp.entity.AgentDocumentTypeContainer;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.acl.AclPermission;

/**
 * Action to display the mesh panel
 *
 */
public class VPNMeshAction
  extends BlockableTabAppAction
{
	/**
	 * Refreshed from the role on every permitted invocation before the panel is built.
	 */
	private AgentDocumentTypeContainer container;
	private AgentContentController controller;
	/**
	 * Resolved on first invocation and kept for the lifetime of the action.
	 */
	private Sensor agentType;
	private String actionName;


	public VPNMeshAction(TabContext context, AgentContentController aController, String actionName)
	{
		super(I18n.getInstance().getI18n(actionName),
					ImageManager.getInstance().getSmallIcon(ImageManager.ICON_VPN_MESH),
					context);
	  controller = aController;
		this.actionName = actionName;
		putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(actionName + ".description"));
		
		addActionEnabler(new AgentControllerNamespaceEnabler(controller, actionName));
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// allowed starts false, so an empty selection skips the loop and ends in an access-denied
		// message. Otherwise every selected host must be granted, and the loop stops at the first
		// denial.
		boolean allowed = false;
		AclPermission permission = null;
		if(agentType == null){
			agentType = context.getRole(context.getCurrentSite(), 22);
		}
		String INFO_RS = "/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']";
		permission = agentType.getPermission(INFO_RS, actionName);
	  List agentsToMesh = controller.getSelectedSensorInfo();
		for(int i=0; i< agentsToMesh.size(); i++){
			allowed = context.isPermissionGranted(permission, ((SensorInfo)agentsToMesh.get(i)).getHost());
			if(!allowed){
				break;
			}
		}

		if(allowed){
			try{
				container = agentType.getDocumentTypeContainer();
				if(isValidSelection(agentsToMesh)){
					VPNMeshPanel panel = new VPNMeshPanel(context, agentType, container);
					// With a single selected sensor, the panel opens without a new mesh.
					if(agentsToMesh.size() > 1){
						panel.createNewMesh(I18n.getInstance().getI18n("VPNMesh.new.defaultName"),
										agentsToMesh);
					}

					Action helpTopic = context.getHelpAction(getClass(), "VPNMesh.helpTopic");
					StandardDialog dialog = StandardDialog.createOkCancelHelp(
					    context.getMainWindow(),
					    panel,
					    panel.getInputVerifier(),
					    helpTopic);

					dialog.setTitle(I18n.getInstance().getI18n("VPNMesh.title"));
					int response = dialog.showDialog();
					if(response == StandardDialog.OK_OPTION)	{
						panel.meshAll(context.getMainWindow());
					}
				}else{
					// The warning reports only the versions compatible with the first selected
					// sensor.
					String version = getCompatibleSensorVersions((SensorInfo)agentsToMesh.get(0));
					context.showWarning(I18n.getInstance().getI18n("VPNMesh.incorrectAgent", new Object[]{version}),
							I18n.getInstance().getI18n("VPNMesh.incorrectAgent.title"));
				}
			}catch(Exception ex){
				context.showError(ex.getMessage(),ex);
			}
		}else{
		  context.showAccessDenied(permission);
		}
	}


	private boolean isValidSelection(List selection)
	{
		String ver = null;
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			SensorInfo current = (SensorInfo) iterator.next();
			// A sensor with a different role fails here without a dialog, leaving the caller to
			// show the incorrect-agent warning.
			if(!current.getRole().equals(agentType)){
				return false;
			}
			
			if(ver == null){
				ver = getCompatibleSensorVersions(current);
			}
			
			AgentVersionAndMode mode = current.getAgentVersionAndMode();
			// A missing mode, or one other than ROUTING or ROUTINGHA, shows an error dialog and
			// returns false. The caller then also shows its warning, so the user sees two
			// messages.
			if(!current.getRole().equals(agentType)
				|| mode == null ||
				!mode.matchesAny(new String[]{"ROUTING", "ROUTINGHA"})){
					JOptionPaneMultiLine.showMessageDialog(
						context.getMainWindow(),
						I18n.getInstance().getI18n("VPNMesh.onlyOneVersion"),
						I18nCommon.ERROR.getString(),
						JOptionPane.ERROR_MESSAGE);

				return false;
			}

		}
		return true;
	}


	private String getCompatibleSensorVersions(SensorInfo sensorInfo){
		DocumentTypeMemento typeMemento=
				sensorInfo.getDeviceDescriptor().getDocumentTypeMemento("http://www.talvomex.net/cml/NetworkProtector/fwm");
		return sensorInfo.getSensorType().getDocumentTypeContainer().getSensorVersionsForTypeMemento(typeMemento);
	}
}
