package net.talvomex.rssp.web;

/**
 * Shared keys for request, session and form attributes, JSON fields, view names and status labels.
 * Lookups match on the exact string, so changing a value breaks every producer and consumer that
 * uses the literal rather than the constant.
 */
public interface WebConstants
{
  //keys used as place holders
  //session place holders

  //list of names of views
  String ANALYSIS_VIEW_DESCRIPTIONS = "viewDescriptions";
  
  /**
   * Attribute key for the list of report names.
   */
  String REPORT_NAMES = "reportNames";

  //list of modes to use as a pulldown on the analysis toolbar
  String ANALYSIS_MODE_LIST = "analysisModeList";

  //the current mode
  String ANALYSIS_MODE = "analysisMode";
  
  //current data container for summary view
  String ANALYSIS_DATA_KEY = "analysisdata";

  //the persistence view specific to the client
  String WEB_PERSISTENCE_VIEW = "webPersistenceView";

  //the summary data container that goes in the combined mode
  String ANALYSIS_SUMMARY_KEY = "analysisSummary";

  //grp analysis summary thyt goes in the combined mode
  String GROUP_SUMMARY_KEY = "groupSummary";

  //Name of success page to forwardScrollableTableData to
  String SUCCESS_PAGE = "successPage";

  //Name of content page to forward to
  String CONTENT_PAGE = "contentPage";

  //item of form data indicating which menu item to select next
  String SELECTED_MENU = "selectedMenu";

  //throwable that can be displayed in an error page
  String WEB_THROWABLE = "webThrowable";

  //form Bean holding a specific type of analysis summary
  String SUMMARY_FORM = "summaryForm";

  /**
   * The session attribute holds the logged-in user. The key is capitalised.
   */
  String WEB_USER = "WebUser";
  
  //Encrypted id and username for the user, stored as cookie
  String UNIQUE_REF_ID_FOR_USER = "uniqueRefIdForUser";

  //Used to indicate request is valid
  String CSRF_TOKEN = "csrfToken";

  /**
   * Attribute key for a failed login. Its value is case-sensitive and differs in style from LOGIN
   * ("login").
   */
  String LOGIN_FAILURE = "LoginFailure";

  //representation of current sumary data on client side
  String SUMMARY_CHART = "summaryChart";

  //a string representing the name of the image (to be prepended by a unique key
  String SUMMARY_CHART_IMAGE = "SummaryImage";

  //a string representing fileName of the image map
  String SUMMARY_IMAGE_MAP = "summaryImageMap";

  //contains a boolean representing whether or not the scoreTable data should displayed recursively
  String GROUP_DATA_RECURSION = "groupDataRecursive";

  //map of events collector
  String EVENT_COLLECTOR_MAP = "eventCollectorMap";
  
  //UI bean which contains the filter state
  String FILTER_STATE = "filterState";
  
  //helper bean which has data persistence utility methods
   String OBJECT_PERSISTENCE_UTIL = "objectPersistenceUtil";
   
 //the vector of data points being displayed in the analysis page for use with analysis
  String ANALYSIS_VISIBLE_DATA = "analysisVisibleData";
  
  /**
   * Key for the configuration form bean.
   */
  String CONFIG_FORM = "configForm";
  
  //the report model.
  String WEB_REPORT_MODEL = "webReportModel";
  
  //Constants for VP UI jsp calls
  String IGNORE_THIS_PARAMETER = "ignore";  //used as an action command in a VPChangeEvent to
                                            //indicate that the screen itself is to be ignored
                                            //not allow processing but also don't revert to previous screen
  //when returned from an ActionForwardCallback to the correspnoding Screen object this string
  //indicate which screen should be used as the actionForward for the javascrpt TreeSlection Event
  String TREE_SELECTION_ACTION_FORWARD = "actionForward";  
  
  /**
   * This is a request parameter for the user reference id during login.
   */
  String LOGIN_REFID = "refid";
  
  
  
  
  /**
   * These are request parameters naming a page or action to jump to after processing.
   */
  String JUMPTO_PAGE = "jumptopage";
  String JUMPTO_ACTION = "jumptoaction";
  /**
   * The view name is used once the view page is fully filled out.
   */
  String ANALYSIS_VIEW_NAME = "viewName";   //name of a fully filled out analysis view page
  
