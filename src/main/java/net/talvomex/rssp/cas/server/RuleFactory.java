/*
 * Abstract base for building Rule objects from a JDOM element held in `element`. Subclasses supply
 * createRule and createRuleParameters. The string constants name the XML elements and attributes
 * that rule and response configuration use.
 */
package net.talvomex.rssp.cas.server;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Abstract base class for rule factories.
 */
public abstract class RuleFactory 
{
	public static final String FILTER_ID = "filterId";
	public static final String RESPONSE_CONFIGURATION = "ResponseConfiguration";
	public static final String RESPONSES = "Responses";
	public static final String EMAIL_RESPONSE = "EmailResponse";
	public static final String SNMP_RESPONSE = "SnmpResponse";
	public static final String USERDEFINED_RESPONSE = "UserDefinedResponse";
	public static final String POLICYDEPLOYMENT_RESPONSE = "PolicyDeploymentResponse";
	public static final String RESPONSE_ID = "responseId";
	public static final String RESPONSE_THRESHOLD = "responseThreshold";
	public static final String POLICYDEPLOYMENT_RESPONSE_ID = "id";
	public static final String RULE_STRATEGY_TYPE = "ruleStrategyType";
	public static final String FILTER_NAME = "filterName";
	
	/**
	 * Package-private configuration element, set once by the constructor for subclasses to read.
	 */
	Element element;
	
	protected RuleFactory(Element element)
	{
		this.element = element;
	}
	
	/**
	 * @return Returns a valid rule 
	 * @throws JDOMException
	 */
		public abstract Rule createRule()
		throws JDOMException;

	/**
	 * @return Returns an element of rule parameters corresponding to this rule.
	 * @throws JDOMException
	 */
	public abstract Element createRuleParameters()
		throws JDOMException;
	
	
	public static boolean isSame(Rule rule1, Rule rule2)
	{
		// Delegates to Rule.isSame, so rule1 must not be null; the comparison ignores ids and
		// fails when thresholds are missing.
		return rule1.isSame(rule2);
	}

	
}
