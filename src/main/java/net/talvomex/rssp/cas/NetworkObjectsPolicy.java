package net.talvomex.rssp.cas;

import java.util.HashMap;

import org.w3c.dom.Element;

public class NetworkObjectsPolicy extends CADatabasePolicy implements PolicyElementCreationObserver
{
	//----------------------------------------------------------------------------
	//
	// Network Objects general definitions and tags.
	//
	//----------------------------------------------------------------------------
	public static final String _Policy_Tag_NO_AddressList = "AddressList";
	public static final String _Policy_Tag_NO_AddressListValue = "Name";

	public static final String _Policy_Tag_NO_IPAddressList = "IPAddressList";
	
	public static final String _Policy_Tag_NO_AddressRange = "AddressRange";
	public static final String _Policy_Tag_NO_AddressRangeValue = "IPRangeAddress";
	/**
	 * This value ends with a trailing space, so it only matches text that includes that space.
	 */
	public static final String _Policy_Tag_NO_AnyAddress = "AnyAddress ";
	public static final String _Policy_Tag_NO_SingleAddress = "SingleAddress";
	public static final String _Policy_Tag_NO_SingleAddressValue = "IPSingleAddress";
	public static final String _Policy_Tag_NO_AddressMask = "AddressMask";
	public static final String _Policy_Tag_NO_AddressMaskValue = "IPAddressMask";
	
	public static final String _Policy_Tag_NO_AddressSubnet = "AddressSubnet";
	public static final String _Policy_Tag_NO_AddressSubnetIPAddress = "IPAddress";
	public static final String _Policy_Tag_NO_AddressSubnetValue = "SubnetMask";
	
	public static final String _Policy_Tag_NO_PortList = "PortList";
	public static final String _Policy_Tag_NO_PortListValue = "Name";
	public static final String _Policy_Tag_NO_SinglePort = "SinglePort";
	public static final String _Policy_Tag_NO_SinglePortValue = "SinglePort";
	public static final String _Policy_Tag_NO_PortRange = "PortRange";
	public static final String _Policy_Tag_NO_PortRangeValue = "PortRange";

	//----------------------------------------------------------------------------
	//
	// Network Objects Policy data members.
	//
	//----------------------------------------------------------------------------

	protected HashMap m_networkObjectAddressListsMap;
	protected int m_numOfNetworkObjectAddressLists;
	protected HashMap m_networkObjectPortListsMap;
	protected int m_numOfNetworkObjectPortLists;

	//----------------------------------------------------------------------------
	//
	// Network Objects Policy Constructor
	//
	//----------------------------------------------------------------------------

	public NetworkObjectsPolicy(CASPolicyContainer par_policyContainer)
	{
		super(par_policyContainer);

		m_policyElementCreationObserver = this;

		//
		// Set up different file names.
		//
		m_checksumFileName = CASProcessor.getInstance().getTempAbsolutePath() + "DB_NetworkObjectsPolicyChecksum.txt";
		m_dbPolicyFileName = CASProcessor.getInstance().getTempAbsolutePath() + "DB_NetworkObjectsPolicy.xml";

		//
		// Map Initialization.
		//
		m_networkObjectAddressListsMap = new HashMap(10, 0.5f);
		m_numOfNetworkObjectAddressLists = 0;
		m_networkObjectPortListsMap = new HashMap(10, 0.5f);
		m_numOfNetworkObjectPortLists = 0;
	}

	//----------------------------------------------------------------------------
	//
	// Gets the corresponding Network Object Address List object for the given Address List name.
	//
	//----------------------------------------------------------------------------

	public PolicyElement getNetworkObjectAddressList(String par_networkObjectAddressListName)
	{
		return((PolicyElement) m_networkObjectAddressListsMap.get(par_networkObjectAddressListName));
	}

	//----------------------------------------------------------------------------
	//
	// Gets the corresponding Network Object Port List object for the given Port List name.
	//
	//----------------------------------------------------------------------------

