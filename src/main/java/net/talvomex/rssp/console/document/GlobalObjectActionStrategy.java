/*
 * Supplies actions with the undeployed policy and the site policy session they act on.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.entity.policy.Policy;

public interface GlobalObjectActionStrategy {

	public Policy getUndeployedPolicy();

	public SitePolicySession getSitePolicySession();
}
