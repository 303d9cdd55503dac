/*
 * Loads the global responses policy into a map of Response objects keyed by response id.
 * processDocument finds email, snmp and userDefined elements in the policy namespace, hands each
 * to the matching factory and stores the result. getResponse serves lookups by id.
 * transformDocument applies the response-definition stylesheet with no parameters.
 */
package net.talvomex.rssp.cas.server;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class GlobalResponsesPolicy extends CentralAlertingBasePolicy {
    public static final String CHECKSUM_FILENAME = "GlobalResponsesChecksum.txt";

    public static final String POLICY_FILENAME = "GlobalResponses.xml";
    
    public static String NAMESPACE = "http://www.talvomex.net/cml/GlobalResponses";
    
    public static final String RESPONSE_POLICY_XSL = "cml/SiteProtector/CentralAlerting/createResponseDefinition.xsl";
    
    /**
     * Entries accumulate across processDocument calls and are never removed. An id already present
     * is overwritten across kinds too, so an snmp response with id "5" replaces an email response
     * stored under "5".
     */
    private HashMap<String, Response> responses;
    
    private static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
    
    public GlobalResponsesPolicy(String version) {
        super(NAMESPACE, version);
 
        setPolicyFileName(POLICY_FILENAME);
        setChecksumFileName(CHECKSUM_FILENAME);

        responses = new HashMap<String, Response>();
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.cas.server.CentralAlertingBasePolicy#processDocument(org.jdom.Element)
     */
    @Override
    public void processDocument(Element rootElement) 
    throws JDOMException  {
        if (logger.isDebugEnabled()) {
            logger.debug("element = " + XmlUtil.output(rootElement));
        }
        try {
            JDOMXPath xPath;
            List elements;
            
            // Namespace mappings
            HashMap<String, String> namespaceMap = new HashMap<String, String>();
            // The gr prefix is bound to NAMESPACE only for these queries; Jaxen matches on the
            // namespace URI, so the document itself may use any prefix.
            namespaceMap.put("gr", NAMESPACE);

            // <email>
            xPath = new JDOMXPath("//gr:email");
            // Each new JDOMXPath needs its own namespace context; without it the gr prefix is
            // unbound and evaluation fails with a JaxenException.
            xPath.setNamespaceContext(new SimpleNamespaceContext(namespaceMap));
            elements = xPath.selectNodes(rootElement);

            Iterator iter = elements.iterator();
            while (iter.hasNext()) {
                Element responseElement = (Element) iter.next();
                ResponseFactory factory = new EmailResponseFactory(responseElement);
                Response response = factory.createResponse(); 
                responses.put(response.getResponseId(), response);
            }

            // <snmp>
            xPath = new JDOMXPath("//gr:snmp");
            xPath.setNamespaceContext(new SimpleNamespaceContext(namespaceMap));
            elements = xPath.selectNodes(rootElement);
            
            iter = elements.iterator();
            while (iter.hasNext()) {
                Element responseElement = (Element) iter.next();
                ResponseFactory factory = new SnmpResponseFactory(responseElement);
                Response response = factory.createResponse(); 
                responses.put(response.getResponseId(), response);
            }

            // <userDefined>
            xPath = new JDOMXPath("//gr:userDefined");
            xPath.setNamespaceContext(new SimpleNamespaceContext(namespaceMap));
            elements = xPath.selectNodes(rootElement);
            
            iter = elements.iterator();
            while (iter.hasNext()) {
                Element responseElement = (Element) iter.next();
                ResponseFactory factory = new UserDefinedResponseFactory(responseElement);
                Response response = factory.createResponse(); 
                responses.put(response.getResponseId(), response);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("responses.size() = " + responses.size());
            }
        } catch (JaxenException e) {
            logger.error("Unable to parse responses: ", e);
            // Jaxen failures are rethrown as JDOMException carrying only the message, so callers
            // see one exception type; the original cause survives only in the log entry above.
            throw new JDOMException(e.getMessage());
        }
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.cas.server.CentralAlertingBasePolicy#transformDocument(byte[])
     */
    @Override
    public Document transformDocument(byte[] policyXml) 
    throws JDOMException, IOException, TransformerException {
        File xslFile = new File(CentralAlertingPolicyRepository.getInstance().getCmlRepositoryPath(), RESPONSE_POLICY_XSL);
        // The response stylesheet takes no parameters, so an empty map is passed.
        Map<String,String> parameters = new HashMap<String,String>();

        return CentralAlertingPolicyRepository.getInstance().transform(policyXml, xslFile, parameters);
    }
    
    public Response getResponse(String responseId) {
        return responses.get(responseId);
    }
}
