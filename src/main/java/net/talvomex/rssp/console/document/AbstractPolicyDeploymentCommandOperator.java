/*
 * Base operator for policy deployment commands. It builds a PolicyDeploymentPanel for a
 * DeploymentJob, fills it from the job, and later copies the user's choices back into the job.
 * getUI gathers user repositories and candidate agents through overridable hooks, which return
 * empty by default. It passes them, with any registered event-driven verifiers, to the subclass
 * factory createDeploymentPanel, then sets the job's versions, targets and initial document types
 * on the panel. commitUI writes targets, versions, schedule, agent version/mode and the heartbeat
 * flag back into the job, and picks the action from the schedule. Verifiers and initial document
 * types only take effect if they are set before getUI runs.
 */
package net.talvomex.rssp.console.document;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.commands.QuartzTrigger;

public abstract class AbstractPolicyDeploymentCommandOperator extends BaseCommandOperator {

	protected SitePolicySession sitePolicySession;
    private String i18nPrefix;
	private DeploymentJob.Action defaultAction;
	protected DeploymentJobUpdateListener deploymentJobUpdateListener;
	/**
	 * Stays null until addVerifierForEventDrivenPanel is first called, and is handed to
	 * createDeploymentPanel as is, so the factory may receive null.
	 */
	protected List<InputVerifier> eventDrivenSetupPanelListener;
	/**
	 * Applied only to a job that has no policy versions yet.
	 */
	private Collection<DocumentType> initialDocumentTypes;

    /**
     * i18nPrefix keys the title lookup; defaultAction is what commitUI sets when the chosen
     * schedule is not event-driven.
     */
    public AbstractPolicyDeploymentCommandOperator(String helpTopic, String i18nPrefix, DeploymentJob.Action defaultAction) {
        super(helpTopic);
        this.i18nPrefix = i18nPrefix;
		this.defaultAction = defaultAction;
	}

    protected String getUITitle(BaseCommand command) {
        // With the prefix "deploy", for example, the lookup key is "deploy.title".
        return I18n.getInstance().getI18n(i18nPrefix + ".title");
    }

    /**
     * A refusal can only surface as the PermissionSecurityException thrown by the per-target
     * check; if the loop finishes, including when the job has no targets, the result is true.
     */
    protected boolean isPermissionGranted(BaseCommand command, TabContext context, AclPermission perm) throws PermissionSecurityException {
        DeploymentJob job = (DeploymentJob) command;
		for (DeploymentTarget deploymentTarget : job.getTargets()) {
			PermissionUtil.verifyPermissionGranted(context, perm, deploymentTarget);
		}
        return true;
    }

    protected JComponent getUI(TabContext context, BaseCommand command) throws ServiceException {
        DeploymentJob deployJob = (DeploymentJob) command;

        Map<Group, PolicyRepository> userRepositories = getUserRepositories(context);
        // The candidate agents and repositories come from the hooks below, so a subclass that does
        // not override them gets empty lists.
        PolicyDeploymentPanel deploymentPanel = createDeploymentPanel(context, getCandidateTargetAgents(context), userRepositories, deployJob, eventDrivenSetupPanelListener);
        deploymentPanel.setPolicyVersions(deployJob.getPolicyVersions());
        deploymentPanel.setTargets(deployJob.getTargets());
		deploymentPanel.setDocumentTypes(getInitialDocumentTypes(deployJob));
		return deploymentPanel;
    }

	/**
	 * A job that already carries policy versions gets null here, so the preset types are offered
	 * only when creating a new deployment.
	 */
	private Collection<DocumentType> getInitialDocumentTypes(DeploymentJob deployJob) {
		return deployJob.getPolicyVersions().isEmpty() ? initialDocumentTypes : null;
	}

	protected void sizeDialog(Window dialog) {
        dialog.setMinimumSize(new Dimension(640, 480));
    }

    public boolean areCandidateAgentsMissing(TabContext context) {
        return false;
    }

	protected List<Agent> getCandidateTargetAgents(TabContext context) throws ServiceException {
        // Default for subclasses that do not offer agent targets; the returned list is immutable
        // and raw-typed.
        return Collections.EMPTY_LIST;
    }

    protected Map<Group,PolicyRepository> getUserRepositories(TabContext context) throws ServiceException {
        return Collections.EMPTY_MAP;
    }

    abstract protected PolicyDeploymentPanel createDeploymentPanel(TabContext context,
                                                       List<Agent> candidateAgents,
                                                       Map<Group, PolicyRepository> userRepositories,
                                                       DeploymentJob deployJob,
                                                       List<InputVerifier> setupPanelInputVerifies) throws ServiceException;

    /**
     * Created from the context's current site on the first call and cached. Later calls ignore
     * their context argument, so a site change is only seen if setSitePolicySession replaces the
     * session.
     */
    protected SitePolicySession getSitePolicySession(TabContext context) {
	    if ( sitePolicySession== null) {
	        sitePolicySession = new SitePolicySession(context.getCurrentSite());
        }
        return sitePolicySession;
    }

    public void setSitePolicySession(SitePolicySession sitePolicySession) {
        this.sitePolicySession = sitePolicySession;
    }

    protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {
        DeploymentJob deployJob = (DeploymentJob) command;
        PolicyDeploymentPanel deployPanel = (PolicyDeploymentPanel) ui;
        // Copies the panel's collections into new sets, so the job does not share them with the
        // panel and duplicate entries collapse.
        deployJob.setTargets(new HashSet<DeploymentTarget>( deployPanel.getTargets() ));
        deployJob.setPolicyVersions(new HashSet<>( deployPanel.getPolicyVersions() ));
        QuartzTrigger quartzTrigger = deployPanel.getSchedule();
        deployJob.setCommandSchedule(quartzTrigger);
        deployJob.setAgentVersionAndMode(deployPanel.getAgentVersionAndMode());
        deployJob.setForceHeartbeat(deployPanel.shouldForceHeartbeat());

        // The panel's schedule must be non-null here. An event-driven trigger overrides
        // defaultAction and records the response name; otherwise the response name is left as it
        // was.
        if (quartzTrigger.isEventDriven()) {
            deployJob.setResponseName(deployPanel.getResponseName());
            deployJob.setAction(DeploymentJob.Action.EVENT_DRIVEN);
        } else {
            deployJob.setAction(defaultAction);
        }
    }

    public void setDeploymentJobUpdateListener(DeploymentJobUpdateListener deploymentJobUpdateListener) {
        this.deploymentJobUpdateListener = deploymentJobUpdateListener;
    }

    /**
     * Creates the list lazily, keeps insertion order and does not reject duplicate verifiers.
     */
    public void addVerifierForEventDrivenPanel(InputVerifier verifier) {
        if (eventDrivenSetupPanelListener == null) {
            eventDrivenSetupPanelListener = new ArrayList<InputVerifier>();
        }
        eventDrivenSetupPanelListener.add(verifier);
    }

	public void setInitialDocumentTypes(Collection<DocumentType> initialDocumentTypes) {
		this.initialDocumentTypes = initialDocumentTypes;
	}
}
