/*
 * Hosts the central response deployment panel as a right-hand view and implements its add, edit
 * and remove callbacks for deployment jobs. Each callback first checks deploy permission for every
 * target of the affected jobs, and shows an access-denied message instead when a permission is
 * missing. Add and edit hand a job to its command operator, wired with the collection's site
 * policy session, the collection as update listener and a verifier that requires a unique response
 * name. excludeList is set just before editCommand and is read by that verifier.
 */
package net.talvomex.rssp.console.document;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.centralResponse.CentralResponsePolicyDeploymentPanel;
import net.talvomex.rssp.console.centralResponse.DeploymentResponseCollection;
import net.talvomex.rssp.console.centralResponse.PolicyDeployNavObject;
import net.talvomex.rssp.console.centralResponse.PolicyDeploymentEdit;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class PolicyDeployObjectsContentController extends RightHandContentController implements PolicyDeploymentEdit {

   protected CentralResponsePolicyDeploymentPanel policyDeploymentPanel;
   private DeploymentResponseCollection responseCollection;
   /**
    * Exclusion list the name verifier passes to isNameUnique: the selected jobs while editing,
    * null while adding.
    */
   private List<DeploymentJob> excludeList;
   private Component containingUIcomponent;

   public PolicyDeployObjectsContentController(TabContext context,
         DeploymentResponseCollection responseCollection) {
      super(PolicyDeployObjectsContentController.class.getName(), context);
      this.responseCollection = responseCollection;
      policyDeploymentPanel = new CentralResponsePolicyDeploymentPanel(context, this, this.responseCollection);
   }

   @Override
   public JComponent getView() {
      return policyDeploymentPanel;
   }

   @Override
   public void refresh() {
   }

   @Override
   public NavigationObject getCurrentViewOnScreen() {
      return null;
   }

   @Override
   public void setViewStateFrom(NavigationObject obj) {
      // Only a PolicyDeployNavObject carries title and icon; other navigation objects are ignored.
      if (obj instanceof PolicyDeployNavObject) {
         title = ((PolicyDeployNavObject)obj).getTitle();
         icon = ((PolicyDeployNavObject)obj).getIcon();
         if (policyDeploymentPanel != null) {
            policyDeploymentPanel.updateTitle(title, icon);
         }
      }
   }

   public void handleEdit(Object obj) {
      // Editing needs exactly one selected job; with none or several, nothing happens.
      if (policyDeploymentPanel.getSelectionSize() == 1) {
         DeploymentJob deployJob = policyDeploymentPanel.getSelectedDeploymentJobs().get(0);
         try {
            verifyPermission(deployJob);
            
            int response = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), 
                  I18n.getInstance().getI18n("PolicyDeploymentDialog.edit.warning.message", deployJob.getResponseName()),
                  I18n.getInstance().getI18n("PolicyDeploymentDialog.edit.warning.title"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE);
            if (response == JOptionPane.NO_OPTION) return;
            
            AbstractPolicyDeploymentCommandOperator operator = (AbstractPolicyDeploymentCommandOperator)deployJob.getCommandOperator();
            operator.setSitePolicySession(responseCollection.getSitePolicySession());
            operator.setDeploymentJobUpdateListener(responseCollection);
            // Set before editCommand so the verifier, which reads this field, sees the jobs being
            // edited.
            excludeList = policyDeploymentPanel.getSelectedDeploymentJobs(); 
            operator.addVerifierForEventDrivenPanel(new EventDrivenSetupPanelInputVerifier());
            operator.editCommand(context, deployJob, getContainingUIcomponent());    
         } catch (PermissionSecurityException e) {
            context.showAccessDenied(e.getPermission());
         }
      
      }
   }
   
   public void handleAdd(Object obj) {
      DeploymentJob deployJob = new DeploymentJob(DeploymentJob.Action.EVENT_DRIVEN,
            Collections.EMPTY_SET,
            Collections.EMPTY_SET,
            AgentVersionAndMode.EMPTY_INST);      
      try {
         verifyPermission(deployJob);
         
         AbstractPolicyDeploymentCommandOperator operator = (AbstractPolicyDeploymentCommandOperator)deployJob.getCommandOperator();
         operator.setSitePolicySession(responseCollection.getSitePolicySession());
         operator.setDeploymentJobUpdateListener(responseCollection);
         // Null exclusion list: the new name is checked against the collection with nothing left
         // out.
         excludeList = null; 
         operator.addVerifierForEventDrivenPanel(new EventDrivenSetupPanelInputVerifier());
         operator.editCommand(context, deployJob, getContainingUIcomponent());
      
      } catch (PermissionSecurityException e) {
         context.showAccessDenied(e.getPermission());
      }
   }
   
   public void handleRemove(Object obj) {
      List<DeploymentJob> deploymentJobs = policyDeploymentPanel.getSelectedDeploymentJobs();
      try {
         // Every selected job is checked before the user is asked, so one target without
         // permission aborts the whole removal and nothing is cancelled.
         for (DeploymentJob job : deploymentJobs) {
            verifyPermission(job);
         }
	      // With an empty selection no dialog is shown.
	      if (deploymentJobs.size() > 0) {
	         int response = I18n.getInstance().showConfirmDialog(context.getMainWindow(),
	               "CancelDeploymentJobAction.wouldYouLikeToCancelJobs",
	               "CancelDeploymentJobAction.wouldYouLikeToCancelJobs.title",
	               JOptionPane.YES_NO_OPTION,
	               JOptionPane.QUESTION_MESSAGE);
	
	         if (response == JOptionPane.YES_OPTION) {
	            responseCollection.getSitePolicySession().cancelDeploymentJobs(context, deploymentJobs, new AsynchronousCallback() {
	               public void dataLoaded(Object data) {
	                  // The collection is updated with the list the cancel call returns, and only
	                  // after that call reports success.
	                  responseCollection.deploymentJobsRemoved((List<DeploymentJob>)data);
	               }
	
	               public void error(Throwable t) {
	                  context.showError(t);
	               }
	            });
	         }
	      }
      } catch (PermissionSecurityException e) {
         context.showAccessDenied(e.getPermission());
      }

   }
   
   /**
    * Throws on the first target that lacks deploy permission; a job with no targets passes.
    */
   private void verifyPermission(DeploymentJob deployJob) throws PermissionSecurityException {
      for (DeploymentTarget target : deployJob.getTargets()) {
         PermissionUtil.verifyDeployPermission(context, target);
      }
   }
   
   /**
    * Checks only EventDrivenSetupPanel inputs, and only while a response collection exists; any
    * other input passes. A duplicate name shows an error dialog and returns false.
    */
   class EventDrivenSetupPanelInputVerifier extends InputVerifier {
      @Override
      public boolean verify(JComponent input) {
         if (responseCollection != null && input != null && input instanceof EventDrivenSetupPanel) {
            EventDrivenSetupPanel panel =  (EventDrivenSetupPanel)input;
            boolean isNameUnique = responseCollection.isNameUnique(panel.getResponseName(), excludeList);
            if (!isNameUnique) {
               I18n.getInstance().showMessageDialog(context.getMainWindow(), 
                        I18n.getInstance().getI18n("PolicyDeploymentDialog.invalid.responseName.notUnique"), 
                        I18n.getInstance().getI18n("PolicyDeploymentDialog.invalid.responseName.title"), 
                        JOptionPane.ERROR_MESSAGE); 
            }
            return isNameUnique;
         }
         return true;
      }
   }

   // this is the UI component whose dialogs the content app component should "block".
   public Component getContainingUIcomponent() {
      // Falls back to the main window when no containing component was set.
      if (containingUIcomponent != null) return containingUIcomponent;
      return context.getMainWindow();
   }
   public void setContainingUIcomponent(Component containingUIcomponent) {
      this.containingUIcomponent = containingUIcomponent;
   }
}
