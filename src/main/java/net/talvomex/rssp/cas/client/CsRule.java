/*
 * Holds one component status rule, made of an optional IP address or range and a list of
 * attribute-value filters. A message matches when its sensor address lies inside the range, if one
 * is set, and every filter accepts the message's value for its attribute. The first failing check
 * ends the evaluation.
 */
package net.talvomex.rssp.cas.client;

import java.util.Iterator;
import java.util.List;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpRangeComponent;

import org.apache.log4j.Logger;

public class CsRule {
	IpComponent m_componentIpRange;
	protected List m_AvpList;
	String m_ruleId;
	protected transient Logger trace;
	
	public CsRule(String ruleId, IpComponent componentIpRange, List AvpList){
		m_AvpList = AvpList;
		m_componentIpRange = componentIpRange;
		m_ruleId = ruleId;
		this.trace = Logger.getLogger("net.talvomex.rssp.cas");
	}

	public String getRuleId() {
		return m_ruleId;
	}

	public void setRuleId(String m_ruleId) {
		this.m_ruleId = m_ruleId;
	}

	public IpComponent getComponentIpRange() {
		return m_componentIpRange;
	}
	
	public void setComponentIpRange(IpRangeComponent componentIpRange) {
		m_componentIpRange = componentIpRange;
	}

	/**
	 * A null range means the rule accepts any address, so only the filters decide.
	 */
	public boolean isaMatch(CsMessage csMessage){
		if (null != this.m_componentIpRange){
			if (!m_componentIpRange.contains(csMessage.getSensorIpAddress()))
				return false;
		}
		
		return areAllAvpsMatched(csMessage);
	}

	public boolean areAllAvpsMatched(CsMessage csMessage) {
		// A database size message never matches a rule that has no AVP filters
		if (csMessage.databaseAvpParameter != null && csMessage.databaseAvpParameter.equals("DatabaseSizeMessageID") && m_AvpList.size() == 0){
			String msg = "Failing the rule as the Component Status Message is a database size message and this rule has no filters set.";
			trace.debug(msg);
			return false;
		}
		CsAvpElement anAvp = null;
		String attributeName, msg, avpValue = null;
		// check all the Avps in the rule
		for (Iterator iterator = m_AvpList.iterator(); iterator.hasNext();) {
			anAvp = (CsAvpElement) iterator.next();
			attributeName = anAvp.getAttributeName();
			msg = "Rule validation on attributeName=<" + attributeName + ">";
			trace.debug(msg);
			
			avpValue = null;
			// For attributes absent from the message, getAttributeValue returns an empty string,
			// so the filter is then tested against that empty string.
			avpValue = csMessage.getAttributeValue(attributeName);
			
			if (avpValue == null){
				msg = "Failing the rule as the Component Status Message is lacking a value for attributeName=<" + attributeName + ">";
				trace.debug(msg);
				return false;
			}else if (avpValue != null && !anAvp.isAvpMatched(avpValue)) {//if not match, no need to check other avps, evaluation complete
				msg = "Failing the rule as the value of <" + attributeName + "> in Component Status Message does not match the expected value.";
				trace.debug(msg);
				return false;
			}
		}
		// Reached only when the filter list is empty or every filter matched. An empty list
		// therefore matches any message except a database size message.
		return true;
	}
}
