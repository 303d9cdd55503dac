/*
 * Maps constant names to image file names under one classpath folder and hands out Swing icons for
 * them through a single shared instance. Most constants are arrays that hold two or three names:
 * slot 0 is a small icon, slot 1 a large icon and the optional slot 2 a web icon. getSmallIcon,
 * getLargeIcon and getWebIcon pick a slot, and getImage prefixes imageUrlBase. getCachedIcon then
 * resolves the full path as a classpath resource or else as a file, and keeps the result in a weak
 * map. getIcon chooses the base-relative or the full-path route by a leading slash, saveToFile
 * copies one image out of a directory or jar, and createBlankIcon builds a transparent icon
 * without touching the cache.
 */
package net.talvomex.rssp.entity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.talvomex.util.FileUtil;
import net.talvomex.util.UrlImageIcon;

/**
 * One instance, reached through getInstance, serves every caller, so the icon cache in imageMap is
 * shared by all of them. The name constants and createBlankIcon are static and need no instance.
 */
public class ImageManager {
   
   /**
    * Slot positions inside the name arrays below. Slots 0 and 1 exist in every array constant
    * here, so getSmallIcon and getLargeIcon index them directly. Slot 2 exists only in the
    * three-name arrays, which is why getWebIcon checks the length first.
    */
   public static final int SMALL_ICON_INDEX = 0;
   public static final int LARGE_ICON_INDEX = 1;
   public static final int WEB_ICON_INDEX = 2;
   /**
    * Absolute classpath folder for every base-relative name. The leading slash makes
    * Class.getResource search from the classpath root instead of from this class's package. The
    * trailing slash lets getImage join a name by plain concatenation, so "save.png" becomes
    * "/net/talvomex/rssp/console/images/save.png".
    */
   public static final String imageUrlBase = "/net/talvomex/rssp/console/images/";
   /**
    * Cache from the exact path string passed to getCachedIcon to the icon built for it.
    * WeakHashMap holds its keys weakly, so an entry can vanish once no other code still references
    * that key string. getCachedIcon then misses and loads a fresh icon, so callers see extra
    * loading rather than a missing icon. The map is raw, which is why lookups cast their result.
    */
   private Map imageMap = new WeakHashMap<>();

   // icon index 0 = small, 1 = large
   public static final String[] ICON_FOR_PRODUCTION_ONLY = {"FPO32.png", "FPO32.png"};

   // splash screen images
   public static final String IMG_SPLASH_TOP = "splash_top.png";
   /**
    * Single-name constants like these are passed to getImage or getIcon directly, because the
    * slot-picking methods expect an array.
    */
   public static final String IMG_SPLASH_EAST = "splash_east.png";
   public static final String IMG_SPLASH_JAVA = "splash_java.png";
   public static final String IMG_SPLASH_NAME = "splash_name.png";
   public static final String IMG_SPLASH_VERSION = "splash_version.png";
   public static final String IMG_SITEPROTECTOR_LOGO = "iss.png";
   public static final String IMG_EMBOSSED_ISS_LOGO = "embossed_logo.png";
   public static final String IMG_ISS_LOGO = "iss_logo.png";
   public static final String IMG_ISS_LOGO_NO_SHADOW = "iss_logo_no_shadow.gif";
   public static final String IMG_CONNECTING_TO_SERVER =
      "_connecting.gif";

   public static final String IMG_SP_BANNER =
      "_spBanner.gif";

   // watermarks
   public static final String IMG_SERVER_STATUS = "server_status.png";
   public static final String IMG_DISCONNECTED_ALERT = "WM_disconnectedAlert.png";
   public static final String IMG_GENERIC_CHECKMARK = "WM_checkMark.png";
   public static final String IMG_GENERIC_ALERT = "WM_genericAlert.png";
   public static final String IMG_UNGROUPED_ASSETS = "WM_ungroupedAssets.png";
   public static final String IMG_POLICY = "policy.png";
   public static final String IMG_ANALYSIS = "WM_analysis.png";
   public static final String IMG_REPORTING = "WM_reporting.png";
   public static final String IMG_DRAFT_WORKSPACE = "WM_draft.png";
   public static final String IMG_INFO = "info.png";
   public static final String IMG_TRAFFIC_ANALYSIS = "WM_trafficAnalysis.png";
   public static final String IMG_REFRESH_WATERMARK ="WM_refresh.png";
   public static final String IMG_ACTIVE_DIR_SUCCESS = "activedir_success.png";
   public static final String IMG_ACTIVE_DIR_ERROR="activedir_error.png";

   /**
    * getCachedIcon never looks at the extension. A .gif name is found exactly like a .png name,
    * and it only has to match a resource or a file.
    */
   public static final String IMG_ZOOMIN_CURSOR ="magnify.gif";
   public static final String IMG_CANCELLED_WATERMARK = "cancelWatermark.gif";
    
   /**
    * Nothing in this class substitutes this image when a lookup fails; getCachedIcon returns null
    * instead. A caller that wants a placeholder has to request this name itself.
    */
   public static final String IMG_MISSING_IMAGE = "missing-image.png";

