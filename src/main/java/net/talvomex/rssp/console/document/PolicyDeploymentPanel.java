/*
 * A tabbed editor for one deployment job. A summary screen is always present, and setup, policy,
 * target and schedule screens are added depending on the job's editability, action and
 * event-driven flag. The ReferenceWrapper holders are handed to the summary and child panels, so
 * all of them read and write the same lists of versions and targets, the same repository, and the
 * same version and mode. Schedule edits are copied into the adapter when the schedule tab becomes
 * current and again during verification. Verification chains the child panels' verifiers and ends
 * with a confirmation for local tuning documents.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.BasicCommandEditPanel;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.commands.QuartzTrigger;
import net.talvomex.rssp.utils.ReferenceWrapper;

public class PolicyDeploymentPanel extends BasicCommandEditPanel {
    /**
     * Must exist before any other screen is added, because registerNavigationAction puts actions
     * into its action map.
     */
    protected DeploymentSummaryPanel summary;
    
    protected ReferenceWrapper<List<PolicyVersion>> policyVersions;
    protected ReferenceWrapper<List<DeploymentTarget>> deploymentTargets;
    protected CommandScheduleAdapter schedule;
    protected ReferenceWrapper<AgentVersionAndMode> agentVersionAndMode;
    protected ReferenceWrapper<PolicyRepository> policyRepository;
    private PolicyChooserPanel policyChooserPanel;
    private DeploymentTargetPanel targetPanel;
    private DeploymentSchedulePanel schedulePanel;
    private List<Agent> agents;
    private Map<Group, PolicyRepository> userRepositories;
    private EventDrivenSetupPanel eventDrivenSetupPanel;
    private SitePolicySession sitePolicySession;
    /**
     * Taken once from the job at construction. It decides whether the setup screen or the schedule
     * screen is created, since never both are.
     */
    private boolean eventDriven;
    /**
     * Seeded from the job's force-heartbeat flag. It is read and written only through the button
     * model below and reported by shouldForceHeartbeat.
     */
    private boolean forceRefresh;
    private List<InputVerifier> eventDrivenSetupPanelListener;
    private final DeploymentJob deploymentJob;

    public PolicyDeploymentPanel(SitePolicySession session, TabContext context, List<Agent> agents, Map<Group, PolicyRepository> userRepositories, final DeploymentJob deployJob, List<InputVerifier> eventDrivenSetupPanelListener) throws ServiceException {
        this.sitePolicySession = session;
        this.userRepositories = userRepositories;
        this.eventDriven = deployJob.isEventDriven();
        this.eventDrivenSetupPanelListener = eventDrivenSetupPanelListener;
        this.agents = agents;
        this.deploymentJob = deployJob;
        this.policyVersions = new ReferenceWrapper<List<PolicyVersion>>(new ArrayList<PolicyVersion>());
        this.deploymentTargets = new ReferenceWrapper<List<DeploymentTarget>>(new ArrayList<DeploymentTarget>());
        // The job's trigger gets the event-driven flag. The tab's current time zone is filled in
        // only when the trigger has none, before the trigger is wrapped in the adapter.
        QuartzTrigger trigger = deployJob.getCommandSchedule();
        trigger.setEventDrivenTrigger(eventDriven);
        if (trigger.getTimeZone() == null) {
            trigger.setTimeZone(context.getCurrentTimeZone());
        }
        this.schedule = new CommandScheduleAdapter(trigger);
        this.agentVersionAndMode = new ReferenceWrapper<AgentVersionAndMode>(sitePolicySession.getAgentVersionAndMode());
        // Uses the job's own repository, or else the first site-level repository among the user's.
        // This can be null if neither exists.
        this.policyRepository = new ReferenceWrapper<PolicyRepository>(deployJob.getPolicyRepository() == null ? getDefaultRepository(userRepositories) : deployJob.getPolicyRepository());
        this.forceRefresh = deployJob.getForceHeartbeat();

        // Button model backed directly by the forceRefresh field
        ButtonModel forceRefreshButtonModel = new JToggleButton.ToggleButtonModel() {
            // The summary and the schedule panel receive this same model, so a toggle in either
            // one changes the single field that shouldForceHeartbeat returns.
            public boolean isSelected() {
                return forceRefresh;
            }

            public void setSelected(boolean b) {
                forceRefresh = b;
            }
        };
        
        this.summary = new DeploymentSummaryPanel(context, deployJob.getAction().getI18nTitle(), deployJob, schedule, forceRefreshButtonModel);
        
        // Summary goes first; each addScreenI18n call reselects index 0, so the summary remains
        // the selected screen as further screens are added.
        addScreenI18n("PolicyDeploymentDialog.summary", ImageManager.ICON_XPU_DETAILS, summary);
        // A non-editable job shows only the summary. An UNDEPLOY job skips setup, policy and
        // target, but still gets the schedule unless it is event-driven. The order setup,
        // policies, targets, schedule is the tab order.
        if (deployJob.isEditable()) {
            if (!deployJob.getAction().equals(DeploymentJob.Action.UNDEPLOY)) {
                addSetupPanel(deployJob, userRepositories, context);
                addPolicyChooser(session, context, policyRepository);
                addTargetChooser(context, policyRepository, agentVersionAndMode);
            }
            addSchedule(context.getCurrentTimeZone(), context.getCurrentDateFormat(), forceRefreshButtonModel);
        }

        // Only settled selection events are handled. When the schedule tab becomes current, its
        // edits are rebuilt and pushed into the adapter, so other panels reading the schedule see
        // the latest values.
        tabbedPane.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    if (schedulePanel != null && tabbedPane.getCurrentTabComponent() == schedulePanel) {
                        schedulePanel.buildScheduleItem();
                        schedule.setSchedule(schedulePanel.getSchedule());
                    }
                }
            }
        });
        
        // The schedule is synced first, so the schedule verifier and getSchedule see the current
        // edits. The checks short-circuit in the order policy, target, schedule, setup, local
        // tuning, and an absent panel counts as passing. The tuning dialog therefore appears only
        // when every panel check has passed.
        setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {
                if (schedulePanel != null) {
                    schedulePanel.buildScheduleItem();
                    schedule.setSchedule(schedulePanel.getSchedule());
                }

                return (policyChooserPanel == null || policyChooserPanel.getInputVerifier().verify(policyChooserPanel)) &&
                       (targetPanel == null || targetPanel.getInputVerifier().verify(targetPanel)) &&                
                       (schedulePanel == null || schedulePanel.getInputVerifier().verify(schedulePanel)) &&
                       (eventDrivenSetupPanel == null || eventDrivenSetupPanel.getInputVerifier().verify(eventDrivenSetupPanel)) &&
                       verifyLocalTuningParameters(deployJob);
            }
        });
    }

    /**
     * Skipped for non-editable jobs. The loop stops at the first version whose document namespace
     * equals the fixed sensor-properties namespace and asks one yes/no question. Only a result of
     * 0, which is JOptionPane's YES_OPTION, lets verification pass, and later versions are not
     * examined.
     */
    private boolean verifyLocalTuningParameters(final DeploymentJob deployJob) {
        if (deployJob.isEditable()) {
            List<PolicyVersion> versions = getPolicyVersions();
            for (PolicyVersion policyVersion : versions) {
                if (policyVersion.getDocumentTypeMemento().getNamespace().equals("http://www.talvomex.net/cml/NetworkDefender/sensorProperties")) {
                    int result = JOptionPaneMultiLine.showConfirmDialog(this, 
                            I18n.getInstance().getI18n("PolicyDeploymentPanel.localTuningParams.warning.msg", new Object[] { policyVersion.getDocumentType().getDocumentLabel() }), 
                            I18n.getInstance().getI18n("PolicyDeploymentPanel.localTuningParams.warning.title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    return result == 0;
                }
            }
        }
        return true;
    }

    public boolean isEventDriven() {
        return eventDriven;
    }

    /**
     * If several repositories are site-level, the map's iteration order decides which one is
     * chosen. It returns null for an empty map or when none is site-level.
     */
    private PolicyRepository getDefaultRepository(Map<Group, PolicyRepository> userRepositories) {
        for (PolicyRepository repository : userRepositories.values()) {
            if (repository.isSiteLevel()) return repository;
        }
        return null;
    }

    /**
     * Only for event-driven jobs. The job's version and mode are resolved through the role cache
     * of the tab's current site, and the panel receives the shared target, version-and-mode and
     * repository holders.
     */
    private void addSetupPanel(DeploymentJob deployJob, Map<Group, PolicyRepository> userRepositories, TabContext context) throws ServiceException {
        if (eventDriven) {
            AgentVersionAndMode versionAndMode = deployJob.getAgentVersionAndMode(context.getAppBusinessModel().getRoleCache(context.getCurrentSite()));
            eventDrivenSetupPanel = new EventDrivenSetupPanel(context, this, deploymentTargets, agentVersionAndMode, policyRepository, userRepositories, versionAndMode);
            registerNavigationAction("navigate.eventDrivenSetup", eventDrivenSetupPanel);
            addScreenI18n("PolicyDeploymentDialog.setup", ImageManager.ICON_DEPLOY_POLICY, eventDrivenSetupPanel);
        }
    }

    /**
     * Appends to the shared list instead of replacing it, so repeated calls accumulate, including
     * duplicates. The same holder is then handed to the summary and, when it exists, to the target
     * panel.
     */
    public void setTargets(Collection<DeploymentTarget> targets) {
        deploymentTargets.getReference().addAll(targets);
        summary.setTargets(deploymentTargets);
        if (targetPanel != null) targetPanel.setTargets(deploymentTargets);
    }

    /**
     * Appends in the same way as setTargets and refreshes the summary and, when present, the
     * policy chooser with the shared holder.
     */
    public void setPolicyVersions(Collection<PolicyVersion> proxies) {
        policyVersions.getReference().addAll(proxies);
        summary.setPolicies(policyVersions);
        if (policyChooserPanel != null) policyChooserPanel.setPolicyVersions(policyVersions);
    }

    private void addPolicyChooser(SitePolicySession session, TabContext context, ReferenceWrapper<PolicyRepository> policyRepository) {
        policyChooserPanel = new PolicyChooserPanel(session, context, policyRepository, agentVersionAndMode, this);
        registerNavigationAction("navigate.policy", policyChooserPanel);
        addScreenI18n("PolicyDeploymentDialog.policies", ImageManager.ICON_DOCUMENT, policyChooserPanel);
    }

    /**
     * Binds the key in the summary's action map, so invoking that action from the summary selects
     * the given screen.
     */
    private void registerNavigationAction(String actionKey, final JComponent screen) {
        summary.getActionMap().put(actionKey, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                select(screen);
            }
        });
    }

    private void addTargetChooser(TabContext context, ReferenceWrapper<PolicyRepository> policyRepository, ReferenceWrapper<AgentVersionAndMode> agentVersionAndMode) throws ServiceException {
        targetPanel = new DeploymentTargetPanel(context, this, policyRepository, agentVersionAndMode);
        registerNavigationAction("navigate.target", targetPanel);
        addScreenI18n("PolicyDeploymentDialog.targets", ImageManager.ICON_DEPLOY_POLICY, targetPanel);
    }

    /**
     * Does nothing for event-driven jobs. It uses addScreen directly, so the selection is not
     * reset to the first screen.
     */
    public void addSchedule(TimeZone timezone, String dateformat, ButtonModel buttonModel) {
        if (!eventDriven) {
            schedulePanel = new DeploymentSchedulePanel(schedule, buttonModel, timezone, dateformat);
            registerNavigationAction("navigate.schedule", schedulePanel);
            addScreen(I18n.getInstance().getI18n("iss.schedule"), ImageManager.getInstance().getLargeIcon(ImageManager.ICON_SCHEDULE), schedulePanel);
        }
    }

    public List<Agent> getAgents() {
        return agents;
    }

    public DeploymentJob getDeploymentJob() {
        return deploymentJob;
    }

    public Map<Group, PolicyRepository> getUserRepositories() {
        return userRepositories;
    }

    /**
     * Delegates to the event-driven setup panel, and is null for jobs that are not event-driven.
     */
    public String getResponseName() {
        if (eventDriven) return eventDrivenSetupPanel.getResponseName();
        else return null;
    }

    public List<DeploymentTarget> getTargets() {
        return deploymentTargets.getReference();
    }

    public List<PolicyVersion> getPolicyVersions() {
        return policyVersions.getReference();
    }

    /**
     * Returns the adapter's trigger. Schedule panel edits reach it only after the tab-switch sync
     * or verify has run.
     */
    public QuartzTrigger getSchedule() {
        return schedule.getReference();
    }

    public AgentVersionAndMode getAgentVersionAndMode() {
        return agentVersionAndMode.getReference();
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    public Boolean shouldForceHeartbeat() {
        return forceRefresh;
    }

    /**
     * Resets the selection to the first screen after each add, which keeps the summary shown while
     * the screens are being built.
     */
    protected void addScreenI18n(String key, String[] largeIcon, JComponent panel) {
        addScreen(I18n.getInstance().getI18n(key), ImageManager.getInstance().getLargeIcon(largeIcon), panel);
        setSelectedIndex(0);
    }

    public List<InputVerifier> getEventDrivenSetupPanelListener() {
        return eventDrivenSetupPanelListener;
    }

    /**
     * Ignored when there is no policy chooser, which is the case for non-editable and UNDEPLOY
     * jobs.
     */
    public void setDocumentTypes(Collection<DocumentType> initialDocumentTypes) {
        if (policyChooserPanel != null) {
            policyChooserPanel.setDocumentTypeFilter(initialDocumentTypes);
        }
    }
}
