/*
 * Resolves principals for an XML request posted with a shared authorization value. doPost checks
 * the Authorization header first, then parses the body, passes it to the site principal processor,
 * and writes the result back as XML. Failures map to 403 for authorization, 400 for unparsable XML
 * and 500 for a failed operation.
 */
package net.talvomex.rssp.web.servlet;

import java.io.IOException;

import javax.security.auth.login.CredentialException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.cml.SitePrincipalProcessor;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.JDOMException;

public class PrincipalResolverServlet extends HttpServlet {
	private static final String AUTHORIZATION = "Authorization";
	private static final String ISS_AUTHORIZATION = "iss.authorization";
	private static final String TEXT_XML = "text/xml";

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		try {
			this.authorizeRequest(request);
			Document cmlRequest = XmlUtil.parse(request.getInputStream());
			Document cmlResponse = new SitePrincipalProcessor().process(cmlRequest);
			byte[] xml = XmlUtil.outputBytes(cmlResponse.getRootElement());
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(TEXT_XML);
			// The length comes from the serialized bytes and is set before the body is written.
			response.setContentLength(xml.length);
			response.getOutputStream().write(xml);
		} catch (CredentialException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
		} catch (JDOMException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		} catch (OperationFailedException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * The header must equal the iss.authorization system property exactly. When that property is
	 * unset, every request is refused before its body is read.
	 */
	private void authorizeRequest(HttpServletRequest request) throws CredentialException {
		String authorizationService = System.getProperty(ISS_AUTHORIZATION);
		if (authorizationService == null) {
			throw new CredentialException(ISS_AUTHORIZATION);
		}

		String authorizationRequest = request.getHeader(AUTHORIZATION);
		if (!authorizationService.equals(authorizationRequest)) {
			throw new CredentialException(AUTHORIZATION);
		}
	}
}
