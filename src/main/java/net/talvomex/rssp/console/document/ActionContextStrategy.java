/*
 * Base strategy that turns the subclass's selection into the inputs used by repository and
 * global-object actions. The selection is a list of policy deployments, plus an optional
 * undeployed global policy. Subclasses supply getDeployments, getUndeployedPolicy, the deployment
 * location, the repository and view updates. Every derived query and enabler recomputes from
 * getDeployments on each call, so results track the current selection. Tree navigation and the
 * action map go through the shared TreeRemoteControl.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ActionMap;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.TreeRemoteControl;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public abstract class ActionContextStrategy implements RepositoryActionContextStrategy, GlobalObjectActionStrategy {

    TabContext context;

    /**
     * Can be replaced after construction through setTreeRemoteControl.
     */
    TreeRemoteControl treeRemoteControl;

    protected ActionContextStrategy(TabContext context, TreeRemoteControl treeRemoteControl) {
        this.context = context;
        this.treeRemoteControl = treeRemoteControl;
    }

    public void setTreeRemoteControl(TreeRemoteControl treeRemoteControl) {
        this.treeRemoteControl = treeRemoteControl;
    }

    /** Returns all deployments that this strategy should include in any enabler. */
    public abstract List<PolicyDeployment> getDeployments();

    /** @return the policy of the currently selected global object, if any. */
    public abstract Policy getUndeployedPolicy();

    /**
     * The search starts at the site node of the tree's current managed object; the result is
     * whatever selectManagedObjectFor reports.
     */
    public boolean programmaticallySelectNodeFor(Object userObject) {
        // This tricks the selection listener into doing nothing
        treeRemoteControl.setSelectionProgrammatic(true);

        boolean result = treeRemoteControl.selectManagedObjectFor(userObject, treeRemoteControl.getCurrentManagedObject().getSiteNode());

        // Turn the feature off or all future selections will be missed
        treeRemoteControl.setSelectionProgrammatic(false);
        return result;
    }

    /**
     * Resolves the starting node from its user object within the given site, then selects the
     * target from there.
     */
    public void selectNodeFor(Object userObject, Object startingNodeUserObject, SiteMemento siteMemento) {
        ManagedObject startingNode = treeRemoteControl.getManagedObjectFor(startingNodeUserObject, siteMemento);
        treeRemoteControl.selectManagedObjectFor(userObject, startingNode);
    }

    /**
     * With omitDeviceOnly, deployments of agent-only document types are ignored. For example,
     * [agent-only, normal] enables, [agent-only] does not, and an empty selection never enables.
     */
    public ActionEnabler createAtLeastOneActionEnabler(final boolean omitDeviceOnly) {
        return new ActionEnabler() {
            public boolean shouldEnable() {
                for (PolicyDeployment deployment : getDeployments()) {
                    if (omitDeviceOnly && deployment.getDocumentType().isAgentOnlySetting()) {
                        continue;
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Enables only for exactly one deployment; zero or two disables.
     */
    public ActionEnabler createSingleSelectionActionEnabler() {
        return new ActionEnabler() {
            public boolean shouldEnable() {
                return getDeployments().size() == 1;
            }
        };
    }

    protected abstract DeploymentLocation getDeploymentLocation();

    protected abstract void updateView(PolicyDeployment pd);

    /**
     * Returns a target only if all selected deployments share one equal target. For example, A,A
     * gives [A], A,B gives an empty list, and no deployments gives an empty list.
     */
    public List<DeploymentTarget> getSelectedDeploymentTargets() {
        DeploymentTarget target = null;

        for (PolicyDeployment deployment : getDeployments()) {
            if (target == null) {
                target = deployment.getDeploymentTarget();
            } else if (!target.equals(deployment.getDeploymentTarget())) {
                // Multiple targets.
                target = null;
                break;
            }
        }
        return target == null ? Collections.emptyList() : Collections.singletonList(target);
    }

    /**
     * An undeployed global policy takes precedence, and only its latest version is returned.
     * Otherwise, versions of present deployments are returned in selection order, skipping absent
     * ones.
     */
    public List<PolicyVersion> getSelectedPolicyVersions() {
        Policy globalObjectPolicy = getUndeployedPolicy();
        if (globalObjectPolicy != null) {
            return Collections.singletonList(globalObjectPolicy.getLatestVersion());
        }
        List<PolicyVersion> policyVersions = new ArrayList<PolicyVersion>();
        for (PolicyDeployment deployment : getDeployments()) {
            if (!deployment.isAbsent()) {
                policyVersions.add(deployment.getPolicyVersion());
            }
        }
        return policyVersions;
    }

    /**
     * Uses the same filter on absent deployments; duplicate policies are kept.
     */
    public List<Policy> getSelectedPolicies() {
        List<Policy> policies = new ArrayList<Policy>();
        for (PolicyDeployment deployment : getDeployments()) {
            if (!deployment.isAbsent()) {
                policies.add(deployment.getPolicyVersion().getPolicy());
            }
        }
        return policies;
    }

    public SitePolicySession getSitePolicySession() {
        DeploymentLocation location = getDeploymentLocation();
        // With no deployment location there is no session, so null is returned.
        return location == null ? null : location.getSitePolicySession();
    }

    /**
     * By default no enabler is added, and false reports that.
     */
    public boolean addDuplicateTypeActionEnabler(EnablingAction action) {
        return false;
    }

    public abstract PolicyRepository getPolicyRepository();

    public TabContext getTabContext() {
        return context;
    }

    /**
     * The set removes duplicates. Three policies of two document types, for example, give two
     * entries, in no fixed order.
     */
    public Collection<DocumentType> getSelectedDocumentTypes() {
        List<Policy> policies = getSelectedPolicies();
        Set<DocumentType> documentTypes = new HashSet<DocumentType>(policies.size());
        for (Policy policy : policies) {
            documentTypes.add(policy.getDocumentType());
        }
        return documentTypes;
    }

    public ActionMap getActionMap() {
        return treeRemoteControl.getTree().getActionMap();
    }

}
