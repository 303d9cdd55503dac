package net.talvomex.rssp.cas;

import java.util.Vector;

public class GlobalResponseSNMP extends CARuleElement
{
	//----------------------------------------------------------------------------
	//
	// Constant definitions.
	//
	//----------------------------------------------------------------------------

	//
	// ISS common MIB branch.
	//
	public static final String IssMibBranch = "1.3.6.1.4.1.2499";

	//
	// ISS event 2.5 related MIB and OIDs.
	//
	public static final String IssEvent25MibBranch = "1.3.6.1.4.1.2499.1.1.2.1.1.1.1.";
	/**
	 * The trap OID is the branch plus the field's position in SNMP_RequiredFields, so moving an
	 * entry in that array renumbers every later OID.
	 */
	public static final String IssEventEntryName = "1.3.6.1.4.1.2499.1.1.2.1.1.1.1.1";
	public static final String IssEventEntryTime = "1.3.6.1.4.1.2499.1.1.2.1.1.1.1.2";
	/**
	 * 8 and 9 are positions within the event branch, and differ from SourcePortIndex (16), which
	 * indexes SNMP_RequiredFields instead.
	 */
	public static final int IssEvent25MibSourcePortIndex                = 8;
	public static final int IssEvent25MibDestinationPortIndex           = 9;
	public static final int IssEvent25MibBranchHighestIndex             = 11;

	/**
	 * Order matters: ObjectTypeIndex, ObjectNameIndex and SourcePortIndex below are hard-coded
	 * positions in this array and must be shifted with any insert or removal.
	 */
	public static String SNMP_RequiredFields[] = 
	{
		"Priority",
		"AlertName",
		"AlertDateTime",
		"Protocol",
		"SourceIPAddress",
		"DestinationIPAddress",
		"ICMPType",
		"ICMPCode",
		"SourcePortName",
		"DestinationPortName",
		"Action",
		"SensorIPAddress", 
		"SensorName", 
		"VulnStatus", 
		"ObjectType",
		"ObjectName",
		"Source_Port",
		"ComponentAddress",
		"SensorRoleID",
		"NewStatusID",
		"OldStatusID",
		"ComponentVersion",
		"LastContactTime",
		"SensorHostname",
		"DataFileStatus",
		"DatabasePurgeMessage",
	};

	//
	// Indexes in SNMP_RequiredFields section for convenience.
	//
	public static final int ObjectTypeIndex = 14;
	/**
	 * Must stay in step with SNMP_RequiredFields, where "ObjectName" sits at position 15 and
	 * "Source_Port" at 16.
	 */
	public static final int ObjectNameIndex = 15;
	public static final int SourcePortIndex = 16;

	//
	// Vector consisting of the different information fields.
	//
	static Vector infoFields;

	//----------------------------------------------------------------------------
	//
	// Constructor
	//
	//----------------------------------------------------------------------------

	public GlobalResponseSNMP(PolicyElement par_policyElement, CASPolicyContainer par_policyContainer)
	{
		super(par_policyElement, par_policyContainer);
	}

	//----------------------------------------------------------------------------
	//
	// Gets the manager of this SNMP response.
	//
	//----------------------------------------------------------------------------

	public String getManager()
	{
		return (getPolicyElement().getAttributeValue(GlobalResponsesPolicy._Policy_Tag_GR_SNMPManager));
	}

	//----------------------------------------------------------------------------
	//
	// Gets the community for the SNMP trap.
	//
	//----------------------------------------------------------------------------

	public String getCommunity()
	{
		return (getPolicyElement().getAttributeValue(GlobalResponsesPolicy._Policy_Tag_GR_SNMPCommunity));
	}

	//----------------------------------------------------------------------------
	//
	// Gets the SNMP policy element from the Global Responses Policy. 
	//
	//	Returns: 		The corresponding policy element object.
	//					The path is determined by getPolicyElementPath().
	// 
	//----------------------------------------------------------------------------

	@Override
	public PolicyElement getPolicyElement()
	{
		// The element is looked up again from the Global Responses policy on every call, not taken
		// from the object passed at construction, so reloading that policy changes what the
		// getters return.
		return(m_policyContainer.getGlobalResponsesPolicy().getPolicyElementFromPath(getPolicyElementPath()));
	}

	//----------------------------------------------------------------------------
	//
	// Resets the GlobalResponseSNMP object to the initial state.
	//
	//----------------------------------------------------------------------------

	@Override
	public void reset()
	{
	}

	//----------------------------------------------------------------------------
	//
	// Gets the SNMP trap version.
	//
	//----------------------------------------------------------------------------

	public String getVersion()
	{
		//
		// Only version 1 traps are produced.
		//
		return (GlobalResponsesPolicy._Policy_Tag_GR_SNMPTrapVersion1);
	}

	//----------------------------------------------------------------------------
	//
	// Gets all possible information fields for the SNMP response object.
	//
	//----------------------------------------------------------------------------

	public static Vector getInfoFields()
	{
		// Built lazily once and then shared by every caller; callers that add to the returned
		// Vector change it for all later calls. Two first calls at once can each build a list.
		if (infoFields == null)
		{
			infoFields = new Vector();
			for (int i = 0; i < SNMP_RequiredFields.length; i++) {
				infoFields.add(SNMP_RequiredFields[i]);
			}
		}
		return infoFields;
	}
} // class GlobalResponseSNMP
