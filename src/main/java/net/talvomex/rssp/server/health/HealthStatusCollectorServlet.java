/*
 * Receives agent health reports over HTTP and turns them into site notifications and per-sensor
 * health states. The request body, optionally form-encoded under healthStatusDoc, is read and
 * parsed as XML. Each top-level HealthDocument that carries an agentId is matched to sensor info,
 * and each nested HealthDocument in the health namespace is parsed into results. Failing or
 * warning results are sent as notifications through the site notification broker, and each nested
 * document's combined state is stored through the agent broker. init must run first, because it
 * sets up the brokers, parser and namespace context used by every request.
 */
package net.talvomex.rssp.server.health;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.health.ApplicationArtifact;
import net.talvomex.rssp.entity.health.ApplicationArtifactNotification;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthNotification;
import net.talvomex.rssp.entity.health.HealthResult;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jaxen.SimpleNamespaceContext;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class HealthStatusCollectorServlet extends HttpServlet {

	// Broker providing the addNotification service required to create notifications on events
	protected SiteNotificationBroker broker = null;

	// Agent Broker implementation
	protected AgentBroker aBroker = null;

	// Health Check Parser
	protected HealthCheckParser healthParser = null;

	// Namespace context. Needed when parsing documents with namespaces
	protected SimpleNamespaceContext namespaceContext;

	// XPath to use for getting the top level health documents
	protected static final String TOP_HEALTH_DOC = "//AmMessage/HealthDocument";

	// XPath to use for getting the second level health documents
	protected static final String HEALTH_DOC = "health:policy/health:HealthDocument";

	// attribute guid attribute name. Used to get agent from the top level health document
	protected static final String AGENT_GUIDS = "agentId";

	// Namespace URI bound to the prefix used in the XPath queries
	protected static final String NAMESPACE = "http://www.talvomex.net/cml/CommonDocuments/AgentHealthDetails";

	/**
	 * readDocument compares against this value for exact equality, so a content type with
	 * parameters such as a charset is not URL-decoded.
	 */
	protected static final String URL_ENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded";
	
	// logging facility
	Logger logger = Logger.getLogger( HealthStatusCollectorServlet.class.getName() );


	@Override
	public void init() throws ServletException {
		super.init();

		// The brokers are looked up once here and reused for every request.
		broker =  LocalServiceFacade.getServiceFacade().getSiteNotificationBroker();
		aBroker =  LocalServiceFacade.getServiceFacade().getAgentBroker();
		healthParser = new HealthCheckParser();

		// Set up health namespace
		Map<String,String> map = new HashMap<String,String>();
		// Only HEALTH_DOC uses the "health" prefix; under XPath 1.0 the unprefixed steps of
		// TOP_HEALTH_DOC match elements in no namespace.
		map.put( "health", NAMESPACE);
		namespaceContext = new SimpleNamespaceContext( map );
	}

	protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		createHealthNotification( httpServletRequest, httpServletResponse );
	}

	protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
		// POST is handled exactly like GET, so in both cases the document is read from the request
		// body.
		doGet(httpServletRequest, httpServletResponse);
	}
	
	protected String readDocument( HttpServletRequest request ) throws IOException {
	    byte[] byteBuffer = new byte[8192];
		StringBuffer buffer = new StringBuffer();

		InputStream inputStream = request.getInputStream();

		// Each chunk of up to 8192 bytes is decoded as UTF-8 on its own and appended, until read
		// returns -1 or 0.
		int readBytes = inputStream.read(byteBuffer);
		while (readBytes > 0) {
			buffer.append( new String( byteBuffer, 0, readBytes, "UTF-8" ) );
			readBytes = inputStream.read(byteBuffer);
		}
		// Every occurrence of the form field name is removed, not just a leading one; for form
		// posts the remaining text is still URL-encoded at this point.
		String output = buffer.toString().replace( "healthStatusDoc=", "" );
		
		// Handle application/x-www-form-urlencoded content type
		if ( URL_ENCODED_CONTENT_TYPE.equals( request.getContentType() ) ) {
		    return URLDecoder.decode( output, "UTF-8" );
		}
		else {
		    return output;
		}
	}
	
	/*
	 * Create a health notification from during a post. The posted 
	 * xml document is verbose
	 */
	protected void createHealthNotification(HttpServletRequest request, HttpServletResponse response) {
		// This stays null on success, and output uses it to log whether the post succeeded.
		Exception error = null;
		
		// This text is logged in place of the document if reading the body fails.
		String xmlInputString = "Not read from request header.";
		// Only the three exception types below are caught; any runtime exception escapes to the
		// container without output being called.
		try {

		    xmlInputString = readDocument( request );

			Document document = XmlUtil.parseWithDefaultEncoding(xmlInputString);

			// For each top level health document construct the one or multiple notification messages
			// Top level documents have an agentId attribute which is used to pick the sensor info.
			List<Element> topHealthElements = getTopHealthElements(document);
			for (Element topHealthElement : topHealthElements) {
				// getAttributeValue returns null when agentId is absent, and such top-level
				// documents are skipped without logging.
				String guid = getGUIDFromElement( topHealthElement );

				// Confirm there is a GUID
				if ( guid != null ) {
					for (Element healthElement : getInnerHealthElements(topHealthElement)) {
						createNotifications(healthElement, guid);
					}
				}
			}
			
		} catch (JDOMException e) {
			logger.error("Error parsing XML for healthStatusDocument", e);
			error = e;
		} catch (IOException e) {
			logger.error("Unable to perform I/O while creating Document from healthStatusDocument", e);
			error = e;
		} catch (ServiceException e) {
			logger.error("Error creating notifications", e);
			error = e;
		}

		//  Log request and provide response to agent
		output(request, response, error, xmlInputString);
	}

	
	protected void createNotifications(Element healthDocElement, String agentGUID) throws ServiceException {
		
		// This is the starting value for the loop below. Each result's status state is combined
		// into it with HealthStatusState.max, and the result is stored once all results are
		// processed.
		HealthStatusState state = HealthStatusState.Healthy;
		
		SensorInfo sensorInfo = getSensorInfo( agentGUID );

		// Each nested health document is parsed on its own with the agent's sensor info, so the
		// state stored below reflects only this document's results.
		List<HealthResult> results = healthParser.parseWholeDoc(healthDocElement, sensorInfo );
		for (HealthResult result : results) {
			state = HealthStatusState.max(state, result.getState().getStatusState());

			// Notifications are only sent on fail and warning
			if (result.getState() == HealthCheckState.Fail || 
					result.getState() == HealthCheckState.Warning ) {

				// The notification stays null for a result that is neither a HealthCheckResult nor
				// an ApplicationArtifact, and sendNotification then drops it.
				SiteNotification notification = null;
				// The same instant is passed for both date arguments.
				Date date = new Date();

				if ( result instanceof HealthCheckResult ) {
					notification = new HealthNotification( (HealthCheckResult) result, date, date, sensorInfo );
				}
				else if ( result instanceof ApplicationArtifact ) {
					notification = new ApplicationArtifactNotification( (ApplicationArtifact) result, date, date, sensorInfo );
				}
			    
				sendNotification( notification );
			}
		}
		
		updateHealthStatusState( state, sensorInfo );
	}

	
	protected  String getGUIDFromElement( Element topHealthElement ) {
		return topHealthElement.getAttributeValue(AGENT_GUIDS);
	}


	protected List<Element> getTopHealthElements( Document document) {
	    return XPathAdaptor.selectNodes(document.getRootElement(), TOP_HEALTH_DOC, namespaceContext);
	}


	protected List<Element> getInnerHealthElements( Element topHealthElement ) {
		return XPathAdaptor.selectNodes(topHealthElement, HEALTH_DOC, namespaceContext);
	}


	protected void updateHealthStatusState( HealthStatusState state, SensorInfo sensorInfo ) throws ServiceException {
		// A sensor without an id gets no state update, although its notifications have already
		// been sent.
		if ( sensorInfo.getId() != null ) {
			aBroker.setHealthStatusState( sensorInfo.getId().intValue(), state );
		}
	}


	protected void sendNotification( SiteNotification notification ) throws ServiceException {
		if (notification != null ) {
			broker.addNotification( notification );		
		}
	}

	/**
	 * The broker is looked up again through the facade here, instead of using the broker field.
	 */
	protected SensorInfo getSensorInfo( String agentGUID ) throws ServiceException {
		return LocalServiceFacade.
				getServiceFacade().
				getSiteNotificationBroker().
				getSensorInfo( agentGUID );
	}


	/**
	 * This method only logs the request and its outcome; nothing is written to the response.
	 */
	protected void output(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse, Exception e, String xmlString) {
		try {

			logger.debug("----------------------------------------------------------");
			logger.debug(xmlString);
			logger.debug("----------------------------------------------------------");
			logger.debug("Content length : " + httpServletRequest.getContentLength());
			logger.debug("Type : " + httpServletRequest.getContentType());

			if (e != null) {
				logger.warn("Posted : false");
				logger.warn(e);
			}
			else {
				logger.debug("Posted : true");
			}

		} catch (Exception writerException) {
			logger.error("Couldn't get access to response writer", writerException);
		}
	}
}