   // general
   public static final String[] ICON_TILE1 = {"bkgdTile_active.png", "bkgdTile_active.png"};
   public static final String[] ICON_TILE2 = {"bkgdTile_nml.png", "bkgdTile_nml.png"};    
   /**
    * Here the two slots name different files, so the small and large icons differ. Where both
    * slots repeat one name, getSmallIcon and getLargeIcon build the same cache key and get back
    * the same icon object while it stays cached.
    */
   public static final String[] ICON_ISS_LOGO = {"iss_logo.png", "iss_logo32.png"};
   public static final String[] ICON_EXIT = {"_exit.png", "_exit.png"};
   public static final String[] ICON_ADD = {"add.png", "add.png"};
   public static final String[] ICON_CUT = {"cut.png", "cut.png"};
   public static final String[] ICON_COPY = {"_copy.png", "_copy.png"};
   public static final String[] ICON_PASTE = {"paste.png", "paste.png"};
   public static final String[] ICON_SAVE = {"save.png", "save.png"};
   public static final String[] ICON_SAVE_ALL = {"saveAll.png", "saveAll.png"};
   public static final String[] ICON_EDIT = {"_edit.png", "_edit.png"};
   public static final String[] ICON_OPEN = {"open.png", "open.png"};
   public static final String[] ICON_NEW_TAB = {"newTab.png", "newTab.png"};
   public static final String[] ICON_NEW_WINDOW = {"newWindow.png", "newWindow.png"};
   public static final String[] ICON_PROPERTIES = {"properties.png", "properties.png"};
   public static final String[] ICON_SORT = {"sort.png", "sort.png"};
   public static final String[] ICON_ADD_REMOVE_COLUMNS = {"addRemoveColumns.png", "addRemoveColumns.png"};
   public static final String[] ICON_OPTIONS = {"options.png", "options.png"};
   public static final String[] ICON_DOCUMENTATION = {"documentation.png", "documentation.png"};
   public static final String[] ICON_PRINT = {"print.png", "print.png"};
   public static final String[] ICON_TABLES = {"tables.png", "tables.png"};
   public static final String[] ICON_MANAGE_POLICY = {"policyManage.png", "policyManage.png"};
   public static final String[] ICON_RERUN = {"rerun.png", "rerun.png"};
   public static final String[] ICON_RESUME = {"resume.png", "resume.png"};
   public static final String[] ICON_LIST_TICKETS = {"ticketsList.png", "ticketsList.png"};
   public static final String[] ICON_EDIT_POLICY = {"policyEdit.png", "policyEdit.png"};
   public static final String[] ICON_SCHEDULE = {"schedule.png", "schedule32.png"};
   public static final String[] ICON_AGENT_MANAGER = {"agentManager.png", "agentManager32.png"};
   public static final String[] ICON_DATABASE_MAINTENANCE = {"databaseMaint.png", "databaseMaint32.png"};
   public static final String[] ICON_VIEW_LOG = {"downloadLogs.png", "downloadLogs.png"};
   /**
    * The lookup uses only the literal name in the slot. getLargeIcon on this array therefore loads
    * "downloadLogs.png", the same file and cache entry as either slot of ICON_VIEW_LOG.
    */
   public static final String[] ICON_SCAN_STATUS = {"scanstatus.png", "downloadLogs.png"};
   public static final String[] ICON_SCAN_POLICY = {"scanpolicies.png", "downloadLogs.png"};
   public static final String[] ICON_ACROBAT_READER = {"acrobatReader.png", "acrobatReader.png"};
   public static final String[] ICON_EMAIL_SERVER = {"email_server.png","email_server.png"};
   public static final String[] ICON_EDIT_GROUP = {"editGroup.png", "editGroup.png"};
   public static final String[] ICON_DELETE = {"delete.png", "delete.png"};
   public static final String[] ICON_DELETE_GROUP = {"deleteGroup.png", "deleteGroup.png"};
   public static final String[] ICON_ADD_GROUP = {"_folderGroupAdd.png", "_folderGroupAdd.png"};
   public static final String[] ICON_ADD_HOST = {"host_add.png", "host_add.png"};
   public static final String[] ICON_ADD_SENSOR = {"_sensorAdd.png", "_sensorAdd.png"};
   public static final String[] ICON_APPLY_POLICY = {"_policyAdd.png", "_policyAdd.png"};
   public static final String[] ICON_APPLY_XPU = {"updateSettings.png", "updateSettings32.png"};
   public static final String[] ICON_APPLY_PATCH = {"applyPatch.png", "applyPatch32.png"};
   public static final String[] ICON_REMOVE_XPU = {"removeXPU.png", "removeXPU.png"};
   public static final String[] ICON_GARBAGE ={"Delete16.png", "Delete16.png"};
   public static final String[] ICON_APPLY_RESPONSE = {"_responseActivate.png", "_responseActivate.png"};
   public static final String[] LAUNCH_EVENT_VIEWER = {"eventViewer.png", "eventViewer.png"};
   public static final String[] ICON_DOWNLOAD_LOGS = {"document.png","document32.png"};
   public static final String[] ICON_CONNECT_TO_SERVER = {"connected.png", "connected.png"};
   public static final String[] ICON_DISCONNECT_FROM_SERVER = {"disconnected.png", "disconnected.png"};
   public static final String[] ICON_EDIT_PROPERTIES = {"_propertyEditor.png", "_propertyEditor32.png"};
   //remote scan toolbar images
   public static final String[] ICON_REGISTER_SOFTWARE = {"_register.png", "_register.png"};
   public static final String[] ICON_AUTO_REGISTER_SOFTWARE = {"_auto_register.png", "_auto_register.png"};
   public static final String[] ICON_REMOTE_SCAN = {"remoteScan.png", "remoteScan.png"};
   public static final String[] ICON_REMOTE_SCAN_GROUP = {"remoteScanGroup.png", "remoteScanGroup.png"};
   public static final String[] ICON_REMOTE_SCAN7 = {"_remoteScan7.png", "_remoteScan7.png"};   
   public static final String[] ICON_REMOTE_SCAN_GROUP7 = {"remoteScanGroup7.png","remoteScanGroup7.png"};
   public static final String[] ICON_STARTUP_SENSOR = {"start16.png","start16.png"};
   public static final String[] ICON_SHUTDOWN_SENSOR = {"stop16.png","stop16.png"};

   public static final String[] ICON_AUTO_GROUP = {"autoGroupHosts.png","autoGroupHosts32.png"};
   public static final String[] ANALYSIS_MAX_COUNT_WARNING = {"maxCountWarning.png","maxCountWarning.png"};

   public static final String[] ICON_RECURSION_ON = {"recursionOn.png", "recursionOn.png"};
   public static final String[] ICON_RECURSION_OFF = {"recursionOff.png", "recursionOff.png"};
   public static final String[] ICON_SHOW_USAGE = {"_outline.png", "_outline.png"};
   public static final String[] ICON_IMPORT = {"_import.png", "_import.png"};
   public static final String[] ICON_EXPORT = {"_export.png", "_export.png"};
   public static final String[] ICON_ADD_REPORT = {"_addreport.png", "_addreport.png"};
   public static final String[] ICON_LIST_REPORTS = {"_listreports.png", "_listreports32.png"};
   public static final String[] ICON_REPORT_TEMPLATES = {"report_templates.png","report_templates32.png"};
   public static final String[] ICON_REPORT_TEMPLATES_INTERNAL = {"report_templates_internal.png","report_templates_internal.png"};
   public static final String[] ICON_IMPORT_REPORT_TEMPLATE = {"importReportTemplate.png", "importReportTemplate.png"};
   public static final String[] ICON_EXPORT_REPORT_TEMPLATE = {"exportReportTemplate.png", "exportReportTemplate.png"};
   public static final String[] ICON_REPORT_PARAMETERS = {"reportParameters32.png", "reportParameters32.png"};
   public static final String[] ICON_REPORT_NOTIFICATION = {"reportNotification32.png", "reportNotification32.png"};
   public static final String[] ICON_SAVE_REPORT_TO_SITEPROTECTOR = { "saveToSiteProtector.png", "saveToSiteProtector.png" };
  
   public static final String[] ICON_FILE = {"file.png", "file.png"};
   public static final String[] ICON_FILE_OPEN = {"file_open.png", "file_open.png"};

   public static final String[] FO_EXPORT ={"fo_export.png","fo_export.png"};
   public static final String[] FO_IMPORT ={"fo_import.png","fo_import.png"};
   public static final String[] SYNCHWIZARD ={"SynchWizard.png","SynchWizard.png"};
  
