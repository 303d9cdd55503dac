/*
 * Keeps one user's policy contexts under a session id, together with the user name, SID and
 * opening time.
 */
package net.talvomex.rssp.server.policy;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * A server side session of one user, holding that user's policy contexts by context id.
 */
public class PolicySession {
	private final String id;
	private final String userName;
	private final String userSid;
	private final Date dateOpen;
	/**
	 * A TreeMap keeps context ids sorted; it cannot be queried with a null id and will throw.
	 */
	private final Map<String, ServerPolicyContext> policyContexts;

	public PolicySession(String id, String userName, String userSid) {
		this.id = id;
		this.userName = userName;
		this.userSid = userSid;
		// The opening time is fixed when the session object is constructed.
		dateOpen = new Date();
		policyContexts = new TreeMap<String, ServerPolicyContext>();
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserSid() {
		return userSid;
	}

	public Date getDateOpen() {
		return dateOpen;
	}

	/**
	 * This returns the live map, so any change a caller makes alters the session itself.
	 */
	public Map<String, ServerPolicyContext> getPolicyContexts() {
		return policyContexts;
	}

	public ServerPolicyContext getContext(String cctxt) {
		return policyContexts.get(cctxt);
	}

	public ServerPolicyContext removeContext(String cctxt) {
		return policyContexts.remove(cctxt);
	}

	/**
	 * Reports true once the last context has been removed, for example after removeContext.
	 */
	public boolean isEmpty() {
		return policyContexts.isEmpty();
	}
}
