/*
 * Builds the event and component filter rules of the database policy from policy elements as they
 * are processed, acting as its own element-creation observer. Each FilterDefinition or
 * ComponentRuleDefinition that is not disabled becomes a CARule, stored by name in a map. Its name
 * is also kept in a vector that preserves creation order. Child elements such as events, component
 * states, alerts and responses are attached to their filter by looking up an ancestor's name.
 * Because of this, a filter must be processed before its children, or the children are dropped.
 * initEventFilterStrings and translate visit the filters in creation order, and reset empties both
 * collections.
 */
package net.talvomex.rssp.cas;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * This is the Database Policy.
 * 
 */
public class EventFiltersPolicy extends CADatabasePolicy implements
		PolicyElementCreationObserver {

	/**
	 * policyElementProcessed compares this attribute only with the exact value "false". Any other
	 * value leaves the element enabled.
	 */
	public static final String ENABLED_TAG = "enabled";
	public static final String ENABLED_VALUE_TRUE_TAG = "true";
	public static final String ENABLED_VALUE_FALSE_TAG = "false";

	/**
	 * Elements with this name or the next one are the only ones that create a filter.
	 */
	public static final String EVENT_RULE_DEFINITION_TAG = "FilterDefinition";
	public static final String COMPONENT_RULE_DEFINITON_TAG = "ComponentRuleDefinition";
	public static final String PRIORITY_ID_TAG = "priorityId";
	/**
	 * Both filter element types are named by this attribute in getNormalizedElementName.
	 */
	public static final String RULE_ID_TAG = "filterId";
	public static final String EXTERNAL_RULE_TYPE_TAG = "ruleType";
	public static final String RULE_NAME_TAG = "filterName";
	public static final String RULE_COMMENT_TAG = "filterComment";
	public static final String RULE_THRESHOLD_TAG = "ruleThreshold";
	public static final String RESPONSE_FREQUENCY_TAG = "ResponseThreshold";
	public static final String RESPONSE_THRESHOLD_VALUE_TAG = "value";

	public static final String EVENT_CONFIGURATION_TAG = "EventConfiguration";
	public static final String COMPONENT_CONFIGURATION_TAG = "ComponentConfiguration";
	public static final String COMPONENT_STATUS_CONFIGURATION_TAG = "ComponentStatusConfiguration";
	public static final String COMPONENT_STATUS_ALERT_TAG = "ComponentStatusAlert";
	public static final String SOURCE_CONFIGURATION_TAG = "SourceConfiguration";
	public static final String DESTINATION_CONFIGURATION_TAG = "TargetConfiguration";
	public static final String RESPONSE_CONFIGURATION_TAG = "ResponseConfiguration";
	public static final String AVP_CONFIGURATION_TAG = "AvpConfiguration";
	public static final String SENSOR_ADDRESS_CONFIGURATION_TAG = "SensorAddressConfiguration ";
	public static final String FilledFromSelectEvent = "filledFromSelectEvent";
	public static final String SelectEventAgentId = "selectEventAgentId";
	public static final String SelectEventId = "selectEventId";

	public static final String TARGET_IP_TAG = "TargetIP";
	public static final String SOURCE_IP_TAG = "SourceIP";
	public static final String COMPONENT_ADDRESS_CONFIGURATION_TAG = "ComponentAddressConfiguration";
	public static final String COMPONENT_ADDRESS_TAG = "ComponentAddress";
	public static final String SOURCE_ADDRESS_CHOICES_TAG = "SourceAddressChoices";
	public static final String SOURCE_OP_TAG = "sourceOp";
	public static final String ANY_IP_ADDRESS_TAG = "AnyAddress";
	public static final String SOURCE_OP_ANY_TAG = "Any";
	public static final String SOURCE_OP_NOT_FROM_TAG = "NotFrom";

	public static final String SINGLE_ADDRESS_MASK_TAG = "SingleAddressMask";
	public static final String SINGLE_ADDRESS_MASK_VALUE_TAG = "IPAddressMask";
	public static final String SINGLE_ADDRESS_LIST_TAG = "SingleAddressList";
	public static final String SINGLE_ADDRESS_LIST_VALUE_TAG = "IPSingleAddress";
	public static final String ADDRESS_RANGE_TAG = "AddressRange";
	public static final String ADDRESS_RANGE_VALUE_TAG = "IPRangeAddress";
	public static final String ADDRESS_NAME_TAG = "AddressName";
	public static final String ADDRESS_NAME_VALUE_TAG = "value";
	public static final String TARGET_PORT_TAG = "TargetPort";
	public static final String SOURCE_PORT_TAG = "SourcePort";
	public static final String SOURCE_PORT_MOD_CLIENT_TAG = "Source_Port"; // Modified
	// by
	// client
	// code
	public static final String ANY_PORT_TAG = "AnyPort";
	public static final String SINGLE_PORT_TAG = "SinglePort";
	public static final String SINGLE_PORT_VALUE_TAG = "SinglePort";
	public static final String PORT_RANGE_TAG = "PortRange";
	public static final String PORT_RANGE_VALUE_TAG = "PortRange";
	public static final String PORT_NAME_TAG = "PortName";
	public static final String PORT_NAME_VALUE_TAG = "value";
	public static final String COMPONENT_STATUS_TAG = "ComponentStatus";
	public static final String COMPONENT_TYPE_TAG = "ComponentType";
	public static final String COMPONENT_STATUS_ID_TAG = "componentStatusId";
	public static final String COMPONENT_TYPE_ID_TAG = "componentTypeId";
	public static final String EVENT_TAG = "Event";
	public static final String EVENT_DETAIL_TAG = "EventDetail";
	public static final String EVENT_ID_TAG = "eventId";
	public static final String EVENT_DETAIL_NAME_TAG = "eventName";
	public static final String EVENT_PRIORITY_TAG = "EventPriority";
	public static final String EVENT_PRIORITY_PRIORITY_TAG = "priority";
	public static final String EVENT_LABEL_TAG = "eventLabel";
	public static final String EVENT_STATUS_TAG = "EventStatus";
	public static final String EVENT_STATUS_ID_TAG = "eventStatusId";
	public static final String EMAIL_RESPONSE_TAG = "EmailResponse";
	public static final String EMAIL_RESPONSE_ID_TAG = "responseId";
	public static final String EMAIL_RESPONSE_NAME_TAG = "name";
	public static final String SNMP_RESPONSE_TAG = "SnmpResponse";
	public static final String SNMP_RESPONSE_ID_TAG = "responseId";
	public static final String SNMP_RESPONSE_NAME_TAG = "name";
	public static final String USER_SPECIFIED_RESPONSE_TAG = "UserDefinedResponse";
	public static final String USER_SPECIFIED_RESPONSE_ID_TAG = "responseId";
	public static final String USER_SPECIFIED_RESPONSE_NAME_TAG = "name";
	public static final String POLICY_DEPLOYMENT_RESPONSE_TAG = "PolicyDeploymentResponse";
	public static final String POLICY_DEPLOYMENT_RESPONSE_ID_TAG = "id";
	public static final String POLICY_DEPLOYMENT_RESPONSE_NAME_TAG = "name";
	public static final String AVP_TAG = "AVP";
	public static final String AVP_VALUE_TAG = "value";
	public static final String AVP_PARAMETER_TAG = "parameter";

	public static final String DATABASE_STATUS_CONFIGURATION_TAG = "DatabaseStatusConfiguration";

	public static final String DATABASE_ALERT_TAG = "DatabaseAlert";
	public static final String PURGE_ALERT_TAG = "PurgeAlert";

	public static final String DATABASE_SIZE_THRESHOLD_TAG = "DatabaseSizeThreshold";

	public static final String DATABASE_AVP_PARAMETER_TAG = "DBStatusAvpParameter";

	public static final String DATABASE_AVP_PARAMETER_TAG_VALUE = "DatabaseSizeMessageID";

	public static final String DATABASE_FILE_STATUS_TAG = "DataFileStatus";

	public static final String PURGE_AVP_PARAMETER_TAG = "DBPurgeAvpParameter";

	public static final String PURGE_AVP_PARAMETER_TAG_VALUE = "DatabasePurgeMessageID";

	/**
	 * Holds the same keys as m_filtersName. The 0.5 load factor keeps the table no more than half
	 * full before it grows.
	 */
	protected HashMap/* <String,CARule> */m_filtersMap;
	/**
	 * Preserves creation order for translation. If a name is created twice, it appears twice here
	 * while the map keeps only the later rule, so translate emits that rule twice.
	 */
	protected Vector/* <String> */m_filtersName;

	/**
	 * Constructor
	 */
	public EventFiltersPolicy(CASPolicyContainer policyContainer) {
		super(policyContainer);
		// Registering this object as the observer routes each processed element to
		// policyElementProcessed.
		m_policyElementCreationObserver = this;

		// The file names are appended directly to the temp path with no separator inserted.
		m_checksumFileName = CASProcessor.getInstance().getTempAbsolutePath()
				+ "DB_EventFiltersPolicyChecksum.txt"; // Uses Absolute path.
		m_dbPolicyFileName = CASProcessor.getInstance().getTempAbsolutePath()
				+ "DB_EventFiltersPolicy.xml"; // Uses Absolute path.
		m_filtersMap = new HashMap(10, 0.5f);
		m_filtersName = new Vector();
	}

	/**
	 * @param policyElement
	 *            a PolicyElement representing a CA Filter
	 */
	public void createCAFilter(PolicyElement policyElement) {
		// The rule type is chosen from the element's original name. Any other name leaves rule
		// null, and nothing is recorded.
		CARule rule = null;
		if (policyElement.getOriginalName().equals(EVENT_RULE_DEFINITION_TAG)) {
			rule = new CAEventRule(policyElement, m_casPolicyContainer);
		} else if (policyElement.getOriginalName().equals(
				COMPONENT_RULE_DEFINITON_TAG)) {
			rule = new CAComponentRule(policyElement, m_casPolicyContainer);
		}
		// The name and the rule are added together, which keeps the vector and the map in step.
		if (rule != null) {
			m_filtersName.add(policyElement.getName());
			m_filtersMap.put(policyElement.getName(), rule);
		}
	}

	/**
	 * @param name -
	 *            filter name
	 * @return the rule that has the name
	 */
	public CARule getFilter(String name) {
		// Returns null when no filter has that name, for example when its definition was disabled.
		return (CARule) m_filtersMap.get(name);
	}

	/**
	 * Reset policy
	 */
	@Override
	public void reset() {
		// Both collections are cleared before the base policy resets.
		m_filtersMap.clear();
		m_filtersName.clear();
		super.reset();
	}

	/**
	 * Initialize all filter strings
	 */
	public void initEventFilterStrings() {
		if (m_filtersName.size() <= 0) return;
		Enumeration filterNames = m_filtersName.elements();
		CARule rule = null;
		while (filterNames.hasMoreElements()) {
			// Each name comes from the vector, and createCAFilter added it to the map at the same
			// time, so the lookup finds a rule.
			rule = (CARule) m_filtersMap.get(filterNames.nextElement());
			rule.getCoreContentString();
			rule.initThresholdStrings();
			rule.initAuxillaryRuleConstraints();
		}
	}

	/**
	 * @return the concatenated translations of all filters
	 */
	public String translate() {
		// With no filters the result is an empty string.
		if (m_filtersName.size() <= 0) return "";
		StringBuffer sb = new StringBuffer();
		CARule rule = null;
		Enumeration filterNames = m_filtersName.elements();
		while (filterNames.hasMoreElements()) {
			// Rules are visited in creation order, so each rule's text appears in the order its
			// definition was processed.
			rule = (CARule) m_filtersMap.get(filterNames.nextElement());
			sb.append(rule.translate());
			// The threshold strings and auxiliary constraints are re-initialized only after the
			// rule's translation has been appended.
			rule.initThresholdStrings();
			rule.initAuxillaryRuleConstraints();
		}
		return sb.toString();
	}
	
	/**
	 * @param element 
	 * @return the value of the attribute that makes the Element unique
	 */
	@Override
	public String getNormalizedElementName(Element element) {
		// For a known element type, the attribute that identifies it is returned in place of the
		// tag. For example, FilterDefinition filterId="F1" gives "F1", and AVP
		// parameter="SourceIP" gives "SourceIP".
		String nodeName = element.getNodeName();
		if (nodeName.equals(EVENT_RULE_DEFINITION_TAG)
				|| nodeName.equals(COMPONENT_RULE_DEFINITON_TAG)) {
			return element.getAttribute(RULE_ID_TAG);
		} else if (nodeName.equals(EVENT_TAG)) {
			return element.getAttribute(EVENT_ID_TAG);
		} else if (nodeName.equals(COMPONENT_STATUS_TAG)) {
			return element.getAttribute(COMPONENT_STATUS_ID_TAG);
		} else if (nodeName.equals(COMPONENT_TYPE_TAG)) {
			return element.getAttribute(COMPONENT_TYPE_ID_TAG);
		} else if (nodeName.equals(EVENT_STATUS_TAG)) {
			return element.getAttribute(EVENT_STATUS_ID_TAG);
		} else if (nodeName.equals(EMAIL_RESPONSE_TAG)) {
			return element.getAttribute(EMAIL_RESPONSE_ID_TAG);
		} else if (nodeName.equals(SNMP_RESPONSE_TAG)) {
			return element.getAttribute(SNMP_RESPONSE_ID_TAG);
		} else if (nodeName.equals(USER_SPECIFIED_RESPONSE_TAG)) {
			return element.getAttribute(USER_SPECIFIED_RESPONSE_ID_TAG);
		} else if (nodeName.equals(SINGLE_ADDRESS_MASK_TAG)) {
			return element.getAttribute(SINGLE_ADDRESS_MASK_VALUE_TAG);
		} else if (nodeName.equals(SINGLE_ADDRESS_LIST_TAG)) {
			return element.getAttribute(SINGLE_ADDRESS_LIST_VALUE_TAG);
		} else if (nodeName.equals(ADDRESS_RANGE_TAG)) {
			return element.getAttribute(ADDRESS_RANGE_VALUE_TAG);
		} else if (nodeName.equals(ADDRESS_NAME_TAG)) {
			return element.getAttribute(ADDRESS_NAME_VALUE_TAG);
		} else if (nodeName.equals(SINGLE_PORT_TAG)) {
			// For a single port, both the element and its identifying attribute are named
			// "SinglePort".
			return element.getAttribute(SINGLE_PORT_VALUE_TAG);
		} else if (nodeName.equals(PORT_RANGE_TAG)) {
			return element.getAttribute(PORT_RANGE_VALUE_TAG);
		} else if (nodeName.equals(PORT_NAME_TAG)) {
			return element.getAttribute(PORT_NAME_VALUE_TAG);
		} else if (nodeName.equals(AVP_TAG)) {
			return element.getAttribute(AVP_PARAMETER_TAG);
		} else if (nodeName.equals(DATABASE_ALERT_TAG)) {
			// Database and purge alerts are identified by their own AVP parameter attributes, not
			// by an id attribute.
			return element.getAttribute(DATABASE_AVP_PARAMETER_TAG);
		} else if (nodeName.equals(PURGE_ALERT_TAG)) {
			return element.getAttribute(PURGE_AVP_PARAMETER_TAG);
		}
		// Any other element is identified by its tag name alone.
		return nodeName;
	}

	/**
	 * @param policyElement -
	 *            the policy element to be added to the parse tree
	 */
	public void policyElementProcessed(PolicyElement policyElement) {
		// Elements are dispatched on their original name. Filter definitions create rules, and
		// each other handled type is attached to the filter whose name sits a fixed number of
		// levels up the parent chain.
		if (policyElement.getOriginalName()
				.equals(EVENT_RULE_DEFINITION_TAG) /* FilterDefinition */
				|| policyElement.getOriginalName().equals(
						COMPONENT_RULE_DEFINITON_TAG) /* ComponentRuleDefinition */) {
			// A disabled definition is never registered, so getFilter returns null for it and its
			// children are silently skipped later.
			if (policyElement.getAttributeValue(ENABLED_TAG).equals(
					ENABLED_VALUE_FALSE_TAG)) return;
			createCAFilter(policyElement);
		} else if (policyElement.getOriginalName().equals(EVENT_TAG) /* Event */) {
			if (policyElement.getAttributeValue(ENABLED_TAG).equals(
					ENABLED_VALUE_FALSE_TAG)) return;
			// An event's filter is found under the name its parent reports for its own parent, one
			// level above the event's parent.
			CARule rule = getFilter(policyElement.getParent().getParentName());
			if (rule != null) rule.addElement(policyElement);
		} else if (policyElement.getOriginalName().equals(
				COMPONENT_STATUS_TAG) /* ComponentStatus */
				|| policyElement.getOriginalName().equals(
						COMPONENT_TYPE_TAG) /* ComponentType */
				|| policyElement.getOriginalName().equals(
						DATABASE_ALERT_TAG) /* DatabaseAlert */
				|| policyElement.getOriginalName().equals(
						PURGE_ALERT_TAG) /* PurgeAlert */) {
			// Component states, component types and both alert types are disabled the same way,
			// but their filter name sits one level higher than an event's.
			if (policyElement.getAttributeValue(ENABLED_TAG).equals(
					ENABLED_VALUE_FALSE_TAG)) return;
			CARule rule = getFilter(policyElement.getParent().getParent()
					.getParentName());
			if (rule != null) rule.addElement(policyElement);
		} else if (policyElement.getOriginalName().equals(
				EMAIL_RESPONSE_TAG) /* EmailResponse */) {
			// Responses are attached without checking the enabled attribute. Their filter name
			// sits at the same depth as a component state's.
			CARule rule = getFilter(policyElement.getParent().getParent()
					.getParentName());
			if (rule != null) rule.addEmailResponse(policyElement);
		} else if (policyElement.getOriginalName().equals(
				SNMP_RESPONSE_TAG) /* SnmpResponse */) {
			CARule rule = getFilter(policyElement.getParent().getParent()
					.getParentName());
			if (rule != null) rule.addSNMPResponse(policyElement);
		} else if (policyElement.getOriginalName().equals(
				USER_SPECIFIED_RESPONSE_TAG) /* UserDefinedResponse */) {
			CARule rule = getFilter(policyElement.getParent().getParent()
					.getParentName());
			if (rule != null) rule.addUserSpecifiedResponse(policyElement);
		} else if (policyElement.getOriginalName().equals("")
				&& policyElement.getName().equals(
						POLICY_DEPLOYMENT_RESPONSE_TAG) /* PolicyDeploymentResponse */) {
			CARule rule = getFilter(policyElement.getParent().getParent()
					.getParentName());
			// The id attribute is converted to an Integer. A non-numeric value throws
			// NumberFormatException, which is not caught here.
			if (rule != null)
				rule.addEventTriggeredPolicyDeploymentResponse(new Integer(
						policyElement.getAttribute(POLICY_DEPLOYMENT_RESPONSE_ID_TAG)
								.getValue()));
		}
	}

}
