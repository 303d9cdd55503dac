/*
 * Adapts an open editor controller to RepositoryActionContextStrategy so that repository actions
 * apply to the document being edited. The selected policy, policy version and document type are
 * each returned as a single-element list taken from the controller. The deployment target list is
 * empty, and no duplicate-type enabler is added.
 */
package net.talvomex.rssp.console.document;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class EditPolicyActionContextStrategy implements RepositoryActionContextStrategy {

    private EditPolicyContentController controller;

    public EditPolicyActionContextStrategy(EditPolicyContentController controller) {
        this.controller = controller;
    }

    public List<DeploymentTarget> getSelectedDeploymentTargets() {
        // The raw immutable empty list means no deployment targets are selected while editing.
        return Collections.EMPTY_LIST;
    }

    public List<Policy> getSelectedPolicies() {
        return Collections.<Policy>singletonList(controller.getPolicy());
    }

    public List<PolicyVersion> getSelectedPolicyVersions() {
        // The list always has size one, even if the last saved version is null, so
        // EditPolicyAction's single-selection enabler is always satisfied here.
        return Collections.<PolicyVersion>singletonList(controller.getLastSavedVersion());
    }

    public SitePolicySession getSitePolicySession() {
        return controller.getSitePolicySession();
    }

    public boolean addDuplicateTypeActionEnabler(EnablingAction action) {
        // Returns false and registers nothing, so duplicate-type actions receive no enabler from
        // this strategy.
        return false;
    }

    public PolicyRepository getPolicyRepository() {
        return controller.getPolicy().getPolicyRepository();
    }

    public TabContext getTabContext() {
        return controller.getContext();
    }

    public Collection<DocumentType> getSelectedDocumentTypes() {
        return Collections.<DocumentType>singletonList(controller.getPolicy().getDocumentType());
    }
}