	public PolicyElement getNetworkObjectPortList(String par_networkObjectPortListName)
	{
		return((PolicyElement) m_networkObjectPortListsMap.get(par_networkObjectPortListName));
	}

	//----------------------------------------------------------------------------
	//
	// Resets the Network Objects data members.
	//
	//----------------------------------------------------------------------------

	@Override
	public void reset()
	{
		//
		// Reset Address and Port Lists data members.
		//
		m_networkObjectAddressListsMap.clear();
		m_numOfNetworkObjectAddressLists = 0;
		m_networkObjectPortListsMap.clear();
		m_numOfNetworkObjectPortLists = 0;

		//
		// Call the inherited reset.
		//
		super.reset();
	}

	//----------------------------------------------------------------------------
	//
	// Gets the unique name identifying the type of this policy element.
	//
	//----------------------------------------------------------------------------

	@Override
	public String getNormalizedElementName(Element par_element)
	{
		// Each known network-object tag is keyed by its value attribute; for AddressSubnet the IP
		// address is used, not the mask.
		String tag = par_element.getNodeName();

		//
		// Return the modified name of the policy element.
		//
		if (tag.equals(_Policy_Tag_NO_AddressList))
		{
			//
			// Use the IP address or name as part of the name.
			//
			return(par_element.getAttribute(_Policy_Tag_NO_AddressListValue));
		}
		else if (tag.equals(_Policy_Tag_NO_SingleAddress))
		{
			//
			// Use the IP address or name as part of the name.
			//
			return(par_element.getAttribute(_Policy_Tag_NO_SingleAddressValue));
		}
		else if (tag.equals(_Policy_Tag_NO_AddressRange))
		{
			//
			// Use the range as part of the name.
			//
			return(par_element.getAttribute(_Policy_Tag_NO_AddressRangeValue));
		}
		else if (tag.equals(_Policy_Tag_NO_AddressMask))
		{
			//
			// Use the IP address or name as part of the name.
			//
			return(par_element.getAttribute(_Policy_Tag_NO_AddressMaskValue));
		}
		else if (tag.equals(_Policy_Tag_NO_PortList))
		{
			//
			// Use the port list or name as part of the name.
			//
			return(par_element.getAttribute(_Policy_Tag_NO_PortListValue));
		}
		else if (tag.equals(_Policy_Tag_NO_SinglePort))
		{
			//
			// Use the port or name as part of the name.
			//
			return(par_element.getAttribute(_Policy_Tag_NO_SinglePortValue));
		}
		else if (tag.equals(_Policy_Tag_NO_PortRange))
		{
			//
			// Use the port range as part of the name.
			//
			return(par_element.getAttribute(_Policy_Tag_NO_PortRangeValue));
		}
		else if (tag.equals(_Policy_Tag_NO_AddressSubnet))
		{
			//
			// Use the subnet IP address as part of the name.
			//
			return(par_element.getAttribute(_Policy_Tag_NO_AddressSubnetIPAddress));
		}
		else
		{
			//
			// Return original name of the policy element.
			//
			return(tag);
		}
	}

	//----------------------------------------------------------------------------
	//
	// Add the policy element into the Network Objects database data structure.
	//
	//----------------------------------------------------------------------------

	public void policyElementProcessed(PolicyElement par_policyElement)
	{
		//
		// Add this policy element into the database data structure. Unknown
		// elements are ignored.
		//
		if (par_policyElement.getOriginalName().equals(_Policy_Tag_NO_AddressList))
		{
			// Only address and port lists are stored; single addresses, ranges, masks, subnets and
			// single ports get names but stay out of the maps.
			m_networkObjectAddressListsMap.put(par_policyElement.getName(), par_policyElement);
			// A repeated name replaces the entry while the counter still increases.
			m_numOfNetworkObjectAddressLists++;
		}
		else if (par_policyElement.getOriginalName().equals(_Policy_Tag_NO_PortList))
		{
			m_networkObjectPortListsMap.put(par_policyElement.getName(), par_policyElement);
			m_numOfNetworkObjectPortLists++;
		}
	}

} // class NetworkObjectsPolicy
