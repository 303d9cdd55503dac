/*
 * Parses rule definitions from XML elements into a staged list and, on request, makes a copy of
 * that staged list the active one that message matching reads. setNewCsRules must run before
 * activateNewCsRules for new rules to take effect. getMatchingRuleID walks the active list in
 * order and returns the id of the first rule that matches. Both lists are static, so every caller
 * shares them, and every method that touches them holds the one shared mutex.
 */
package net.talvomex.rssp.cas;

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

/**
 * This is a Singleton class.
 */
public class CsRuleEngine {

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static CsRuleEngine s_instance = null;
	protected static LinkedList m_ActiveCsRulesList = new LinkedList();
	/**
	 * Guards both rule lists, so staging, activation and matching never overlap.
	 */
	protected static Object s_ActiveCsRuleListMutex = new Object();
	protected static LinkedList m_NewCsRulesList = new LinkedList();

	protected transient Logger trace = Logger.getLogger("net.talvomex.rssp.cas");

	public void activateNewCsRules() {
		String msg = "Rule Engine received request to activate the new rules.";
		trace.debug(msg);
		synchronized (s_ActiveCsRuleListMutex) {
			int prevCnt = m_ActiveCsRulesList.size();
			m_ActiveCsRulesList.clear();
			// The active list becomes a shallow copy of the staged list, so a later setNewCsRules
			// call can clear and refill the staged list without changing the rules in use. For
			// example, 3 active and 5 staged rules log "<3, 5>".
			m_ActiveCsRulesList = (LinkedList) m_NewCsRulesList.clone();
			int presCnt = m_ActiveCsRulesList.size();
			msg = "<" + prevCnt + ", " + presCnt + "> rules are active now.";
			trace.debug(msg);
			s_ActiveCsRuleListMutex.notifyAll();
		}
	}

	/**
	 * Each element is parsed on its own, and elements that fail to parse are dropped, so one bad
	 * rule does not stop the rest from being staged.
	 */
	public void setNewCsRules(List componentElementList) {
		String msg = "Rule Engine received request to stage the new rules.";
		trace.debug(msg);
		synchronized (s_ActiveCsRuleListMutex) {
			int prevCnt = m_NewCsRulesList.size();
			m_NewCsRulesList.clear();
			Iterator i = componentElementList.iterator();

			while (i.hasNext()) {
				CsRule aRule = parseRule((Element) i.next());
				if (null != aRule) {
					m_NewCsRulesList.addLast(aRule);
				}
			}
			int presCnt = m_NewCsRulesList.size();
			msg = "[" + prevCnt + ", " + presCnt + "] rules are now staged.";
			trace.debug(msg);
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
	 * Returns null both when the active list is empty, as it is before the first activation, and
	 * when no rule matches.
	 */
	public String getMatchingRuleID(CsMessage csMessage) {
		String matchedRuleId = null;
		synchronized (s_ActiveCsRuleListMutex) {
			if (m_ActiveCsRulesList.size() <= 0) {
				String msg = "The Active Rule List has no element.";
				trace.error(msg);
				return null;
			}
			Iterator iterator = m_ActiveCsRulesList.iterator();
			while (iterator.hasNext()) {
				CsRule csRule = (CsRule) iterator.next();
				String ruleId = csRule.getRuleId();
				String msg = "->->->-> Start Matching on the rule with ruleID=<" + ruleId
						+ ">";
				trace.debug(msg);
				if (csRule.isaMatch(csMessage)) {
					matchedRuleId = ruleId;
					msg = "++++++++ Found a Match on the rule with ruleID=<" + ruleId
							+ ">";
					trace.debug(msg);
					// Only the first match counts, so the order of the staged elements decides
					// which rule wins.
					break;
				} else {
					msg = "-------- Did not Match on the rule with ruleID=<" + ruleId
							+ ">";
					trace.debug(msg);
				}
			}
			s_ActiveCsRuleListMutex.notifyAll();
		} // end synchronized
		return matchedRuleId;
	}

	/**
	 * Returns null on any exception, for example a missing filterId, parameter or value attribute,
	 * or a component address the factory cannot parse, so setNewCsRules skips that rule.
	 */
	private CsRule parseRule(Element element) {
		IpComponent comp = null;
		ArrayList avpList = new ArrayList();
		String ruleId = null;
		try {
			ruleId = element.getAttribute("filterId").getValue();
			Attribute componentNode = (Attribute) XPath.selectSingleNode(element,
					"ComponentAddress/@value");
			// The filter id is bound as a variable so quotes in it cannot alter the query.
			XPath avpPath = XPath.newInstance(
					"/CAPolicy//FilterDefinition[@filterId=$filterId]//AVP");
			avpPath.setVariable("filterId", ruleId);
			List avpElementList = avpPath.selectNodes(element);
			Iterator i = avpElementList.iterator();
			while (i.hasNext()) {
				Element anElement = (Element) i.next();
				String avpName = anElement.getAttribute("parameter").getValue();
				String avpValue = anElement.getAttribute("value").getValue();
				avpName = convertSensorToComponentConstantName(avpName);
				CsAvpElement anAvp = new CsAvpElement(avpName, avpValue);
				avpList.add(anAvp);
			}
			// Create the IpComponent.
			if (componentNode != null && componentNode.getValue() != null) {
				IpComponentFactory factory = IpComponentFactory.newInstance();
				comp = factory.parse(componentNode.getValue());
			}
		} catch (Exception e) {
			String msg = "Failure in processing Rule with filterId=<" + ruleId
					+ ">. This rule is skipped!";
			trace.error(msg, e);
			e.printStackTrace();
			return null;
		}
		return new CsRule(ruleId, comp, avpList);
	}

	/*
	 * Maps sensor constant names to their component counterparts; other names
	 * are returned unchanged.
	 */
	public String convertSensorToComponentConstantName(String sensorConstantName) {
		if (null == sensorConstantName) {
			return null;
		}
		// The comparisons are exact and case-sensitive, so "sensorName" is returned unchanged.
		if (sensorConstantName.equals("SensorName")) {
			return "ComponentName";
		}
		if (sensorConstantName.equals("SensorHostname")) {
			return "ComponentHostname";
		}
		if (sensorConstantName.equals("SensorVersion")) {
			return "ComponentVersion";
		}
		if (sensorConstantName.equals("SensorRoleID")) {
			return "ComponentTypeID";
		}
		return sensorConstantName;
	}
}
