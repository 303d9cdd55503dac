package net.talvomex.rssp.cas;

import java.util.List;

/**
 * CsResponse is the class that contains the fields indicating
 * the response. The Alert in the format of Captured Attributes information
 * can be generated incorporating any information available in the Component 
 * Status Event.
 * 
 *
 */
public class CsResponse {
  /**
   * The exact description of the responses.
   */
  protected List m_ResponseList;
  /**
   * The rule id that contains this response
   */
  String m_ruleId;
	// *******************************************************************************************
  /**
   * Returns the List of responses.
   * @return a List representing the exact description of the response to be generated.
   */
  public List getResponseList() {
    return m_ResponseList;
  }

	// *******************************************************************************************
  /**
   * Constructor
   */ 
  public CsResponse(String ruleId, List responseList) {
    // The list is stored by reference; changes made by the caller show through.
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
