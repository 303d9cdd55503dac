package net.talvomex.rssp.cas;

import java.io.File;

/**
 * CsConstants is the class that contains the global constants used by
 * the Component Status Filtering package.
 * 
 *
 */
public class CsConstants {

    /**
     * How often to check whether something to do or not
     */
    public final static long CSC_MSG_PROCESS_INTERVAL = 5;
    
    /**
     * Maximum size of a CSC list.
     */
    public static int	MAX_CSC_LIST_SIZE = 50000;

    /**
     * How often to check if CA policy is present or not
     */    
    public final static long CSC_POLICY_CHECK_INTERVAL = 30*1000;
    
    /**
     * Filename when there is no CSC policy yet
     */
    public final static String NO_CA_POLICY = "no_file";
    /**
     * CS thread states
     */
    public final static String CS_STATES[] = { "IDLE", "ACTIVE" };
    
    /**
     *  The following constants are used as markers in the CAPolicy.xml
     */
    public final static String COMPONENTADDRESS_VALUE =  "ComponentAddress/@value";
    public final static String FILTERDEFINITION =  "/CAPolicy//FilterDefinition[@filterId='";
    public final static String CAINFO =  "']//CAInfo";
    /**
     * AVP closes the same prefix as CAINFO and selects the AVP children of the filter instead of
     * its CAInfo.
     */
    public final static String AVP =  "']//AVP";
    public final static String FILTERID = "filterId";
    /**
     * AVPNAME and AVPVALUE are attribute names read from AVP elements, not element names.
     */
    public final static String AVPNAME =  "parameter";
    public final static String AVPVALUE = "value";
    /**
     * Component Status's Rule Filter Type
     */
    public final static String COMPONENTFILTERS = "//FilterDefinition[@ruleType='component']";

    /**
     * Name of the CA policy file
     */
    public final static String CA_POLICY_FILENAME = "CAPolicy.xml";
    

    /**
     * Location of the actual Security Policy File
     */
    public static final File SECURITYPOLICYFILE = new File(
              CASProcessor.getInstance().getTempAbsolutePath() + 
              CsConstants.CA_POLICY_FILENAME);

      /**
       * Name of the the JMS message's parent and child elements
       */
      public final static String AM_MSG_PARENT_ELEMENT = "AmMessage";
      public final static String AM_MSG_CHILD_ELEMENT = "IssMessage";

      /**
       * These are attribute names on the root element of an incoming status message, read by
       * CsMessage.init.
       */
      public final static String SENSORROLEID =  "SensorRoleID";
      public final static String COMPONENTADDRESS = "ComponentAddress";
      public final static String SENSORNAME = "SensorName";
      public final static String SENSORIPADDRESS = "SensorIPAddress";
      /**
       * SENSORADDRESS is the message attribute that is actually parsed; its value is stored under
       * COMPONENTADDRESS, not SENSORIPADDRESS.
       */
      public final static String SENSORADDRESS = "SensorAddress";
      
      public final static String SENSORHOSTNAME = "SensorHostname";
      public final static String SENSORVERSION = "SensorVersion";
      /**
       * COMPONENT_VERSION is the map key under which the SensorVersion attribute value is stored.
       */
      public final static String COMPONENT_VERSION = "ComponentVersion";
      public final static String NEWSTATUSID = "NewStatusID";
      public final static String OLDSTATUSID = "OldStatusID";
      public final static String LASTCONTACTTIME = "LastContactTime";
      public final static String COMPONENTTYPE = "ComponentType";

      // the following are used as rule attribute names      
      public final static String SENSORGUID = 			"SensorGUID";
      /**
       * Rule attribute names are the keys rules look up; CsMessage stores the SensorRoleID value
       * under both SENSORROLEID and this key.
       */
      public final static String COMPONENT_SENSORROLEID = 		"ComponentTypeID";
      /**
       * Same text as COMPONENTTYPE, so both names refer to one map key.
       */
      public final static String COMPONENT_SENSOR_TYPE_NAME = 	"ComponentType";
      public final static String COMPONENT_SENSORNAME = 		"ComponentName";
      public final static String COMPONENT_SENSORHOSTNAME = 	"ComponentHostname";
      
      /**
       * These three are both message attribute names and map keys; CsMessage copies each value
       * under the same name.
       */
      public final static String DATABASE_AVP_PARAMETER_TAG = "DBStatusAvpParameter";
      public final static String DATABASE_AVP_PARAMETER_TAG_VALUE = "DatabaseSizeMessageID";
      public final static String DATABASE_FILE_STATUS_TAG =   "DataFileStatus";
      public final static String DATABASE_PURGE_MESSAGE_TAG =   "DatabasePurgeMessage";
      
    
}
