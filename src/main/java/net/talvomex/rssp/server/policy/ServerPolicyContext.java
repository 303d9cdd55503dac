/*
 * Pairs one PolicyContext supplied by the client with a map of its pending policy edits, keyed by
 * PendingChangeKey.
 */
package net.talvomex.rssp.server.policy;

import java.util.Map;
import java.util.TreeMap;

import net.talvomex.rssp.entity.policy.webapp.PendingChangeKey;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.entity.policy.webapp.PolicyUpdate;

public class ServerPolicyContext {

	private final PolicyContext policyContext;
	private final Map<PendingChangeKey, PolicyUpdate> pendingChanges;
	
	public ServerPolicyContext(PolicyContext policyContext) {
		this.policyContext = policyContext;
		// The map starts empty and is handed out by reference, so callers add and read pending
		// changes on it directly.
		this.pendingChanges = new TreeMap<PendingChangeKey, PolicyUpdate>();
	}
	
	public PolicyContext getPolicyContext() {
		return policyContext;
	}
	public Map<PendingChangeKey, PolicyUpdate> getPendingChanges() {
		return pendingChanges;
	}
}