   /**
    * The third slot makes hasWebIcon true for this array, so getWebIcon returns "tickets.gif"
    * instead of falling back to the small "tickets.png".
    */
   public static final String[] ICON_TICKETING = {"tickets.png", "tickets32.png", "tickets.gif"};
   public static final String[] ICON_EVENT_COLLECTOR = {"event_collector.png", "event_collector.png"};

   public static final String[] ICON_USER_DEFINED = {"userDefinedFile.png","userDefinedFile32.png"};

   public static final String[] ICON_MONITOR = {"monitor.png","monitor32.png"};
   public static final String[] ICON_XPU_DETAILS = {"xpuDetails32.png", "xpuDetails32.png"};
   public static final String[] ICON_TRANSFER_USAGES = {"transferUsages.png","transferUsages.png"};
   public static final String[] ICON_GROUP_SETTINGS = {"groupSettings32.png","groupSettings32.png"};

   public static final String[] ICON_ACTIVE_ROW = {"activeRow.png","activeRow.png"};

   public static final String[] ICON_REPORT_QUERY = {"report_query.png","report_query.png"};
   public static final String[] ICON_REPORT_QUERY_INTERNAL = {"report_query_internal.png","report_query_internal.png"};
   public static final String[] ICON_REPORT_FOLDER_INTERNAL = {"report_folder_internal.png","report_folder_internal.png"};
   public static final String[] ICON_REPORT_FOLDER = {"report_folder.png","report_folder.png"};

   public static final String[] ICON_AUTHENTICATION = {"authentication.png","authentication.png"};
   public static final String[] ICON_PLUS = {"plus.png","plus.png"};
   public static final String[] ICON_MINUS = {"minus.png","minus.png"};
   public static final String[] ICON_DOWN_ARROW = {"down-arrow.gif", "down-arrow.gif"};

   // general - content
   public static final String[] ICON_HOST = {"host5.png", "host532.png", "host5.gif"};
   public static final String[] ICON_AGENT = {"agent.png", "agent.png"};
   public static final String[] ICON_AGENT_CONTROLLER = {"DesktopAgentController.png", "DesktopAgentController.png"};
   public static final String[] ICON_CERT_WARN = {"_cert_warning.png", "_cert_warning.png"};
   public static final String[] ICON_SUMMARY = {"summary.png", "summary.png"};
   public static final String[] ICON_INLINE_HELP = {"inline_help.png", "inline_help.png"};
   public static final String[] ICON_INCLUDE_FILTER = {"includeFilter.png","includeFilter.png"};
   public static final String[] ICON_EXCLUDE_FILTER = {"exclude_filter.png","exclude_filter.png"};
   public static final String[] ICON_LOCK_OWNER = {"_editlock.png","_editlock.png"};

   /**
    * The severity arrays carry GIF variants in slot 2 for getWebIcon. The ICON_XPU_STATUS arrays
    * further down repeat these same names, so they resolve to identical cache keys and icons.
    */
   public static final String[] ICON_LOW_SEVERITY = {"low_severity_icon.png", "low_severity_icon.png", "low_severity_icon.gif"};
   public static final String[] ICON_MEDIUM_SEVERITY = {"medium_severity_icon.png", "medium_severity_icon.png", "medium_severity_icon.gif"};
   public static final String[] ICON_HIGH_SEVERITY = {"high_severity_icon.png", "high_severity_icon.png", "high_severity_icon.gif"};
   public static final String[] ICON_CRITICAL_SEVERITY = {"critical_severity_icon.png", "critical_severity_icon.png", "critical_severity_icon.gif"};
   public static final String[] ICON_UNCLASSIFIED_SEVERITY = {"unclassified_severity_icon.png", "unclassified_severity_icon.png", "unclassified_severity_icon.gif"};
   public static final String[] ICON_BASELINE = {"baseline.png", "baseline.png"};

   public static final String[] ICON_REFRESH = {"refresh.png", "refresh.png"};
   /**
    * ICON_CANCEL, ICON_PORTLET_CANCEL and ICON_SHUTDOWN_SENSOR name the same file, so all three
    * resolve to one cache entry. They are still separate array objects, so writing an element of
    * one leaves the others unchanged.
    */
   public static final String[] ICON_CANCEL = {"stop16.png", "stop16.png"};
   public static final String[] ICON_PORTLET_CANCEL = {"stop16.png", "stop16.png"};
   public static final String[] ICON_AUTO_REFRESH_ON = {"start16.gif", "start16.gif"};
   public static final String[] ICON_AUTO_REFRESH_OFF = {"stop16.gif", "stop16.gif"};
   public static final String[] ICON_UP = {"uparrow.png", "uparrow.png"};
   public static final String[] ICON_DOWN = {"downarrow.png", "downarrow.png"};
   public static final String[] ICON_SSL_LOCK = {"lock.png", "lock.png"};
   public static final String[] ICON_SUCCESS = {"success.png", "success.png"};
   public static final String[] ICON_FAILURE = {"failure.png", "failure.png"};   
   public static final String[] ICON_SERVER = {"_server.png", "_server.png"};
   public static final String[] ICON_MAIL = {"antiSpam.png", "antiSpam.png", "antiSpam.gif"};
   public static final String[] ICON_DOCUMENT = {"document.png", "document32.png"};
   public static final String[] ICON_RESPONSE = {"response.png", "response32.png"};
   public static final String[] ICON_DOCUMENT_CANNED = {"_documentReadOnly.png", "_documentReadOnly.png"};
   public static final String[] ICON_ANALYSIS_FILE = {"_analysis_file.png", "_analysis_file.png"};
   public static final String[] ICON_ANALYSIS = {"analysis.png", "analysis32.png"};
   public static final String[] ICON_ANALYSIS_USER = {"analysisUser.png", "analysisUser.png"};
   public static final String[] ICON_WARNING = {"warning.gif", "warning.gif"};
   public static final String[] STATUS_LIGHT_YELLOW = {"yellow_ball.png", "yellow_ball.png"};

   public static final String[] HISTORY_BACK ={"history_back.png", "history_back.png"};
   public static final String[] HISTORY_FORWARD ={"history_forward.png", "history_forward.png"};

   // query buider
   public static final String[] ANALYSIS_FILTER_ADVANCED = { "advancedFilter.png", "advancedFilter.png" };
   /**
    * These two arrays repeat the names of ANALYSIS_FILTER_ADVANCED, so all three fields load one
    * cached icon even though each is its own array.
    */
   public static final String[] ANALYSIS_AVP_COLUMN = { "advancedFilter.png", "advancedFilter.png" };
   public static final String[] ANALYSIS_AVP_COLUMN_FILTER = { "advancedFilter.png", "advancedFilter.png" };
   public static final String[] ANALYSIS_FILTER_PLACEHOLDER = { "advancedBlankFilter.gif", "advancedBlankFilter.gif" };
   public static final String[] ANALYSIS_FILTER_ADVANCED_ACTIVE = { "advancedFilterActive.png", "advancedFilterActive.png" };
   public static final String[] ANALYSIS_FILTER_ADVANCED_INACTIVE ={ "advancedFilterInactive.png", "advancedFilterInactive.png" };

