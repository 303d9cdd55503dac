/*
 * Opens and closes policy editing sessions in PolicySessionStore. POST reads the init request,
 * resolves its user token through WebappPolicySecurity and registers a session. It then returns
 * the store's sdds_auth value as a cookie and its context value in the X-ISS-Context header.
 * DELETE removes the session that the request refers to.
 */
package net.talvomex.rssp.server.policy.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.server.policy.PolicySessionStore;
import net.talvomex.rssp.server.policy.WebappPolicyInitRequest;
import net.talvomex.rssp.server.policy.WebappPolicyRequest;
import net.talvomex.rssp.server.policy.WebappPolicySecurity;
import net.talvomex.rssp.web.utils.CookieUtil;

/**
 * The Class PolicySessionServlet.
 */
public class PolicySessionServlet 
	extends HttpServlet
	{
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
            {
            	ServletDiagnostics.log(request);
                
                WebappPolicyInitRequest policyInitRequest = PolicySessionStore.toPolicyInitRequest(request);
                // Only register a policy session for a known user.
                User user = policyInitRequest == null ? null : WebappPolicySecurity.getUser( policyInitRequest.getUserToken());
                
                // A missing init request and an unknown token both end here with 400, and nothing
                // is added to the store.
                if ( user == null)
                    {
                        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                    }
                else
                    {
                        // The same HTTP request is also read as an ordinary policy request, so the
                        // store can combine it with the init data. add returns the request that
                        // describes the new session.
                        WebappPolicyRequest policyRequestIn = PolicySessionStore.toPolicyRequest(request);
                        WebappPolicyRequest policyRequestOut = PolicySessionStore.add(policyInitRequest, policyRequestIn);
                        // The cookie and the header carry the values the store assigned to the new
                        // session.
                        response.addCookie( CookieUtil.createCookie("sdds_auth", policyRequestOut.getSddsAuth(), "/iss/policy"));
                        response.setHeader("X-ISS-Context", policyRequestOut.getCctxt());
                        response.setStatus(HttpServletResponse.SC_OK);
                    }
            }
        
		protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
			{
				ServletDiagnostics.log(request);
				
				WebappPolicyRequest policyRequest = PolicySessionStore.toPolicyRequest(request);
				// remove returns null when no session matched, which is reported as 400. Any
				// non-null result counts as a successful close.
				Object removed = PolicySessionStore.remove(policyRequest);
				if (removed == null)
					{
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					}
				else
					{
				        response.setStatus(HttpServletResponse.SC_OK);
					}
			}
	}
