package net.talvomex.rssp.console.document;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.webapp.PolicySaveState;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Abstract implementation of ContentController for controlling the appearance
 * and behavior of policy editors.
 */
public abstract class AbstractPolicyContentController
		extends ContentController {

	/** 
	 * The SitePolicySession associated with the current remote site 
	 * connection.
	 */
	protected SitePolicySession sitePolicySession;
		
	/**
	 * Creates a new AbstractPolicyContentController for editing policy
	 * versions inside the given TabContext.
	 * @param displayName The name of this controller
	 * @param context The TabContext in which this controller is used
	 */
	public AbstractPolicyContentController(String displayName, 
			TabContext context) {
		super(displayName, context);
	}
	
	/**
	 * Template method implemented by subclasses to return the underlying 
	 * Policy.
	 * @return The Policy being edited
	 */
	public abstract Policy getPolicy();
	
	/**
	 * Template method implemented by subclasses to get the PolicySaveState that
	 * will receive any updates to the save state from the save dialog.
	 * @return The PolicySaveState that will receive updates
	 */
	public abstract PolicySaveState getSaveState();
	
	/**
	 * Template method implemented by subclasses to set the PolicySaveState
	 * chosen in the save dialog.
	 * @param policySaveState The PolicySaveState that will be updated
	 */
	public abstract void setSaveState(PolicySaveState policySaveState);
	
	/**
	 * Retrieves all the usages of the given PolicyVersion asynchronously and
	 * deploys the given new PolicyVersions to the targets of those usages.
	 * @param originalVersion The PolicyVersion that will be used to retrieve
	 * the usages.
	 * @param newVersions The Set of new PolicyVersions that will be deployed
	 * to the deployment targets found.
	 */
	public void getUsages(final PolicyVersion originalVersion, 
			final Set<PolicyVersion> newVersions) {
		// The lookup is asynchronous; deployment happens later in the callback, so this method
		// returns before anything is deployed.
		sitePolicySession.findUsages(context, originalVersion, new 
	    		AsynchronousCallback(){
			@Override
			public void dataLoaded(Object data) {
				// The callback data is expected to be a list whose first element holds the
				// PolicyDeployments; other elements are ignored.
				List<List> usages = (List) data;
				List<PolicyDeployment> deployments = usages.get(0);
				// A set is used so a target used by several deployments receives the new versions
				// only once.
				Set<DeploymentTarget> deploymentTargets = 
					new HashSet<DeploymentTarget>();
				for (PolicyDeployment policyDeployment : deployments) {
					deploymentTargets.add(
						policyDeployment.getDeploymentTarget());
				}
				// With no deployments found the target set is empty, and the deployment job is
				// still created and offered for editing.
				deployPolicy(deploymentTargets, newVersions);
			}

			@Override
			public void error(Throwable t) {
				// On failure nothing is deployed; the error is only shown to the user.
				context.showError(t);
			}
	    });
	}
	
	/**
	 * Deploys the new PolicyVersions if the save state asks for it. A Policy
	 * that was never stored is deployed without targets; otherwise the
	 * targets are taken from the usages of the old version.
	 * @param saveState The PolicySaveState that determines whether to deploy
	 * @param oldVersion The PolicyVersion of which there may be deployments to
	 * check
	 * @param newVersions The Set of new PolicyVersions to deploy.
	 */
	protected void deployPolicy(PolicySaveState saveState, 
			PolicyVersion oldVersion, Set<PolicyVersion> newVersions) {
		// When the save state does not ask for deployment, nothing happens and no usages are
		// fetched.
		if (saveState.shouldDeploy()) {
			// A null id means the Policy was never stored, so it can have no usages and the remote
			// lookup is skipped.
			if (oldVersion.getPolicy().getId() == null) {
				this.deployPolicy(new HashSet<DeploymentTarget>(), 
					newVersions);
			} else {
				getUsages(oldVersion, newVersions);
			}
		}
	}
	
	/**
	 * Deploys the new PolicyVersions to the given targets by letting the
	 * command operator of a new DeploymentJob edit the command.
	 * @param targets The deployment targets of the PolicyVersions
	 * @param newVersions Set containing the new PolicyVersions to deploy
	 */
	public void deployPolicy(Set targets, Set<PolicyVersion> newVersions) {
		// The job is created with the agent version and mode of the same session that the operator
		// receives below.
		DeploymentJob deployJob = new DeploymentJob(
			targets, newVersions, sitePolicySession.getAgentVersionAndMode());
		// This cast requires every DeploymentJob created here to supply an
		// AbstractPolicyDeploymentCommandOperator.
		AbstractPolicyDeploymentCommandOperator operator = 
			(AbstractPolicyDeploymentCommandOperator) 
			deployJob.getCommandOperator();
		operator.setSitePolicySession(sitePolicySession);
		operator.editCommand(context, deployJob);
	}
	
	/**
	 * Sets the current transaction of the PolicySession, then launches the
	 * prompting logic.
	 * @param transaction The transaction of the disconnection
	 */
	@Override
	public void saveChangesOnDisconnect(AsynchronousTransaction transaction) {
		// The transaction must be set before prompting so that the save performed by promptAndSave
		// joins the disconnection transaction.
		sitePolicySession.getPolicySession().setCurrentTransacton(transaction);
		promptAndSave();
	}
	
	/**
	 * Template method implemented by subclasses to update the versions to
	 * deploy and to notify all listeners that the Policy has changed.
	 * @param newVersions The Set to update with changes made by the user to the
	 * PolicyVersion.
	 * @param saveState The PolicySaveState of the PolicyVersion.
	 */
	protected abstract void updateVersionsAndListeners(Set<PolicyVersion> 
		newVersions, PolicySaveState saveState);
	
	/**
	 * Template method implemented by subclasses to prompt the user and save
	 * the Policy.
	 * @return The result of the prompt and save
	 */
	protected abstract boolean promptAndSave();
	
	/**
	 * Utility method that allows checking if the site of the 
	 * SitePolicySession is being disconnected.
	 * @return True if the site is being disconnected
	 */
	protected boolean isSiteDisconnecting() {
		// The site is looked up again in the business model on every call, so the current
		// disconnecting flag is read rather than a cached one.
		return context.getAppBusinessModel().getSite(
			getSitePolicySession().getSiteMemento()).isDisconnecting();
	}
	
	/**
	 * Returns the SitePolicySession used by this content controller.
	 * @return The SitePolicySession used by this content controller.
	 */
	public SitePolicySession getSitePolicySession() {
		return sitePolicySession;
	}
	

}
