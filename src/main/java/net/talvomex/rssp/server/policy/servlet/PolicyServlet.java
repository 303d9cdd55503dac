package net.talvomex.rssp.server.policy.servlet;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.logging.jul.Jul2Log4J;
import net.talvomex.rssp.entity.policy.webapp.PendingChangeKey;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;
import net.talvomex.rssp.entity.policy.webapp.PolicyDescriptor;
import net.talvomex.rssp.entity.policy.webapp.PolicyUpdate;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.policy.PolicySessionStore;
import net.talvomex.rssp.server.policy.ServerPolicyContext;
import net.talvomex.rssp.server.policy.WebappPolicyRequest;
import net.talvomex.util.FileUtil;

/**
 * The Class PolicyServlet.
 */
public class PolicyServlet extends HttpServlet
	{
		@Override
		public void init(ServletConfig config) throws ServletException
			{
				super.init(config);
				String servicePath = config.getServletContext().getContextPath() + "/service";

				// Set default 'sdds' system property if none is given.
				String key = "sdds"; // SDDS system property key.
				if (System.getProperty(key) == null)
					{
						System.setProperty(key, "https://localhost:8443" + servicePath);
					}

				// The JUL bridge is set up before the first JUL logger is created below.
				Jul2Log4J.setupLoggingJUL(); // Initialize Java Util Logging (JUL) Logger capability.

				Logger testLogger = Logger.getLogger(getClass().getName());
				// Level.OFF has the highest level value, so this record passes every threshold
				// except a logger set to OFF.
				testLogger.log( Level.OFF, "init()");
			}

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

				WebappPolicyRequest policyRequest = PolicySessionStore.toPolicyRequest(request);
				ServerPolicyContext policyContext = policyRequest.getPolicyContext();
                
                byte[] policyEntity = null;
				
                // A missing context leaves policyEntity null, which gives 404 here, not the 400
                // used by the other handlers.
                if( policyContext != null)
	               	{
	               	    // Get deployed policy flag
	               	    boolean isDeployedPolicyFound = Boolean.parseBoolean((policyRequest.getDeployedPolicy()));
	                    
	                    // Unless only the deployed policy is asked for, look in the pending changes first
	                    if( !isDeployedPolicyFound)
	                        {
	                            // parseBoolean is false for null or anything but "true" in any
	                            // case. So pending changes are checked first unless "true" is sent
	                            // explicitly.
	                            policyEntity = PolicySessionStore.getPendingChangesPolicy( policyRequest);
	                        }
	                    
	                    // No pending policy: get the deployed policy from database
	                    if( policyEntity == null)
	                    	{
	                    		try
		                    		{
		                    			// Get policy from database.
		                        		policyEntity = PolicySessionStore.getDatabasePolicy( policyRequest);
		                    		}
		                    	catch (ServiceException e)
		                    		{
		                    			// The exception is only printed. The null entity then
		                    			// becomes a 404, so database failures look like "not
		                    			// found".
		                    			e.printStackTrace();
		                    		}
	                    	}
	               	}
            
                	// Both a missing session and a missing policy reach this 404.
                	if ( policyEntity == null)
                	    {
                	        response.sendError( HttpServletResponse.SC_NOT_FOUND);
                	    }
                	else
                	    {
	                		// Status and content type are set before the write, because they are
	                		// ignored once the body commits the response.
	                		response.setStatus( HttpServletResponse.SC_OK);
	                	    response.setContentType( "text/xml; charset='UTF-8'");
	                	    response.getOutputStream().write( policyEntity);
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
				else
					{
						// The raw servlet path info is checked here, not the policyRequest's. It
						// also feeds PolicyDescriptor below.
						if (request.getPathInfo() == null)
							{
								response.sendError(HttpServletResponse.SC_BAD_REQUEST);
							}
						else
							{
								// pendingChangeKey holds info about the policies path - here update path.
								PendingChangeKey pendingChangeKey = policyRequest.getPendingChangeKey();

								// Read new properties: properties will hold the policy bytes.
								byte[] properties = FileUtil.consumeStream(request.getInputStream());

								// Create policyUpdate for saving
								PolicyContext initialPolicyContext = policyContext.getPolicyContext();
								// Namespace and schema version come from the path. Component,
								// group, repository, mode and name are copied from the session's
								// context.
								PolicyDescriptor updateDescriptor = new PolicyDescriptor(request.getPathInfo());
								PolicyUpdate policyUpdate = new PolicyUpdate(new PolicyContext(initialPolicyContext.getComponentId(), initialPolicyContext
										.getGroupId(), initialPolicyContext.getRepositoryId(), initialPolicyContext.getMode(), initialPolicyContext.getName(),
										updateDescriptor.getNamespace(), updateDescriptor.getSchemaVersion(), null), properties);

								// Save
								policyRequest.getPolicyContext().getPendingChanges().put(pendingChangeKey, policyUpdate);

								// put replaces any earlier update under the same key, so the last
								// PUT wins. Nothing is persisted until a PUT to
								// PolicyPendingServlet without a path.
								response.setStatus(HttpServletResponse.SC_OK);
							}
					}
			}
	}