   public static final String[] ANALYSIS_FILTER_RESET = { "reset.png", "reset.png" };
   public static final String[] ANALYSIS_VIEW_FILTER_RESET = { "advanced_filter_reset.png", "advanced_filter_reset.png"};

   public static final String[] ICON_INCIDENT_EXCEPTION={"incidentException.png","incidentException.png"};
   
   public static final String[] SEARCH = {"search.png", "search.png"};
   /**
    * Every slot of this array names the same GIF, so small, large and web lookups all return the
    * one cached icon. createBlankIcon at the end of the class instead builds a transparent icon of
    * any requested size in memory.
    */
   public static final String[] BLANK = {"blank.gif", "blank.gif", "blank.gif"};
   public static final String[] ICON_USER = {"users.png", "users32.png","users.gif"};

   public static final String[] ICON_USER_GROUP_SP = {"spusergroup.png","spusergroups32.png"};

   public static final String[] SITE_RANGE = {"site-building.png", "site-building.png"};
   public static final String[] SITE = {"site-building2.png", "site-building2.png"};
   public static final String[] SITE_CONNECTED = {"site-buildingON.png", "site-buildingON.png"};
   public static final String[] SITE_SECONDARY = {"site-secondary.png", "site-secondary.png"};
   public static final String[] UNGROUPED_FOLDER = {"ungroupedAssets_small.png", "ungroupedAssets_large.png"};
   public static final String[] ACTIVE_DIRECTORY_FOLDER_CLOSED = {"activedir_group_closed.png", "activedir_group_closed.png"};
   public static final String[] ACTIVE_DIRECTORY_FODLER_EXPANDED= {"activedir_group_expanded.png", "activedir_group_expanded.png"};

   /**
    * This field and several below lack final, so the field itself can be reassigned at run time.
    * The lookup methods read whatever array they are passed at the moment of the call and keep no
    * copy of it.
    */
   public static String[] ICON_LOAD_ACTIVEDIR_GROUP = {"activedir_group_import.png" , "activedir_group_import.png" };

   public static String[] GET_LOGINS_ON_HOST = {"get_login_on_host.png", "get_login_on_host.png" };

   public static String[] ICON_GEARS = { "jobs.gif" ,  "jobs.gif" };
   public static String[] ICON_COMMAND_JOB_TITLE = { "jobs.png" ,  "jobs32.png" };

   public static String[] ICON_SEND_PHONE_HOME = { "phone_home.png", "phone_home.png" };
   public static String[] ICON_REFRESH_FROM_AGENT = { "refreshFromAgent.png", "refreshFromAgent.png" };

   public static String[] ICON_MULTI_GROUPED = {"host5-folder-overlay.png", "host5-folder-overlay.png", "host5-folder-overlay.gif"};
   public static String[] ICON_WIZARD = {"newWizard.png", "newWizard.png"};
   public static String[] ICON_NOTIFICATION = {"notification.png","notification.png"};
   public static String[] ICON_VPN_WIZARD = {"VPNwizard.png", "VPNwizard.png"};
   public static String[] ICON_VPN_MESH = {"vpn_mesh.png", "vpn_mesh.png"};
   public static String[] DIRTY_TREE = {"dirtyTree.png","dirtyTree.png"};
   public static String[] ICON_PROXY = {"proxy.png","proxy.png"};
   /**
    * The two slots here name unrelated files, so getSmallIcon and getLargeIcon on this array load
    * different images.
    */
   public static String[] ICON_LICENSE = {"_register.png", "license.png"};
   
   // policy editor
   public static final String[] ICON_WORKSPACE = {"policyWorkspace.png", "policyWorkspace.png"};
   public static final String[] ICON_DEPLOY_POLICY = {"policy-deployment.png", "policy-deployment.png"};
   public static final String[] ICON_GLOBAL_OBJECTS = {"networkObjects.png", "networkObjects.png"};
   public static final String[] ICON_SANDBOX_AGENTS = {"locally-configured-agents.png", "locally-configured-agents.png"};
   public static final String[] ICON_REMOVE_DEPLOYMENT = {"remove-deployment.png", "remove-deployment.png"}; 
   public static final String[] ICON_POLICY_DEPLOYMENT_OBJECTS ={"policyDeploymentObjects.png","policyDeploymentObjects.png"};
   public static final String[] ICON_DIFF_POLICY ={"policyDiff.png","policyDiff.png"};
   public static final String[] ICON_POLICY_AGENT_GALLERY = {"agentGallery.png","agentGallery.png"};
   public static final String[] ICON_SHOW_HIDE_AGENTS = {"showHideAgents.png","showHideAgents.png"};
   public static String[] ICON_WATERMARK = {"watermark.png", "watermark.png"};
   public static final String[] ICON_USER_EMAIL = {"userEmail.png", "userEmail.png"};

   //traffic analysis
   public static final String[] ICON_TRAFFIC_ANALYSIS = {"trafficAnalysis.png", "trafficAnalysis.png"};

   // agent performance level, from 0 (none) to 8 (full)
   public static final String[] ICON_PERFORMANCE_LEVEL0 = {"performanceLevel0.png", "performanceLevel0.png"};
   public static final String[] ICON_PERFORMANCE_LEVEL1 = {"performanceLevel1.png", "performanceLevel1.png"};
   public static final String[] ICON_PERFORMANCE_LEVEL2 = {"performanceLevel2.png", "performanceLevel2.png"};
   public static final String[] ICON_PERFORMANCE_LEVEL3 = {"performanceLevel3.png", "performanceLevel3.png"};
   public static final String[] ICON_PERFORMANCE_LEVEL4 = {"performanceLevel4.png", "performanceLevel4.png"};
   public static final String[] ICON_PERFORMANCE_LEVEL5 = {"performanceLevel5.png", "performanceLevel5.png"};
   public static final String[] ICON_PERFORMANCE_LEVEL6 = {"performanceLevel6.png", "performanceLevel6.png"};
   public static final String[] ICON_PERFORMANCE_LEVEL7 = {"performanceLevel7.png", "performanceLevel7.png"};
   public static final String[] ICON_PERFORMANCE_LEVEL8 = {"performanceLevel8.png", "performanceLevel8.png"};

