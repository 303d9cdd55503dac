/*
 * Keeps a policy database's global response definitions (email, SNMP and user-specified responses)
 * in three maps keyed by response name, so other code can look them up by that name. The
 * constructor sets the checksum and policy file names in the temp folder and hooks this object in
 * as its own element-creation observer. policyElementProcessed then wraps each recognised element
 * in its response class and stores it, while getNormalizedElementName names those elements by
 * their responseId. getGlobalResponseType and the three getters only read the maps, and reset
 * empties them along with the inherited state.
 */
package net.talvomex.rssp.cas;

import java.util.HashMap;

import org.w3c.dom.Element;

public class GlobalResponsesPolicy extends CADatabasePolicy implements PolicyElementCreationObserver
{
	//----------------------------------------------------------------------------
	//
	// General Global Response definitions.
	//
	//----------------------------------------------------------------------------

	public static final String _Policy_Tag_GR_EmailDefinition = "email";
	/**
	 * All three response kinds are named by this same responseId attribute, since the SNMP and
	 * user-specified Id constants hold the same value.
	 */
	public static final String _Policy_Tag_GR_EmailId = "responseId";
	public static final String _Policy_Tag_GR_EmailName  = "name";
	public static final String _Policy_Tag_GR_EmailSender = "from";
	public static final String _Policy_Tag_GR_EmailGateway = "gateway";
	public static final String _Policy_Tag_GR_EmailAccount = "account";
	public static final String _Policy_Tag_GR_EmailSubjectBody = "subjectBody";
	public static final String _Policy_Tag_GR_EmailSubjectTag = "<subject>";
	public static final String _Policy_Tag_GR_EmailSubjectEndTag = "</subject>";
	public static final String _Policy_Tag_GR_EmailBodyTag = "<body>";
	public static final String _Policy_Tag_GR_EmailBodyEndTag = "</body>";
	public static final String _Policy_Tag_GR_ReservedWordTag = "<";
	public static final String _Policy_Tag_GR_ReservedWordEndTag = ">";
	public static final String _Policy_Tag_GR_AvpNotFoundSymbol = "?";

	public static final String _Policy_Tag_GR_SNMPDefinition = "snmp";
	public static final String _Policy_Tag_GR_SNMPId = "responseId";
	public static final String _Policy_Tag_GR_SNMPName  = "name";
	public static final String _Policy_Tag_GR_SNMPManager = "manager";
	public static final String _Policy_Tag_GR_SNMPCommunity = "community";
	public static final String _Policy_Tag_GR_SNMPTrapVersion = "version";
	/**
	 * GlobalResponseSNMP.getVersion always returns this value, whatever version attribute the
	 * element holds.
	 */
	public static final String _Policy_Tag_GR_SNMPTrapVersion1 = "V1";
	public static final String _Policy_Tag_GR_SNMPTrapVersion2 = "V2";

	public static final String _Policy_Tag_GR_UserSpecifiedDefinition = "userDefined";
	public static final String _Policy_Tag_GR_UserSpecifiedId = "responseId";
	public static final String _Policy_Tag_GR_UserSpecifiedName = "name";
	public static final String _Policy_Tag_GR_UserSpecifiedCommand = "command";
	public static final String _Policy_Tag_GR_UserSpecifiedArguments = "arguments";
	public static final String _Policy_Tag_GR_ReservedWordArgumentTag = "*";

	//
	// Different types of global responses.
	//
	public static final int NO_TYPE = 0;
	/**
	 * Codes returned by getGlobalResponseType; NO_TYPE (0) means the name is in none of the three
	 * maps.
	 */
	public static final int EMAIL_TYPE = 1;
	public static final int SNMP_TYPE = 2;
	public static final int USER_SPECIFIED_TYPE = 3;

	//----------------------------------------------------------------------------
	//
	// Global Responses Policy data members.
	//
	//----------------------------------------------------------------------------

	protected HashMap m_globalResponseEmailsMap;
	/**
	 * Each counter is raised on every matching element, so it counts processed elements rather
	 * than distinct names when a name repeats.
	 */
	protected int m_numOfGlobalResponsesEmails;
	protected HashMap m_globalResponseSNMPsMap;
	protected int m_numOfGlobalResponseSNMPs;
	protected HashMap m_globalResponseUserSpecifiedMap;
	protected int m_numOfGlobalResponseUserSpecified;

	//----------------------------------------------------------------------------
	//
	// Global Responses Policy Constructor
	//
	//----------------------------------------------------------------------------

	public GlobalResponsesPolicy(CASPolicyContainer par_policyContainer)
	{
		super(par_policyContainer);

		// Stores this object in the inherited observer field; policyElementProcessed, which
		// implements that observer interface, is the only code here that fills the maps.
		m_policyElementCreationObserver = this;

		//
		// Set up different file names.
		//
		m_checksumFileName = CASProcessor.getInstance().getTempAbsolutePath() + "GlobalResponsesChecksum.txt";
		// Both files sit in the processor's temporary folder; the path is read once, at
		// construction.
		m_dbPolicyFileName = CASProcessor.getInstance().getTempAbsolutePath() + "GlobalResponses.xml";

		//
		// Map Initialization.
		//
		m_globalResponseEmailsMap = new HashMap(10, 0.5f);
		// Capacity 10 with load factor 0.5: HashMap rounds the capacity up to 16, so each map
		// first grows after its eighth entry.
		m_numOfGlobalResponsesEmails = 0;
		m_globalResponseSNMPsMap = new HashMap(10, 0.5f);
		m_numOfGlobalResponseSNMPs = 0;
		m_globalResponseUserSpecifiedMap = new HashMap(10, 0.5f);
		m_numOfGlobalResponseUserSpecified = 0;
	}

