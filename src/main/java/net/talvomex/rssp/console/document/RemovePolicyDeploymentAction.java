/*
 * Undeploys the selected policy versions from the selected deployment targets. It first asks the
 * session for scheduled deployment jobs. If an undeploy job is already scheduled, it offers to
 * edit that job. Otherwise it builds a new UNDEPLOY job and opens it in the job's command operator
 * for editing.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class RemovePolicyDeploymentAction extends BlockableTabAppAction  {

	private ActionContextStrategy strategy;
	public RemovePolicyDeploymentAction(TabContext context, ActionContextStrategy theStrategy) {
		super(I18n.getInstance().getI18n("iss.document.undeploy"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REMOVE_DEPLOYMENT), context);
		putValue(LONG_DESCRIPTION,I18n.getInstance().getI18n("iss.document.undeploy.description"));
		this.strategy=theStrategy;
		addActionEnabler(new ActionEnabler(){
			public boolean shouldEnable() {
				// Enabled only when at least one policy version and one deployment target are
				// selected, which is what lets actionPerformed take element 0 of both lists.
				return !RemovePolicyDeploymentAction.this.strategy.getSelectedPolicyVersions().isEmpty() && !strategy.getSelectedDeploymentTargets().isEmpty();
			}
		}
		);
	}

	public void actionPerformed(ActionEvent e) {
		// The lookup is asynchronous and uses only the first selected version and the first
		// selected target; the callback below handles the jobs it returns, or shows the error.
		strategy.getSitePolicySession().getScheduledDeployments(context, strategy.getSelectedPolicyVersions().get(0), strategy.getSelectedDeploymentTargets().get(0), new AsynchronousCallback() {
			public void dataLoaded(Object data) {
				List<DeploymentJob> jobs = (List<DeploymentJob>) data;
				for (Iterator<DeploymentJob> iterator = jobs.iterator(); iterator.hasNext();) {
					DeploymentJob deploymentJob = iterator.next();
					// The first UNDEPLOY job found wins; jobs with any other action are skipped.
					if (deploymentJob.getAction().equals(DeploymentJob.Action.UNDEPLOY)) {
						// offer to edit the existing job
						int response = I18n.getInstance().showConfirmDialog(RemovePolicyDeploymentAction.this.context.getMainWindow(), "RemoveDeploymentJobAction.wouldYouLikeToEditDeploymentRemoval", "RemoveDeploymentJobAction.wouldYouLikeToEditDeploymentRemoval.title", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (response == JOptionPane.YES_OPTION) {
							openDeploymentJob(deploymentJob);
						}
						// Returning here means no second job is created, whatever the user
						// answered: YES opens the existing job, NO does nothing.
						return;
					}
				}
				
				// Reached only when no scheduled UNDEPLOY job came back; the new job covers every
				// selected target and version, not just the pair used for the lookup.
				DeploymentJob deploymentJob = new DeploymentJob(DeploymentJob.Action.UNDEPLOY, new HashSet<DeploymentTarget>(strategy.getSelectedDeploymentTargets()), new HashSet<PolicyVersion>(strategy.getSelectedPolicyVersions()),
						strategy.getSitePolicySession().getAgentVersionAndMode());
				openDeploymentJob(deploymentJob);
			}

			public void error(Throwable t) {
				context.showError(t);
			}
		});
	}
		
	/**
	 * The operator must get the session before editCommand, since the same job path serves both
	 * existing and new jobs.
	 */
	private void openDeploymentJob(DeploymentJob deploymentJob) {
		AbstractPolicyDeploymentCommandOperator operator = (AbstractPolicyDeploymentCommandOperator) deploymentJob.getCommandOperator();
		operator.setSitePolicySession(strategy.getSitePolicySession());
		operator.editCommand(context, deploymentJob);
	}	
}
