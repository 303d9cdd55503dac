/*
 * Keeps an in-memory registry of policy-editing sessions, each keyed by the sdds_auth cookie value
 * or, for a new session, by the servlet session id, and each holding server contexts keyed by a
 * cctxt string. toPolicyRequest turns a servlet request into a WebappPolicyRequest snapshot by
 * looking up the session and context. add creates the session and context from a parsed init
 * request. remove and removePolicyContext drop them, and a session is dropped once its last
 * context goes. Policy bytes come either from a context's pending changes or from the database
 * through PolicyAccessor, and persistPendingChanges writes pending changes back.
 */
package net.talvomex.rssp.server.policy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.webapp.PendingChangeKey;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.entity.policy.webapp.PolicySaveState;
import net.talvomex.rssp.entity.policy.webapp.PolicyUpdate;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.web.utils.CookieUtil;
import net.talvomex.util.FileUtil;
import net.talvomex.util.XmlUtil;

public class PolicySessionStore {

	/**
	 * The single instance whose sessions map holds all state; the static methods reach it through
	 * this field.
	 */
	private static PolicySessionStore store = new PolicySessionStore();
	
	public synchronized static PolicySessionStore getPolicySessionStore() {
		return store;
	}
	
	public synchronized static PolicySession getPolicySession(String sddsAuth) {
		return store.getSession(sddsAuth);
	}

	public synchronized static WebappPolicyRequest toPolicyRequest(HttpServletRequest request) {
		
		String sessionId = request.getSession().getId();
		
		// A missing cookie leaves sddsAuth null, so neither a session nor a context is looked up.
		Cookie cookie = CookieUtil.findCookie(request, WebappPolicy.COOKIE_SESSION_ID);
		String sddsAuth = cookie == null ? null : cookie.getValue();
		
		String pathInfo = request.getPathInfo();
		
		String cctxt = request.getParameter(WebappPolicy.PARAM_CCTXT);
		String deployedPolicy = request.getParameter(WebappPolicy.PARAM_DEPLOYED_POLICY);
		PolicySession policySession = sddsAuth == null ? null : getPolicySession(sddsAuth);
		// The context is resolved only when both the session and the cctxt parameter exist;
		// otherwise the snapshot carries null.
		ServerPolicyContext policyContext = 
			policySession == null || cctxt == null ? null :
			policySession.getContext(cctxt);

		WebappPolicyRequest policyRequest =
			new WebappPolicyRequest(sessionId, sddsAuth, pathInfo, cctxt, deployedPolicy, policySession, policyContext);
		return policyRequest;
	}
	
	public synchronized static WebappPolicyInitRequest toPolicyInitRequest(HttpServletRequest request)
	throws IOException {
		
		String token = request.getHeader(WebappPolicy.X_ISS_SECURITY_TOKEN);
		InputStream is = request.getInputStream();
		// The whole request body is read before parsing, so the stream cannot be read again
		// afterwards.
		byte[] bytes = FileUtil.consumeStream(is);
		String xml = XmlUtil.toString(bytes);
		try {
			PolicyContext policyContext = PolicyContext.fromXML(xml);
			WebappPolicyInitRequest policyInitRequest =
				new WebappPolicyInitRequest(token, policyContext);
			return policyInitRequest;
		}
		catch(Exception ex) {
			// Any parse failure gives a null init request rather than an exception, so callers
			// must check for null.
			return null;
		}
	}
	
	/**
	 * With no cctxt the whole session is removed; with one, only that context is removed, and the
	 * session may follow it.
	 */
	public synchronized static Object remove(WebappPolicyRequest requestContext) {
		Object removed =
			requestContext.getCctxt() == null ?
				removePolicySession(requestContext.getSddsAuth()) :
				removePolicyContext(requestContext.getSddsAuth(), requestContext.getCctxt());
		return removed;
	}

	public synchronized static PolicySession removePolicySession(String sddsAuth) {
		return store.sessions.remove(sddsAuth);
	}

	public synchronized static ServerPolicyContext removePolicyContext(String sddsAuth, String cctxt) {
		PolicySession policySession = store.getSession(sddsAuth);
		ServerPolicyContext policyContext =
			policySession == null ?
				null : policySession.removeContext(cctxt);
		// The session is dropped only when this call removed a context and the session then holds
		// no contexts.
		if(policyContext != null && policySession.isEmpty()) {
			store.sessions.remove(sddsAuth);
		}
		return policyContext;
	}

	/**
	 * The cctxt is the decimal text of the context's hashCode; for example, a hashCode of -42
	 * gives "-42".
	 */
	public static String getCctxt(PolicyContext policyContext) {
		return policyContext == null ? null : Integer.toString(policyContext.hashCode());
	}

