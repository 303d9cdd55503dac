/*
 * Pairs a rule ID with the response list configured for that rule; the list is stored as given,
 * and the ID can be replaced later.
 */
package net.talvomex.rssp.cas.client;

import java.util.List;

public class CsResponse {
	protected List m_ResponseList;
	String m_ruleId;
	
	public List getResponseList() {
		return m_ResponseList;
	}
	
	public CsResponse(String ruleId, List responseList) {
		m_ResponseList = responseList;
		m_ruleId = ruleId;
	}

	public String getRuleId() {
		return m_ruleId;
	}

	public void setRuleId(String m_ruleId) {
		this.m_ruleId = m_ruleId;
	}
}
