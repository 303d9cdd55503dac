/*
 * Turns one rule definition element from an XML configuration into a ComponentRule. createRule
 * reads the element's id and name attributes, copies its parameters through createRuleParameters,
 * picks an evaluation strategy from the strategy-type attribute and collects response ids from the
 * RESPONSES child. The element passed to the constructor is the only input both methods read.
 */
package net.talvomex.rssp.cas.server;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class ComponentRuleFactory extends RuleFactory
{

	public static final String RULE_TYPE = "component";

	public static final String COMPONENT_STRATEGY_TYPE = "component";
	public static final String DB_STRATEGY_TYPE = "database";


	public ComponentRuleFactory(Element element)
	{
		super(element);
	}

	@SuppressWarnings("unchecked")
    @Override
    public Rule createRule() throws JDOMException {

		ComponentRule rule;

		ComponentRuleStrategy ruleStrategy=null;


		rule = new ComponentRule(element.getAttributeValue(FILTER_ID), RULE_TYPE);


		rule.setRuleName(element.getAttributeValue(FILTER_NAME));

		rule.setRuleParameters(createRuleParameters());


		// "component" and "database" are the recognised strategy types; a missing or other value
		// leaves the strategy null, and null is what setRuleStrategy receives.
		if (element.getAttribute(RULE_STRATEGY_TYPE) != null &&
				COMPONENT_STRATEGY_TYPE.equals(element.getAttributeValue(RULE_STRATEGY_TYPE))) {
			ruleStrategy= new ComponentConcreteStrategy();
		} else if (element.getAttribute(RULE_STRATEGY_TYPE) != null &&
				DB_STRATEGY_TYPE.equals(element.getAttributeValue(RULE_STRATEGY_TYPE))) 		{
			ruleStrategy = new DatabaseConcreteStrategy();

			// Only the database strategy is handed the whole rule element, to read extra
			// constraints of its own.
			ruleStrategy.initAuxiliaryRuleConstraints(element);

		}

		rule.setRuleStrategy(ruleStrategy);

		// The element must have a RESPONSES child, since its threshold and response children are
		// read without a null check.
		rule.setResponseThreshold(element.getChild(RESPONSES).getAttributeValue(RESPONSE_THRESHOLD));



		// Response ids are added in a fixed order: all email responses, then SNMP, then
		// user-defined ones.
		List emailResponses = XPath.selectNodes(element.getChild(RESPONSES), EMAIL_RESPONSE);
		Iterator iter = emailResponses.iterator();
		while (iter.hasNext())
		{
			Element email = (Element) iter.next();
			rule.addResponse(email.getAttributeValue(RESPONSE_ID));
		}

		List snmpResponses = XPath.selectNodes(element.getChild(RESPONSES), SNMP_RESPONSE);
		iter = snmpResponses.iterator();
		while (iter.hasNext())
		{
			Element snmp = (Element) iter.next();
			rule.addResponse(snmp.getAttributeValue(RESPONSE_ID));
		}

		List userDefinedResponses = XPath.selectNodes(element.getChild(RESPONSES), USERDEFINED_RESPONSE);
		iter = userDefinedResponses.iterator();
		while (iter.hasNext())
		{
			Element userDefinedResp = (Element) iter.next();
			rule.addResponse(userDefinedResp.getAttributeValue(RESPONSE_ID));
		}

		return rule;
	}


	@SuppressWarnings("unchecked")
    @Override
	public Element createRuleParameters() throws JDOMException {
		// Set the rule parameters object.  Use clone so data not shared between objects.
		Element ruleParameters = new Element("RuleParameters");
		List avps = XPath.selectNodes(element, "AVP");
		if (!avps.isEmpty())
		{
			for (Iterator iter= avps.iterator(); iter.hasNext();)
			{
				// JDOM refuses to add an element that already has a parent, so each AVP is
				// detached by cloning first.
				Element avp = (Element)((Element) iter.next()).clone();
				ruleParameters.addContent(avp);
			}
		}

		// Only the first ComponentAddress match is copied, and it goes after all AVPs.
		Object compAddr = XPath.selectSingleNode(element, "ComponentAddress");

		if (compAddr != null)
		{
			ruleParameters.addContent((Element)((Element) compAddr).clone());
		}

		return ruleParameters;
	}
}
