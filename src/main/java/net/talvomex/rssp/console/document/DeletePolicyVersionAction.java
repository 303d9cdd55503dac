/*
 * Deletes policy versions selected in a history panel through the session's deletePolicyVersions
 * call. When the selection covers every version of a policy, the same event is handed to the
 * action registered under iss.menu.edit.delete in the controller's action map. Success needs no
 * local update here, and errors go to handleError with the requested versions.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Action to delete the selected policy versions from the history table.
 */
public class DeletePolicyVersionAction extends AbstractDeletePolicyAction<PolicyVersion> {

    /**
     * The panel whose selection feeds both the all-versions test and getSelected.
     */
    private PolicyVersionHistoryPanel versionPanel;

    public DeletePolicyVersionAction(String name, TabContext context, PolicyVersionHistoryPanel historyPanel,
                                     PolicyTableActionContextStrategy strategy) {
        super(name, context, strategy);
        this.versionPanel = historyPanel;
    }

    public void actionPerformed(ActionEvent e) {
        List<PolicyVersion> policyVersions = versionPanel.getSelectedVersions();
        // The check happens before the base-class flow, so a full selection never reaches this
        // class's own confirmation or deletePolicies.
        if (allVersionsSelected(policyVersions)) {
            this.getStrategy().getController().getActionMap().get("iss.menu.edit.delete").actionPerformed(e);
        } else {
            super.actionPerformed(e);
        }
    }

    protected List<PolicyVersion> getSelected() {
        return versionPanel.getSelectedVersions();
    }

    protected DocumentType getDocumentType(PolicyVersion policyVersion) {
        return policyVersion.getPolicy().getDocumentType();
    }

    protected void deletePolicies(final List<PolicyVersion> policyVersions, boolean checkForHistory) {
        getSitePolicySession().deletePolicyVersions(context, policyVersions, checkForHistory, new AsynchronousCallback() {
            // Success does nothing in this action.
            public void dataLoaded(Object data) {
            }

            public void error(Throwable t) {
                handleError(policyVersions, t);
            }
        });
    }

    protected String getConfirmTitle() {
        return "iss.document.delete.policy.version.title";
    }

    protected String getConfirmMessage() {
        return "iss.document.delete.policy.version.msg";
    }

    protected String getHistoryMessage() {
        return "iss.document.policy.deletePolicyVersionWithHistory.msg";
    }

    private PolicyTableActionContextStrategy getStrategy() {
        return (PolicyTableActionContextStrategy) strategy;
    }

    private boolean allVersionsSelected(List<PolicyVersion> policyVersions) {
        // Needs at least one selected version, since get(0) throws on an empty list. Only the
        // first version's policy is counted: with a history of 3 versions, selecting 3 gives true
        // and selecting 2 gives false.
        Policy policy = policyVersions.get(0).getPolicy();
        return policy.getHistory().size() == policyVersions.size();
    }
}
