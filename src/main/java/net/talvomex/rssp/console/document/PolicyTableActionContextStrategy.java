/*
 * Adapts the policy table's selection, held by a RepositoryContentController, to the repository
 * and policy-content action context interfaces. Most queries delegate to the controller.
 * Selection-based queries first drop absent policies, and the single-policy queries answer only
 * when exactly one present policy remains. updateEditController opens the latest version of the
 * first selected policy in a new edit tab.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;

/**
 * Action context strategy for the policy table.
 */
public class PolicyTableActionContextStrategy
        implements RepositoryActionContextStrategy, PolicyContentActionContextStrategy {
    private RepositoryContentController controller;

    public PolicyTableActionContextStrategy(RepositoryContentController controller) {
        this.controller = controller;
    }

    /**
     * RepositoryActionContextStrategy method
     */
    public List<DeploymentTarget> getSelectedDeploymentTargets() {
        // The policy table lists no deployment targets, so this selection is always empty.
        return Collections.EMPTY_LIST;
    }

    /**
     * Drops absent stubs from the controller's list in place through the iterator; e.g. a
     * selection of one stored and one absent policy yields a one-element list.
     */
    public List<Policy> getSelectedPolicies() {
        List<Policy> selectedPolicies = controller.getSelectedPolicies();
        Iterator<Policy> it = selectedPolicies.iterator();
        while (it.hasNext()) {
            Policy policy = it.next();
            if (policy.isAbsent()) {
                it.remove();
            }
        }
        return selectedPolicies;
    }

    /**
     * Null for zero or several present selections, which getDocumentType and getImportTitle rely
     * on.
     */
    private Policy getSelectedPolicy() {
        List<Policy> selectedPolicies = getSelectedPolicies();
        if (selectedPolicies.size() == 1) {
            return selectedPolicies.get(0);
        }
        return null;
    }

    /**
     * One latest version per present selected policy, in selection order.
     */
    public List<PolicyVersion> getSelectedPolicyVersions() {
        List<PolicyVersion> policyVersions = new ArrayList<PolicyVersion>();
        List<Policy> selectedPolicies = getSelectedPolicies();
        for (Policy selectedPolicy : selectedPolicies) {
            policyVersions.add(selectedPolicy.getLatestVersion());
        }
        return policyVersions;
    }

    public DocumentType getDocumentType() {
        Policy selectedPolicy = getSelectedPolicy();
        return selectedPolicy == null ? null : selectedPolicy.getDocumentType();
    }

    public SitePolicySession getSitePolicySession() {
        return controller.getSitePolicySession();
    }

    /**
     * RepositoryActionContextStrategy method
     */
    public String getImportTitle() {
        // The selected policy, possibly null, fills the message argument.
        return I18n.getInstance().getI18n("iss.document.import.newVersion.title", getSelectedPolicy());
    }

    /**
     * Needs at least one present selected policy, otherwise get(0) throws
     * IndexOutOfBoundsException.
     */
    public void updateEditController(TabContext context, byte[] policyContents) {
        PolicyVersion version = getSelectedPolicyVersions().get(0);
        context.navigateInNewTab(
                new EditPolicyVersionNavObject(version, getSitePolicySession(), policyContents), true);
    }

    public DeploymentTarget getDeploymentTarget() {
        return getPolicyRepository().getOwner();
    }

    public boolean addDuplicateTypeActionEnabler(EnablingAction action) {
        return false;
    }

    public PolicyRepository getPolicyRepository() {
        return controller.getPolicyRepository();
    }

    public TabContext getTabContext() {
        return controller.getContext();
    }

    public Collection<DocumentType> getSelectedDocumentTypes() {
        // Unlike getSelectedPolicies, absent stubs count here, and the set merges repeats, so two
        // policies of one type give one entry.
        List<Policy> policies = controller.getSelectedPolicies();
        Set<DocumentType> documentTypes = new HashSet<DocumentType>(policies.size());
        for (Policy policy : policies) {
            documentTypes.add(policy.getDocumentType());
        }
        return documentTypes;
    }

    public RepositoryContentController getController() {
        return controller;
    }
}