  /**
   * Attribute key for the date after which summary data applies.
   */
  String SUMMARY_AFTER_DATE = "summaryAfterDate";
  
  //value for requestAttribute key indicating that the call to recent instance website should 
  //be url requested to send report instance to a report recipient as a CSV stream
  String SEND_REPORT = "sendreport";
  
  //strings for Event Handler
  String ERROR = "error";
  /**
   * These are forward names for the event handler, so they must match configured forwards.
   */
  String SUCCESS = "success";
  String FAILURE = "failure";
  String LOGIN = "login";
  String SESSIONTIMEOUT = "sessionTimeOut";

/**
   * name of hiddenForm
   */
  String HIDDEN_FORM_NAME = "hiddenForm";

  
  
  /**
   * This is an AWT Color built once when the interface is initialised and shared by all users.
   * Color is immutable, so sharing the single instance is sound.
   */
  java.awt.Color BACKGROUND_COLOR = new java.awt.Color(236, 233, 216);
  
  //All keys for Report ID. 
  String REPORT_INSTANCE_ID = "report";
  /**
   * The report ids are lower-case tokens that are compared literally. Keep them unique across this
   * group.
   */
  String TOP_INTRUDERS_REPORT = "topintruders";
  String TOP_EVENTS_REPORT = "topevents";
  String TOP_TARGETS_REPORT = "toptargets";
  String TOP_VULNERABILITIES_REPORT = "topvulnerabilities";
  String TOP_VULNERABLE_HOSTS_REPORT = "topvulnerablehosts";
  
  /**
   * This is an action or parameter name for fetching the values used in report filters.
   */
  String GET_REPORT_FILTER_VALUES = "getReportFilterValues";

  
  //format is:  'varialbe name = follows view name for reloading';
  String EVENT_DETAILS = "eventDetail";
  /**
   * This is the data attribute paired with EVENT_DETAILS.
   */
  String EVENT_DETAILS_DATA = "eventDetailData";
  /**
   * The view names are lower-case except FILE_DETAIL_VIEW and the appscan ones. String comparison
   * is case-sensitive, so keep the exact casing.
   */
  String EVENT_DETAILS_VIEW="eventdetails";
  String EVENT_DETAIL_TIME_VIEW="eventdetailtime";
  String EVENT_OS_VIEW="eventos";
  String EVENT_ATTACKER_VIEW="eventattacker";
  String EVENT_NAME_VIEW="eventname"; //same view io incidents but derived from name
  String EVENT_INCIDENTS_VIEW="eventincidents";
  String EVENT_SENSOR_VIEW="eventsensor";
  
  String EVENT_TARGET_OBJECT_VIEW="eventobject";
  String EVENT_TARGET_VIEW="eventtarget"; 

  String VULN_DETAILS_VIEW="vulndetails";
  String VULN_HOST_VIEW="vulnhost";
  String VULN_OBJECT_VIEW="vulnobject";
  String VULN_NAME_VIEW="vulnname";
  String VULN_TARGETOS_VIEW="vulntargetos";
  
  String APP_SUMMARY_VIEW="appsummary";
  String APP_DETAIL_VIEW="appdetail";
  String APP_USER_VIEW="appuser";
  String APP_TARGET_VIEW="apptarget";  //used in apps section showing me which files opened in an application when 'show targets' is clicked
  String FILE_SUMMARY_VIEW="filesummary";
  String FILE_TARGET_VIEW="filetarget"; 
  /**
   * This value is camel-cased, unlike its neighbours. Callers must match "fileDetail" exactly.
   */
  String FILE_DETAIL_VIEW="fileDetail";
  
  /**
   * These are camel-cased view names, matched exactly.
   */
  String APPSCAN_SUMMARY_VIEW="appscanIssueSummary";
  String APPSCAN_DETAIL_VIEW="appscanIssueDetail";
  
  /**
   * These are short camel-cased view names, matched exactly.
   */
  String VIRTUAL_INFRASTRUCTURE_SUMMARY_VIEW = "viSummary";
  String VIRTUAL_INFRASTRUCTURE_DETAIL_VIEW = "viDetails";

  
 
  
  /**
   * The attribute holds a boolean that is true only for a drilldown instance.
   */
  String SUMMARY_VIEW_DRILLDOWN = "summaryViewDrillDown";  //key to boolean that is true is this is a drilldown instance of the summary view
  
