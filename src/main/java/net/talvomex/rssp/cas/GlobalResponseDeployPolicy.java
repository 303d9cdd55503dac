package net.talvomex.rssp.cas;

/**
 * The GlobalResponseDeployPolicy wraps a reference to a related
 * PolicyElement object which belongs to the system policies
 */

public class GlobalResponseDeployPolicy extends CARuleElement {

	/**
	 * Constructor
	 */
	public GlobalResponseDeployPolicy(PolicyElement policyElement,
			CASPolicyContainer policyContainer) {
		// Has no state of its own; every value comes from the wrapped PolicyElement.
		super(policyElement, policyContainer);
	}

	/**
	 * Nothing to reset for Global Response Deploy Policy
	 */
	@Override
	public void reset() {}

}
