/*
 * Holds the security-token header value and the PolicyContext parsed from an init request body;
 * PolicySessionStore builds it and reads it in add.
 */
package net.talvomex.rssp.server.policy;

import net.talvomex.rssp.entity.policy.webapp.PolicyContext;

public class WebappPolicyInitRequest {
	
	private final String userToken;
	private final PolicyContext policyContext;
	
	public WebappPolicyInitRequest(String userToken, PolicyContext policyContext) {
		this.userToken = userToken;
		this.policyContext = policyContext;
	}

	public String getUserToken() {
		return userToken;
	}
	public PolicyContext getPolicyContext() {
		return policyContext;
	}
}