  //String keys for filter values
  public static final String FILTER_TAG_NAME = "tagName";
  public static final String FILTER_START_DATE = "startDate";
  public static final String FILTER_END_DATE = "endDate";
  public static final String FILTER_START_SOURCE_IP = "startSourceIp";
  public static final String FILTER_END_SOURCE_IP = "endSourceIp";
  public static final String FILTER_START_TARGET_IP = "startTargetIp";
  public static final String FILTER_END_TARGET_IP = "endTargetIp";
  public static final String FILTER_SOURCE_IP = "sourceIp";
  public static final String FILTER_TARGET_IP = "targetIp";
  public static final String FILTER_OBJECT_NAME = "objectName";  
  public static final String FILTER_SEVERITY = "severity";
  public static final String FILTER_VULNSTATUS = "vulnStatus";
  
  public static final String FILTER_SHOW_INCIDENTS = "showIncidents";
  public static final String FILTER_SHOW_EXCEPTIONS = "showExceptions";
  public static final String FILTER_SHOW_ATTACK_PATTERNS = "showAttackPatterns";
  public static final String FILTER_SHOW_UNCATEGORIZED = "showUncategorized";
  public static final String FILTER_DNS_NAME = "dnsName";
  public static final String FILTER_NETBIOS_NAME = "netBiosName";
  
  //COLUMN_CONSTANTS
  public static final String COLUMN_FAST_ANALYSIS = "fastAnalysisHashCode";
  /**
   * The column keys are JSON or table field names. Renaming one requires matching client-side
   * code.
   */
  public static final String COLUMN_COUNT = "eventCount";
  public static final String COLUMN_OBSERVANCE_TYPE = "observanceType";
  public static final String COLUMN_SENSOR_DNS_NAME = "sensorDNSName";
  public static final String COLUMN_SENSOR_IP = "sensorIP";
  public static final String COLUMN_SENSOR_OS = "sensorOS";
  /**
   * This has the same value as FILTER_SEVERITY, so a map holding both filter and column keys sees
   * them as one entry.
   */
  public static final String COLUMN_SEVERITY = "severity";
  public static final String COLUMN_SCAN_NAME = "scanName";
  public static final String COLUMN_SOURCE_DNS_NAME = "sourceDNSName";
  public static final String COLUMN_SOURCE_IP = "sourceIP";
  public static final String COLUMN_SOURCE_OS = "sourceOS";
  public static final String COLUMN_TAG_BRIEF_DESCRIPTION = "tagBriefDescription";
  /**
   * This has the same value as FILTER_TAG_NAME. A shared map cannot keep both apart.
   */
  public static final String COLUMN_TAG_NAME = "tagName";
  public static final String COLUMN_TARGET_DNS_NAME = "targetDNSName";
  public static final String COLUMN_TARGET_IP = "targetIP";
  public static final String COLUMN_TARGET_OS = "targetOS";
  public static final String COLUMN_TIME = "time";
  public static final String COLUMN_SENSOR_NAME = "sensorName";
  public static final String COLUMN_CLEARED_COUNT = "clearedCount";
  public static final String COLUMN_ATTACKING_HOSTS = "attackingHosts";
  public static final String COLUMN_TARGETED_HOSTS = "targetedHosts";
  public static final String COLUMN_VULNERABILITY_STATUS = "vulnerabilityStatus";
  public static final String COLUMN_PORT_COUNT = "portCount";
  public static final String COLUMN_OBJECT_COUNT = "objectCount";
  public static final String COLUMN_MAX_OBSERVANCE_DATE = "maxObservanceDate";
  public static final String COLUMN_MIN_OBSERVANCE_DATE = "minObservanceDate";
  public static final String COLUMN_TAG_COUNT = "tagCount";
  public static final String COLUMN_HIGH_COUNT = "highCount";
  public static final String COLUMN_MEDIUM_COUNT = "mediumCount";
  public static final String COLUMN_LOW_COUNT = "lowCount";
  public static final String COLUMN_CATEGORY_TYPE = "categoryType";
  public static final String COLUMN_CATEGORY_NAME = "categoryName";
  public static final String COLUMN_CATEGORY_DESC = "categoryDesc";
  /**
   * This has the same value as FILTER_OBJECT_NAME.
   */
  public static final String COLUMN_OBJECT_NAME = "objectName";
  public static final String COLUMN_OBJECT_TYPE = "objectType";
  public static final String COLUMN_LAST_VULNERABILITY_STATUS = "lastVulnerabilityStatus";
  public static final String COLUMN_VULN_STATUS_SORT = "vulnStatusSort";
  public static final String COLUMN_CATEGORY_CREATED_BY = "categoryCreatedBy";
  public static final String COLUMN_DETAIL_SOURCE_PORT = "detailSourcePort";
  public static final String COLUMN_VLAN = "vlan";
  public static final String COLUMN_VIRTUAL_SENSOR_NAME = "virtualSensorName";
  public static final String COLUMN_PORT_NAME = "portName";
  public static final String COLUMN_PORT_NUMBER = "portNumber";
  public static final String COLUMN_DETAILS_LINK = "detailsLink";
  public static final String COLUMN_USER_NAME = "userName";
  public static final String COLUMN_USER_COUNT = "userCount";
  public static final String COLUMN_TARGET_NB_NAME = "targetNBName";
  public static final String COLUMN_APPLIANCE_ADAPTER = "applianceAdapter";
  public static final String COLUMN_CVSS_BASE = "cvssBase";
  public static final String COLUMN_CVSS_TEMPORAL = "cvssTemporal";
  public static final String COLUMN_CVSS_SCORE = "cvssScore";
  
