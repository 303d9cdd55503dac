/*
 * Gives actions a view of what is selected in a policy tree table, together with the session,
 * repository and tab context they act on, so an action can check and run against the current
 * selection.
 */
package net.talvomex.rssp.console.document;

import java.util.Collection;
import java.util.List;

import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public interface RepositoryActionContextStrategy {
	List<DeploymentTarget> getSelectedDeploymentTargets();
	List<Policy> getSelectedPolicies();
	List<PolicyVersion> getSelectedPolicyVersions();
	SitePolicySession getSitePolicySession();
	/**
	 * Lets the strategy attach an enabler to the given action that reacts to duplicate document
	 * types in the selection; the boolean result comes from the implementation.
	 */
	boolean addDuplicateTypeActionEnabler(EnablingAction theAction);
	
	/**
	 * The policy repository where the content of the policy tree table currently is. 
	 */
	PolicyRepository getPolicyRepository();
	/**
	 * Context used by actions for dialogs, errors and permission checks.
	 */
	TabContext getTabContext();
	Collection<DocumentType> getSelectedDocumentTypes();
}
