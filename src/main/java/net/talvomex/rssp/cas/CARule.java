/*
 * Abstract base for a rule that turns its policy element into an XML filter fragment. The add
 * methods collect response names and deployment job IDs, and initThresholdStrings reads the
 * threshold attributes. translate first stamps the rule type, then writes the opening tag, the
 * cached core content (subclass elements, IPs, ports, enabled AVPs) and a CAInfo block built from
 * the responses' info fields. A rule with neither accepted responses nor deployment IDs translates
 * to an empty string.
 */
package net.talvomex.rssp.cas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpComposite;
import net.talvomex.util.IpRangeComponent;
import net.talvomex.util.XmlUtil;

public abstract class CARule extends CARuleElement
{
    /**
     * Attribute names copied onto the rule's opening tag in translate; modifyRuleAsNeeded sets
     * ruleType just before, so that attribute is present when the tag is built.
     */
    public static String[] s_clientFilterAttributes = {"filterId","ruleType"};
	/**
	 * Attribute names copied onto each enabled AVP tag in avpsToString.
	 */
	public static String[] s_clientAvpAttributes = {"value","parameter"};

	/**
	 * Names of responses that matched a global response of the added kind, in add order; null
	 * until the first add call, after which it exists even if every name was rejected.
	 */
	protected ArrayList m_responseList = null;
	protected ArrayList<Integer> m_policyDeploymentIdList = null;
	/**
	 * Filled by the first getCoreContentString call and returned unchanged on later calls.
	 */
	protected String m_coreContentString = null;
	protected String m_eventThresholdString;
	protected String m_responseThresholdString = null;

	public CARule(PolicyElement policyElement, CASPolicyContainer policyContainer)
	{
		super(policyElement,policyContainer);
	}

	/**
	 * Empties both lists but keeps them allocated, so the getters return empty lists rather than
	 * null afterwards; the thresholds and the cached core content are left as they are.
	 */
	public void reset()
	{
		if (m_responseList != null)
			m_responseList.clear();
		if (m_policyDeploymentIdList != null) {
		    m_policyDeploymentIdList.clear();
        }
	}

	public abstract void addElement(PolicyElement childElement);

	/**
	 * Records the element's name only when the container already holds an e-mail global response
	 * with that name; otherwise the call only creates the empty list. The SNMP and user-specified
	 * variants follow the same rule with their own lookup, so global responses must be loaded
	 * before these are called.
	 */
	public void addEmailResponse(PolicyElement pErc)
	{
		if (m_responseList == null)
		{
			m_responseList = new ArrayList();
		}
		GlobalResponseEmail gr = m_policyContainer.getGlobalResponseEmail(pErc.getName());
		if (gr == null)
			return;

		m_responseList.add(pErc.getName());
	}

	public void addSNMPResponse(PolicyElement pErc)
	{
		if (m_responseList == null)
		{
			m_responseList = new ArrayList();
		}
		GlobalResponseSNMP gr = m_policyContainer.getGlobalResponseSNMP(pErc.getName());
		if (gr == null)
			return;

		m_responseList.add(pErc.getName());
	}

	public void addUserSpecifiedResponse(PolicyElement pErc)
	{
		if (m_responseList == null)
		{
			m_responseList = new ArrayList();
		}
		GlobalResponseUserSpecified gr = m_policyContainer.getGlobalResponseUserSpecified(pErc.getName());
		if (gr == null)
			return;

		m_responseList.add(pErc.getName());
	}

	/**
	 * IDs are appended without a duplicate check, so adding the same job twice lists it twice.
	 */
	public void addEventTriggeredPolicyDeploymentResponse(Integer policyDeploymentJobId)
    {
        if (m_policyDeploymentIdList == null)
        {
            m_policyDeploymentIdList = new ArrayList();
        }
        m_policyDeploymentIdList.add(policyDeploymentJobId);
    }

	public String getEventThreshold()
	{
		return m_eventThresholdString;
	}

	public String getResponseThreshold()
	{
		return m_responseThresholdString;
	}

