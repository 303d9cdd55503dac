package net.talvomex.rssp.cas;

import java.util.Iterator;
import java.util.List;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpRangeComponent;

import org.apache.log4j.Logger;

/**
 * CsRule is the class that represents a Component Status Filter.
 * 
 *
 */
public class CsRule 
{
	/**
	 * Id of this Component Status Filter
	 */
	String m_ruleId;
  
	/**
	 * The object representing the range of IP addresses of the received event
	 */
	IpComponent m_componentIpRange;
  
	/**
	 * List to hold the AVPs for this CS Rule
	 */
	protected List  m_AvpList;
  
	/**
	 * An instance of the Logger class to put tace and debug messages.
	 */
	protected transient Logger trace;

  // *******************************************************************************************
	/**
	 * Constructor
	 */
	public CsRule(String ruleId, IpComponent componentIpRange, List AvpList)
	{
		m_AvpList = AvpList;
		m_componentIpRange = componentIpRange;
		m_ruleId = ruleId;
    
		trace = Logger.getLogger("net.talvomex.rssp.cas");
	}
	// *******************************************************************************************
	/**
	 * Getter of Rule Id
	 * @return the Rule Id
	 */
	public String getRuleId() {
	    return m_ruleId;
	}

	// *******************************************************************************************
	/**
	 * Setter of Rule Id
	 * @param m_ruleId the Rule Id value to set
	 */
	public void setRuleId(String m_ruleId) {
	    this.m_ruleId = m_ruleId;
	}
	
	// *******************************************************************************************
	/**
	 * Getter of Component IP Range
	 * @return the Component IP Range object
	 */
	public IpComponent getComponentIpRange() {
	    return m_componentIpRange;
	}

	// *******************************************************************************************
	/**
	 * Setter of Ip Range
	 * @param componentIpRange the Ip Range object to set
	 */
	public void setComponentIpRange(IpRangeComponent componentIpRange) {
	    m_componentIpRange = componentIpRange;
	}

	// *******************************************************************************************
	/**
	 * This is the main method invoked by the ComponentStatusRuleEngine to
	 * determine whether an incoming Component Status Event maches this rule or
	 * not.
	 */
	public boolean isaMatch(CsMessage csMessage)
	{
		// A rule with no IP range matches every address; only the AVPs decide then.
		if((null == m_componentIpRange || 
				m_componentIpRange.contains(csMessage.getSensorIpAddress()) ) &&
				areAllAvpsMached(csMessage))
		{        
			return true;
		} 
		return false;
	}
  
	// *******************************************************************************************

	/**
	 * This method verifies that all the AVPs in this rule are matched in the
	 * received Component Status Event or not
	 */
	public boolean areAllAvpsMached(CsMessage csMessage) 
	{
	    // A null AVP list throws here; an empty one matches every message.
	    Iterator iterator = m_AvpList.iterator();
	    while (iterator.hasNext()) 
	    {
	    	CsAvpElement anAvp = (CsAvpElement) iterator.next();
	    	String attributeName = anAvp.getAttributeName();
	    	String msg = "Rule validation on attributeName=<"+attributeName+">";
	    	trace.debug(msg);
        
	    	String avpValue = null;
	    	
	    	// getAttributeValue never returns null, so a missing attribute is tested as "" against
	    	// the AVP and never hits the null branch below.
	    	avpValue = csMessage.getAttributeValue(attributeName);
	        
	    	// if the message does not have a value, the rule fails.
	    	if(avpValue == null)
	    	{
	    		msg = "Failing the rule as the Component Status Message is lacking a value for attributeName=<"+
	    		attributeName+">";
	    		trace.debug(msg);
          
	    		// The first failing AVP ends the check, so the AVPs act as a logical AND.
	    		return false;
	    	}
	    	if(avpValue != null && !anAvp.isAvpMatched(avpValue))
	    	{
	    		msg = "Failing the rule as the value of <"+attributeName+">"+
                " in Component Status Message does not match the expected value.";
	    		trace.debug(msg);
	    		return false;
	    	}
	    }
	    return true;
	}
  
	// *******************************************************************************************
	
}
