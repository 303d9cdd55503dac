/*
 * Opens a server-side policy editing session over HTTP and exchanges pending policy changes with
 * it. The constructor posts the policy context XML to the sessions path. The reply's sdds_auth
 * cookie is stored on the site model, and its X-ISS-Context header becomes a "?cctxt=..." suffix
 * that every later request path ends with. Every request goes through doMethod, which attaches the
 * stored cookie and a hex security token, logging in again first if the token lease has expired.
 * doSave and putPendingChange write changes, isPendingChanges and getPendingChanges read the
 * pending list (the latter fetching each listed policy), and discardSession deletes the session.
 */
package net.talvomex.rssp.console.browser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteMementoUtil;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.entity.policy.webapp.PolicySaveState;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.TokenLease;
import net.talvomex.util.XmlUtil;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The constructor either completes createSession or throws, so every built instance has a non-null
 * cctxt.
 */
public class PolicyWebAppEditingSession {
	private static final Logger logger = Logger.getLogger("PolicyWebAppEditingSession");

	/**
	 * Built from the site memento; its state collects cookies from responses, which createSession
	 * scans after the session POST.
	 */
	private HttpClient httpClient;

	private TabContext context;
	private SiteMemento siteMemento;

	private String uri;
	private PolicyContext policyContext;

	/**
	 * Holds the whole query suffix including the leading "?", so paths are built by plain
	 * concatenation, e.g. POLICY_PENDING_CHANGES_URL + cctxt gives
	 * "/iss/policy/service/pending_changes?cctxt=<value>".
	 */
	private String cctxt;

	public static final String SESSION_URL = "/iss/policy/service/sessions";

	public static final String POLICY_BASE_URL = "/iss/policy/service";
	public static final String POLICY_PENDING_CHANGES_URL = POLICY_BASE_URL + "/pending_changes";

	public PolicyWebAppEditingSession(TabContext context, 
			String uri,
			PolicyContext policyContext) throws Exception {
		this.context = context;
		// Captured once; the cookie accessors and the token lease lookup in doMethod all reach the
		// site through this memento.
		this.siteMemento = context.getCurrentSite();

		this.uri = uri;
		this.policyContext = policyContext;

		this.httpClient = SiteMementoUtil.toHttpClient(siteMemento);

		// Create the session.
		createSession();
	}

	private void createSession() throws Exception {
		PostMethod postSession = new PostMethod();
		postSession.setPath(SESSION_URL);
		// The Location request header carries the target uri the new session is opened for.
		postSession.setRequestHeader("Location", uri);

		postSession.setRequestEntity(new StringRequestEntity(policyContext.toXML(),
						"application/x-xstream-xml", "UTF-8"));
		// On this first call any cookie already stored for the site is sent, together with the
		// security token.
		int ret = doMethod(postSession);
		if (ret == HttpStatus.SC_OK) {
			Cookie[] cookies = httpClient.getState().getCookies();

			for (Cookie c : cookies) {
				// Each matching cookie overwrites the stored value, so with several the last one
				// seen wins.
				if ("sdds_auth".equals(c.getName())) {
					logger.debug("PolicyWebAppEditingSession.createSession");
					logger.debug("sdds_auth cookie received");
					setSitePolicyCookie(c.getValue());
				}
			}

			// create the context string
			Header cctxtHeader = postSession.getResponseHeader("X-ISS-Context");
			if (cctxtHeader != null)
				cctxt = "?cctxt=" + cctxtHeader.getValue();
		}
		// cctxt is assigned only on a 200 reply, so any other status throws here even if a cookie
		// was already stored for the site.
		if ((getSitePolicyCookie() == null) || (cctxt == null))
			throw new Exception("Error creating a new policy session.  Server returned: " + ret +
					", Cookie: " + getSitePolicyCookie() + ", cctxt: " + cctxt);
	}

