/*
 * Serves the set of policy edits held in a session's ServerPolicyContext before they are saved.
 * Each handler first logs the request through ServletDiagnostics, then resolves the caller's
 * WebappPolicyRequest from PolicySessionStore and answers 400 when it carries no policy context.
 * GET returns either the whole pending set as XML or, when a path is given, one PolicyUpdate
 * looked up by its PendingChangeKey. PUT with no path hands a PolicySaveState read from the body
 * to PolicySessionStore, which persists every pending change. DELETE empties the pending-changes
 * map, the same map that PolicyServlet's PUT fills.
 */
package net.talvomex.rssp.server.policy.servlet;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.entity.policy.webapp.PendingChangeKey;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.entity.policy.webapp.PolicySaveState;
import net.talvomex.rssp.entity.policy.webapp.PolicyUpdate;
import net.talvomex.rssp.server.policy.PendingChangesXML;
import net.talvomex.rssp.server.policy.PolicySessionStore;
import net.talvomex.rssp.server.policy.ServerPolicyContext;
import net.talvomex.rssp.server.policy.WebappPolicyRequest;
import net.talvomex.rssp.server.policy.WebappPolicySecurity;
import net.talvomex.util.FileUtil;
import net.talvomex.util.XmlUtil;

/**
 * The Class PolicyPendingServlet.
 */
public class PolicyPendingServlet extends HttpServlet
	{
		/**
		 * Do get.
		 * 
		 * @param request
		 *            the request
		 * @param response
		 *            the response
		 * @throws ServletException
		 *             the servlet exception
		 * @throws IOException
		 *             Signals that an I/O exception has occurred.
		 */
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
			{
				ServletDiagnostics.log(request);

				// Every branch below depends on the ServerPolicyContext resolved here; a null one
				// means there is nothing pending to read, so the request is rejected.
				WebappPolicyRequest policyRequest = PolicySessionStore.toPolicyRequest(request);
				ServerPolicyContext serverPolicyContext = policyRequest.getPolicyContext();

				if (serverPolicyContext == null)
					{
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					}
				else if (policyRequest.getPathInfo() == null)
					{
						// Return pending changes as XML document.
						byte[] entity = new PendingChangesXML( serverPolicyContext).getXML();
						// PendingChangesXML builds the whole pending set as one byte array, which
						// is written in a single call rather than streamed.
						response.setContentType("text/xml; charset='UTF-8'");
						response.getOutputStream().write(entity);
						response.setStatus(HttpServletResponse.SC_OK);
					}
				else
					{
						// Return specific pending change.
						PendingChangeKey key = policyRequest.getPendingChangeKey();
						// The key is derived from the request's path. An unknown key, or a change
						// that was already discarded, gives a null update and a 400 rather than a
						// 404.
						Map<PendingChangeKey, PolicyUpdate> pendingUpdates = (policyRequest.getPolicyContext().getPendingChanges());
						PolicyUpdate policyUpdate = pendingUpdates.get(key);
						if (policyUpdate == null)
							{
								response.sendError(HttpServletResponse.SC_BAD_REQUEST);
							}
						else
							{
								String accept = request.getHeader("Accept");
								// The Accept value must equal this exact string, parameter and
								// quotes included. Any other value, or no header at all, falls
								// through to the raw policy bytes. For example,
								// "application/x-xstream-xml" without the charset part gets
								// text/xml.
								if ("application/x-xstream-xml; charset='UTF-8'".equals(accept))
									{
										// Accept: application/x-xstream-xml; charset='UTF-8'

										response.setContentType("application/x-xstream-xml; charset='UTF-8'");

										// This variant sends the update's PolicyContext, the
										// metadata built from the session context and the request
										// path, not the policy body itself.
										PolicyContext policyContext = policyUpdate.getPolicyContext();
										response.getOutputStream().write(XmlUtil.toBytes(policyContext.toXML()));
									}
								else
									{
										response.setContentType("text/xml; charset='UTF-8'");
										// These are the body bytes stored with the update, i.e.
										// what a PolicyServlet PUT read from its request.
										response.getOutputStream().write(policyUpdate.getPolicyBytes());
									}

								response.setStatus(HttpServletResponse.SC_OK);
							}
					}
			}

		/**
		 * Do put.
		 * 
		 * @param request
		 *            the request
		 * @param response
		 *            the response
		 * @throws ServletException
		 *             the servlet exception
		 * @throws IOException
		 *             Signals that an I/O exception has occurred.
		 */
		@Override
		protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
			{
				ServletDiagnostics.log(request);

				WebappPolicyRequest policyRequest = PolicySessionStore.toPolicyRequest(request);
				ServerPolicyContext policyContext = policyRequest.getPolicyContext();

				if (policyContext == null)
					{
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					}
				else if (policyRequest.getPathInfo() == null)
					{
						// Persist all pending policy changes.
						byte[] entity = FileUtil.consumeStream(request.getInputStream());
						// The body must be a PolicySaveState in XML; the raw bytes are turned into
						// text through XmlUtil before parsing.
						PolicySaveState policySaveState = PolicySaveState.fromXML(XmlUtil.toString(entity));
						// This binding is made before persistPendingChanges, so it is already in
						// place while the save runs.
						WebappPolicySecurity.matchThreadToToken(request.getHeader("X-ISS-SecurityToken"));

						int statusCode = PolicySessionStore.persistPendingChanges(policyContext, policySaveState);

						// The status comes straight from the store, so success or failure of the
						// save is reported only through this code.
						response.setStatus(statusCode);
					}
				else
					{
						// A PUT that names a single change is rejected; only the whole set can be
						// saved.
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					}
			}

		/**
		 * Do delete.
		 * 
		 * @param request
		 *            the request
		 * @param response
		 *            the response
		 * @throws ServletException
		 *             the servlet exception
		 * @throws IOException
		 *             Signals that an I/O exception has occurred.
		 */
		@Override
		protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
			{
				ServletDiagnostics.log(request);

				WebappPolicyRequest policyRequest = PolicySessionStore.toPolicyRequest(request);
				ServerPolicyContext policyContext = policyRequest.getPolicyContext();

				if (policyContext == null)
					{
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					}
				else
					{
						// Discard all pending changes.
						policyContext.getPendingChanges().clear();

						// The clear ignores any path info, so a DELETE on a single change's path
						// also drops every pending change. Clearing an already empty map still
						// returns 200.
						response.setStatus(HttpServletResponse.SC_OK);
					}
			}
	}
