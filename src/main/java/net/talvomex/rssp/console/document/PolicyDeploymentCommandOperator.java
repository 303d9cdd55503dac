/*
 * Holds the deployment-job operator: it lazily loads and caches the candidate agents for the
 * session's agent version and mode, and builds a PolicyDeploymentPanel from those agents and the
 * user's repositories. Editing reloads a saved job from the server before handing it to the
 * inherited editor. Issuing sends an editable job through the session's asynchronous deploy and
 * reports the saved result to the inherited update listener, either as an added job or as a
 * changed one.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.InputVerifier;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class PolicyDeploymentCommandOperator extends AbstractPolicyDeploymentCommandOperator {
    /**
     * Stays null until the first lookup; this class sets it only in getCandidateTargetAgents and
     * never clears it, so the first result is reused for the operator's lifetime.
     */
    private List<Agent> candidateAgents;
    
    public PolicyDeploymentCommandOperator(String helpTopic, String summaryPanel, DeploymentJob.Action defaultAction) {
        super(helpTopic, summaryPanel, defaultAction);
    }
    
    /**
     * A ServiceException is treated the same as having no agents. A failed load leaves the cache
     * null, so a later call tries again.
     */
    public boolean areCandidateAgentsMissing(TabContext context) {
        try {
            return getCandidateTargetAgents(context).isEmpty();
        }
        catch (ServiceException e) {
            return true;
        }
    }

    /**
     * With no agent version and mode on the session, the empty list is cached, so later calls keep
     * returning it even if a version and mode are set afterwards.
     */
    protected List<Agent> getCandidateTargetAgents(TabContext context) throws ServiceException {
        if (candidateAgents == null) {
            if (sitePolicySession.getAgentVersionAndMode() != null) {
                PolicyBroker broker = sitePolicySession.getPolicyBroker(context);
                candidateAgents = broker.loadAgents(sitePolicySession.getAgentVersionAndMode());
            }
            else {
                candidateAgents = Collections.EMPTY_LIST;
            }
        }
        
        return candidateAgents;
    }    

    /**
     * Not cached: each call asks the broker again.
     */
    protected Map<Group, PolicyRepository> getUserRepositories(TabContext context) throws ServiceException {
        PolicyBroker broker = sitePolicySession.getPolicyBroker(context);
        return broker.getUserPolicyRepositories();
    }

    protected PolicyDeploymentPanel createDeploymentPanel(TabContext context, List<Agent> agents, Map<Group, PolicyRepository> userRepositories, DeploymentJob deployJob, List<InputVerifier> eventDrivenSetupPanelListener) throws ServiceException {
        return new PolicyDeploymentPanel(getSitePolicySession(context), context, agents, userRepositories, deployJob, eventDrivenSetupPanelListener);
    }
    
    /**
     * Jobs that are not editable are dropped without feedback. Otherwise the deploy result arrives
     * in the callback; if no update listener is set, the saved job is discarded.
     */
    public void issueCommand(SiteMemento siteMemento, TabContext context, BaseCommand command) {
        final DeploymentJob deploymentJob = (DeploymentJob) command;
        if (!deploymentJob.isEditable()) {
            return;
        }
        
        getSitePolicySession(context).deploy(context, deploymentJob, new AsynchronousCallback() {
           public void dataLoaded(Object data) {
               if (deploymentJobUpdateListener != null) {
                   DeploymentJob savedJob = (DeploymentJob) data;
                   // Points the saved job's inner job back at the saved command, so the object
                   // passed to the listener refers to itself rather than to the submitted copy.
                   savedJob.getJob().setCommand(savedJob);
                   // Checks the id of the job as it was submitted. A job that had no id before
                   // deploying is reported as a one-element added list; any other job is reported
                   // as changed.
                   if (deploymentJob.getId() == null) {
                       deploymentJobUpdateListener.deploymentJobsAdded(Collections.singletonList(savedJob));
                   }
                   else {
                       deploymentJobUpdateListener.deploymentJobChanged(savedJob);                       
                   }
               }
           }
           
           public void error(Throwable t) {
               context.showError(t);
           }
        });
    }
    
    public Action getHelpAction(TabContext context, BaseCommand command) {
        return context.getHelpAction(getClass(), I18n.getInstance().getI18n(helpTopic));
    }

    /**
     * A job with an id is reloaded first, so the editor works on the server's current copy. The
     * qualified super call is needed because the callback is an anonymous class, and the reload
     * runs asynchronously. Unsaved jobs, which have no id, are edited directly.
     */
    public void editCommand(final TabContext context, final BaseCommand command) {
        DeploymentJob deploymentJob = (DeploymentJob) command;
        if (deploymentJob.getId() != null) {
            getSitePolicySession(context).reloadDeploymentJob(context, deploymentJob, new AsynchronousCallback() {
                public void dataLoaded(Object data) {
                    PolicyDeploymentCommandOperator.super.editCommand(context, (BaseCommand) data);
                }

                public void error(Throwable t) {
                    context.showError(t);
                }
            });
        }
        else {
            super.editCommand(context, command);
        }
    }
}