	/**
	 * Failures are logged and swallowed and the response status is not checked, so callers can
	 * discard without handling errors.
	 */
	public void discardSession() {
		try {
			DeleteMethod deleteSession = new DeleteMethod();
			deleteSession.setPath(SESSION_URL + cctxt);
			doMethod(deleteSession);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Executes a call to sdds with the session cookie and a valid security token attached.
	 */
	private int doMethod(HttpMethodBase method) throws IOException, AuthenticationException {
		 logger.debug("PolicyWebAppEditingSession.doMethod");
		// check to see if the cookie is here or not.
		String cookie = getSitePolicyCookie();
		logger.debug("cookie present = " + (cookie != null));
		// setRequestHeader replaces any Cookie header already on the method; with no stored
		// cookie, none is sent.
		if (cookie != null)
			method.setRequestHeader("Cookie", "sdds_auth=" + cookie);

		// grab the token lease (renew if necessary)
		TokenLease lease = context.getAppBusinessModel().getSite(siteMemento).getRemoteManager().getTokenLease();
		// After login() the lease is fetched again because the old reference still holds the
		// expired token.
		if (lease.isExpired()) {
			logger.debug("Lease is expired.");
			// renew the security token lease.
			context.getAppBusinessModel().getSite(siteMemento).
					getRemoteManager().login();

			// Grab it again.
			lease = context.getAppBusinessModel().getSite(siteMemento).getRemoteManager().getTokenLease();
		}
		byte tokenBytes[] = lease.getToken().getToken();
		// Encodes each byte as two lowercase hex digits, e.g. bytes 0x0A, 0xFF become "0aff".
		String securityToken = new String(Hex.encodeHex(tokenBytes));
		logger.debug("securityToken attached");
		method.addRequestHeader("X-ISS-SecurityToken", securityToken);

		httpClient.executeMethod(method);
		logger.debug("method.getStatusCode() = " + method.getStatusCode());
		// Callers that need the response body read it from the same method object after this
		// returns.
		return method.getStatusCode();
	}

	/**
	 * Sends the save state as XML to the pending-changes path of this session; any status other
	 * than 200 throws.
	 */
	public void doSave(PolicySaveState saveState) throws Exception {
		logger.info("PolicyWebAppEditingSession.doSave");
		PutMethod putPendingChange = new PutMethod();
		putPendingChange.setPath(POLICY_PENDING_CHANGES_URL + cctxt);
		logger.debug("doSave.getPath() = " + putPendingChange.getPath());
		RequestEntity request = new StringRequestEntity(
				saveState.toXML(),
				"application/x-xstream-xml",
				"UTF-8");
		putPendingChange.setRequestEntity(request);

		int returnCode = doMethod(putPendingChange);
		if (returnCode != HttpStatus.SC_OK)
			throw new Exception("sdds data store returned non-200 error code while saving policy.  It returned " + returnCode);
	}

	/**
	 * Check to see if we have any pending changes
	 * @return True if we have pending changes, false otherwise
	 */
	public boolean isPendingChanges() throws Exception {
		logger.info("PolicyWebAppEditingSession.isPendingChanges");
		GetMethod getPendingChanges = new GetMethod();
		getPendingChanges.setPath(POLICY_PENDING_CHANGES_URL + cctxt);
		logger.debug("getPendingChanges.getPath() = " + getPendingChanges.getPath());

		// The status is read back from the method; a non-200 reply gives false instead of an
		// exception.
		doMethod(getPendingChanges);

		if (getPendingChanges.getStatusCode() == HttpStatus.SC_OK) {
			byte response[] = getPendingChanges.getResponseBody();
			Document doc = XmlUtil.parse(new ByteArrayInputStream(response, 0, response.length));
			// Changes are pending when the root has at least one child element; an empty root
			// means none.
			if (doc.getRootElement().getChildren().size() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Makes one GET for the list, then one GET per listed policy; if any single fetch fails, the
	 * exception ends the call and the list built so far is not returned.
	 */
	public List<PolicyContext> getPendingChanges() throws Exception {
		logger.info("PolicyWebAppEditingSession.getPendingChanges");
		// we need to retrieve the list of modified policies, then retrieve
		// those specific policies modified.
		GetMethod getPendingChanges = new GetMethod();
		getPendingChanges.setPath(POLICY_PENDING_CHANGES_URL + cctxt);
		logger.debug("getPendingChanges.getPath() = " + getPendingChanges.getPath());

		List<PolicyContext> changes = new LinkedList<PolicyContext>();

		doMethod(getPendingChanges);

		if (getPendingChanges.getStatusCode() == HttpStatus.SC_OK) {
			byte response[] = getPendingChanges.getResponseBody();

			Document doc = XmlUtil.parse(new ByteArrayInputStream(response, 0, response.length));

			if (doc.getRootElement().getChildren().size() > 0) {
				for (Object eObj : doc.getRootElement().getChildren()) {
					Element e = (Element) eObj;
					String policyNamespace = e.getAttributeValue("namespace");
					String policySchemaVersion = e.getAttributeValue("schema-version");

					logger.debug("Getting changed policy = " + policyNamespace);
					// The fixed host prefix is removed from the namespace and "/" plus the schema
					// version appended, so a namespace whose path is /p/q with schema-version 3
					// yields "/p/q/3".
					String uri = policyNamespace.replace("http://www.talvomex.net", "")
											.concat("/").concat(policySchemaVersion);

					// Get the new policy for this modified file.
					changes.add(getPendingChange(uri));
				}
			}
		}
		return changes;
	}

	private PolicyContext getPendingChange(String uri) throws Exception {
		logger.info("PolicyWebAppEditingSession.getPendingChange");
		GetMethod getPendingChange = new GetMethod();
		// The policy path goes before cctxt so the query stays last, e.g.
		// ".../pending_changes/p/q/3?cctxt=<value>".
		getPendingChange.setPath(POLICY_PENDING_CHANGES_URL + uri + cctxt);
		getPendingChange.setRequestHeader("Accept", "application/x-xstream-xml; charset='UTF-8'");
		logger.debug("getPendingChange.getPath() = " + getPendingChange.getPath());
		int returnCode = doMethod(getPendingChange);
		if (returnCode != HttpStatus.SC_OK)
			throw new Exception("Error retrieving policy " + uri + ", return code: " + returnCode);
		byte bytes[] = getPendingChange.getResponseBody();

		// The body is turned into a string by XmlUtil and then deserialized into a PolicyContext.
		return PolicyContext.fromXML(XmlUtil.toString(bytes));
	}

	public void putPendingChange(String url, byte policyBytes[]) throws Exception {
		logger.info("PolicyWebAppEditingSession.putPendingChange");
		PutMethod putPendingChanges = new PutMethod();
		// url is appended to POLICY_BASE_URL, not to the pending-changes path, so the caller
		// supplies the rest of the path.
		putPendingChanges.setPath(POLICY_BASE_URL + url + cctxt);
		logger.debug("putPendingChange.getPath() = " + putPendingChanges.getPath());
		RequestEntity request = new ByteArrayRequestEntity(
				policyBytes,
				"text/xml; charset='UTF-8'");
		logger.info("policyBytes.length = " + policyBytes.length);
		putPendingChanges.setRequestEntity(request);

		doMethod(putPendingChanges);

		if (putPendingChanges.getStatusCode() != HttpStatus.SC_OK)
			throw new Exception("Error putting new pending changes.  Status code: " + putPendingChanges.getStatusCode());
	}

	/**
	 * The cookie lives on the site model looked up through the memento, not in this object.
	 */
	public String getSitePolicyCookie() {
		logger.info("getSitePolicyCookie()");
		return context.getAppBusinessModel().getSite(siteMemento).getPolicyCookie();
	}

	public void setSitePolicyCookie(String cookie) {
		logger.info("setSitePolicyCookie()");
		context.getAppBusinessModel().getSite(siteMemento).setPolicyCookie(cookie);
	}

	/**
	 * Returns the full suffix including "?cctxt=", or null if no session was created.
	 */
	public String getCctxt() {
		logger.info("getCctxt() " + cctxt);
		return cctxt;
	}

}
