/*
 * Lets the user deploy selected policy versions, or the policies of selected document types, to
 * selected deployment targets. The enabler rejects sandbox agent targets, selections with no
 * common usage scope, and empty selections. With no versions but some document types selected, the
 * session first counts the matching policies in the repository. If there are none, the user is
 * offered the create-new-policy action. Otherwise performAction builds a DeploymentJob, configures
 * its command operator and update listener, checks for candidate agents in the agent-only scope,
 * and hands the job to the operator's editCommand.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorMode;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Action for deploying policies.
 */
public class DeployPolicyAction extends BlockableTabAppAction {

    /**
     * Source of every selection, the session and the repository used by both the enabler and the
     * action.
     */
    private RepositoryActionContextStrategy strategy;
    /**
     * True when the strategy registered a duplicate-type enabler for this action; actionPerformed
     * then skips its own duplicateTypesSelected check.
     */
    private boolean duplicatesPreventedInEnabler;

    /**
     * Create the Deploy action.
     *
     * @param context The TabContext.
     * @param theStrategy The RepositoryActionContextStrategy.
     */
    public DeployPolicyAction(TabContext context, RepositoryActionContextStrategy theStrategy) {
        super(I18n.getInstance().getI18n("iss.document.deploy"),
              ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DEPLOY_POLICY),
              context);

        this.putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.document.deploy.description"));