  //indicates that the action posted to the server is asking for a group tree
  public static final int ACTION_GET_GROUP_TREE = 10;
  
  //key for bean holding current group selection as zrtId
  String CURRENT_GROUP_SELECTION = "currentGroup";
  
  //key for bean holding current report folder selection
  String CURRENT_REPORT_FOLDER_SELECTION = "currentReportFolder";
    
  //group tree id
  String GROUP_TREE = "groupTree";
 
  /**
   * This is the report tree id, the counterpart of GROUP_TREE.
   */
  String REPORT_TREE = "reportTree";

  //root id of the id tree
  int ROOT_GROUP_ID = 1;
  
  //indicates action should be to refresh the group tree
  public static final int ACTION_REFRESH_GROUP_TREE= 11;
  
    //parameters for passing info to javascript functions
  //Javascript function will use this URL to post info to server to get ScrollableTable data from server
  //and display it in the target identified as PARAM_CONTENT_TARGET
  public static final String PARAM_JSFUNC_URL_BASE = "urlBase";
  public static final String PARAM_JSFUNC_SUBMIT_FORM = "submitFuncName";
  public static final String PARAM_CONTENT_TARGET = "contentTarget";
  /**
   * The value is ACTION_GET_GROUP_TREE (10) or ACTION_REFRESH_GROUP_TREE (11). Those two ints must
   * stay distinct from each other.
   */
  public static final String PARAM_TREE_ACTION = "treeAction";  //as treeAction value can be ACTION_GET_GROUP_TREE || ACTION_REFRESH_GROUP_TREE
  public static final String PARAM_GROUPING_ACTION = "groupingAction"; //as groupingAction value can be indicate that the selected groupings is 'Network' or 'Organizational'

  /**
   * These are the string forms of a boolean, compared as text against the GROUP_DATA_RECURSION
   * attribute. The case must stay lower-case to match Boolean.toString output.
   */
  public static final String GROUP_DATA_RECURSION_ON = "true";
  /**
   * This is the counterpart of GROUP_DATA_RECURSION_ON and must be its exact opposite string.
   */
  public static final String GROUP_DATA_RECURSION_OFF = "false";
  
  //keys to json data on the sensor modalpane
  public static final String SENSOR_DATA = "sensorData";
  public static final String SENSOR_COLUMN_SENSOR_TYPE = "sensorType";
  /**
   * This has the same value as COLUMN_SENSOR_NAME. Sensor pane JSON and table columns use the same
   * field name.
   */
  public static final String SENSOR_COLUMN_SENSOR_NAME = "sensorName";
  public static final String SENSOR_COLUMN_HOST = "host";
  public static final String SENSOR_COLUMN_STATUS = "status";
  public static final String SENSOR_COLUMN_VERSION = "version";
  public static final String SENSOR_COLUMN_AVAILABLE_UPDATE = "availableUpdate";
  public static final String SENSOR_COLUMN_POLICY = "policy";
  public static final String SENSOR_COLUMN_RESPONSE = "response";
  public static final String SENSOR_COLUMN_LASTCONTACTED = "lastContacted";
  public static final String SENSOR_COLUMN_POLICY_FROM = "policyFrom";
  public static final String SENSOR_COLUMN_EVENT_MANAGER = "eventManager";
  
