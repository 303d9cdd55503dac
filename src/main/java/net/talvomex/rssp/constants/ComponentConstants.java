/*
 * Defines the numeric code sets for component status, logging level, role, license state, event
 * collector status and XPU update status, and turns most of them into display text. Each text
 * table is a key array indexed by code, paired with a string cache and a boolean flag. The getter
 * for each table checks its flag and, on first use, fills the cache by rendering every key through
 * LocalizedMessage, or falls back to the raw keys when a resource is missing. It then indexes the
 * cache and substitutes a table-specific unknown or invalid entry for codes out of range. XPU
 * status also accepts bit masks from 0x80 up, which are decoded into a composed out-of-date
 * description.
 */
package net.talvomex.rssp.constants;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class ComponentConstants {
   
   /**
    * Boxed with new Integer, so this is a distinct object: compare it with equals or by unboxing,
    * since == against any other Integer holding -1 is false.
    */
   public final static Integer INVALID_COMPONENT_ID = new Integer (-1);
   
   // Network sensor statuses
   public final static int STATUS_UNUSED = 0;
   public final static int STATUS_NOT_RESPONDING = 1;
   public final static int STATUS_AVAILABLE = 2;
   public final static int STATUS_SCANNING = 3;
   public final static int STATUS_UPGRADING = 4;
   public final static int STATUS_UNKNOWN = 5;
   public final static int STATUS_INITIALIZING = 6;
   public final static int STATUS_ACTIVE = 7;
   public final static int STATUS_STOPPED = 8;
   public final static int STATUS_PAUSED = 9;
   public final static int STATUS_UPDATING = 10;
   public final static int STATUS_STARTING = 11;
   public final static int STATUS_STOPPING = 12;
   public final static int STATUS_PAUSING = 13;
   public final static int STATUS_RESUMING = 14;
   public final static int STATUS_APPLYING_POLICY = 15;
   public final static int STATUS_APPLYING_RESPONSE_FILE = 16; 
   public final static int STATUS_APPLYING_PROPERTY_FILE = 17; 
   public final static int STATUS_LAUCHING_XPU_INSTALL =18; 
   public final static int STATUS_LAUNCHING_XPU_UNINSTALL = 19; 
   public final static int STATUS_REVOKING_MASTER_STATUS = 20; 
   public final static int STATUS_ERROR = 21; 
   public final static int STATUS_UNKNOWN_PRODUCT_TYPE = 22;
   public final static int STATUS_LICENSEFAILURE = 23;
   public final static int STATUS_NOT_MANAGED = 24;
   public final static int STATUS_CONNECTING = 25;   
   public final static int STATUS_CLOSED = 26;   
   public final static int STATUS_ONLINE = 27;   
   public final static int STATUS_OFFLINE = 28;
   public final static int STATUS_IDLE = 29;
   public final static int STATUS_WAITING = 30;
   /**
    * Not the highest code, since STATUS_ACTIVE_WITH_ERRORS is 32. Index 31 of ARR_STATUS_KEYS
    * holds the InvalidCode key, so code 31 is in range and renders as invalid-code text rather
    * than falling back.
    */
   public final static int STATUS_MAX = 31;
   public final static int STATUS_ACTIVE_WITH_ERRORS = 32;
   
   /**
    * Indexed by status code, so entry i must be the key for the code whose value is i. There are
    * 33 entries for codes 0 to 32, and getSensorStatusString bounds-checks against this length, so
    * a new code needs its key appended at the matching index. Keys must match the resource bundle
    * exactly as spelled here.
    */
   private static String[] ARR_STATUS_KEYS = {
         "ComponentConstants.Status.Unused", //0
         "ComponentConstants.Status.NotResponding", //1
         "ComponentConstants.Status.Available", //2
         "ComponentConstants.Status.Scanning", //3
         "ComponentConstants.Status.Upgrading", //4
         "ComponentConstants.Status.Unknown", //5
         "ComponentConstants.Status.Initializing", //6
         "ComponentConstants.Status.Active", //7
         "ComponentConstants.Status.Stopped", //8
         "ComponentConstants.Status.Paused", //9
         "ComponentConstants.Status.Updating", //10
         "ComponentConstants.Status.Starting", //11
         "ComponentConstants.Status.Stopping", //12
         "ComponentConstants.Status.Pausing", //13
         "ComponentConstants.Status.Resuming", //14
         "ComponentConstants.Status.ApplyingPolciy", //15
         "ComponentConstants.Status.ApplyingResponseFile", //16
         "ComponentConstants.Status.ApplyingPropertyFile", //17
         "ComponentConstants.Status.LaunchingXPUInstall", //18
         "ComponentConstants.Status.LaunchingXPUUninstall", //19
         "ComponentConstants.Status.RevokingMasterStatus", //20
         "ComponentConstants.Status.Error", //21
         "ComponentConstants.Status.UnknownProductType", //22
         "ComponentConstants.Status.LicenseFailure", //23
         "ComponentConstants.Status.NotManaged", //24
         "ComponentConstants.Status.Connecting", //25
         "ComponentConstants.Status.Closed", //26
         "ComponentConstants.Status.Online", //27
         "ComponentConstants.Status.Offline", //28
         "ComponentConstants.Status.Idle", //29
         "ComponentConstants.Status.Waiting", //30
         "ComponentConstants.Status.InvalidCode" // MAX = 31
   ,"ComponentConstants.Status.ActiveWithErrors" //32
   };
   
   /**
    * Assigned only by getLatestEvents; null until the first call, and replaced by a fresh map on
    * each later call.
    */
   private static Map VM_LATEST_EVENTS;
   
   /**
    * Rendered status texts, same length and indexing as ARR_STATUS_KEYS; entries stay null until
    * loadStatusStrings runs.
    */
   private static String[] arrStatusString = new String[ARR_STATUS_KEYS.length];
   
   /**
    * Set once loadStatusStrings completes either branch and never reset, so later lookups reuse
    * the cache unless loadStatusStrings is called directly again.
    */
   private static boolean loadedStatus = false;
   
   /**
    * Loads lazily, then returns a clone of the cache array, so a caller writing into the result
    * does not change the texts that other lookups return.
    */
   public static String[] getSensorStatuses(){
      if(!loadedStatus)
         loadStatusStrings();
      
      return arrStatusString.clone();
   }
   
   /**
    * Builds a new HashMap on every call with 20 entries mapping an event name to its property key,
    * stores it in VM_LATEST_EVENTS and returns that same object. The values are keys, not rendered
    * text, and nothing here localizes them.
    */
   public static Map getLatestEvents(){
       
       VM_LATEST_EVENTS = new HashMap();
       
       VM_LATEST_EVENTS.put("UserLoginSessionEvent",                              "ComponentConstants.LatestEvent.UserLoginSessionEvent");
       VM_LATEST_EVENTS.put("UserLogoutSessionEvent",                             "ComponentConstants.LatestEvent.UserLogoutSessionEvent");
       VM_LATEST_EVENTS.put("BadUsernameSessionEvent",                            "ComponentConstants.LatestEvent.BadUsernameSessionEvent");
       VM_LATEST_EVENTS.put("VmBeingCreatedEvent",					  "ComponentConstants.LatestEvent.VmBeingCreatedEvent");
       
       VM_LATEST_EVENTS.put("VmCreatedEvent",                                     "ComponentConstants.LatestEvent.VmCreatedEvent");
       VM_LATEST_EVENTS.put("VmGuestRebootEvent",                                 "ComponentConstants.LatestEvent.VmGuestRebootEvent");
       VM_LATEST_EVENTS.put("VmGuestShutdownEvent",                               "ComponentConstants.LatestEvent.VmGuestShutdownEvent");
       VM_LATEST_EVENTS.put("VmPoweredOffEvent",                                  "ComponentConstants.LatestEvent.VmPoweredOffEvent");
       
       VM_LATEST_EVENTS.put("VmPoweredOnEvent",                                   "ComponentConstants.LatestEvent.VmPoweredOnEvent");
       VM_LATEST_EVENTS.put("VmReconfiguredEvent",                                "ComponentConstants.LatestEvent.VmReconfiguredEvent");
       VM_LATEST_EVENTS.put("VmRegisteredEvent",                                  "ComponentConstants.LatestEvent.VmRegisteredEvent");
       VM_LATEST_EVENTS.put("VmRemovedEvent",                                     "ComponentConstants.LatestEvent.VmRemovedEvent");
       
       VM_LATEST_EVENTS.put("VmRenamedEvent",                                     "ComponentConstants.LatestEvent.VmRenamedEvent");
       VM_LATEST_EVENTS.put("VmResettingEvent",                                   "ComponentConstants.LatestEvent.VmResettingEvent");
       VM_LATEST_EVENTS.put("VmResumingEvent",                                    "ComponentConstants.LatestEvent.VmResumingEvent");
       VM_LATEST_EVENTS.put("VmStartingEvent",                                    "ComponentConstants.LatestEvent.VmStartingEvent");
       
       VM_LATEST_EVENTS.put("VmStoppingEvent",                                    "ComponentConstants.LatestEvent.VmStoppingEvent");
       VM_LATEST_EVENTS.put("VmSuspendingEvent",                                  "ComponentConstants.LatestEvent.VmSuspendingEvent");
       VM_LATEST_EVENTS.put("VmSuspendedEvent",                                   "ComponentConstants.LatestEvent.VmSuspendedEvent");
       VM_LATEST_EVENTS.put("VmUuidAssignedEvent",                                "ComponentConstants.LatestEvent.VmUuidAssignedEvent");
       
       return VM_LATEST_EVENTS;
       
   }
   
   /**
    * Out-of-range codes fall back to the STATUS_UNKNOWN text at index 5. For example, -1 and 40
    * both return the rendering of the Unknown key, while 31 is in range and returns the
    * InvalidCode text.
    */
   public static String getSensorStatusString(int status){
      if(!loadedStatus)
         loadStatusStrings();
      if (status >= 0 && status < ARR_STATUS_KEYS.length)
         return arrStatusString[status];
      else
         return arrStatusString[STATUS_UNKNOWN];
   }
   
   /**
    * Public, so calling it again re-renders every entry and overwrites the cache.
    */
   public static void loadStatusStrings(){
      // If any single key is missing, the catch overwrites the whole array with raw keys,
      // including entries already rendered. Exceptions other than MissingResourceException
      // propagate before the flag is set, so the next lookup tries the load again.
      try {
         LocalizedMessage msg;
         for(int i = 0; i < ARR_STATUS_KEYS.length; i++){
            msg = new LocalizedMessage(ARR_STATUS_KEYS[i]);
            arrStatusString[i] = msg.renderMessage();
         }
      } catch (MissingResourceException mre) {
         for(int i = 0; i < ARR_STATUS_KEYS.length; i++){
            arrStatusString[i] = ARR_STATUS_KEYS[i];
         }
      }
      // Set after either branch, so a missing resource is not looked up again on every call.
      loadedStatus = true;
   }
   
   //***********************************Diagnosis Constants**********************************
   
   public static final int LOGGING_LEVEL_NO_TRACE = 0;
   //No debugging information is to be issued.
   
   public static final int LOGGING_LEVEL_ERROR_TRACE = 1;
   //Only major error messages that result in component being non functional needs to be issued
   
   public static final int LOGGING_LEVEL_WARN_TRACE = 2;
   //Any error conditions detected will be logged
   
   public static final int LOGGING_LEVEL_NOTICE_TRACE = 3;
   //Major critical events will be logged
   
   public static final int LOGGING_LEVEL_INFO_TRACE = 4;
   //Major critical events and informative messages will be logged
      
   public static final int LOGGING_LEVEL_DEBUG_TRACE = 5;
   //Major critical events, informative messages and debug messages will be logged
      
   public static final int LOGGING_LEVEL_FULL_TRACE = 6;
   //All messages generated by the product will be logged.
      
   // Defined here so if bad state is received it will be easy to detect.
   static public final int LOGGING_LEVEL_INVALID_LEVEL = 7;
   
   /**
    * Role codes with no key table or display text. The values are not contiguous, since 23, 30 and
    * 36 are absent, so they cannot serve as array indexes. Although Roles is a non-static inner
    * class, its members are compile-time constants, read as ComponentConstants.Roles.ROLE_X with
    * no instance.
    */
   public class Roles {
      public static final int ROLE_ISS_SENSOR = 4;
      public static final int ROLE_NETWORK_SENSOR = 5;
      public static final int ROLE_INTERNET_SCANNER = 6;
      public static final int ROLE_SERVER_SENSOR = 7;
      public static final int ROLE_EVENT_COLLECTOR = 8;
      public static final int ROLE_SP_DATABASE = 9;
      public static final int ROLE_SP_CORE = 10;
      public static final int ROLE_DATA_BRIDGE = 11;
      public static final int ROLE_DESKTOP_PROTECTION = 12;
      public static final int ROLE_DEPLOYMENT_MANAGER = 13;
      public static final int ROLE_DESKTOP_CONTROLLER = 14;
      public static final int ROLE_SYSTEM_SCANNER = 15;
      public static final int ROLE_FUSION_MODULE = 16;
      public static final int ROLE_INTERNET_SCANNER_CML = 17;
      public static final int ROLE_THIRD_PARTY_MODULE = 18;
      public static final int ROLE_NON_ISS_SENSOR = 19;
      public static final int ROLE_INLINE_APPLIANCE = 20;
      public static final int ROLE_SERVER_PROTECTION = 21;
      public static final int ROLE_MULTI_APPLIANCE = 22;
      public static final int ROLE_PROVENTIA_G = 24;
      public static final int ROLE_UPDATE_SERVER = 25;
      public static final int ROLE_FAILOVER_AGENT = 26;
      public static final int ROLE_EVENT_ARCHIVER = 27;
      public static final int ROLE_ENTERPRISE_SCANNER = 28;
      public static final int ROLE_PROVENTIA_SERVER_FOR_LINUX = 29;
      public static final int ROLE_PROVENTIA_A = 31;
      public static final int ROLE_ANOMALY_DETECTION = 32;
      public static final int ROLE_SP_APPLIANCE = 33;
      public static final int ROLE_PROVENTIA_MAIL = 34;
      public static final int ROLE_CROSSBEAM_IPS = 35;
      public static final int ROLE_RATIONAL_APPSCAN = 37;
      public static final int ROLE_PROVENTIA_SERVER_FOR_VMWARE = 38;
	}
   
   //this array must mirror what's defined above the constant variables
   private static final String [] ARR_LOGGING_LEVEL_KEYS = {
         "ComponentConstants.LoggingLevel.NoTrace",         //ComponentConstants.LOGGING_LEVEL_NO_TRACE
		 "ComponentConstants.LoggingLevel.ErrorTrace",      //ComponentConstants.LOGGING_LEVEL_ERROR_TRACE
         "ComponentConstants.LoggingLevel.WarnTrace",       //ComponentConstants.LOGGING_LEVEL_WARN_TRACE
         "ComponentConstants.LoggingLevel.NoticeTrace",     //ComponentConstants.LOGGING_LEVEL_NOTICE_TRACE
         "ComponentConstants.LoggingLevel.InfoTrace",       //ComponentConstants.LOGGING_LEVEL_INFO_TRACE
         "ComponentConstants.LoggingLevel.DebugTrace",      //ComponentConstants.LOGGING_LEVEL_DEBUG_TRACE
         "ComponentConstants.LoggingLevel.FullTrace",       //ComponentConstants.LOGGING_LEVEL_FULL_TRACE
         "ComponentConstants.LoggingLevel.InvalidLoggingLevel" // ComponentConstants.LOGGING_LEVEL_INVALID_LEVEL
	};
   
   /**
    * Rendered logging-level texts indexed by level, filled by loadLoggingLevelStrings; null
    * entries until then.
    */
   private static String [] arrLoggingLevelString = new String[ARR_LOGGING_LEVEL_KEYS.length];
   private static boolean loadedLoggingLevels = false;
   
   /**
    * Follows the same pattern as loadStatusStrings. One missing key makes every entry its raw key,
    * and only MissingResourceException lets the flag be set.
    */
   public static void loadLoggingLevelStrings(){
      try{
         LocalizedMessage msg;
         for(int i = 0; i < ARR_LOGGING_LEVEL_KEYS.length; i++){
            msg = new LocalizedMessage(ARR_LOGGING_LEVEL_KEYS[i]);
            arrLoggingLevelString[i] = msg.renderMessage();
         }
      }catch(MissingResourceException mre){
         for(int i = 0; i < ARR_LOGGING_LEVEL_KEYS.length; i++){
            arrLoggingLevelString[i] = ARR_LOGGING_LEVEL_KEYS[i];
         }
      }
      loadedLoggingLevels = true;
   }
   
   public static String getLoggingLevelString(int level){
	   
	   if(!loadedLoggingLevels)
		   loadLoggingLevelStrings();
	   // Out-of-range levels fall back to index 7, the InvalidLoggingLevel entry. For example,
	   // level 9 or -1 gives that text, the same as passing LOGGING_LEVEL_INVALID_LEVEL itself.
	   if (level >= 0 && level < ARR_LOGGING_LEVEL_KEYS.length)
		   return arrLoggingLevelString[level];
	   else
		   return arrLoggingLevelString[LOGGING_LEVEL_INVALID_LEVEL];
   }
   //******************************************Appliance Management Console********************************
   
   public static final int LICENSE_STATE_SENSOR_GOOD = 0;
   
   public static final int LICENSE_STATE_MAINTENACE_EXPIRED = 1;
   
   public static final int LICENSE_STATE_LICENSE_EXPIRED = 2;
  
   public static final int LICENSE_STATE_DEVICE_COUNT_ERROR = 3;
   
   /**
    * Last index of ARR_LICENSE_STATE_KEYS, and the fallback entry used by getLicenseStateString.
    */
   public static final int LICENSE_STATE_INVALID_STATE = 4;

   //this array must mirror what's defined above the constant variables
   private static final String [] ARR_LICENSE_STATE_KEYS = {
         "ComponentConstants.LicenseState.SensorGood",         //ComponentConstants.LICENSE_STATE_SENSOR_GOOD
         "ComponentConstants.LicenseState.MaintenanceExpired",         //ComponentConstants.LICENSE_STATE_MAINTENACE_EXPIRED
         "ComponentConstants.LicenseState.LicenseExpired",      //ComponentConstants.LICENSE_STATE_LICENSE_EXPIRED
         "ComponentConstants.LicenseState.DeviceCountError",       //ComponentConstants.LICENSE_STATE_DEVICE_COUNT_ERROR
         "ComponentConstants.LicenseState.InvalidState"       //ComponentConstants.LICENSE_STATE_INVALID_STATE
	};
   /**
    * Rendered license-state texts indexed by state code, paired with the flag below.
    */
   private static String [] arrLicenseStateString = new String[ARR_LICENSE_STATE_KEYS.length];
   private static boolean loadedLicenseStates = false;
   
   /**
    * Follows the same load pattern as the other tables: it renders keys, falls back to raw keys
    * for the whole array when one is missing, and then sets the flag.
    */
   public static void loadLicenseStateStrings(){
	   try{
			 LocalizedMessage msg;
			 for(int i = 0; i < ARR_LICENSE_STATE_KEYS.length; i++){
				 msg = new LocalizedMessage(ARR_LICENSE_STATE_KEYS[i]);
				 arrLicenseStateString[i] = msg.renderMessage();
			 }
		 }catch(MissingResourceException mre){
			 for(int i = 0; i < ARR_LICENSE_STATE_KEYS.length; i++){
				 arrLicenseStateString[i] = ARR_LICENSE_STATE_KEYS[i];
			 }
		 }
		 loadedLicenseStates = true;
   }
   
   public static String getLicenseStateString(int state){
	   if(!loadedLicenseStates)
		   loadLicenseStateStrings();
	   // Valid states are 0 to 4. Anything else, such as 7, returns the InvalidState text at index
	   // 4.
	   if (state >= 0 && state < ARR_LICENSE_STATE_KEYS.length)
		   return arrLicenseStateString[state];
	   else
		   return arrLicenseStateString[LICENSE_STATE_INVALID_STATE];
  }

	/**
	* <P>This value means that the host event logs page should
	* never show in the ACM.</P>
	*/
	public static final int EVENT_LOG_OPTION_HIDE = 0;

	/**
	* <P>This value means that the host event logs page should
	* show when the ACM is accessed.</P>
	*/
	public static final int EVENT_LOG_OPTION_SHOW_AT_STARTUP = 1;

	/**
	* <P>This value means that the host event logs page should
	* show whenever the host event Diagnosis UI is shown.</P>
	*/
	public static final int EVENT_LOG_OPTION_SHOW_DIAGNOSIS_UI = 2;

  public static final int EVENT_LOG_OPTION_DISABLED = 3;

  /**
   * If sensor session facade has not been setup and its checkinController ID is not set, default its ID to this constant.
   */
   public static final int CONTROLLER_ID_NOT_SET = -99;

   /**
    * Declared before its code constants, but entry i must still stay paired with the EC_STATUS_*
    * value i: four entries for codes 0 to 3.
    */
   private static final String [] EC_STATUS_KEYS = {
      "ComponentConstants.ECStatus.Offline",         //ComponentConstants.EC_STATUS_OFFLINE
      "ComponentConstants.ECStatus.Online",         //ComponentConstants.EC_STATUS_ONLINE
      "ComponentConstants.ECStatus.ConnectedWithError",      //ComponentConstants.EC_STATUS_CONNECTED_WITH_ERROR
      "ComponentConstants.ECStatus.InvalidStatus"       //ComponentConstants.EC_STATUS_INVALID_STATUS
   };
   /**
    * Rendered event collector texts indexed by EC_STATUS_* code; filled only through
    * loadECStatusStrings.
    */
   private static String [] arrECStatusString = new String[EC_STATUS_KEYS.length];
   public final static int EC_STATUS_OFFLINE = 0; 
   public final static int EC_STATUS_ONLINE = 1; 
   public final static int EC_STATUS_CONNECTED_WITH_ERROR = 2; 
   public final static int EC_STATUS_INVALID_STATUS = 3;
   /**
    * Guards the lazy load in getECStatusStringByID; set after either load branch.
    */
   private static boolean loadedECStatus = false;

   /**
    * Plain XPU codes 0 to 10 index XPU_STATUS_KEYS directly; they must stay below 0x80, because
    * larger values are read as bit masks.
    */
   public final static int XPU_STATUS_UNSPECIFIED = 0;
   public final static int XPU_STATUS_UNKNOWN = 1;
   public final static int XPU_STATUS_UPTODATE = 2;
   public final static int XPU_STATUS_OUTOFDATE = 3;
   public final static int XPU_STATUS_INPROGRESS = 4;
   public final static int XPU_STATUS_ERROR = 5;
   public final static int XPU_STATUS_SCHEDULED = 6;
   public final static int XPU_STATUS_NOT_LICENSED = 7;
   public final static int XPU_STATUS_OUTOFDATE_FEATURES_MAJOR = 8;
   public final static int XPU_STATUS_OUTOFDATE_FEATURES_MINOR = 9;
   public final static int XPU_STATUS_OUTOFDATE_MAINTENANCE = 10;

   /**
    * Bit flags start at 0x80, and any state from 0x80 up is decoded as a mask by
    * getXpuStatusString and getXpuStatusPropertiesByState. No flag is defined at 0x200, and bits
    * above 0x4000 are not decoded by either method.
    */
   public final static int XPU_STATUS_BITWISE_UPTODATE_PRODUCT = 0x80;           // 10000000
   public final static int XPU_STATUS_BITWISE_UPTODATE_CONTENT = 0x100;          // 100000000

   public final static int XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR  = 0x400;     //10000000000
   public final static int XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR = 0x800;      //100000000000
   public final static int XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL = 0x1000;  //1000000000000
   public final static int XPU_STATUS_BITWISE_OUTOFDATE_CONTENT= 0x2000;            //10000000000000
   public final static int XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL = 0x4000;



   /** Major feature */
   private static final String XPU_STATUS_KEY_MAJOR_FEATURE = "ComponentConstants.XpuStatus.MajorFeature";
   /** Minor feature */
   private static final String XPU_SATUS_KEY_MINOR_FEATURE = "ComponentConstants.XpuStatus.MinorFeature";

   /** Product criticl */
   private static final String XPU_STATUS_KEY_PRODUCT_CRITICAL = "ComponentConstants.XpuStatus.ProductCritical";
   /** Content */
   private static final String XPU_STATUS_KEY_CONTENT = "ComponentConstants.XpuStatus.Content";
   /** Content Critical */
   private static final String XPU_STATUS_KEY_CONTENT_CRITICAL = "ComponentConstants.XpuStatus.ContentCritical";


   /**
    * Returns the display string corresponding to the event collector status code.
    * @param state        The integer code for the event collector status.
    * @return The corresponding display string.
    */
   public static String getECStatusStringByID(int state) {
		// Loads lazily, so the private loader below runs at most once per successful load.
		if (!loadedECStatus)
			loadECStatusStrings();
		if (state >= 0 && state < EC_STATUS_KEYS.length) {
			return arrECStatusString[state];
		} else {
			// Fallback is index 3, the InvalidStatus text; for example, -5 or 4 both land here.
			return arrECStatusString[EC_STATUS_INVALID_STATUS];
		}
	}
   /**
    * Reads the status strings from properties file for localization purpose
    */
   private static void loadECStatusStrings() {
      // Follows the same pattern as the other loaders. A missing key replaces every entry with its
      // raw key, and the flag is set afterwards.
      try {
         LocalizedMessage msg;
         for(int i = 0; i < EC_STATUS_KEYS.length; i++){
            msg = new LocalizedMessage(EC_STATUS_KEYS[i]);
            arrECStatusString[i] = msg.renderMessage();
         }
      } catch (MissingResourceException mre) {
         for(int i = 0; i < EC_STATUS_KEYS.length; i++){
            arrECStatusString[i] = EC_STATUS_KEYS[i];
         }
      }
      loadedECStatus = true;
   }

   /**
    * <P>Define the string for the major feature out of date case.</P>
    */
   private static String XPU_STATUS_STRING_MAJOR_FEATURE = XPU_STATUS_KEY_MAJOR_FEATURE;


   /**
    * <P>Define the string for the minor feature out of date case.</P>
    */
   private static String XPU_SATUS_STRING_MINOR_FEATURE = XPU_SATUS_KEY_MINOR_FEATURE;


   /**
    * <P>Define the string for the critical product out of date case.</P>
    */
   private static String XPU_STATUS_STRING_PRODUCT_CRITICAL = XPU_STATUS_KEY_PRODUCT_CRITICAL;


   /**
    * <P>Define the string for the content out of date case.</P>
    */
   private static String XPU_STATUS_STRING_CONTENT = XPU_STATUS_KEY_CONTENT;


   /**
    * <P>Define the string for the critical content out of date case.</P>
    */
   private static String XPU_STATUS_STRING_CONTENT_CRITICAL = XPU_STATUS_KEY_CONTENT_CRITICAL;

   //this array must mirror what's defined above the constant variables
   private static final String [] XPU_STATUS_KEYS = {
      "ComponentConstants.XpuStatus.Unspecified",         //XPU_STATUS_UNSPECIFIED
      "ComponentConstants.XpuStatus.Unknown",      //XPU_STATUS_UNKNOWN
      "ComponentConstants.XpuStatus.UpToDate",       //XPU_STATUS_UPTODATE
      "ComponentConstants.XpuStatus.OutOfDate",     //XPU_STATUS_OUTOFDATE
      "ComponentConstants.XpuStatus.InProgress",       //XPU_STATUS_INPROGRESS
      "ComponentConstants.XpuStatus.Error",       //XPU_STATUS_ERROR
      "ComponentConstants.XpuStatus.Scheduled",       //XPU_STATUS_SCHEDULED
      "ComponentConstants.XpuStatus.NotLicensed",       //XPU_STATUS_NOT_LICENSED
      "ComponentConstants.XpuStatus.OutOfDate.Features.Major",       //XPU_STATUS_OUTOFDATE_FEATURES_MAJOR
      "ComponentConstants.XpuStatus.OutOfDate.Features.Minor",       //XPU_STATUS_OUTOFDATE_FEATURES_MINOR
      "ComponentConstants.XpuStatus.OutOfDate.Maintenance"       //XPU_STATUS_OUTOFDATE_MAINTENANCE
   };
   /**
    * Rendered plain XPU texts indexed by code 0 to 10; getXpuStatusString also reads index 3 and
    * index 2 from here for mask states.
    */
   private static String [] arrXpuStatusString = new String[XPU_STATUS_KEYS.length];
   /**
    * Guards the lazy load in getXpuStatusString; getXpuStatusPropertiesByState does not read it.
    */
   private static boolean loadedXpuStatus = false;

   /**
    * Reads the status strings from properties file for localization purpose
    */
   private static void loadXpuStatusStrings() {
     // Renders the code table first, then the five part texts. On MissingResourceException only
     // the code table is reset to keys. Part texts rendered before the failure keep their rendered
     // text, and the rest keep their raw keys.
     try {
        LocalizedMessage msg;
        for(int i = 0; i < XPU_STATUS_KEYS.length; i++){
           msg = new LocalizedMessage(XPU_STATUS_KEYS[i]);
           arrXpuStatusString[i] = msg.renderMessage();
        }

        // Reached only if every key in XPU_STATUS_KEYS rendered, so a missing code key leaves all
        // five part strings as raw keys.
        msg = new LocalizedMessage(XPU_STATUS_KEY_MAJOR_FEATURE);
        XPU_STATUS_STRING_MAJOR_FEATURE = msg.renderMessage();

       msg = new LocalizedMessage(XPU_SATUS_KEY_MINOR_FEATURE);
        XPU_SATUS_STRING_MINOR_FEATURE = msg.renderMessage();
        
       msg = new LocalizedMessage(XPU_STATUS_KEY_PRODUCT_CRITICAL);
        XPU_STATUS_STRING_PRODUCT_CRITICAL = msg.renderMessage();

       msg = new LocalizedMessage(XPU_STATUS_KEY_CONTENT);
        XPU_STATUS_STRING_CONTENT = msg.renderMessage();


       msg = new LocalizedMessage(XPU_STATUS_KEY_CONTENT_CRITICAL);
        XPU_STATUS_STRING_CONTENT_CRITICAL = msg.renderMessage();


         } catch (MissingResourceException mre) {
            // Overwrites the code table even when the missing key was one of the part keys,
            // discarding all rendered code texts.
            for(int i = 0; i < XPU_STATUS_KEYS.length; i++){
               arrXpuStatusString[i] = XPU_STATUS_KEYS[i];
            }
        }
     loadedXpuStatus = true;
   }

   /**
    * Returns the property keys that describe the XPU state: the key of a plain code 0-10, or for
    * a bit mask the keys of its out-of-date parts (in the order getXpuStatusString lists them), or
    * the up-to-date key when only up-to-date bits are set. An invalid state gives no keys.
    */
   public static String[] getXpuStatusPropertiesByState(int state) {
      // Works on keys alone and never triggers the string load. Codes 0 to 10 give a one-element
      // array holding that code's key.
      if (state >= 0 && state < XPU_STATUS_KEYS.length)
         return new String[] { XPU_STATUS_KEYS[state] };
      // Covers negative states and 11 to 127. For example, -1 and 100 both give an empty array
      // rather than the invalid key.
      if (state < XPU_STATUS_BITWISE_UPTODATE_PRODUCT)
         return new String[0];

      // Keys are collected in the same order getXpuStatusString appends parts: product critical,
      // content critical, content, minor, major. The OutOfDate key for the prefix is not included.
      java.util.List<String> keys = new java.util.ArrayList<String>();
      if ((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL) != 0)
         keys.add(XPU_STATUS_KEY_PRODUCT_CRITICAL);
      if ((state & XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL) != 0)
         keys.add(XPU_STATUS_KEY_CONTENT_CRITICAL);
      if ((state & XPU_STATUS_BITWISE_OUTOFDATE_CONTENT) != 0)
         keys.add(XPU_STATUS_KEY_CONTENT);
      if ((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR) != 0)
         keys.add(XPU_SATUS_KEY_MINOR_FEATURE);
      if ((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR) != 0)
         keys.add(XPU_STATUS_KEY_MAJOR_FEATURE);
      // The up-to-date key is added only when no out-of-date bit is set. For example, 0x180 gives
      // the UpToDate key, while 0x1080 gives only the product-critical key, because out-of-date
      // bits take priority. A mask such as 0x200 gives an empty array.
      if (keys.isEmpty() && ((state & XPU_STATUS_BITWISE_UPTODATE_PRODUCT) != 0
            || (state & XPU_STATUS_BITWISE_UPTODATE_CONTENT) != 0))
         keys.add(XPU_STATUS_KEYS[XPU_STATUS_UPTODATE]);
      return keys.toArray(new String[keys.size()]);
   }

   /**
    * Codes 0 to 10 return cached text. Masks return the OutOfDate text followed by a
    * parenthesized, comma-separated list of out-of-date parts, or the UpToDate text when only
    * up-to-date bits are set. Other values return an unlocalized invalid-code message.
    */
   public static String getXpuStatusString(int state) {
     if (!loadedXpuStatus)
       loadXpuStatusStrings();

      // Accepts 0 to 10 or any value from 0x80 up. Negatives and 11 to 127 skip to the final else
      // and return the literal "Invalid status code: " plus the number.
      if ((state >= 0) &&
          ((state < XPU_STATUS_KEYS.length) || (state >= XPU_STATUS_BITWISE_UPTODATE_PRODUCT)))
      {
         if(state < XPU_STATUS_BITWISE_UPTODATE_PRODUCT)
            return arrXpuStatusString[state];
         else
         {
            boolean bAddComma = false;

            // The recursive call with code 3 takes the plain-code branch and returns the cached
            // OutOfDate text. The prefix is built before the bits are inspected, and the
            // up-to-date and invalid branches below discard it.
            StringBuffer sbOutOfDate =
               new StringBuffer(getXpuStatusString(XPU_STATUS_OUTOFDATE));
            sbOutOfDate.append(" (");

            // True when the mask carries none of the five out-of-date bits.
            if (((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL) == 0) &&
               ((state & XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL) == 0) &&
               ((state & XPU_STATUS_BITWISE_OUTOFDATE_CONTENT) == 0) &&
               ((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR) == 0) &&
               ((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR) == 0))
            {
               // For example, 0x180 returns the UpToDate text through the recursive call. 0x200
               // and 0x8000 carry neither kind of bit, so they return "Invalid status code: 512"
               // or "Invalid status code: 32768".
               if(((state & XPU_STATUS_BITWISE_UPTODATE_PRODUCT) != 0) ||
                  ((state & XPU_STATUS_BITWISE_UPTODATE_CONTENT) != 0))
                  return getXpuStatusString(XPU_STATUS_UPTODATE);
               else
                  return "Invalid status code: " + state;
            }

            // Parts are appended in a fixed order. After the first part, bAddComma stays true, so
            // each later part is preceded by ", ".
            if ((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL) != 0)
            {
               sbOutOfDate.append(XPU_STATUS_STRING_PRODUCT_CRITICAL);
               bAddComma = true;
            }

            if ((state & XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL) != 0)
            {
               if(bAddComma)
                  sbOutOfDate.append(", ");

               sbOutOfDate.append(XPU_STATUS_STRING_CONTENT_CRITICAL);

               if(!bAddComma)
                  bAddComma = true;
            }

            if ((state & XPU_STATUS_BITWISE_OUTOFDATE_CONTENT) != 0)
            {
               if(bAddComma)
                  sbOutOfDate.append(", ");

               sbOutOfDate.append(XPU_STATUS_STRING_CONTENT);

               if(!bAddComma)
                  bAddComma = true;
            }

            if ((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR) != 0)
            {
               if(bAddComma)
                  sbOutOfDate.append(", ");

               sbOutOfDate.append(XPU_SATUS_STRING_MINOR_FEATURE);

               if(!bAddComma)
                  bAddComma = true;
            }

            // Major feature is appended last, so bAddComma no longer needs updating after it.
            if ((state & XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR) != 0)
            {
               if(bAddComma)
                  sbOutOfDate.append(", ");

               sbOutOfDate.append(XPU_STATUS_STRING_MAJOR_FEATURE);
            }

            // For example, 0x2C00 (0x2000 plus 0x800 plus 0x400) yields the OutOfDate text, " (",
            // then the content, minor feature and major feature texts joined by ", ", then ")".
            // Up-to-date bits in the same mask are ignored here.
            sbOutOfDate.append(")");

            return sbOutOfDate.toString();
         }
      }
      else
         return "Invalid status code: " + state;
   }
  
}
