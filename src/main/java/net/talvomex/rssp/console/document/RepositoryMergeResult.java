/*
 * Serializable holder that carries three lists between callers: new policy deployments, removed
 * policy deployments and modified policies.
 */
package net.talvomex.rssp.console.document;

import java.io.Serializable;
import java.util.List;

import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;

public class RepositoryMergeResult implements Serializable {
	private List<PolicyDeployment> newDeployments;
	private List<PolicyDeployment> removedDeployments;
	private List<Policy>  modifiedPolicies;

	/**
	 * Stores the given lists by reference without copying, so later changes to them show through
	 * the getters.
	 */
	public RepositoryMergeResult(List<PolicyDeployment> newDeployments, List<PolicyDeployment> removedDeployments, List<Policy> modifiedPolicies) {
		this.newDeployments = newDeployments;
		this.removedDeployments = removedDeployments;
		this.modifiedPolicies = modifiedPolicies;
	}

	/**
	 * Leaves all three lists null until the setters are called.
	 */
	public RepositoryMergeResult() {}

	public List<PolicyDeployment> getNewDeployments() {
		return newDeployments;
	}

	public void setNewDeployments(List<PolicyDeployment> newDeployments) {
		this.newDeployments = newDeployments;
	}

	public List<PolicyDeployment> getRemovedDeployments() {
		return removedDeployments;
	}

	public void setRemovedDeployments(List<PolicyDeployment> removedDeployments) {
		this.removedDeployments = removedDeployments;
	}

	public List<Policy> getModifiedPolicies() {
		return modifiedPolicies;
	}

	public void setModifiedPolicies(List<Policy> modifiedPolicies) {
		this.modifiedPolicies = modifiedPolicies;
	}
}
