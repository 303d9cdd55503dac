/*
 * Opens the deployment job behind the single selected record in a deployment log panel so it can
 * be edited. The enabler allows the action only when exactly one record is selected, which is what
 * lets actionPerformed read index 0. The job's command operator is given an update listener, when
 * the visible controller accepts one, and the panel's site policy session before editCommand is
 * called.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;

public class OpenDeploymentJobAction extends BlockableTabAppAction {
   private DeploymentLogPanel deploymentLogPanel;
   
   public OpenDeploymentJobAction(String name, TabContext context, DeploymentLogPanel deploymentPanel) {
      super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPEN), context);
      this.deploymentLogPanel = deploymentPanel;

      addActionEnabler(new ActionEnabler() {
         public boolean shouldEnable() {
            // The enabler is checked against the live selection, so selecting zero or several
            // records disables the action.
            return deploymentLogPanel.getSelectedDeploymentRecords().size() == 1;
         }
      });
   }

   public void actionPerformed(ActionEvent e) {
      DeploymentJob deployJob = (DeploymentJob)deploymentLogPanel.getSelectedDeploymentRecords().get(0).getJob().getCommand();
      AbstractPolicyDeploymentCommandOperator operator = (AbstractPolicyDeploymentCommandOperator)deployJob.getCommandOperator();
      // Assumes the active content controller is a GenericTreeController whose content controller
      // is a DocumentRightHandController; any other type throws ClassCastException here.
      GenericTreeController genTreeController = (GenericTreeController)context.getWindowContext().getActiveContentController();
      RightHandContentController controller = ((DocumentRightHandController)genTreeController.getContentController()).getControllerToShow();
      if (controller instanceof DeploymentJobUpdateListener) { // not the case if a folder is selected
         operator.setDeploymentJobUpdateListener((DeploymentJobUpdateListener)controller);
      }
      operator.setSitePolicySession(deploymentLogPanel.getSitePolicySession());
 
      operator.editCommand(context, deployJob);
   }
}