	public static int persistPendingChanges(ServerPolicyContext policyContext, PolicySaveState policySaveState) {
		PolicyAccessor policyAccessor = new PolicyAccessor();
		boolean success = policyAccessor.putPoliciesByContext(policyContext, policySaveState);
		// The accessor's boolean is mapped to HTTP-style codes: true gives 200 and false gives
		// 400.
		int status = success ? 200 : 400;
		return status;
	}

	public static byte[] getPendingChangesPolicy(WebappPolicyRequest policyRequest) {
		PendingChangeKey pendingChangeKey = policyRequest.getPendingChangeKey();
		Map<PendingChangeKey, PolicyUpdate> pendingChanges =
			policyRequest.getPolicyContext().getPendingChanges();
		// The key is rebuilt from the request's cctxt and pathInfo, so it finds only a change
		// stored under that same pair; with no match the result is null.
		PolicyUpdate policyUpdate = pendingChanges.get(pendingChangeKey);
		
		byte[] bytes =
			policyUpdate == null ? null : policyUpdate.getPolicyBytes();
		return bytes;
	}

	public static byte[] getDatabasePolicy(WebappPolicyRequest policyRequest)
	throws ServiceException {
		
		ServerPolicyContext policyContext = policyRequest.getPolicyContext();
		PolicyAccessor policyAccessor = new PolicyAccessor();
		net.talvomex.rssp.entity.policy.webapp.PolicyDescriptor pd =
			new net.talvomex.rssp.entity.policy.webapp.PolicyDescriptor(policyRequest.getPathInfo());
		// This one path returns the agents affected by the context instead of a stored policy
		// document.
		if(URI_LMILINKSSET.equals(policyRequest.getPathInfo())) {
			return policyAccessor.getAffectedAgents(policyContext.getPolicyContext());
		}
		PolicyVersion policyVersion =
			policyAccessor.getPolicyByContext(policyContext.getPolicyContext(), pd.getNamespace(), pd.getSchemaVersion());
		byte[] bytes =
			policyVersion == null ? null :
				policyVersion.getBinaryData().getContent();
		return bytes;
	}

	/**
	 * Keyed by the sddsAuth string; a TreeMap needs non-null keys, so a null sddsAuth cannot be
	 * stored or looked up.
	 */
	private final TreeMap<String, PolicySession> sessions = new TreeMap<String, PolicySession>();
	private static final String URI_LMILINKSSET = "/cml/CommonDocuments/LmiLinksSet/1.0";
	
	public synchronized void clear() {
		sessions.clear();
	}
	
	public synchronized static WebappPolicyRequest add(WebappPolicyInitRequest policyInitRequest, WebappPolicyRequest policyRequest) {
		PolicySession policySessionCurrent =
			policyRequest.getSddsAuth() == null ? null :
			PolicySessionStore.getPolicySession(policyRequest.getSddsAuth());
		// If the cookie names no live session, the servlet session id becomes the new key; for
		// example, with no cookie and a session id of "A1", the session is created under "A1".
		String sddsAuth =
			policySessionCurrent == null ? policyRequest.getSessionId() :
			policyRequest.getSddsAuth();
		// Resolving the token can yield null, and ensureSession reads the user's name and SID only
		// when it has to create a session.
		User user = WebappPolicySecurity.getUser(policyInitRequest.getUserToken());
		PolicySession policySession = ensureSession(sddsAuth, user, store.sessions);
		
		String sessionId = policyRequest.getSessionId();
		String pathInfo = policyRequest.getPathInfo();
		String cctxt = getCctxt(policyInitRequest.getPolicyContext());
		// An existing context under the same cctxt is reused and the newly parsed PolicyContext is
		// ignored.
		ServerPolicyContext policyContext =
			ensureContext(cctxt, policySession.getPolicyContexts(), policyInitRequest.getPolicyContext());
		
		WebappPolicyRequest updatedRequest =
			new WebappPolicyRequest(sessionId, sddsAuth, pathInfo, cctxt, null, policySession, policyContext);
		return updatedRequest;
	}
	
	public synchronized PolicySession getSession(String token) {
		return sessions.get(token);
	}

	public synchronized ServerPolicyContext getContext(String sddsAuth, String cctxt) {
		PolicySession policySession = getSession(sddsAuth);
		return policySession == null ? null : policySession.getContext(cctxt);
	}

	/**
	 * Creates the session only on first use; later calls return the stored session and ignore the
	 * given user.
	 */
	private static PolicySession ensureSession(String sddsAuth, User user, Map<String, PolicySession> policySessions) {
		if(! policySessions.containsKey(sddsAuth)) {
			policySessions.put(sddsAuth, new PolicySession(sddsAuth, user.getName(), user.getSID()));
		}
		return policySessions.get(sddsAuth);
	}

	private static ServerPolicyContext ensureContext(String cctxt, Map<String, ServerPolicyContext> policyContexts, PolicyContext policyContext) {
		if(! policyContexts.containsKey(cctxt)) {
			policyContexts.put(cctxt, new ServerPolicyContext(policyContext));
		}
		return policyContexts.get(cctxt);
	}
}
