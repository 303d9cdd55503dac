/*
 * Menu action that moves sensors from one event collector to another. It is enabled only when
 * exactly one selected sensor has the event collector role. When run, reassignEC checks for full
 * access, asks the command broker for the sensors reporting to that collector, and shows them in a
 * ReAssignECPanel inside an OK/Cancel/Help dialog. On OK, the sensors still selected in the panel
 * and the chosen target go to the broker, and the agent view refreshes if any were moved. The
 * dialog is held in a field so the input verifier can use it as the parent of its confirmation
 * prompt.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

import org.apache.log4j.Logger;

public class ReAssignECAction
    extends BlockableTabAppAction
    implements ActionEnabler{
    private AgentContentController agentController ;
    /**
     * Shared log4j logger for errors raised while running the action.
     */
    static Logger trace         = Logger.getLogger(ReAssignECAction.class) ;
    /**
     * The current reassign dialog; it is set while reassignEC runs and cleared after a normal
     * finish.
     */
    private StandardDialog assignECDlg;

    public ReAssignECAction(TabContext context,
                        AgentContentController controller) {
        super(I18n.getInstance().getI18n("iss.menu.action.agent.reAssignEventCollector"),
              context);
        this.putValue(Action.SMALL_ICON,
                      ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EVENT_COLLECTOR));
        this.putValue(Action.LONG_DESCRIPTION,
                      I18n.getInstance().getI18n(
                "iss.menu.action.agent.reAssignEventCollector.description"));
        agentController = controller;
        // Registers itself as its own enabler, so shouldEnable decides whether the action is
        // enabled.
        this.addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
       try {
          reassignEC();
          // Reached only when reassignEC returns normally; after an exception, the old dialog
          // stays referenced until the next run.
          assignECDlg = null;
       } catch (Exception exp) {
          trace.error("Reassign EC action caught exception." , exp);
          // Any failure, including a broker ServiceException, is logged and shown as an error
          // carrying the exception's message.
          context.showError(exp.getMessage(), exp);
       }
    }



    public boolean shouldEnable() {
       Collection sensorInfos = agentController.getSelectedSensorInfo();
       // Selecting none, or two or more sensors, leaves the action disabled, even if all of them
       // are collectors.
       if(sensorInfos.size()==1){
         for(Object o: sensorInfos){
           SensorInfo selectedSensor = (SensorInfo) o;
           // enabled only for an event collector
           if(selectedSensor.getRoleId().intValue() == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR) {
              return true;
           }
         }
       }
       return false;
    }

    
    public void reassignEC() throws ServiceException {
      if(context.isPermissionGranted(PermissionUtil.ALL_ACCESS)){
         CommandBroker cmdBroker =
             (CommandBroker) context.getRemoteObject(CommandBroker.class,
                                                 context.getBlockableWindow());
       
         List selectedSensorInfo = agentController.getSelectedSensorInfo();
         // Relies on shouldEnable having allowed exactly one selected sensor, and that sensor
         // being an event collector.
         SensorInfo sourceCollector = (SensorInfo) selectedSensorInfo.get(0);
         List allCollectorsList = agentController.getAllSensorInfoForRole(agentController.collectorRole);
         // Removes the source collector, matched by equals, so it is not offered as its own
         // target.
         allCollectorsList.remove(sourceCollector);

         //Get list of agents reporting to this Collector
         List reportingSensors = cmdBroker.getSensorsForEventCollector(sourceCollector.getComponentId());
         final ReAssignECPanel ecPanel = new ReAssignECPanel(agentController.collectorRole,
                                                       allCollectorsList,
                                                       sourceCollector,
                                                       reportingSensors);
         ecPanel.init();
         // Accepts a chosen collector at once. With the "none" entry selected, it asks for
         // confirmation and accepts only a Yes answer.
         InputVerifier inputVerifier = new InputVerifier(){
            public boolean verify(JComponent input) {
                if(ecPanel.getSelectedSensorInfo() == null){
                   String title = I18n.getInstance().getI18n("ReassignEventCollectorDialog.NoSelectConfirm.Title");
                   String message = I18n.getInstance().getI18n("ReassignEventCollectorDialog.NoSelectConfirm");
                   int confirm = JOptionPaneMultiLine.showConfirmDialog(assignECDlg,message,title,
                                          JOptionPane.YES_NO_OPTION);
                  return confirm == JOptionPane.YES_OPTION;
                }
              return true;
            }};
            Action helpAction = context.getHelpAction(getClass(), "ReassignEventCollectorDialog");
            assignECDlg = StandardDialog.createOkCancelHelp(context.getMainWindow(), ecPanel,null, helpAction); 
            assignECDlg.setTitle(I18n.getInstance().getI18n("ReassignEventCollectorDialog.SingleAction.Title"));   
            assignECDlg.setInputVerifier(inputVerifier);
            int status = assignECDlg.showDialog(true);
            // 1 is the OK status of the dialog
            if(status == StandardDialog.OK_OPTION){
                 // This is null when the user confirmed the "none" entry, and that null is passed
                 // to the broker as the new collector.
                 SensorInfo newCollector = ecPanel.getSelectedSensorInfo();
                 ArrayList selected = new ArrayList();
                 // Only sensors still highlighted in the panel list are moved; all of them start
                 // out selected.
                 Object newAgentsSelectedList[] = ecPanel.getSelectedSensors();
                 for(Object m:newAgentsSelectedList){
                    selected.add(m);
                 }
                    List successList = cmdBroker.reassignEventCollector(selected,newCollector);
                 // The view refreshes only when the broker reports at least one moved sensor; an
                 // empty result leaves it unchanged.
                 if(successList.size()>0){
                    agentController.refresh();
                 }
            }
      }else{
            // Without full access, neither the dialog nor any broker call happens; only an
            // access-denied message is shown.
            context.showAccessDenied(PermissionUtil.ALL_ACCESS);
      }
   }
  
  
}