  /**
   * The port is kept as a String, so it is concatenated into URLs as text and never parsed here.
   */
  public static final String DEFAULT_WEB_PORT = "80";


  
  //json keys defaults for fast analysis
  String FAST_ANALYSIS_QUESTION = "question";
  /**
   * JSON field carrying the fast-analysis hash. The same hash is used as the value of
   * ANALYSIS_COMMAND.
   */
  String FAST_ANALYSIS_HASHCODE = "hashCode";
  
  //json key for analysis commands
  public static final String ANALYSIS_COMMAND = "command";  //fast analysis hascode is used as the value
  /**
   * The other COMMAND_* values below are sent under ANALYSIS_COMMAND. Each must stay unique so the
   * dispatcher can tell them apart.
   */
  public static final String ANALYSIS_HASH_CODE = "analysisHashCode";
  /**
   * The key text reads "Map" while the constant name reads "LIST". Consumers must use the string
   * value as written.
   */
  public static final String FAST_ANALYSIS_NAV_LIST = "fastAnalysisNavMap";
  public static final String ACTIVE_FAST_ANALYSIS_NAV_LIST = "activeFastAnalysisNavList";
  public static final String ADVANCED_FILTER_EDIT = "advancedFilterEdit";
  public static final String COMMAND_GROUP_CHANGE = "commandGroupChange";
  public static final String COMMAND_SUMMARY = "commandSummary";
  public static final String COMMAND_ASSET_VULNS = "commandAssetVulns";
  public static final String COMMAND_REFRESH = "commandRefresh";
  public static final String COMMAND_RELOAD = "commandReload";
  public static final String COMMAND_RESET = "commandReset";
  public static final String COMMAND_VIEW_CHANGE = "commandViewChange";
  public static final String COMMAND_MODE_CHANGE = "commandModeChange";
  public static final String COMMAND_FAST_ANALYSIS = "commandFastAnalysis";
  
  
  /**
   * These are JSON keys for asset rows.
   */
  public static final String ASSET_DATA = "assetData";
  /**
   * This has the same value as FILTER_DNS_NAME. Asset JSON and filter keys collide if they share
   * one map.
   */
  public static final String ASSET_COLUMN_DNS_NAME = "dnsName";
  public static final String ASSET_COLUMN_IP_ADDRESS = "ipAddress";
  /**
   * This has the same value as FILTER_NETBIOS_NAME.
   */
  public static final String ASSET_COLUMN_NETBIOS_NAME = "netBiosName";
  public static final String ASSET_COLUMN_NETBIOS_DOMAIN = "netBiosDomain";
  public static final String ASSET_COLUMN_OS_NAME = "osName";
  public static final String ASSET_COLUMN_PROTECTION = "protection";  
  public static final String ASSET_COLUMN_VULNS = "vulns";
  public static final String ASSET_COLUMN_RISK_SCORE = "riskScore";
  public static final String ASSET_COLUMN_VM_HOST_SERVER = "vmHostServer";
     
  /**
   * These are keys for sensor component data and its id.
   */
  public static final String SENSOR_COMPONENT_DATA = "sensorComponentData";
  public static final String SENSOR_COMPONENT_ID = "sensorComponentId";

  //variable names for sharing browser metdata between the HTML page and actions
  public static final String BROWSER_CHECK_COOKIE = "browserCheck";  //cookie that indicates that a browser check has been made
  /**
   * The request attribute is a boolean. It is absent until the browser check has run.
   */
  public static final String BROWSER_VALIDATED = "isBrowserOk"; //boolean attribute in request context that is true if browser is OK , else is false

  //timezoneoffset from GMT
  public static final String TIME_ZONE = "timeZone";
  
  /**
   * These are directory names, used as relative path segments.
   */
  String ANALYSIS_DIRECTORY = "analysis";
  String REPORTS_DIRECTORY = "reports";
  public static final String NEW_CONFIG = "config";

