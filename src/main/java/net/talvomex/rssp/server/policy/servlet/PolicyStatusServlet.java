/*
 * Reports the contents of PolicySessionStore as XStream XML to callers that pass HTTP Basic
 * authentication, optionally emptying the store first. Each GET also writes one message at every
 * java.util.logging level and prints the protocol of the default SSL context. PUT only re-runs the
 * JUL-to-Log4J setup.
 */
package net.talvomex.rssp.server.policy.servlet;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.logging.jul.Jul2Log4J;
import net.talvomex.rssp.security.http.BasicAuthenticator;
import net.talvomex.rssp.server.policy.PolicySessionStore;
import net.talvomex.util.XmlUtil;

/**
 * Servlet implementation class PolicyStatusServlet
 */
public class PolicyStatusServlet 
	extends HttpServlet
	{
		/**
		 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
		 */
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
			{
				// Unauthenticated callers get only a challenge; the return keeps the logging and
				// the store dump from running.
				if (!BasicAuthenticator.authenticate(request))
					{
						BasicAuthenticator.challenge(response);
						return;
					}

				String className = "com.ibm.mesa.Policy";
			    Logger logger = Logger.getLogger( className);
			    // There is one message per level, from finest to severe, so which lines appear in
			    // the log shows the threshold currently in force.
			    logger.entering( className, "main()");

			    logger.finest( "finest");
			    logger.finer( "finer");
			    logger.fine( "finer");
			    logger.config( "config");
			    logger.info( "info");
			    logger.warning( "warning");
			    logger.severe( "severe");
			    
			    logger.exiting( className, "main()");
				
			    try 
					{
			    		// SSLContext.getDefault throws NoSuchAlgorithmException when no default
			    		// context can be built. The failure is only printed, and the store is
			    		// still returned.
			    		SSLContext newAdapterContext = SSLContext.getDefault();
			    		System.out.println(newAdapterContext.getProtocol());
					} 
			    catch (NoSuchAlgorithmException e) 
					{
			    		System.out.println(e.getMessage());
					} 			    
				
    			// A request parameter named flush, with any value or none, empties the store
    			// before serialization, so the response then shows the emptied store.
    			PolicySessionStore policySessionStore = PolicySessionStore.getPolicySessionStore();

				// Clean up policySessionStore. 
    			if ( request.getParameter("flush") != null)
    				policySessionStore.clear();
    			
    			// XStream serializes the whole store object graph, including every session it
    			// holds.
    			XStream xstream = new XStream();
				String xml = xstream.toXML(policySessionStore);
				byte[] entity = XmlUtil.toBytes(xml);

				// RESPOND
				response.setStatus(HttpServletResponse.SC_OK);
				response.setContentType("text/xml; charset='UTF-8'");
				response.getOutputStream().write(entity);
			}

		protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
			{
				// This writes no body and sets no status, so the container's default response is
				// sent.
				Jul2Log4J.setupLoggingJUL();
			}
	}