   // xpu status
   public static String[] ICON_XPU_STATUS_GOOD = { "low_severity_icon.png", "low_severity_icon.png", "low_severity_icon.gif" };
   public static String[] ICON_XPU_STATUS_OUTOFDATE = { "high_severity_icon.png", "high_severity_icon.png", "high_severity_icon.gif" };       
   public static String[] ICON_XPU_STATUS_UNKNOWN = { "medium_severity_icon.png", "medium_severity_icon.png", "medium_severity_icon.gif" };

   // site-settings-dashboard
   public static final String[] DASH_GROUP = {"dash_group.gif", "dash_group.gif"};
   public static final String[] DASH_ROOT_ICON = {"leaf_group.png", "leaf_group.png"};
   public static final String[] DASH_SITE_ICON = {"iss_logo.png", "iss_logo.png"};
   /**
    * This is not a new array: the field refers to the very array object held by ICON_FAILURE. Both
    * fields therefore see the same two names, and an element written through one shows through the
    * other.
    */
   public static final String[] DASH_DELETE_GROUP = ICON_FAILURE;
   public static final String[] DASH_SITE_LEAF_GROUP = {"leaf_group.png", "leaf_group.png"};
   /**
    * Shares its array object with ICON_DELETE in the same way that DASH_DELETE_GROUP shares
    * ICON_FAILURE's.
    */
   public static final String[] DASH_DELETE_SITE = ICON_DELETE;
   
   // reports
   public static String[] REPORT_CHART32 = {"report-chart-32.png", "report-chart-32.png"};
   /**
    * Chart names carry a "chart/" subfolder, which getImage appends unchanged after imageUrlBase.
    * Slot 0 here becomes "/net/talvomex/rssp/console/images/chart/barcharticon.gif", and slot 1
    * names a different file in the same folder.
    */
   public static String[] BAR_CHART = {"chart/barcharticon.gif", "chart/barchart.gif"};
   public static String[] LINE_CHART = {"chart/linecharticon.gif", "chart/linechart.gif"};
   public static String[] PIE_CHART = {"chart/piecharticon.gif", "chart/piechart.gif"};
   /**
    * Slot 1 here is the same file as both slots of TUBE_CHART_SIDEBYSIDE. getLargeIcon on this
    * array and getSmallIcon on that one therefore return the same cached icon.
    */
   public static String[] TUBE_CHART = {"chart/tubecharticon.gif", "chart/sidebysidetubechartimage.gif"};
   public static String[] CONE_CHART = {"chart/conecharticon.gif", "chart/sidebysideconechartimage.gif"};
   public static String[] PYRAMID_CHART = {"chart/pyramidcharticon.gif", "chart/sidebysidepyramidchartimage.gif"};

   public static String[] BAR_CHART_STACKED = {"chart/stackedbarchartimage.gif", "chart/stackedbarchartimage.gif"};   
   public static String[] BAR_CHART_SIDEBYSIDE = {"chart/sidebysidebarchartimage.gif", "chart/sidebysidebarchartimage.gif"};     
   public static String[] BAR_CHART_STACKED_HORIZONTAL = {"chart/horizontalstackedbarchartimage.gif", "chart/horizontalstackedbarchartimage.gif"}; 
   public static String[] BAR_CHART_SIDEBYSIDE_HORIZONTAL = {"chart/horizontalsidebysidebarchartimage.gif", "chart/horizontalsidebysidebarchartimage.gif"};
   public static String[] LINE_CHART_OVERLAY = {"chart/sidebysidelinechartimage.gif", "chart/sidebysidelinechartimage.gif"};        
   public static String[] LINE_CHART_OVERLAY_HORIZONTAL = {"chart/horizontalsidebysidelinechartimage.gif", "chart/horizontalsidebysidelinechartimage.gif"};    
   public static String[] TUBE_CHART_STACKED = {"chart/stackedtubechartimage.gif", "chart/stackedtubechartimage.gif"};       
   public static String[] TUBE_CHART_SIDEBYSIDE = {"chart/sidebysidetubechartimage.gif", "chart/sidebysidetubechartimage.gif"} ;    
   public static String[] TUBE_CHART_STACKED_HORIZONTAL = {"chart/horizontalstackedtubechartimage.gif", "chart/horizontalstackedtubechartimage.gif"};            
   public static String[] TUBE_CHART_SIDEBYSIDE_HORIZONTAL = {"chart/horizontalsidebysidetubechartimage.gif", "chart/horizontalsidebysidetubechartimage.gif"};
   public static String[] CONE_CHART_STACKED = {"chart/stackedconechartimage.gif", "chart/stackedconechartimage.gif"};      
   public static String[] CONE_CHART_SIDEBYSIDE = {"chart/sidebysideconechartimage.gif", "chart/sidebysideconechartimage.gif"};    
   public static String[] CONE_CHART_STACKED_HORIZONTAL = {"chart/horizontalstackedconechartimage.gif", "chart/horizontalstackedconechartimage.gif"};          
   public static String[] CONE_CHART_SIDEBYSIDE_HORIZONTAL = {"chart/horizontalsidebysideconechartimage.gif", "chart/horizontalsidebysideconechartimage.gif"};    
   public static String[] PYRAMID_CHART_STACKED = {"chart/stackedpyramidchartimage.gif", "chart/stackedpyramidchartimage.gif"};            
   public static String[] PYRAMID_CHART_SIDEBYSIDE = {"chart/sidebysidepyramidchartimage.gif", "chart/sidebysidepyramidchartimage.gif"};  
   public static String[] PYRAMID_CHART_STACKED_HORIZONTAL = {"chart/horizontalstackedpyramidchartimage.gif","chart/horizontalstackedpyramidchartimage.gif"};    
   public static String[] PYRAMID_CHART_SIDEBYSIDE_HORIZONTAL = {"chart/horizontalsidebysidepyramidchartimage.gif", "chart/horizontalsidebysidepyramidchartimage.gif"};
   
   /**
    * The report arrays are the main users of slot 2. getWebIcon(REPORT_TEMPLATE) resolves
    * "report_templates_web.gif", while getSmallIcon and getLargeIcon both resolve
    * "report_templates.png".
    */
   public static String[] REPORT_TEMPLATE = {"report_templates.png", "report_templates.png", "report_templates_web.gif"};
   public static String[] REPORT_ASSESSMENT = {"assesment_reports.png", "assesment_reports.png", "assesment_reports_web.gif"};
   public static String[] REPORT_ATTACK = {"attack_reports.png", "attack_reports.png", "attack_report_web.gif"};
   public static String[] REPORT_DESKTOP = {"deskAgent.png", "deskAgent.png", "desktopReports_web.gif"};
   public static String[] REPORT_MANAGEMENT = {"iss_logo.png", "iss_logo.png", "iss_logo_web.gif"};
   public static String[] REPORT_SCANNER = {"_remoteScan7.png", "_remoteScan7.png", "remoteScan_web.gif"};
   public static String[] REPORT_FUSION = {"fusion.png", "fusion.png", "fusion_web.gif"};
   public static String[] REPORT_VIRUS = {"virus_activity_reports.png", 
                                          "virus_activity_reports.png", 
                                          "virusReports_web.gif"};
   public static String[] REPORT_COMPLIANCE = {"complience_reports.png", 
                                               "complience_reports.png", 
                                               "complience_reports_web.gif"};
   public static String[] REPORT_AUDIT = {"auditReports.png","auditReports.png", "auditReports2_web.gif"};
   public static String[] REPORT_CONTENT_FILTERING = {"webFilter.png", "webFilter.png", "webReports_web.gif"};