        strategy = theStrategy;
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                // Worked cases for the rules below: no versions and two targets enables the
                // action; no versions and no targets disables it; versions sharing a scope enable
                // it even with no targets, unless a target is a sandbox agent.
                List<DeploymentTarget> deploymentTargets = strategy.getSelectedDeploymentTargets();
                List<PolicyVersion> selectedPolicyVersions = strategy.getSelectedPolicyVersions();
                if (targetsAreSandboxed(deploymentTargets)) {
                    return false;
                }
                    // If policy versions are selected, enable if selections share a usage scope
                if (!selectedPolicyVersions.isEmpty() && UsageScope.getCommon(selectedPolicyVersions).isEmpty()) {
                    return false;
                }
                    // If no policy versions are selected, enable only if any targets are selected
                return selectedPolicyVersions.isEmpty() ? !deploymentTargets.isEmpty() : true;
            }
        });
        // The result is recorded once here and decides whether actionPerformed repeats the
        // duplicate-namespace check.
        duplicatesPreventedInEnabler = strategy.addDuplicateTypeActionEnabler(this);
    }

    /**
     * Only targets that are Agent instances are checked; other target types never count as
     * sandboxed.
     */
    private boolean targetsAreSandboxed(List<DeploymentTarget> deploymentTargets) {
        for (DeploymentTarget deploymentTarget : deploymentTargets) {
            if (deploymentTarget instanceof Agent) {
                if (((Agent) deploymentTarget).isSandbox()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deploy on action performed.
     *
     * @param e An ActionEvent instance.
     */
    public void actionPerformed(ActionEvent e) {

        // Declared final because the count callback captures both the versions and the document
        // types.
        final List<PolicyVersion> selectedVersions = strategy.getSelectedPolicyVersions();
        if (!duplicatesPreventedInEnabler && duplicateTypesSelected(selectedVersions)) {
            return;
        }
        final Collection<DocumentType> selectedDocumentTypes = strategy.getSelectedDocumentTypes();
        // The count query runs only when no versions are selected and at least one document type
        // is. For example, no versions with types {A} asks how many type-A policies the repository
        // holds.
        if (selectedVersions.isEmpty() && !selectedDocumentTypes.isEmpty()) {
            strategy.getSitePolicySession().getPolicyCount(context,
                                                              strategy.getPolicyRepository(),
                                                              selectedDocumentTypes,
                                                              new AsynchronousCallback() {
                        public void dataLoaded(Object data) {
                            Long policyCount = ((Long) data);
                            // A positive count continues with the empty version list and the
                            // selected types.
                            if (policyCount > 0) {
                                performAction(selectedVersions, selectedDocumentTypes);
                                return;
                            }

                            // A zero count offers to create a policy; any answer other than YES
                            // ends the action without deploying.
                            int result = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
                                                                                I18n.getInstance().getI18n(
                                                                                        "DeployPolicyFromRepositoryAction.noPoliciesOfType.message"),
                                                                                I18n.getInstance().getI18n(
                                                                                        "DeployPolicyFromRepositoryAction.noPoliciesOfType.title"),
                                                                                JOptionPane.YES_NO_OPTION);

                            if (result == JOptionPane.YES_OPTION) {
                                // The new-policy action reuses this strategy and the original
                                // event.
                                new CreateNewPolicyAction(context, strategy).actionPerformed(e);
                                return;
                            }
                        }

                        public void error(Throwable t) {
                            context.showError(t);
                        }
                    });
                } else {
            // Reached when versions are selected, or when neither versions nor document types are.
            performAction(selectedVersions, selectedDocumentTypes);
        }

    }

    /**
     * Create and perform the action.
     *
     * @param selectedVersions A list of PolicyVersions.
     * @param selectedDocumentTypes A collection of DocumentType objects to be deployed.
     */
    private void performAction(List<PolicyVersion> selectedVersions, Collection<DocumentType> selectedDocumentTypes) {
        Collection<UsageScope> commonUsageScopes = UsageScope.getCommon(selectedVersions);

        SitePolicySession sitePolicySession = strategy.getSitePolicySession();            
        // Targets and versions are copied into HashSets, so duplicates in the selections are
        // dropped. The session's current agent version and mode are attached to the job.
        DeploymentJob deployJob = new DeploymentJob(new HashSet(strategy.getSelectedDeploymentTargets()),
                                                    new HashSet(selectedVersions), strategy.getSitePolicySession().getAgentVersionAndMode());
        deployJob.setPolicyRepository(strategy.getPolicyRepository());
        AbstractPolicyDeploymentCommandOperator operator =
                (AbstractPolicyDeploymentCommandOperator)deployJob.getCommandOperator();
        operator.setSitePolicySession(sitePolicySession);
        // The operator gets the session and the initially chosen document types before any
        // listener or agent check.
        operator.setInitialDocumentTypes(selectedDocumentTypes);
        // Assumes the active content controller is a GenericTreeController whose content
        // controller is a DocumentRightHandController.
        GenericTreeController genTreeController = (GenericTreeController) context.getWindowContext().getActiveContentController();
        RightHandContentController controller =
                ((DocumentRightHandController)genTreeController.getContentController()).getControllerToShow();
        // The right-hand controller receives job updates only if it implements
        // DeploymentJobUpdateListener.
        if (controller instanceof DeploymentJobUpdateListener) {
            operator.setDeploymentJobUpdateListener((DeploymentJobUpdateListener)controller);
        }

        // The agent check applies only when AGENT is the single common scope: {AGENT} is checked,
        // while {AGENT, another scope} skips it.
        if (commonUsageScopes.size() == 1 && commonUsageScopes.contains(UsageScope.AGENT)) {
            if (operator.areCandidateAgentsMissing(context)) {
                // The error names the current sensor type and version, plus the mode when one is
                // set, as built by getAgentVersionString.
                JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                                                       I18n.getInstance().getI18n("DeployPolicyFromRepositoryAction.noAgents",
                                                                                  getAgentVersionString(sitePolicySession)),
                                                       I18n.getInstance().getI18n("DeployPolicyFromRepositoryAction.noAgents.title"),
                                                       JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        operator.editCommand(context, deployJob);
    }

    /**
     * Get a string describing the currently selected agent version.
     *
     * @param sitePolicySession The site policy session.
     * @return The description.
     */
    private String getAgentVersionString(SitePolicySession sitePolicySession) {
        // A null mode selects the two-argument format; otherwise the format that also includes the
        // mode is used.
        SensorMode mode = sitePolicySession.getCurrentMode();
        if (mode == null) {
            return I18n.getInstance().getI18n("DeployPolicyFromRepositoryAction.agentVersionFormat",
                                              sitePolicySession.getCurrentSensorType(),
                                              sitePolicySession.getCurrentVersion());
        } else {
            return I18n.getInstance().getI18n("DeployPolicyFromRepositoryAction.agentVersionAndModeFormat",
                                              sitePolicySession.getCurrentSensorType(),
                                              sitePolicySession.getCurrentVersion(),
                                              mode);
        }
    }

    /**
     * Tests whether duplicate types are selected and shows an error if so.
     *
     * @param selectedVersions The List of selected PolicyVersions.
     * @return true if duplicate types are contained in this list.
     */
    private boolean duplicateTypesSelected(List<PolicyVersion> selectedVersions) {
        // Compares every ordered pair of distinct selected versions by their document type
        // memento's namespace. For namespaces a, b, a, the pair of the first and third matches,
        // and the error names the first version's document label.
        for(PolicyVersion policyVersion : selectedVersions) {
            for (PolicyVersion nextVersion : selectedVersions) {
                if (policyVersion == nextVersion)
                    continue;
                if (policyVersion.getPolicy().getDocumentTypeMemento().getNamespace().equals(nextVersion.getPolicy().getDocumentTypeMemento().getNamespace())) {
                    JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                                                           I18n.getInstance().getI18n("DeployPolicyFromRepositoryAction.duplicateNamespaceError",
                                                                                      policyVersion.getPolicy().getDocumentType().getDocumentLabel()),
                                                           I18n.getInstance().getI18n("DeployPolicyFromRepositoryAction.duplicateNamespaceError.title"),
                                                           JOptionPane.ERROR_MESSAGE);
                    return true;
                }
            }
        }
        return false;
    }
}
