/*
 * Keeps two static rule lists: a staged list built from the policy's FilterDefinition elements,
 * and an active list that messages are matched against. setNewCsRules parses the elements into
 * CsRule objects and stages them. activateNewCsRules then replaces the active list with a copy of
 * the staged one, so staging does not disturb matching until activation. All three operations lock
 * the same mutex, and rules are tried in policy order, with the first match winning.
 */
package net.talvomex.rssp.cas.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.xpath.XPath;

public class CsRuleEngine {

	private static CsRuleEngine s_instance;

	protected static LinkedList m_ActiveCsRulesList = new LinkedList();

	/**
	 * Guards both lists, not just the active one; threads waiting on it are woken after each
	 * staging, activation or match.
	 */
	protected static Object s_ActiveCsRuleListMutex = new Object();

	protected static LinkedList m_NewCsRulesList = new LinkedList();

	protected transient Logger trace = Logger.getLogger("net.talvomex.rssp.cas");
	
	public void activateNewCsRules() {
		String msg = "Rule Engine received request to activate the new rules.";
		this.trace.debug(msg);
		synchronized (s_ActiveCsRuleListMutex) {
			int prevCnt = m_ActiveCsRulesList.size();
			m_ActiveCsRulesList.clear();
			// The clone is a shallow copy, so a later clear() of the staged list leaves the active
			// list intact, while both share the same CsRule objects.
			m_ActiveCsRulesList = (LinkedList) m_NewCsRulesList.clone();
			int presCnt = m_ActiveCsRulesList.size();

			msg = "<" + prevCnt + ", " + presCnt + "> rules are active now.";
			this.trace.debug(msg);

			s_ActiveCsRuleListMutex.notifyAll();
		}
	}

	public void setNewCsRules(List componentElementList) {
		String msg = "Rule Engine received request to stage the new rules.";
		this.trace.debug(msg);
		synchronized (s_ActiveCsRuleListMutex) {
			int prevCnt = m_NewCsRulesList.size();
			// Staged rules from an earlier policy are discarded here even if they were never
			// activated.
			m_NewCsRulesList.clear();
			CsRule aRule = null;
			for (Iterator i = componentElementList.iterator(); i.hasNext();) {
				Element anElement = (Element) i.next();
				aRule = parseRule(anElement);
				// Elements that fail to parse come back as null and are dropped, so the staged
				// count can be lower than the element count; for example, 5 elements where one
				// lacks filterId stage 4 rules.
				if (null != aRule)
					m_NewCsRulesList.addLast(aRule);
			}

			int presCnt = m_NewCsRulesList.size();
			msg = "[" + prevCnt + ", " + presCnt + "] rules are now staged.";
			this.trace.debug(msg);
			s_ActiveCsRuleListMutex.notifyAll();
		}
	}

	public static CsRuleEngine getInstance() {
		if (s_instance == null) {
			s_instance = new CsRuleEngine();
		}
		return s_instance;
	}

	/**
	 * Returns the ID of the first active rule that matches the message,
	 * or null if none does.
	 **/
	public String getMatchingRuleID(CsMessage csMessage) {
		CsRule csRule = null;
		String matchedRuleId = null;
		synchronized (s_ActiveCsRuleListMutex) {
			// With no active rules the method returns null, the same result as when nothing
			// matches.
			if (m_ActiveCsRulesList.size() <= 0) {
				String msg = "The Active Rule List has no element.";
				this.trace.error(msg);
				return null;
			}

			String msg, ruleId;
			for (Iterator iterator = m_ActiveCsRulesList.iterator(); iterator.hasNext();) {
				csRule = (CsRule) iterator.next();
				ruleId = csRule.getRuleId();
				msg = "->->->-> Start Matching on the rule with ruleID=<" + ruleId + ">";
				this.trace.debug(msg);
				if (csRule.isaMatch(csMessage)) {
					matchedRuleId = ruleId;
					msg = "++++++++ Found a Match on the rule with ruleID=<" + ruleId + ">";
					this.trace.debug(msg);
					break;
				}
				msg = "-------- Did not Match on the rule with ruleID=<" + ruleId + ">";
				this.trace.debug(msg);
			}
			s_ActiveCsRuleListMutex.notifyAll();
			return matchedRuleId;
		}
	}

	private CsRule parseRule(Element element) {
		IpComponent comp = null;
		ArrayList avpList = new ArrayList();
		String ruleId = null;
		String avpName, avpValue, msg;

		try {
			// A missing filterId attribute throws here, and the whole rule is skipped.
			ruleId = element.getAttribute("filterId").getValue();

			// get the component Ip address
			Attribute componentNode = (Attribute) XPath.selectSingleNode(element,
					"ComponentAddress/@value");

			// get the AVPs; the filter id is passed as a variable, not spliced into the expression
			XPath avpPath = XPath.newInstance("/CAPolicy//FilterDefinition[@filterId=$filterId]//AVP");
			avpPath.setVariable("filterId", ruleId);
			List avpElementList = avpPath.selectNodes(element);
			Iterator i = avpElementList.iterator();
			CsAvpElement anAvp;
			Element anElement;
			while (i.hasNext()) {
				anElement = (Element) i.next();
				avpName = anElement.getAttribute("parameter").getValue();
				avpValue = anElement.getAttribute("value").getValue();
				// Filters may name attributes with Sensor prefixes; converting them here makes
				// them match the keys CsMessage stores.
				avpName = convertSensorToComponentConstantName(avpName);

				anAvp = new CsAvpElement(avpName, avpValue);
				avpList.add(anAvp);
			}

			// Without a ComponentAddress/@value node, comp stays null, which CsRule treats as
			// matching any address.
			if (componentNode != null && componentNode.getValue() != null) {
				IpComponentFactory factory = IpComponentFactory.newInstance();
				comp = factory.parse(componentNode.getValue());
			}
		} catch (Exception e) {
			msg = "Failure in processing Rule with filterId=<" + ruleId + ">. This rule is skipped!";
			this.trace.error(msg, e);
			e.printStackTrace();
			return null;
		}
		return new CsRule(ruleId, comp, avpList);
	}
	
	/**
	 * Maps sensor attribute names to the component names used as message keys. For example,
	 * SensorRoleID becomes ComponentTypeID, and names such as NewStatusID pass through unchanged.
	 */
	public String convertSensorToComponentConstantName(String sensorConstantName){
		if (null == sensorConstantName) return null;
		
		if (sensorConstantName.equals("SensorName"))
			return "ComponentName";
		if (sensorConstantName.equals("SensorHostname"))
			return "ComponentHostname";
		if (sensorConstantName.equals("SensorVersion"))
			return "ComponentVersion";
		if (sensorConstantName.equals("SensorRoleID"))
			return "ComponentTypeID";
			
		return sensorConstantName;
	}
}
