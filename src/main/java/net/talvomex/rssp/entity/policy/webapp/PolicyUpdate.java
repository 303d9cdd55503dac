package net.talvomex.rssp.entity.policy.webapp;

import java.util.Date;

/**
 * A pending change to a policy: the context of the changed policy, its new content and the time
 * it was made.
 */
public class PolicyUpdate {

	private final PolicyContext policyContext;
	private final byte[] policyBytes;
	private final Date date;

	public PolicyUpdate(PolicyContext policyContext, byte[] policyBytes) {
		this.policyContext = policyContext;
		this.policyBytes = policyBytes;
		this.date = new Date();
	}

	public PolicyContext getPolicyContext() {
		return policyContext;
	}

	public byte[] getPolicyBytes() {
		return policyBytes;
	}

	public Date getDate() {
		return date;
	}
}