   // vulnerability status icons
   public static final String[] VULN_STATUS_VULN_NA = { "vuln_NA.png", "vuln_NA.png", "vuln_NA.gif" } ;
   public static final String[] VULN_STATUS_VULN = { "vuln.png", "vuln.png", "vuln.gif" } ;
   public static final String[] VULN_STATUS_UNKNOWN_IMPACT_OUTLINE = { "unknown_impact_outline.png", "unknown_impact_outline.png", "unknown_impact_outline.gif" } ;       
   public static final String[] VULN_STATUS_UNKNOWN_IMPACT = { "unknown_impact.png", "unknown_impact.png", "unknown_impact.gif" } ;
   public static final String[] VULN_STATUS_SUCCESSFUL_ATTACK = { "successful_attack.png", "successful_attack.png", "successful_attack.gif" } ;
   public static final String[] VULN_STATUS_SUCCESS_LIKELY = { "success_likely.png", "success_likely.png", "success_likely.gif" } ;
   public static final String[] VULN_STATUS_NOT_VULN = { "not_vuln.png", "not_vuln.png", "not_vuln.gif" } ;
   public static final String[] VULN_STATUS_FAILURE_POSSIBLE = { "failure_possible.png", "failure_possible.png", "failure_possible.gif" } ;
   public static final String[] VULN_STATUS_FAILURE_LIKELY_BLOCKED = { "failure_likely_blocked.png", "failure_likely_blocked.png", "failure_likely_blocked.gif" } ;
   public static final String[] VULN_STATUS_FAILURE_LIKELY = { "failure_likely.png", "failure_likely.png", "failure_likely.gif" } ;
   public static final String[] VULN_STATUS_FAILED_ATTACK_BLOCKED = { "failed_attack_blocked.png", "failed_attack_blocked.png", "failed_attack_blocked.gif" } ;
   public static final String[] VULN_STATUS_FAILED_ATTACK = { "failed_attack.png", "failed_attack.png", "failed_attack.gif" } ;
   public static final String[] VULN_STATUS_COMPLIANT = { "compliant.png", "compliant.png", "compliant.gif" } ;
   public static final String[] VULN_STATUS_COMPLIANT_BLOCKED = { "compliant_blocked.png", "compliant_blocked.png", "compliant_blocked.gif" } ;
   public static final String[] VULN_STATUS_NOT_COMPLIANT = { "compliantNot.png", "compliantNot.png", "compliantNot.gif" } ;
   public static final String[] VULN_STATUS_NOT_COMPLIANT_BLOCKED = { "compliantNot_blocked.png", "compliantNot_blocked.png", "compliantNot_blocked.gif" } ;
   /**
    * Each slot is looked up literally, so here getWebIcon returns "quarantined.gif" while the
    * other two slots return "fileCleaned.png".
    */
   public static final String[] VULN_STATUS_FILE_CLEANED = { "fileCleaned.png", "fileCleaned.png", "quarantined.gif" } ;
   public static final String[] VULN_STATUS_VIRUS_DELETED = { "virusDeleted.png", "virusDeleted.png", "virusDeleted.gif" } ;
   public static final String[] VULN_STATUS_SIMULATED_BLOCK = { "simulatedBlock.png", "simulatedBlock.png", "simulatedBlock.gif" } ;

   public static String[] SEARCH_BAR_NEXT = { "down_arrow.png", "down_arrow.png" };
   public static String[] SEARCH_BAR_PREVIOUS = { "up_arrow.png", "up_arrow.png" };

   public static final String[] ICON_EXPAND_ALL = {"expandall.png", "expandall.png"};
   public static final String[] ICON_COLLAPSE_ALL = {"collapseall.png", "collapseall.png"};
   public static final String[] ICON_FOLDER_TICKET = { "folder-ticket.png", "folder-ticket.png" };
   public static final String[] ICON_FILTER_HOSTS ={ "filter2.png", "filter2.png" };

   // layeredPane images
   public static final String[] MINI_SPLASH = {"init_scrn.png", "init_scrn.png",};
   public static final String[] PROGRESS_BACKGROUND = {"connect_scrn.png", "connect_scrn.png"};
   public static final String[] PROGRESS_PANEL_BACKGROUND = {"loginProgressScreen.png", "loginProgressScreen.png"};   

   // responses
   public static final String[] ICON_CHECKMARK = {"checkmark.png", "checkmark.png"};
   public static final String[] ICON_CHECKMARK_BLACK = {"checkmark_black.png", "checkmark_black.png"};
   public static final String[] ICON_SELECTED = {"selected.png", "selected.png"};

   // agent details
   public static final String[] ICON_INFO = {"info.png", "info.png"};
   public static final String[] ICON_MODULE_STATUS = {"moduleStatus.png", "moduleStatus32.png"};
   public static final String[] ICON_AGENT_DETAILS =  {"agentDetails32.png", "agentDetails32.png"};

   public static final String[] CLOSE_TAB_ICON = { "closetab.png", "closetab.png" };
   public static final String[] CLOSE_TAB_ICON_DISABLED = { "closetab_greyed.png", "closetab_greyed.png" };

   public static final String[] ICON_THROBBER = {"throbber.gif", "throbber.gif"};
   public static final String[] ICON_CUSTOMIZE ={"policyCustomize.png", "policyCustomize.png"};
   public static final String[] ICON_INHERIT = {"policyInherit.png", "policyInherit.png"};
   public static final String[] ICON_PROMOTE = {"policyPromote.png", "policyPromote.png"};
   public static final String[] ICON_RESYNCH_CHILDREN = {"policyResynchChildren.png", "policyResynchChildren.png"};

   public static final String[] ICON_PERMISSIONS_ALL = { "permissions_all.png", "permissions_all.png" };
   public static final String[] ICON_PERMISSIONS_NONE = { "permissions_none.png", "permissions_none.png" };
   public static final String[] ICON_PERMISSIONS_SOME = { "permissions_some.png", "permissions_some.png" };
   public static final String[] ICON_PERMISSIONS_INHERITED_ALL = { "permissions_allReadOnly.png", "permissions_allReadOnly.png" };
   public static final String[] ICON_PERMISSIONS_INHERITED_NONE = { "permissions_noneReadOnly.png", "permissions_noneReadOnly.png" };
   public static final String[] ICON_PERMISSIONS_INHERITED_SOME = { "permissions_someReadOnly.png", "permissions_someReadOnly.png" };
   public static final String[] ICON_PERMISSIONS_SELECTED_ALL = { "permissions_allSelected.png", "permissions_allSelected.png" };
   public static final String[] ICON_PERMISSIONS_SELECTED_NONE = { "permissions_noneSelected.png", "permissions_noneSelected.png" };
   public static final String[] ICON_PERMISSIONS_SELECTED_SOME = { "permissions_someSelected.png", "permissions_someSelected.png" };

