/*
 * Turns one FilterDefinition XML element into an EventRule. createRule reads the filterId and both
 * thresholds, and asks createRuleParameters for a RuleParameters element built from copies of the
 * Event and address/port children. It then collects response ids from the Responses child by kind.
 * Email, SNMP and user-defined responses go into the rule's general response list, while policy
 * deployment responses go into their own list, taken from their id attribute.
 */
package net.talvomex.rssp.cas.server;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class EventRuleFactory extends RuleFactory {
    public static final String RULE_TYPE = "event";
    private static final String RULE_THRESHOLD = "ruleThreshold";

    public EventRuleFactory(Element element) {
        super(element);    
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.talvomex.rssp.cas.server.RuleFactory#createRule()
     */
    @Override
    public Rule createRule() throws JDOMException {
        EventRule rule = new EventRule(element.getAttributeValue("filterId"), RULE_TYPE);
        rule.setRuleThreshold(element.getAttributeValue(RULE_THRESHOLD));
        // The element must have a Responses child, because it is read here and again as the
        // context of each XPath query below.
        rule.setResponseThreshold(element.getChild("Responses")
                .getAttributeValue("responseThreshold"));
        rule.setRuleParameters(createRuleParameters());
        
        // Get all the email responses
        List emailResponses = XPath.selectNodes(element.getChild("Responses"), "EmailResponse");
        Iterator iter = emailResponses.iterator();
        while (iter.hasNext()) {
            Element response = (Element) iter.next();
            // Ids are appended group by group: all email responses first, then SNMP, then
            // user-defined. The resulting order follows that grouping, not the order of the
            // elements in the XML.
            rule.addResponse(response.getAttributeValue("responseId"));          
        }

        // Get all the snmp responses
        List snmpResponses = XPath.selectNodes(element.getChild("Responses"), "SnmpResponse");
        iter = snmpResponses.iterator();
        while (iter.hasNext()) {
            Element response = (Element) iter.next();
            rule.addResponse(response.getAttributeValue("responseId"));          
        }

        // Get all the userDefined responses
        List userDefinedResponses = XPath.selectNodes(element.getChild("Responses"), "UserDefinedResponse");
        iter = userDefinedResponses.iterator();
        while (iter.hasNext()) {
            Element response = (Element) iter.next();
            rule.addResponse(response.getAttributeValue("responseId"));          
        }
        
        List policyDeployResponses = XPath.selectNodes(element.getChild("Responses"), "PolicyDeploymentResponse");
        iter = policyDeployResponses.iterator();
        while (iter.hasNext()) {
            Element response = (Element) iter.next();
            // Policy deployment entries use the id attribute, not responseId, and go into the
            // separate list that EventRule.isSame compares.
            rule.addPolicyDeploymentResponse(response.getAttributeValue("id"));          
        }
        
              
        return rule;
    }
    
    public Element createRuleParameters() throws JDOMException {
        Element ruleParameters = new Element("RuleParameters");
        
        List events = XPath.selectNodes(element, "Event");
        if (!events.isEmpty()) {
            Iterator iter = events.iterator();
            while (iter.hasNext()) {
                Element child = (Element) iter.next();
                // Each child is cloned because JDOM will not add an element that already has a
                // parent. Cloning also leaves the source element's children in place.
                Element event = (Element) child.clone();
                ruleParameters.addContent(event);
            }
        }
        
        // Only the first SourceIp, TargetIp, SourcePort and TargetPort child is copied, since
        // selectSingleNode returns one match, whereas every Event child was copied above.
        Object sourceIp = XPath.selectSingleNode(element, "SourceIp");
        if (sourceIp != null) {
            ruleParameters.addContent((Element) ((Element) sourceIp).clone());
        }
        
        Object targetIp = XPath.selectSingleNode(element, "TargetIp");
        if (targetIp != null) {
            ruleParameters.addContent((Element) ((Element) targetIp).clone());
         }

        Object sourcePort = XPath.selectSingleNode(element, "SourcePort");
        if (sourcePort != null) {
            ruleParameters.addContent((Element) ((Element) sourcePort).clone());
        }

        Object targetPort = XPath.selectSingleNode(element, "TargetPort");
        if (targetPort != null) {
            ruleParameters.addContent((Element) ((Element) targetPort).clone());
        }

        return ruleParameters;
    }
}
