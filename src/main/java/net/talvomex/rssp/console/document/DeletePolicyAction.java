/*
 * Deletes whole policies selected in the repository table by filling in the hooks of
 * AbstractDeletePolicyAction: the selection, each policy's document type, the message keys and the
 * session call. After a successful delete, the table selection is cleared, the deleted policies
 * are removed from the object session and the history selection is cleared. Failures go to
 * handleError with the list that was requested.
 */
package net.talvomex.rssp.console.document;

import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class DeletePolicyAction extends AbstractDeletePolicyAction<Policy> {

    public DeletePolicyAction(String name, TabContext context, PolicyTableActionContextStrategy strategy) {
        super(name, context, strategy);
    }

    protected List<Policy> getSelected() {
        return getStrategy().getSelectedPolicies();
    }

    protected DocumentType getDocumentType(Policy policy) {
        return policy.getDocumentType();
    }

    protected String getConfirmTitle() {
        return "iss.document.policy.deletePolicy.title";
    }

    protected String getConfirmMessage() {
        return "iss.document.policy.deletePolicy.message";
    }

    protected String getHistoryMessage() {
        return "iss.document.policy.deletePolicyWithHistory.msg";
    }

    protected void deletePolicies(final List<Policy> policies, boolean checkForHistory) {
        strategy.getSitePolicySession().deletePolicies(context, policies, checkForHistory,
                                                           new AsynchronousCallback() {
            public void dataLoaded(Object data) {
                // The object-session removal uses the list returned in data, not the requested
                // list.
                List<Policy> deletedPolicies = (List<Policy>) data;
                getStrategy().getController().getRepositoryPanel().filterTable.getTable().clearSelection();
                getStrategy().getSitePolicySession().getObjectSession().removeAll(deletedPolicies);
                getStrategy().getController().clearHistorySelection(true);
            }

            public void error(Throwable t) {
                handleError(policies, t);
            }
        });
    }

    /**
     * Narrows the inherited strategy field to reach the controller and the session used in the
     * callback.
     */
    private PolicyTableActionContextStrategy getStrategy() {
        return (PolicyTableActionContextStrategy) strategy;
    }

}