   public static final String[] ICON_COMMAND_CANCELED = { "status_cancelled.png", "status_cancelled.png" };
   public static final String[] ICON_COMMAND_COMPLETED = { "status_completed.png", "status_completed.png" };
   public static final String[] ICON_COMMAND_DELETED = { "status_deleted.png", "status_deleted.png" };
   public static final String[] ICON_COMMAND_FAILED = { "status_failed.png", "status_failed.png" };
   public static final String[] ICON_COMMAND_INITIALIZING = { "status_initializing.png", "status_initializing.png" };
   public static final String[] ICON_COMMAND_MAX = { "status_max.png", "status_max.png" };
   public static final String[] ICON_COMMAND_ONHOLD = { "status_onHold.png", "status_onHold.png" };
   public static final String[] ICON_COMMAND_PROCESSING = { "status_processing.png", "status_processing.png" };
   public static final String[] ICON_COMMAND_QUEUED = { "status_queued.png", "status_queued.png" };
   public static final String[] ICON_COMMAND_UNKNOWN = { "status_unknown.png", "status_unknown.png" };
   
   // asset modeling images
   public static final String[] ICON_TICK = { "tick.png" , "tick.png" };
   public static final String[] ICON_FUNCTION_TAG = {"assetTag.png", "assetTag.png"};

   public static final String[] ICON_JMS_ACTIVE = {"glassOrb2.png" , "glassOrb2.png" };
   public static final String[] ICON_JMS_INACTIVE = {"glassOrb.png" , "glassOrb.png" };

   public static final String[] ICON_ADMIN ={"SysAdminTab.png" , "SysAdminTab.png" };
   public static final String[] APPLIANCE_ADMIN ={"appliance_admin.png" , "appliance_admin.png" };
   public static final String[] ICON_NOTIFICATION_ACTIVE = { "i-pulse-orange.gif", "i-pulse-orange.gif" };
   
   public static final String[] ICON_NOTIFICATION_INACTIVE = { "i-static-orange.png", "i-static-orange.png" };
   public static final String[] 	ICON_EMAIL_ADDRESS_ERROR = {"ErrorIcon.png", "ErrorIcon.png" };

   /**
    * The health arrays use different naming styles per slot, for example "thermometer-16.png"
    * small and "thermometer.png" large. Only the literal name in each slot matters to the lookup.
    */
   public static final String[] ICON_HEALTH_SUMMARY = {"thermometer-16.png", "thermometer.png" };
   public static final String[] ICON_HEALTH_CHECK_FAIL = {"critical-16.png", "healthFailed-32.png" };
   public static final String[] ICON_HEALTH_CHECK_PASS = {"healthy-16.png", "healthPassed-32.png" };
   public static final String[] ICON_HEALTH_CHECK_WARN = {"warning-16-inverted.png", "healthWarninig-32.png" };
   public static final String[] ICON_HEALTH_CHECK_UNKNOWN = {"healthUnknown16.png", "healthUnknown16.png" };
   public static final String[] ICON_HEALTH_CHECK_INFO = {"info.png", "info.png" };
   public static final String[] ICON_HEALTH_CHECK_NOT_APPLICABLE = {"n-a.png", "n-a.png" };

   public static final String[] ICON_PANEL_EXPAND = {"expandPanel.png", "expandPanel.png" };
   public static final String[] ICON_PANEL_COLLAPSE = {"collapsePanel.png", "collapsePanel.png" };
   
   public static final String[] CENTRAL_RESPONSE_RULE = {"responseRules2.png", "responseRules2.png"};   
   public static final String[] ICON_LICENSE_AC16 = {"ac16_permissions_24.png", "ac16_permissions_24.png"};
   
   //put the icons in a cache to reuse them
   protected ImageIcon getCachedIcon(String fullyQualifiedIconPath){
      // A miss, or an entry the weak map has already dropped, yields null here and leads into the
      // loading branch.
      ImageIcon icon = (ImageIcon)imageMap.get(fullyQualifiedIconPath);
      if(icon == null){
         // file or jar resource?
         URL imageUrl = getClass().getResource(fullyQualifiedIconPath);
         // Class.getResource searches from the classpath root for a path starting with "/". A path
         // without it is taken relative to this class's package, net/talvomex/rssp/entity. A null
         // result means no classpath resource matched, so the same string is next tried as a
         // file-system path.
         if(imageUrl == null){
            // may be a file path
            try{
               // File resolves a relative path against the process working directory.
               File imageFile = new File(fullyQualifiedIconPath);
               // The exists check keeps a missing file from producing a URL to nothing. For
               // example, "/tmp/x.png" absent from both the classpath and the disk leaves imageUrl
               // null and ends in the null return below.
               if(imageFile.exists()){
                  // toURI().toURL() builds a file: URL with characters such as spaces escaped. If
                  // a MalformedURLException occurs, the empty catch swallows it and imageUrl stays
                  // null.
                  imageUrl = imageFile.toURI().toURL();
               }
            } catch(MalformedURLException squelched){
            }
         }
         // just-in-case still didn't get the image url
         if(imageUrl == null){
            // Failures are not cached, so every later call for the same path repeats both lookups.
            // getImage, getSmallIcon, getLargeIcon, getWebIcon, getImageByPath and getIcon all
            // pass this null straight to their callers.
            return null;
         }
         // The icon is built from the resolved URL rather than the path string. A classpath entry
         // inside a jar and a plain file therefore go through the same constructor.
         icon = new UrlImageIcon(imageUrl);
         // The key is the path exactly as the caller gave it, not the URL. Two spellings that
         // reach one file, such as a relative and an absolute file path, get separate entries and
         // separate icons.
         imageMap.put(fullyQualifiedIconPath, icon);         
      }
      // On a hit this returns the object handed out before, so all callers share one icon per path
      // while the entry survives.
      return icon;
   }
   
   // load the image based on the fully qualified path
   public ImageIcon getImageByPath(String fullyQualifedIconPath) {
      // The path is used as is, with no imageUrlBase prefix. A leading "/" means a classpath path
      // from the root; anything else is a classpath path relative to this class's package, or
      // failing that a file path.
      return getCachedIcon(fullyQualifedIconPath);
   }

