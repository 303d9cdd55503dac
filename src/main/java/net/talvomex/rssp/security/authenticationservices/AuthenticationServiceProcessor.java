/*
 * Turns an XML request document into a response document. process takes the request root and
 * builds a "response" root in the same namespace; processRequest then walks each child element,
 * and processBasicRequest picks the matching AuthenticationServiceRequestHandler method by the
 * child's name. wrapResponse wraps each handler result in a tag named for the request kind and
 * appends it to that one shared response element, so response entries follow the order of the
 * request children. Names that match no branch are only logged and add nothing. Every method is
 * static, and the class keeps no state besides its logger.
 */
package net.talvomex.rssp.security.authenticationservices;

import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.remote.interfaces.OperationFailedException;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class AuthenticationServiceProcessor {

	private static final Logger logger = Logger.getLogger(AuthenticationServiceProcessor.class);

	public AuthenticationServiceProcessor() {

	}

	/**
	 * This method is used to derive from the raw request(XML) the request base and call on corresponding business method
	 * to service the request.
	 * 
	 * @param request
	 * @return
	 * @throws OperationFailedException
	 */
	public static Document process(Document request) throws OperationFailedException {

		Element inputRequest = request.getRootElement();
		
		// Retrieve the namespace information from the raw request and 
		// pass the namespace info when creating response element.
		Element response = new Element("response", inputRequest.getNamespace());
		// The response element is filled in place before it is wrapped in a Document, so all
		// handler output is already attached when the document is created.
		processRequest(inputRequest, response);
		// The Document constructor makes response the root element; this works because response
		// was created here and has no parent yet.
		Document responseDoc = new Document(response);
		return responseDoc;
	}

	private static void processRequest(Element requestElement, Element response) throws OperationFailedException {

		logger.info("Ready to process request");

		// JDOM's getChildren returns only element children, so text, whitespace and comments are
		// skipped and the cast to Element below holds. An empty root yields an empty <response/>.
		List<?> children = requestElement.getChildren();
		Iterator<?> iter = children.iterator();
		while (iter.hasNext()) {
			Element basicRequestElement = (Element) iter.next();
			processBasicRequest(basicRequestElement, response);
		}
	}

	/**
	 * Matching is exact and case-sensitive on the child's local name. Each branch hands the whole
	 * child element to a handler and wraps the result. For example, <get-all-roles-request/>
	 * becomes <get-all-roles-response><roles>…</roles></get-all-roles-response>. A handler may
	 * return a <no-data-found> element instead, and that element gets the same wrapper.
	 */
	private static void processBasicRequest(Element basicRequestElement, Element response) throws OperationFailedException {
		Logger logger = null;
		String requestBase = basicRequestElement.getName();
		if (requestBase.equals("user-authentication-request")) {
			logger = Logger.getLogger(AuthenticationServiceProcessor.class);
			logger.info("Ready to process user authentication request");

			Element elemRequestResponse = AuthenticationServiceRequestHandler.processUserAuthenticationRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "user-authentication-response");
		} else if (requestBase.equals("get-user-groups-roles-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetAllGroupsAndRolesForUserRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-user-groups-response");
		} else if (requestBase.equals("get-all-roles-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetAllRolesRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-all-roles-response");
		} else if (requestBase.equals("get-single-role-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetSingleRoleRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-single-role-response");
		} else if (requestBase.equals("get-single-group-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetSingleNTGroupRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-single-group-response");
		} else if (requestBase.equals("get-single-user-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetSingleUserRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-single-user-response");
		} else if (requestBase.equals("get-all-users-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetAllUsersRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-all-users-response");
		} else if (requestBase.equals("get-users-by-filter-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetUsersByFilterRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-users-by-filter-response");
		} else if (requestBase.equals("get-roles-by-filter-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetRolesByFilterRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-roles-by-filter-response");
		} else if (requestBase.equals("get-groups-by-filter-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetGroupsByFilterRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-groups-by-filter-response");
		} else if (requestBase.equals("get-all-groups-request")) {
			Element elemRequestResponse = AuthenticationServiceRequestHandler.processGetAllGroupsRequest(basicRequestElement);
			wrapResponse(basicRequestElement, response, elemRequestResponse, "get-all-groups-request");
		} else {
			// An unknown request name is only logged as a warning with the name. Nothing is
			// appended, so the response can have fewer children than the request.
			logger = Logger.getLogger(AuthenticationServiceProcessor.class);
			logger.warn("request-base::" + requestBase);
		}

	}

	/**
	 * The wrapper uses the response's namespace, which process copied from the request root.
	 * elemRequestResponse must not already have a parent; every handler returns a freshly built
	 * element.
	 */
	private static void wrapResponse(Element basicRequestElement, Element response, Element elemRequestResponse, String parentTag) {
		logger.info("Ready to wrap response");
		Namespace namespace = response.getNamespace();
		Element basicResponse = new Element(parentTag, namespace);
		basicResponse.addContent(elemRequestResponse);
		response.addContent(basicResponse);
		logger.info("Ready to return wrapped response");
	}

}