	//----------------------------------------------------------------------------
	//
	// Gets the type of Global Response
	//
	//----------------------------------------------------------------------------
	public int getGlobalResponseType(String par_responseName)
	{
		//
		// Look into the different Map objects to determine the type of response.
		//
		if (m_globalResponseEmailsMap.containsKey(par_responseName))
		{
			// Checks run email, then SNMP, then user-specified, so a name stored in several maps
			// reports the first match; for example, a name in both the email and SNMP maps yields
			// EMAIL_TYPE (1).
			return(EMAIL_TYPE);
		}
		if (m_globalResponseSNMPsMap.containsKey(par_responseName))
		{
			return(SNMP_TYPE);
		}
		if (m_globalResponseUserSpecifiedMap.containsKey(par_responseName))
		{
			return(USER_SPECIFIED_TYPE);
		}

		//
		// No matching response name found.
		//
		return (NO_TYPE);
	}

	//----------------------------------------------------------------------------
	//
	// Gets the corresponding Global Response Email object for the given Email name.
	//
	//----------------------------------------------------------------------------

	public GlobalResponseEmail getGlobalResponseEmail(String par_globalResponseEmailName)
	{
		// Returns null for an unknown name, including a name stored only in one of the other two
		// maps.
		return((GlobalResponseEmail) m_globalResponseEmailsMap.get(par_globalResponseEmailName));
	}

	//----------------------------------------------------------------------------
	//
	// Gets the corresponding Global Response SNMP object for the given SNMP name.
	//
	//----------------------------------------------------------------------------

	public GlobalResponseSNMP getGlobalResponseSNMP(String par_globalResponseSNMPName)
	{
		return((GlobalResponseSNMP) m_globalResponseSNMPsMap.get(par_globalResponseSNMPName));
	}

	//----------------------------------------------------------------------------
	//
	// Gets the corresponding Global Response User Specified object for the given User Specified name.
	//
	//----------------------------------------------------------------------------

	public GlobalResponseUserSpecified getGlobalResponseUserSpecified(String par_globalResponseUserSpecifiedName)
	{
		return((GlobalResponseUserSpecified) m_globalResponseUserSpecifiedMap.get(par_globalResponseUserSpecifiedName));
	}

	//----------------------------------------------------------------------------
	//
	// Resets the Global Responses data members.
	//
	//----------------------------------------------------------------------------

	@Override
	public void reset()
	{
		//
		// Reset Rules data members.
		//
		m_globalResponseEmailsMap.clear();
		// Each counter is zeroed together with its map so the next load counts from zero.
		m_numOfGlobalResponsesEmails = 0;
		m_globalResponseSNMPsMap.clear();
		m_numOfGlobalResponseSNMPs = 0;
		m_globalResponseUserSpecifiedMap.clear();
		m_numOfGlobalResponseUserSpecified = 0;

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
		// The element's tag, for example "snmp", compared against the three definition tags below.
		String tag = par_element.getNodeName();

		//
		// Return the modified name of the policy element.
		//
		if (tag.equals(_Policy_Tag_GR_EmailDefinition))
		{
			//
			// Return the name of the Email.
			//
			return(par_element.getAttribute(_Policy_Tag_GR_EmailId));
		}
		else if (tag.equals(_Policy_Tag_GR_SNMPDefinition))
		{
			//
			// Return the name of the SNMP.
			//
			return(par_element.getAttribute(_Policy_Tag_GR_SNMPId));
		}
		else if (tag.equals(_Policy_Tag_GR_UserSpecifiedDefinition))
		{
			//
			// Return the name of the User Specified Response.
			//
			return(par_element.getAttribute(_Policy_Tag_GR_UserSpecifiedId));
		}
		else
		{
			// Any other tag, such as a child element, is named by the tag itself; for the three
			// response tags a missing responseId attribute yields the empty string from DOM
			// getAttribute.
			return(tag);
		}
	}

	//----------------------------------------------------------------------------
	//
	// Add the policy element into the global responses database data structure.
	//
	//----------------------------------------------------------------------------

	public void policyElementProcessed(PolicyElement par_policyElement)
	{
		//
		// Add this policy element into the database data structure. Unknown
		// elements are ignored.
		//
		if (par_policyElement.getOriginalName().equals(_Policy_Tag_GR_EmailDefinition))
		{
			// Dispatch is on getOriginalName, the raw tag, while the map key is getName. The
			// wrapper is given the element and container, but GlobalResponseSNMP and
			// GlobalResponseUserSpecified re-fetch their element by path from the container's
			// GlobalResponsesPolicy on each call.
			GlobalResponseEmail globalResponseEmail = new GlobalResponseEmail(par_policyElement, m_casPolicyContainer);
			// A later element with the same name replaces the earlier wrapper.
			m_globalResponseEmailsMap.put(par_policyElement.getName(), globalResponseEmail);
			m_numOfGlobalResponsesEmails++;
		}
		else if (par_policyElement.getOriginalName().equals(_Policy_Tag_GR_SNMPDefinition))
		{
			GlobalResponseSNMP globalResponseSNMP = new GlobalResponseSNMP(par_policyElement, m_casPolicyContainer);
			m_globalResponseSNMPsMap.put(par_policyElement.getName(), globalResponseSNMP);
			m_numOfGlobalResponseSNMPs++;
		}
		else if (par_policyElement.getOriginalName().equals(_Policy_Tag_GR_UserSpecifiedDefinition))
		{
			GlobalResponseUserSpecified globalResponseUserSpecified = new GlobalResponseUserSpecified(par_policyElement, m_casPolicyContainer);
			m_globalResponseUserSpecifiedMap.put(par_policyElement.getName(), globalResponseUserSpecified);
			m_numOfGlobalResponseUserSpecified++;
		}
	}

} // class GlobalResponsesPolicy