  /**
   * 60*60*24*365 = 31,536,000 seconds, which is a 365-day year. It is int arithmetic and fits well
   * inside Integer.MAX_VALUE, but multiplying it by about 69 or more years in int overflows, so
   * widen to long before scaling.
   */
  public static final int SECONDS_IN_YEAR = 60*60*24*365; //365-day year, leap days ignored
  
  /**
   * Key for the warning flag raised when a maximum is exceeded.
   */
  public static final String EXCEED_MAX_WARNING = "maxWarning";
   
  //used in input screens and analysis to limiting the max number of items loaded into drop down menu items
  String PAGING_SIZE = "pageSize"; 
  
  //indicates some of the session data is out of sync (for the user)
  String INVALID_SESSION = "invalidSession";

  /**
   * This is a dotted property-style name rather than a camel-cased attribute key.
   */
  String PARAM_APPLET_LOGGING = "web.applet.logging";
  
  /**
   * These are bean attribute keys beginning with a capital letter. Exact case is required.
   */
  String WEB_REPORT_TYPES_LIST = "WebReportTypesListBean";
  String WEB_REPORTING_MOST_RECENT = "webReportMostRecentInstanceLink";
  String WEB_REPORTING_CATEGORY = "webReportCategory";
  String WEB_REPORTING_NAME = "webReportName";
  String WEB_REPORTING_DESCRIPTION = "webReportDescription";
  
  /**
   * This is the bean key for the report instance list. The column keys follow it.
   */
  String WEB_REPORT_INSTANCES_LIST = "WebReportInstancesListBean";  
  String WEB_REPORT_INSTANCE_VIEW_BUTTON = "viewButton";
  String WEB_REPORT_INSTANCE_TEMPLATE_NAME = "templateName";
  String WEB_REPORT_INSTANCE_TITLE = "reportTitle";
  String WEB_REPORT_INSTANCE_TYPE = "reportType";
  String WEB_REPORT_INSTANCE_DATE = "dateCreated";
  String WEB_REPORT_SCHEDULED_BY = "scheduledBy";
  
  /**
   * These keys carry the denied permission and whether the OK button is hidden on the
   * access-denied page.
   */
  String WEB_ACCESS_DENIED_PERMISSION = "accessDeniedPermission";
  String WEB_ACCESS_DENIED_HIDE_OK_BUTTON = "accessDeniedHideOkButton";

  /**
   * Determines which view of Asset Groups to display.
   */
  String CURRENT_TREE_VIEW = "currentTreeView";

  /**
   * Determines which view of Asset Groups to display.
   */
  String GROUP_TREE_VIEW = "groupTreeView";
  
  //Values for xpuStatus as determined based on summary info
  public static final String XPUSTATUS_UPTODATE = "Up to Date";
  /**
   * These are display labels that are also compared as status values. Changing the wording changes
   * the matching.
   */
  public static final String XPUSTATUS_UNKNOWN = "Unknown";
  public static final String XPUSTATUS_OUTOFDATE = "Out Of Date";
  public static final String XPUSTATUS_INPROGRESS = "In Progress";
  public static final String XPUSTATUS_ERROR = "Error";
  public static final String XPUSTATUS_SCHEDULED = "Scheduled";
  /**
   * These are detail labels for the out-of-date statuses. "Out Of Date" and "Out of Date" differ
   * only in case and are not equal.
   */
  public static final String OUTOFDATE_NOTLICENSED = "Not licensed";
  public static final String OUTOFDATE_MAJORFEATURES = "Out of Date (Major Features)";
  public static final String OUTOFDATE_MINORFEATURES = "Out of Date (Minor Features)";
  public static final String MAINTENANCE = "Out of Date (Maintenance)";
  public static final String MAJORFEATURES = "Product Features";
  public static final String MINORFEATURES = "Product Maintenance";
  public static final String PRODUCTCRITICAL = "Product Critical";
  public static final String CONTENT = "Security Content";
  public static final String CONTENTCRITICAL = "Critical Content";
  public static final String XPUSTATUS_CURRENT = "Current";
  public static final String XPUSTATUS_NAME = "Version";
  public static final String XPUSTATUS_AGENTNAME = "Agent Name";
  public static final String XPUSTATUS_NOVERSION = "N/A";
  public static final String XPUSTATUS_AGENTS = "Agents";
  /**
   * This is a label only. The number of days is supplied elsewhere.
   */
  public static final String XPUSTATUS_TIMEPERIODLABEL = "Agents Active in Days";
  
  
}
