package net.talvomex.rssp.cas.client;

import java.io.File;

import net.talvomex.rssp.cas.server.CentralAlertingPolicyRepository;

/**
 * This class contains constants used by the Component Status client.
 *
 */
public class CsConstants
{

	/** Interval in milliseconds between runs of the message
	 * processing thread. */
	public static final long CSC_MSG_PROCESS_INTERVAL = 5;

	/** maximum number of messages allowed in the list */
	public static int MAX_CSC_LIST_SIZE = 50000;
	
	/** 
	 * Interval in milliseconds between checks for an updated policy.
	 */
	
	public static final long CSC_POLICY_CHECK_INTERVAL = 30 * 1000;
	
	/** 
	 * A constant used to indicate that the CA Policy is not present.
	 */
	public static final String NO_CA_POLICY = "no_file";
	
	/** 
	 * String constants for the CA states.
	 */
	public static final String[] CS_STATES = { "IDLE", "ACTIVE" };
	
	public static final String COMPONENTADDRESS_VALUE = "ComponentAddress/@value";
	public static final String FILTERDEFINITION = "/CAPolicy//FilterDefinition[@filterId='";
	public static final String CAINFO = "']//CAInfo";
	public static final String AVP = "']//AVP";
	public static final String FILTERID = "filterId";
	public static final String AVPNAME = "parameter";
	public static final String AVPVALUE = "value";
	/**
	 * Selects only filter definitions whose ruleType is component.
	 */
	public static final String COMPONENTFILTERS = "//FilterDefinition[@ruleType='component']";
	public static final String CA_POLICY_FILENAME = "CAPolicy.xml";	//	file name of the policy file
	/**
	 * Evaluated when the class is first loaded, so the repository singleton must already be usable
	 * at that point. The file name is appended directly, so the temp path must end with a
	 * separator.
	 */
	public static final File   SECURITYPOLICYFILE = new File(CentralAlertingPolicyRepository.getInstance().getTempDirectoryPath()+CA_POLICY_FILENAME);
	

	/**
	 * Names of xml parent and child elements in the xml message
	 */
	public static final String AM_MSG_PARENT_ELEMENT = "AmMessage";
	public static final String AM_MSG_CHILD_ELEMENT = "IssMessage";

	/**
	 * the attributes of the elements in the above message
	 * elements
	 */
	public static final String SENSORROLEID = "SensorRoleID";
	public static final String COMPONENTADDRESS = "ComponentAddress";
	public static final String SENSORNAME = "SensorName";
	public static final String SENSORIPADDRESS = "SensorIPAddress";
	public static final String SENSORADDRESS = "SensorAddress";
	public static final String SENSORHOSTNAME = "SensorHostname";
	public static final String SENSORVERSION = "SensorVersion";
	public static final String COMPONENT_VERSION = "ComponentVersion";
	public static final String NEWSTATUSID = "NewStatusID";
	public static final String OLDSTATUSID = "OldStatusID";
	public static final String LASTCONTACTTIME = "LastContactTime";
	public static final String COMPONENTTYPE = "ComponentType";
	public static final String SENSORGUID = "SensorGUID";
	public static final String COMPONENT_SENSORROLEID = "ComponentTypeID";
	public static final String COMPONENT_SENSOR_TYPE_NAME = "ComponentType";
	public static final String COMPONENT_SENSORNAME = "ComponentName";
	public static final String COMPONENT_SENSORHOSTNAME = "ComponentHostname";
	
	// database avp parameter element of the message
	public static final String DATABASE_AVP_PARAMETER_TAG = "DBStatusAvpParameter";
	public static final String DATABASE_AVP_PARAMETER_TAG_VALUE = "DatabaseSizeMessageID";
	
	// message element that indicates database status
	public static final String DATABASE_FILE_STATUS_TAG = "DataFileStatus";
	
	// message element that purges the database
	public static final String DATABASE_PURGE_MESSAGE_TAG = "DatabasePurgeMessage";
	
}