   /**
    * The name is relative to imageUrlBase. For example, "add.png" resolves to
    * "/net/talvomex/rssp/console/images/add.png". Names containing a subfolder, such as
    * "chart/barchart.gif", resolve the same way.
    */
   public ImageIcon getImage(String imageFile){
      // Plain concatenation: a name that starts with "/" would yield a double slash after the
      // base. That is why getIcon sends such names to getImageByPath instead of here.
      return getCachedIcon(imageUrlBase + imageFile);
   }

   /**
    * Reads slot 0 of the passed array. A null array throws NullPointerException, and the result is
    * null when the name resolves nowhere.
    */
   public ImageIcon getSmallIcon(String[] imageFiles){
      return getImage(imageFiles[SMALL_ICON_INDEX]);
   }

   /**
    * Reads slot 1. An array with fewer than two names would throw ArrayIndexOutOfBoundsException,
    * but every array constant here holds at least two.
    */
   public ImageIcon getLargeIcon(String[] imageFiles){
      return getImage(imageFiles[LARGE_ICON_INDEX]);
   }

   public ImageIcon getWebIcon(String[] imageFiles) {

    // The length decides the slot. ICON_HOST has three names, so it yields "host5.gif"; ICON_ADD
    // has two, so this test fails and the small "add.png" is used.
    if (imageFiles.length >= 3)
    {
        return getImage(imageFiles[WEB_ICON_INDEX]);
    }

    // This is the fallback for two-name arrays. The result is the same cached icon that
    // getSmallIcon returns for that array.
    return getImage(imageFiles[SMALL_ICON_INDEX]);

   }

    /**
     * Applies the same length test as getWebIcon, so true here means getWebIcon will read slot 2
     * rather than fall back. It does not check whether that file can actually be found.
     */
    public boolean hasWebIcon(String[] imageFiles) {
    return (imageFiles.length >= 3);
    }

   public Icon getIcon(String iconName){
      // A leading "/" marks a path that already includes its folder, such as
      // "/net/talvomex/rssp/console/images/add.png" or "/tmp/x.png", so the base prefix is
      // skipped. A null name throws NullPointerException here.
      if (iconName.startsWith("/"))
      {
         return getImageByPath(iconName);
      }
      // Any other name is resolved under imageUrlBase, so "chart/piechart.gif" becomes
      // "/net/talvomex/rssp/console/images/chart/piechart.gif".
      return getImage(iconName);
   }

    /**
     * Created eagerly during class initialization. The constructor only sets up imageMap and reads
     * none of the static name fields, so it does not depend on where this line sits among them.
     */
    private static final ImageManager imageManager = new ImageManager();
    
   /**
    * Private, so the object returned by getInstance is the only instance and imageMap is the only
    * icon cache.
    */
   private ImageManager() {
   }

   /**
    * Returns the same object on every call.
    */
   public static ImageManager getInstance(){
      return imageManager;
   }
  
  /**
   * imageFile is base-relative as in getImage, while outFilePath is a file-system path for the
   * copy.
   */
  public void saveToFile(String imageFile, String outFilePath){
     File fileTarget = new File(outFilePath);
     // An existing target ends the method whatever its content, so this never overwrites a file.
     // To refresh a saved image, the caller must delete the target first.
     if(fileTarget.exists()){
        // image is already saved in this location
        return;
     }

     // Only IOException is caught. It prints a stack trace and the method returns normally, so the
     // caller gets no sign that the copy did not happen.
     try{
         // Unlike getCachedIcon, this lookup searches only the classpath and has no file-system
         // fallback.
         URL url = getClass().getResource(imageUrlBase + imageFile);
         // The URL text shows where the classpath entry lives. An entry in a directory yields a
         // "file:" URL, and an entry inside a jar yields a "jar:file:" URL.
         String sourcePath = url.toString();
         // A URL with any other prefix matches neither branch, and the method then returns without
         // writing anything.
         if(sourcePath.startsWith("file:/")){
            // image is on local file system
            sourcePath = sourcePath.substring("file:".length());
            // Removing the five characters of "file:" keeps the leading slash, so
            // "file:/opt/app/images/add.png" becomes "/opt/app/images/add.png" before the copy.
            FileUtil.copyFile(new File(sourcePath), new File(outFilePath), true, false);
         } else if(sourcePath.startsWith("jar:file:/")){
            // image is in a jar file
            sourcePath = sourcePath.substring("jar:file:".length());
            // In a jar URL, "!" separates the archive path from the entry path inside it, as in
            // "jar:file:/opt/app/x.jar!/net/talvomex/rssp/console/images/a.png".
            int seperatorIndex = sourcePath.indexOf("!");
            // The post-increment takes the archive path up to the "!" and then moves past it. The
            // extra increment on the next line also skips the "/" that follows. With the example
            // above, jarPath is "/opt/app/x.jar" and imagePath is
            // "net/talvomex/rssp/console/images/a.png", which is the entry name form a jar lookup
            // expects.
            String jarPath = sourcePath.substring(0, seperatorIndex++);
            seperatorIndex++;
            String imagePath = sourcePath.substring(seperatorIndex);
            // URLDecoder turns escapes such as "%20" back into characters, so
            // "/opt/my%20app/x.jar" becomes "/opt/my app/x.jar"; it also turns "+" into a space.
            // All three strings are decoded before FileUtil.extractFileFromJar receives them.
            FileUtil.extractFileFromJar(URLDecoder.decode(jarPath, "UTF-8"),
               URLDecoder.decode(imagePath, "UTF-8"), URLDecoder.decode(outFilePath, "UTF-8"));
         }

     } catch(IOException e){
        // not fatal here
        e.printStackTrace();
     }
  }
  
  /**
   * Script to generate a blank (transparent) icon for 
   * use when lists of icons are displayed and some
   * elements aren't represented by an icon.
   */ 
  public static Icon createBlankIcon(int height, int width){
     // The arguments arrive as height then width, but BufferedImage takes width first, so
     // createBlankIcon(16, 24) gives an image 24 pixels wide and 16 high. A zero or negative size
     // makes the BufferedImage constructor throw IllegalArgumentException.
     BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
     // Holds one int per pixel, 24 * 16 = 384 entries in the example, because the alpha raster of
     // a TYPE_INT_ARGB image has a single band.
     int [] data = new int[image.getWidth() * image.getHeight()];
     // An alpha of zero is fully transparent, so every pixel becomes invisible whatever its colour
     // bits hold.
     Arrays.fill(data, 0);
     // Writing through the alpha raster changes only the alpha channel, starting at the top-left
     // corner and covering the whole image.
     image.getAlphaRaster().setPixels(0,0,image.getWidth(),image.getHeight(),data);
     // Wrapped in a plain ImageIcon rather than a UrlImageIcon and never stored in imageMap, so
     // each call returns a new object.
     Icon blankIcon = new ImageIcon(image);
     return blankIcon;
  }
}
