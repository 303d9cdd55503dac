package net.talvomex.rssp.console.analysis;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.DeploymentTargetPolicyActionContextStrategy;
import net.talvomex.rssp.console.document.TransformPolicyWizardAction;
import net.talvomex.rssp.console.wizard.NameValueWizardPage;
import net.talvomex.rssp.console.wizard.WizardDialogNew;
import net.talvomex.rssp.document.transform.WizardOption;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.ResponseRuleEventInfo;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;

/**
 * Action that starts the response rule wizard, prefilled with event criteria taken from the
 * selected rows.
 */
public class CreateResponseRuleAction extends TransformPolicyWizardAction {
	

    private AnalysisContentController controller;
    
	public CreateResponseRuleAction(String name, TabContext context, AnalysisContentController controller) {
		super(name, context, new DeploymentTargetPolicyActionContextStrategy(context, name));
		putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_NOTIFICATION));
		putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
		addActionEnabler(new ActionEnabler() {
	            public boolean shouldEnable() {
	                // The maximum row count is read from configuration on each enable check and
	                // defaults to 50. A value that is not a number throws NumberFormatException
	                // here.
	                String strMaxRowsSelectionCentralResponses = controller.getContext().getConfig(
	                        "/iss/console/maxrowsselectioncentralresponses",
	                        "50");
	                int selectedRows = controller.getSelectedRowCount(true);
	                // For example, with the default of 50, selecting 1 to 50 rows enables the
	                // action, while 0 or 51 rows disable it.
	                return (selectedRows > 0) && (selectedRows <= new Integer(strMaxRowsSelectionCentralResponses).intValue());
	            }
	        });
		// The enabler above only reads the constructor parameter, so it works even though the
		// field is assigned after it.
		this.controller = controller;
	}
    
	/** @see TransformPolicyWizardAction#getActionTarget */
	protected String getActionTarget() {
	    return "Event";
	}
	
	/** Returns a Collection of the roles required to execute the action.  This can be null or empty for no required roles**/
	protected Collection getRolesForAction() {
		//return the single role - CentralAlertingModule
		return Collections.singletonList(context.getRole(context.getCurrentSite(), 
		        "CentralAlertingModule"));    	
	}
	
	/** To be implemented by subclasses.  This is called by the base actionPerformed**/
	protected void runWizard() {
		ResponseRuleEventInfo responseRuleEventInfo = null;
		try {
			// On failure the error is shown and the wizard still opens with a null event info.
			responseRuleEventInfo = getResponseRuleEventInfo();
		} catch (Exception e) {
			context.showError(e);
		}
        
		runResponseRuleWizard(responseRuleEventInfo);
	}

	/** @return the title to be used for the action.  This is used when the actionPerformed method fails**/
	protected String getTitle() {
		return I18n.getInstance().getI18n("ResponseRuleWizard.title");
	}
	
	/**
	 * Get the ResponseRuleEventInfo for the Central Response wizard. 
	 * The ResponseRuleEventInfo stores information about the columns that were used to filter the view,
	 * as well as criteria that will be used for events created by the Response Rule.
	 * @return the ResponseRuleEventInfo for the selected PersistenceView
	 */
	public ResponseRuleEventInfo getResponseRuleEventInfo() {
		
		// Views with flag 5 pass their AVP column names along, and the selection filters are built
		// with false instead of true.
		if (controller.getPersistenceView().getFlag(PersistenceView.DETAIL_FLAG)) {
			
			/*
			 * The AVP column names of the view are passed along with the selection filters.
			 */
			
			FilterCollection filterCollection = controller.getFilterCollectionFromSelection(false);
			
			List nameList = controller.getPersistenceView().getAvpColumnNames();
			
			return new ResponseRuleEventInfo(filterCollection, nameList, true);
			
		} else {
			
			/* 
			 * For central analysis, this will have the same filter and columns as the view.
			 */
			
			FilterCollection filterCollection = controller.getFilterCollectionFromSelection(true);
			
			return new ResponseRuleEventInfo(filterCollection, null, false);
		}
		
	}
	
	/**
	 * Displays the response rule wizard from Central Analysis
	 * @param responseRuleEventInfo 
	 */
	private void runResponseRuleWizard(ResponseRuleEventInfo responseRuleEventInfo) {
		
		try {
			 
	            PolicyBroker policyBroker = (PolicyBroker)context.getRemoteObject(PolicyBroker.class);
	    			// wizardOptionsList and policyContextStrategy come from the
	    			// TransformPolicyWizardAction base class.
	    			DeploymentTarget deploymentTarget = loadedTarget != null ? loadedTarget : policyContextStrategy.getCurrentDeploymentTarget();
	            
	            NameValueWizardPage chooser = new NameValueWizardPage("ResponseRule");
		        for (Iterator iterator = wizardOptionsList.iterator(); iterator.hasNext();) {
		            WizardOption wizardOption = (WizardOption)iterator.next();
		            
		            // Each wizard option gets its own page, and every page shares the same broker,
		            // deployment target and event info.
		            ResponseRuleTransformWizardPage page = new ResponseRuleTransformWizardPage(context, policyBroker, wizardOption, deploymentTarget, responseRuleEventInfo);
		            chooser.addPage(page.getTitle(), page, page.getDescription());
		        }
		        
		        WizardDialogNew dialog = new WizardDialogNew(context, chooser, context.getHelpTopic("ResponseRuleWizard"));
		        dialog.setTitle(I18n.getInstance().getI18n("ResponseRuleWizard.title"));
		        // The fixed 680 by 550 size is applied before centring, so the location is worked
		        // out from the final size.
		        dialog.setSize(680, 550);
		        dialog.setLocationRelativeTo(context.getMainWindow());
		        
		        //the wizard results will be handled from within the wizard
		        dialog.setVisible(true);
	           
		} catch (Exception e) {
			// Any failure while building the wizard is reported, and no dialog is shown.
			context.showError(e.getMessage(), e);
		}
		
	}
	
}
