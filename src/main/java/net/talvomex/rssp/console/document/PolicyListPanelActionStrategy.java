/*
 * Adapts a PolicyListPanel to the repository and policy-content action contexts, so actions read
 * their selection from the panel. Every selection query starts from the panel's whole policy list.
 * Single-item answers, such as the document type, the deployment target and the policy to edit,
 * exist only when that list holds exactly one policy. The repository, session and tab context are
 * fetched through the panel on each call rather than stored here.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class PolicyListPanelActionStrategy implements RepositoryActionContextStrategy,PolicyContentActionContextStrategy
{
    private PolicyListPanel policyListPanel;

    public PolicyListPanelActionStrategy(PolicyListPanel policyListPanel)
    {
        this.policyListPanel = policyListPanel;
    }

    /**
     * Returns null unless exactly one policy is present: two policies give null even when they
     * share a document type.
     */
    public DocumentType getDocumentType()
    {
        List<Policy> policies = getSelectedPolicies();

        if (policies.size() == 1)
        {
            return policies.get(0).getDocumentType();
        }

        return null;
    }

    /**
     * Returns null rather than a list, so callers of this strategy get no deployment targets from
     * it.
     */
    public List<DeploymentTarget> getSelectedDeploymentTargets()
    {
        return null;
    }

    public List<Policy> getSelectedPolicies()
    {
        return policyListPanel.getPolicies();
    }

    /**
     * Builds one entry per policy, its latest version, in list order; an empty list yields an
     * empty result.
     */
    public List<PolicyVersion> getSelectedPolicyVersions()
    {
        List<Policy> policies = getSelectedPolicies();

        List<PolicyVersion> versions = new ArrayList<PolicyVersion>(policies.size());

        for (Policy policy : policies)
        {
            versions.add(policy.getLatestVersion());
        }
        return versions;
    }

    public SitePolicySession getSitePolicySession()
    {
        return policyListPanel.getSitePolicySession();
    }

    /**
     * Returning false tells the caller that no duplicate-type enabler was attached to the action.
     */
    public boolean addDuplicateTypeActionEnabler(EnablingAction action)
    {
        return false;
    }

    public PolicyRepository getPolicyRepository()
    {
        return policyListPanel.getController().getPolicyRepository();
    }

    public TabContext getTabContext()
    {
        return policyListPanel.getContext();
    }

    /**
     * Duplicates are kept: two policies of the same document type add that type twice.
     */
    public Collection<DocumentType> getSelectedDocumentTypes()
    {
        List<Policy> policies = getSelectedPolicies();

        List<DocumentType> documentTypes = new ArrayList<DocumentType>(policies.size());

        for (Policy policy : policies)
        {
            documentTypes.add(policy.getDocumentType());
        }
        return documentTypes;
    }

    /**
     * The message argument comes from getDocumentType(), so with zero or several policies the
     * title is formatted with null.
     */
    public String getImportTitle()
    {
        return I18n.getInstance().getI18n("iss.document.import.globalObject.title", new Object[]{
                getDocumentType()
        });
    }

    /**
     * Needs a single-policy list, because getSelectedPolicy() returns null otherwise and
     * getLatestVersion() is then called on it; the new tab edits that latest version with the
     * given contents.
     */
    public void updateEditController(TabContext context, byte[] policyContents)
    {
        context.navigateInNewTab(new EditPolicyVersionNavObject(getSelectedPolicy().getLatestVersion(), getSitePolicySession(),
                                                                policyContents, false),true);
    }

    /**
     * The target is the owner of the selected policy's repository; it is null when there is not
     * exactly one policy.
     */
    public DeploymentTarget getDeploymentTarget()
    {
        Policy selectedPolicy = getSelectedPolicy();
        return selectedPolicy == null ? null : selectedPolicy.getPolicyRepository().getOwner();
    }

    /**
     * Shared helper for the single-item queries: a list of size 1 gives its element, and any other
     * size, including 0, gives null.
     */
    private Policy getSelectedPolicy()
    {
        List<Policy> policies = getSelectedPolicies();

        return policies.size() != 1 ? null : policies.get(0);
    }
}