	/**
	 * Returns null unless an add method accepted the name; otherwise looks the name up under this
	 * rule's ResponseConfiguration child in the current policy tree.
	 */
	public PolicyElement getResponse(String responseName)
	{
		if ((m_responseList == null) || (!m_responseList.contains(responseName)))
			return null;
		if (getPolicyElement() != null) {
			return getPolicyElement().getChild("ResponseConfiguration").getChild(responseName);
		}
		return null;
	}

	/**
	 * Returns the field itself, so a caller that changes the list changes this rule.
	 */
	public ArrayList getResponseNames()
	{
		return m_responseList;
	}

	public ArrayList<Integer> getPolicyDeploymentIdList()
    {
        return m_policyDeploymentIdList;
    }

	public abstract String elementsToString();

    /**
     * Builds the CAInfo block: each distinct info field of the rule's e-mail and user-specified
     * responses, then the SNMP fields once if any SNMP response is present, each as an empty avp_
     * element. Example: e-mail fields [a, b], user-specified [b, c] and an SNMP response with [c,
     * d] give avp_a, avp_b, avp_c, avp_d in that order. With no response list at all it returns
     * "", not an empty CAInfo block.
     */
    public String responsesToString()
    {
        ArrayList keys = getResponseNames();
        if (keys == null)
            return "";

        Vector caInfoList = new Vector();
        boolean isThereSnmpResponse = false;
        for (int i=0; i < keys.size(); i++)
        {
            // Each name is handled by the type the global responses policy reports for it; a type
            // that matches none of the cases adds nothing.
            int type = m_policyContainer.getGlobalResponseType((String)keys.get(i));
            switch (type)
            {
                case GlobalResponsesPolicy.EMAIL_TYPE: // e-mail response
                    GlobalResponseEmail grEmail = m_policyContainer.getGlobalResponseEmail((String)keys.get(i));
                    Vector infoFields = grEmail.getInfoFields();
                    if (infoFields == null)
                        break;
                    for (int j=0; j < infoFields.size(); j++)
                    {
                        // Vector.contains compares with equals, so a field shared by several
                        // responses appears once, at its first position.
                        if (!caInfoList.contains(infoFields.elementAt(j)))
                        {
                            caInfoList.add(infoFields.elementAt(j));
                        }
                    }
                    break;
                case GlobalResponsesPolicy.SNMP_TYPE: // SNMP response
                    isThereSnmpResponse = true;
                    break;
                case GlobalResponsesPolicy.USER_SPECIFIED_TYPE: // user specified response
                    GlobalResponseUserSpecified grUs = m_policyContainer.getGlobalResponseUserSpecified((String)keys.get(i));
                    infoFields = grUs.getInfoFields();
                    if (infoFields == null)
                        break;
                    for (int j=0; j < infoFields.size(); j++)
                    {
                        if (!caInfoList.contains(infoFields.elementAt(j)))
                        {
                            caInfoList.add(infoFields.elementAt(j));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // SNMP fields come from a static list on GlobalResponseSNMP, so they are added once after
        // the loop, however many SNMP responses the rule has.
        if (isThereSnmpResponse)
        {
            caInfoList = addSnmpInfoFieldsToCaInfoList(caInfoList);
        }

        StringBuffer sb = new StringBuffer(CASPolicyContainer._Policy_Tag_CAInfo_Tag+"\n");
        for (int i=0; i < caInfoList.size(); i++)
        {
            // Field names go through XmlUtil.encodeXMLElementName because they become part of an
            // element name.
            sb.append("<avp_"); sb.append(XmlUtil.encodeXMLElementName((String)caInfoList.elementAt(i))); sb.append("/>\n");
        }
        // If the subclass hook fails, the error is logged and its fields are skipped; the end tag
        // is still appended, so the block stays closed.
        try {
            String additionalFields = getRuleTypeSpecificCAInfoFields();
            if (null != additionalFields && !additionalFields.equals(""))
                sb.append(additionalFields);
        } catch (Exception e) {
            trace.error(e);
        }
        sb.append(CASPolicyContainer._Policy_Tag_CAInfo_EndTag+"\n");

        return sb.toString();
    }

    /**
     * Appends to the given vector, in place, each SNMP info field it does not already hold, and
     * returns that same vector.
     */
    protected Vector addSnmpInfoFieldsToCaInfoList(Vector caInfoList)
    {
        for (int i=0; i < GlobalResponseSNMP.getInfoFields().size(); i++)
        {
            if (!caInfoList.contains(GlobalResponseSNMP.getInfoFields().elementAt(i)))
            {
                caInfoList.add(GlobalResponseSNMP.getInfoFields().elementAt(i));
            }
        }
        return caInfoList;
    }

	/**
	 * Resolves a named address list to text in this order: the comma-joined children of
	 * IPAddressList; else the AddressMask child parsed to an IP composite; else the AddressSubnet
	 * child parsed with its SubnetMask attribute to a range; else the comma-joined names of the
	 * list's own children. A mask or subnet that fails to parse is logged, and the next option is
	 * tried.
	 */
	public String getAddressStringFromPolicyElement(PolicyElement addressList) {
		PolicyElement pe = addressList.getChild("IPAddressList");
		if (pe != null)
		{
			return pe.getChildrenNameWithCommaSeparated();
		}
		else
		{
			pe = addressList.getAChildFromOriginalName("AddressMask");
            if (pe != null)
            {
                try {
                    return ((IpComposite)IpComponentFactory.newInstance().parse(pe.getName())).toString();
                } catch (IOException e) {
                    Object[] args = { pe.getName()}; LocalizedMessage msg = new LocalizedMessage("CAS.AddressMaskTranslationException",args); trace.error(msg,e);
                }
            }
            pe = addressList.getAChildFromOriginalName("AddressSubnet");
            if (pe != null) {
                try {
                    // This catch takes any exception, so errors from reading the SubnetMask
                    // attribute are logged here too, unlike the IOException-only catch of the mask
                    // branch.
                    return ((IpRangeComponent) IpComponentFactory.newInstance().parseNetworkSubnet(pe.getName(),pe.getAttribute("SubnetMask").getValue())).toString();
                } catch (Exception e) {
                    Object[] args = { pe.getName()}; LocalizedMessage msg = new LocalizedMessage("CAS.AddressMaskTranslationException",args); trace.error(msg,e);
                }
            }
        }
        return addressList.getChildrenNameWithCommaSeparated();
    }
	/**
	 * Picks the rendering from the element's original name: AddressName looks up a named network
	 * object list, SingleAddressList returns all sibling names through the parent, and
	 * SingleAddressMask is parsed as a mask. Any other name, a lookup that finds nothing, a
	 * missing parent or a failed parse falls back to the element's own name; only a null element
	 * gives null.
	 */
	public String getNetworkObjectIPStringFromName(PolicyElement pe) {
		if (pe == null) return null;

		String originalName = pe.getOriginalName();
		PolicyElement addressList;
		if ((originalName != null) && originalName.equals("AddressName"))
		{
			addressList = m_policyContainer.getNetworkObjectsPolicy().getNetworkObjectAddressList(pe.getName());
			if (addressList != null)
			{
				return getAddressStringFromPolicyElement(addressList);
			}
		}
		else if ((originalName != null) && originalName.equals("SingleAddressList"))
		{
			PolicyElement parent =(PolicyElement) pe.getParent();
			if (parent != null)
			{
				return parent.getChildrenNameWithCommaSeparated();
			}
		}
		else if ((originalName != null) && originalName.equals("SingleAddressMask"))
		{
            try {
                return ((IpComposite)IpComponentFactory.newInstance().parse(pe.getName())).toString();
            } catch (IOException e) {
                Object[] args = { pe.getName()}; LocalizedMessage msg = new LocalizedMessage("CAS.AddressMaskTranslationException",args); trace.error(msg,e);
            }
        }
		return pe.getName();
	}

	public abstract String ipsToString();

	public abstract String portsToString();

	/**
	 * Writes an opening and a closing tag, carrying only the value and parameter attributes, for
	 * each AVP child of AvpConfiguration whose enabled attribute is "true"; returns "" when the
	 * rule has no AvpConfiguration.
	 */
	public String avpsToString()
	{
		StringBuffer sb = new StringBuffer();

		PolicyElement avpConfiguration = getPolicyElement().getChild("AvpConfiguration");
		if (avpConfiguration == null)
			return sb.toString();

		Iterator iter = avpConfiguration.getChildrenWithSpecifiedAttributeFromOriginalName("enabled","true","AVP").iterator();
		while (iter.hasNext())
		{
			PolicyElement aChild = (PolicyElement)iter.next();
			sb.append(aChild.getBeginningXMLStringClosedPossibleEmptyValue(s_clientAvpAttributes));
			sb.append(aChild.getEndingXMLString());
		}
		return sb.toString();
	}

	/**
	 * Reads the event threshold from the rule's ruleThreshold attribute and the response threshold
	 * from the value attribute of ResponseConfiguration/ResponseThreshold; if that child is
	 * absent, the response threshold keeps its earlier value.
	 */
	public void initThresholdStrings()
	{
        m_eventThresholdString = getPolicyElement().getAttributeValue("ruleThreshold");

        PolicyElement childElement = getPolicyElement().getChild("ResponseConfiguration").getChild("ResponseThreshold");
        if (childElement != null)
        {
            m_responseThresholdString = childElement.getAttributeValue("value");
        }
	}

	/**
	 * The four parts are joined in a fixed order: elements, IPs, ports, AVPs. If one throws, the
	 * parts already appended are kept and the rest are skipped, and that partial text is cached
	 * the same way as a complete one.
	 */
	public String getCoreContentString()
	{
		if (m_coreContentString != null)
		{
			return m_coreContentString;
		}

		StringBuffer sb = new StringBuffer();
		try
		{
			sb.append(elementsToString());
			sb.append(ipsToString());
			sb.append(portsToString());
			sb.append(avpsToString());
		}
		catch (Exception e) { trace.error(e); }

		m_coreContentString = sb.toString();
		return m_coreContentString;
	}

	public abstract String getRuleType();

	public abstract void renameRule(PolicyElement pe);

	/**
	 * Runs the subclass rename first and then adds the ruleType attribute, which must exist before
	 * translate builds the opening tag from s_clientFilterAttributes.
	 */
	public void modifyRuleAsNeeded()
	{
		PolicyElement thisPolicyElement = getPolicyElement();

	    renameRule(thisPolicyElement);

		PolicyElementAttribute ruleTypeAttribute = new PolicyElementAttribute("ruleType", getRuleType(), thisPolicyElement);
		thisPolicyElement.addAttribute("ruleType",ruleTypeAttribute);
	}

	/**
	 * modifyRuleAsNeeded runs even when the rule is then skipped, so the element is renamed and
	 * gets its ruleType either way. A rule is written only when it has at least one accepted
	 * response name or one deployment ID; otherwise the result is "".
	 */
	public String translate()
	{
		StringBuffer sb = new StringBuffer();

		modifyRuleAsNeeded();
		if ((getResponseNames() == null || getResponseNames().size() == 0)
		        && (getPolicyDeploymentIdList() == null || getPolicyDeploymentIdList().size() == 0))
			return sb.toString();

		sb.append(getPolicyElement().getBeginningXMLStringClosedPossibleEmptyValue(s_clientFilterAttributes));

		sb.append(getCoreContentString());

		// A failure while building the CAInfo block drops only that block; the rule's end tag is
		// still written.
		try {
			String responsesString = responsesToString();
			sb.append(responsesString);
		} catch (Exception e) { trace.error(e); }

		sb.append(getPolicyElement().getEndingXMLString());

		return sb.toString();
	}

	/**
	 * By default every event passes; because the method is not final, a subclass may override it
	 * to add checks.
	 */
	public boolean areAuxillaryRuleConstraintsSatisfied(CAEvent caEvent)
	{
		return true;
	}

	public void initAuxillaryRuleConstraints() {}

    /**
     * Null, like an empty string, means responsesToString adds nothing between the avp_ fields and
     * the CAInfo end tag.
     */
    public String getRuleTypeSpecificCAInfoFields() {
        return null;
    }
}
