/*
 * Loads the event filter policy into a map of rules keyed by rule id. processDocument walks each
 * FilterDefinition under the given root element and builds an event or component rule through the
 * matching factory. transformDocument runs raw policy XML through the rules-definition stylesheet,
 * passing it the location of the network objects policy file in the temp directory.
 * updateAdsEvents applies a second stylesheet, given the location of a file of ADS events. getRule
 * serves lookups of the stored rules.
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
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class EventRulesPolicy extends CentralAlertingBasePolicy {
    public static final String CHECKSUM_FILENAME = "DB_EventFiltersPolicyChecksum.txt";

    public static final String POLICY_FILENAME = "DB_EventFiltersPolicy.xml";
    
    public static String NAMESPACE = "http://www.talvomex.net/cml/CentralAlerting/securityEventsFilters";
    
    public static final String RULES_POLICY_XSL = "cml/SiteProtector/CentralAlerting/createRulesDefinition.xsl";

    public static final String ADS_UPDATE_XSL = "cml/SiteProtector/CentralAlerting/adsUpdatePolicy.xsl";
    
    /**
     * Rules from every processDocument call accumulate here and nothing clears the map; a later
     * rule with an id already present replaces the earlier one.
     */
    private HashMap<String, Rule> rules;
    
    private static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");
    
    public EventRulesPolicy(String schemaVersion) {
        super(NAMESPACE, schemaVersion);
 
        setPolicyFileName(POLICY_FILENAME);
        setChecksumFileName(CHECKSUM_FILENAME);

        rules = new HashMap<String, Rule>();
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
        
        // <FilterDefinition>
        List elements = XPath.selectNodes(rootElement, "FilterDefinition");          
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            Element ruleElement = (Element) iter.next();
            // Each FilterDefinition must carry a ruleType attribute, since equals is called on its
            // value. Types other than event or component are skipped without any log entry.
            if (ruleElement.getAttributeValue("ruleType").equals("event")) {
                RuleFactory factory = new EventRuleFactory(ruleElement);
                Rule rule = factory.createRule();
                rules.put(rule.getRuleId(), rule);
            } else if (ruleElement.getAttributeValue("ruleType").equals("component")) {
                RuleFactory factory = new ComponentRuleFactory(ruleElement);
                Rule rule = factory.createRule();
                rules.put(rule.getRuleId(), rule);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("rules.size() = " + rules.size());
        }
    }
    
    /* (non-Javadoc)
     * @see net.talvomex.rssp.cas.server.CentralAlertingBasePolicy#transformDocument(byte[])
     */
    @Override
    public Document transformDocument(byte[] policyXml) 
    throws JDOMException, IOException, TransformerException {
        File xslFile = new File(CentralAlertingPolicyRepository.getInstance().getCmlRepositoryPath(), RULES_POLICY_XSL);
        // The path is built by plain string concatenation, so the temp directory path must already
        // end with a separator; for example "/tmp/" gives "/tmp/DB_NetworkObjectsPolicy.xml".
        File networkObjectsFile = new File(
                CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath() + NetworkObjectsPolicy.POLICY_FILENAME);
        Map<String,String> parameters = new HashMap<String,String>();
        // The stylesheet receives the file as a URI string rather than as a platform path.
        parameters.put("NetworkObjectsAddressListFile", networkObjectsFile.toURI()
                .toString());
        return CentralAlertingPolicyRepository.getInstance().transform(policyXml, xslFile, parameters);
    }
    
    /**
     * Updates the policy with the given list of all ADS events.
     */
    public Document updateAdsEvents(byte[] policyXml, File allAdsPolicyFile)
            throws JDOMException, IOException, TransformerException {
        File xslFile = new File(CentralAlertingPolicyRepository
                .getInstance().getCmlRepositoryPath(), ADS_UPDATE_XSL);
        Map<String, String> parameters = new HashMap<String, String>();
        // As in transformDocument, the extra file reaches the stylesheet as a URI string under the
        // AllAdsEventsFile parameter name.
        parameters.put("AllAdsEventsFile", allAdsPolicyFile.toURI().toString());
        return CentralAlertingPolicyRepository.getInstance().transform(
                policyXml, xslFile, parameters);
    }
    
    public Rule getRule(String ruleId) {
        return rules.get(ruleId);
    }
}
