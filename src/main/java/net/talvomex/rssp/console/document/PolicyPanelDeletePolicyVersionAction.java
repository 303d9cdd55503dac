/*
 * Deletes the policy versions selected in a version history panel, plugging into
 * AbstractDeletePolicyAction. The history panel supplies the selection. An enabler keeps the
 * action disabled whenever any selected version is its policy's latest. Deletion is handed to the
 * site policy session with a callback: success needs no further step here, and an error goes to
 * handleError together with the versions that were attempted. The three getters return message
 * keys rather than text.
 */
package net.talvomex.rssp.console.document;

import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Delete Policy Version specific action.
 */
public class PolicyPanelDeletePolicyVersionAction extends AbstractDeletePolicyAction<PolicyVersion>
{
    private PolicyVersionHistoryPanel versionPanel;

    public PolicyPanelDeletePolicyVersionAction(String name, TabContext context, PolicyVersionHistoryPanel historyPanel,
                                                RepositoryActionContextStrategy strategy)
    {
        super(name, context, strategy);
        this.versionPanel = historyPanel;

        // Checked by identity against each policy's latest version: selecting v1 and v3 of a
        // policy whose latest is v3 disables the action. An empty selection leaves it enabled.
        addActionEnabler(new ActionEnabler()
        {
            public boolean shouldEnable()
            {
                List<PolicyVersion> versions = getSelected();
                // check to make sure none of the versions are versions that cannot be deleted
                // if none, enable action
                for (PolicyVersion version : versions)
                {
                    // cannot delete latest version of a policy
                    if (version == version.getPolicy().getLatestVersion())
                    {
                        return false;
                    }
                }

                return true;
            }

        });
    }

    @Override
    protected List<PolicyVersion> getSelected()
    {
        return versionPanel.getSelectedVersions();
    }

    @Override
    protected DocumentType getDocumentType(PolicyVersion policyVersion)
    {
        return policyVersion.getPolicy().getDocumentType();
    }

    @Override
    protected void deletePolicies(final List<PolicyVersion> policyVersions, boolean checkForHistory)
    {
        // checkForHistory is passed through unchanged, and the call returns before the deletion
        // completes.
        getSitePolicySession().deletePolicyVersions(context, policyVersions,
                                                    checkForHistory, new AsynchronousCallback()
        {
            // Nothing is done on success.
            public void dataLoaded(Object data)
            {
            }

            public void error(Throwable t)
            {
                // policyVersions is final so this callback can hand the same list to handleError.
                handleError(policyVersions, t);
            }
        });
    }

    @Override
    protected String getConfirmTitle()
    {
        return "iss.document.delete.policy.version.title";
    }

    @Override
    protected String getConfirmMessage()
    {
        return "iss.document.delete.policy.version.msg";
    }

    @Override
    protected String getHistoryMessage()
    {
        return "iss.document.policy.deletePolicyVersionWithHistory.msg";
    }
}
