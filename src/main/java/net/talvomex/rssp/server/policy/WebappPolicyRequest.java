/*
 * An immutable snapshot of one policy request. It holds the servlet session id, the sdds_auth
 * value, the path info, the cctxt and deployed_policy parameters, and the session and context
 * resolved for them. Any of these may be null when the cookie, parameter or stored entry is
 * missing.
 */
package net.talvomex.rssp.server.policy;

import net.talvomex.rssp.entity.policy.webapp.PendingChangeKey;

public class WebappPolicyRequest {

	private final String sessionId;
	private final String sddsAuth;
	private final String pathInfo;
	private final String cctxt;
	private final String deployedPolicy;
	private final PolicySession policySession;
	private final ServerPolicyContext policyContext;
	
	public WebappPolicyRequest(String sessionId, String sddsAuth, String pathInfo, String cctxt, String deployedPolicy, PolicySession policySession, ServerPolicyContext policyContext) {
		super();
		this.sessionId = sessionId;
		this.sddsAuth = sddsAuth;
		this.pathInfo = pathInfo;
		this.cctxt = cctxt;
		this.deployedPolicy = deployedPolicy;
		this.policySession = policySession;
		this.policyContext = policyContext;
	}

	public String getSessionId() {
		return sessionId;
	}
	public String getSddsAuth() {
		return sddsAuth;
	}
	public String getPathInfo() {
		return pathInfo;
	}
	public String getCctxt() {
		return cctxt;
	}
	public String getDeployedPolicy() {
		return deployedPolicy;
	}
	public PolicySession getPolicySession() {
		return policySession;
	}
	public ServerPolicyContext getPolicyContext() {
		return policyContext;
	}
	/**
	 * A new key is made on each call from cctxt and pathInfo;
	 * PolicySessionStore.getPendingChangesPolicy looks up pending changes with this same pairing.
	 */
	public PendingChangeKey getPendingChangeKey() {
		return new PendingChangeKey(cctxt, pathInfo);
	}
}
