/*
 * Holds one alerting rule: its id and type, the response ids it triggers, its event and response
 * threshold strings, and an XML element of parameters. The auxiliary-constraint hooks accept every
 * event by default, and isSame compares two rules by configuration rather than identity.
 */
package net.talvomex.rssp.cas.server;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.utils.CollectionUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

public class Rule 
{
	private String ruleType;
	/**
	 * Response ids in insertion order with no repeats, kept so by addResponse; getResponses
	 * returns this same list.
	 */
	private List<String> responses;
	private String ruleId;
	/**
	 * Threshold strings; null or empty means no threshold, and RuleResponseManager parses them
	 * into a count and a time window.
	 */
	private String responseThreshold;
	private String ruleThreshold;
	private Element ruleParameters;
	
	public Rule (String id, String ruleType)
	{
		ruleId = id;
		this.ruleType = ruleType;
		responses = new ArrayList<String>();
	}

	/**
	 * @return Returns the ruleType.
	 */
	public String getRuleType() {
		return ruleType;
	}	

	/**
	 * @return Returns the responses.
	 */
	public List<String> getResponses() 
	{
		return responses;
	}

	/**
	 * @param responseId
	 */
	public void addResponse(String responseId) 
	{
		if (!responses.contains(responseId))
			responses.add(responseId);
	}

	/**
	 * @return Returns the ruleId.
	 */
	public String getRuleId() {
		return ruleId;
	}

	/**
	 * @return Returns the ruleParameters.
	 */
	public Element getRuleParameters() {
		return ruleParameters;
	}

	/**
	 * @param ruleParameters The ruleParameters to set.
	 */
	public void setRuleParameters(Element ruleParameters) {
		this.ruleParameters = ruleParameters;
	}
	
	/**
	 * @return Returns the responseThreshold.
	 */
	public String getResponseThreshold() {
		return responseThreshold;
	}
	
	/**
	 * @param responseThreshold The responseThreshold to set.
	 */
	public void setResponseThreshold(String responseThreshold) {
		this.responseThreshold = responseThreshold;
	}

	/**
	 * @return Returns the ruleThreshold.
	 */
	public String getRuleThreshold() {
		return ruleThreshold;
	}
	
	/**
	 * Default accepts every event; subclasses can override this together with
	 * initAuxiliaryRuleConstraints.
	 */
	public boolean areAuxiliaryRuleConstraintsSatisfied(CAEvent caEvent)
	{
		return true;
	}
	
	public void initAuxiliaryRuleConstraints()
	{
	}

	/**
	 * @param ruleThreshold The ruleThreshold to set.
	 */
	public void setRuleThreshold(String ruleThreshold) {
		this.ruleThreshold = ruleThreshold;
	}
	
	/**
	 * Ignores ruleId and ruleType. The result is false whenever a threshold is null on either
	 * rule, even when both are null, so two rules without thresholds never compare equal.
	 */
	public boolean isSame(Rule rule)
	{
		if (ruleThreshold != null && rule.getRuleThreshold() != null &&
				ruleThreshold.equals(rule.getRuleThreshold()) &&
				responseThreshold != null && rule.getResponseThreshold() != null &&
				getResponseThreshold().equals(rule.getResponseThreshold()) &&
				CollectionUtil.equals(responses, rule.getResponses()) &&
				XmlUtil.equals(ruleParameters, rule.getRuleParameters(), false))
		{
			return true;
		}
		return false;
	}
}
