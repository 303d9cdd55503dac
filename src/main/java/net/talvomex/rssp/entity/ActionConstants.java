/*
 * Declares the action keys as String constants, which Java makes public, static and final in an
 * interface, so each one is a compile-time constant that is copied into every class that uses it.
 * Changing a value therefore needs those classes to be recompiled, while renaming a constant
 * changes no key at run time. All values here are distinct and mostly mirror their constant names
 * in CamelCase, but a number of them differ from their names, so write keys from the value and not
 * from the name.
 */
package net.talvomex.rssp.entity;

/**
 * Global constants for the keys of actions used by the
 * menu, toolbar and popup menu items.
 */
public interface ActionConstants
{
    /**
     * No naming rule holds across these values: EXIT's value ends in Action while
     * CONNECT_TO_SERVER's does not, so the suffix cannot be added or removed by a rule.
     */
    String EXIT = "ExitConsoleAction";
    String CONNECT_TO_SERVER = "ConnectToServer";
    String DISCONNECT_FROM_SERVER = "DisconnectFromServer";
    String NEW_DASH_FRAME = "NewDashFrameAction";
    String WEB_REPORTS = "WebReportsAction";
    String NEW_SITE_FRAME = "NewSiteFrameAction";
    String NEW_ANIMAL_FRAME = "NewAnimalFrameAction";
    String HELP_ABOUT = "HelpAboutAction";
    String PREFERENCES = "PreferencesAction";
    String EDIT = "EditAction";
    String DELETE = "DeleteAction";
    String DELETE_GROUP = "DeleteGroupAction";
    String DELETE_HOST = "DeleteHostAction";
    String DELETE_SOFTWARE = "DeleteSoftwareAction";
    String ADD_GROUP = "AddGroupAction";
    String REGISTER_SOFTWARE = "RegisterSoftwareAction";
    String AUTO_REGISTER_SOFTWARE = "AutoRegisterSoftwareAction";
    String UPDATE_HOST = "UpdateHost";
    /**
     * The value begins in lower case and reads getLastLoginUsers rather than anything built from
     * the constant name, so text derived from the name would not match it.
     */
    String GET_LASTLOGINS_ON_HOST = "getLastLoginUsers";
    String EDIT_SOFTWARE = "EditSoftwareAction";
    String SAVE = "SaveAction";
    String LAUNCH_SCAN7 = "LaunchScan7";
    String EDIT_KNOWN_ACCOUNTS = "EditKnownAccounts";
    String LAUNCH_SYSTEM_SCANNER_CONSOLE = "LaunchSystemScannerConsole";
    String WHAT_ARE_PROTECTION_AGENT_DETAILS = "WhatAreProtectionAgentDetails";
    String WHAT_ARE_KNOWN_VULNERABILITIES = "WhatAreKnownVulnerabilities";
    /**
     * This key and REMOVE_XPU carry an Action suffix, unlike the host and group keys that follow
     * them.
     */
    String APPLY_XPU ="ApplyXpuAction";
    String REMOVE_XPU ="RemoveXpuAction";
    String CHANGE_HOST_LABELS ="ChangeHostLabels";
    String FIND_HOST_IN_GROUP ="FindHostInGroup";
    String FIND_NEXT_HOST_IN_GROUP ="FindNextHostInGroup";
    String MANAGE_SITE_RANGES ="ManageSiteRanges";
    String TOGGLE_GROUPING_TREE ="ToggleGroupingTree";
    String EDIT_DATA_COLUMNS ="EditDataColumns";
    String ADD_EDIT_FILTER = "AddEditFilter";
    String CLEAR_FILTER ="ClearFilter";
    String EDIT_FILTERS ="EditFilters";
    String REMOVE_SELECTED_ROWS ="RemoveSelectedRows";
    String KEEP_ONLY_SELECTED_ROWS ="KeepOnlySelectedRows";
    String CREATE_SITE_RULE ="CreateSiteRule";
    /**
     * The value shortens the name to ViewVulnInfo.
     */
    String VIEW_VULNERABILITY_INFO ="ViewVulnInfo";
    String RAW_DATA_DETAIL ="RawDataDetail" ;
    /**
     * The name is plural but the value is the singular SensorDetail.
     */
    String SENSOR_DETAILS ="SensorDetail";
    String REFRESH_SENSOR_INFO ="RefreshSensorInfo";
    String START_SENSOR ="StartSensor";
    String STOP_SENSOR ="StopSensor";
    String RESTART_SENSOR ="RestartSensor";
    String APPLY_FILTER ="ApplyFilter";
    String CLEAR_ALL_FILTERS ="ClearAllFilters";
    /**
     * The opposite case: the name is singular and the value is the plural ClearEvents.
     */
    String CLEAR_EVENT = "ClearEvents";
    String SHOW_CURRENT_FILTERS ="ShowCurrentFilters";
    String CLEARED_COUNT_FILTER ="ClearedCountFilter";
    String CLEAR_CLEARED_COUNT_FILTER ="ClearClearedCountFilter";
    String SENSOR_NAME_FILTER ="SensorNameFilter";
    String SAVE_ANALYSIS_VIEW = "SaveAnalysisView";
    String LOAD_ANALYSIS_VIEW = "LoadAnalysisView";
    String MANAGE_EXCEPTIONS = "ManageExceptions";
    String PURGE_DATA = "PurgeData";
    String DATABASE_MAINT = "DatabaseMaint";
    String DATABASE_PURGE_NOW = "DatabasePurgeNow";
    String SYNC_SERVER_FOLDER = "SyncServerFolder";
    String GARBAGE_COLLECT ="GarbageCollect";
    String DISPLAY_THREADS ="DisplayThreads";
    String SEND_SERVER_MESSAGE = "SendServerMessage";
    String APPLY_POLICY = "ApplyPolicy";
    String APPLY_POLICY_CONTEXT = "ApplyPolicyContext";
    String APPLY_RESPONSE = "ApplyResponse";
    String APPLY_USERDEFINED = "ApplyUserDefined";
    String DOWNLOAD_LOGS = "DownloadLogs";
    String APPLY_RESPONSE_CONTEXT = "ApplyResponseContext" ;
    String SET_POLICY = "SetPolicy";
    String SET_POLICY_GROUP = "SetPolicyGroup";
    String LAUNCH_LMI = "LaunchLMI";
    String LAUNCH_EVENT_VIEWER = "LaunchEventViewer";
    String EDIT_DOCUMENTS = "EditDocuments";
    String COPYABLE = "Copyable";
    String MANAGE_POLICIES = "ManagePolicies";
    String MANAGE_RESPONSES = "ManageResponses";
    String EDIT_GLOBAL_RESPONSE = "EditGlobalResponse";
    String IMPORT_GLOBAL_RESPONSE = "ImportGlobalResponse";
    String EDIT_ACTION_FILE ="EditActionFile";
    String EDIT_APP_LIST= "EditAppList";
    String IMPORT_APP_LIST= "ImportAppList";
    String EXPORT_APP_LIST= "ExportAppList";
    String MANAGE_APP_LIST ="ManageAppList";
    String MANAGE_SESSION_PROPERTIES = "ManageSessionProperties";
    String MANAGE_BINARY_DATA = "ManageBinaryData";
    String MANAGE_LICENSES = "ManageLicenses";
    String MANAGE_SENSOR_LICENSE="ManageSensorLicenses";
    String SET_AD_CREDENTIALS="SetADCredentials";
    String MANAGE_AGENT_LICENSE="ManageAgentLicenses";
    String CONFIG_COMMANDJOBS ="ConfigCommandJobs";
    String SHOW_TIPS = "ShowTipsAction";
    String SENSOR_ANALYSIS = "SensorAnalysis";
    String SOURCE_ANALYSIS = "SourceAnalysis";
    String TARGET_ANALYSIS = "TargetAnalysis";
    /**
     * The value adds And between Target and Source, while the later combined keys such as
     * TARGET_SENSOR_SOURCE_ANALYSIS do not.
     */
    String TARGET_SOURCE_ANALYSIS = "TargetAndSourceAnalysis";
    String SHOW_MESSAGE_WINDOW = "ShowMessageWindow";
    /**
     * The value speaks of sensor properties, not a property file.
     */
    String EDIT_PROPERTY_FILE = "EditSensorProperties";
    /**
     * LOCK maps to LockAction, with the suffix.
     */
    String LOCK ="LockAction";
    String EDIT_GROUP ="EditGroup";
    String EDIT_HOST ="EditHost";
    String RESET_GROUP_METRICS ="ResetGroupMetrics";
    String LOAD_ANALYSIS_FROM_LISTBOX ="LoadAnalysisFromListbox";
    String REFRESH ="Refresh";
    String REFRESH_CONTENT ="RefreshContent";
    String ADD_REPORT ="AddReport";
    String LIST_REPORTS ="ListReports";
    String HELP_RSSP_ONLINE_HELP ="HelpRsspOnlineHelp";
    /**
     * These three keys differ only in their trailing digit, so each digit names its own key.
     */
    String HELP_SIGNATURES_CATALOGUE1 ="HelpSignaturesCatalogue1";
    String HELP_SIGNATURES_CATALOGUE2 ="HelpSignaturesCatalogue2";
    String HELP_SIGNATURES_CATALOGUE3 ="HelpSignaturesCatalogue3";
    String HELP_PAM = "HelpPam";
    String HELP_RSSP_ALL_PRODUCT_MANUALS ="HelpAllProductManuals";
    String HELP_RSSP_SP_PRODUCT_MANUALS ="HelpSPProductManuals";
    String NAV_ATTACK_VIEW ="NavAttackView";
    String NAV_ATTACKER_VIEW ="NavAttackerView";
    String NAV_TARGET_VIEW ="NavTargetView";
    String NAV_PORT_VIEW ="NavPortView";
    /**
     * The value is EditPolicyFile without Applied, while the CONTEXT key on the next line keeps
     * Applied in its value. EDIT_APPLIED_RESPONSE and its CONTEXT key follow the same pattern.
     */
    String EDIT_APPLIED_POLICY = "EditPolicyFile";
    String EDIT_APPLIED_POLICY_CONTEXT = "EditAppliedPolicyContext";
    String IMPORT_HOST_TO_GROUP ="ImportHostToGroup";
	String EDIT_GROUP_SETTINGS = "EditGroupSettings";
	String DELETE_GROUP_SETTINGS = "DeleteGroupSettings";
    String ADD_SENSOR_WIZARD = "AddSensorWizard";
    String EDIT_APPLIED_RESPONSE = "EditResponseFile" ;
    String EDIT_APPLIED_RESPONSE_CONTEXT = "EditAppliedResponseContext";
    String HISTORY_FORWARD = "HistoryForward";
    String HISTORY_BACK = "HistoryBack";
    String ASSIGN_USERS_TO_GROUPS = "AssignUsersToGroups";
	String SET_FONT_SIZE = "SetFontSize";
    String SET_BASELINE_ACTION = "SetBaselineAction";
    String ANALYSIS_REPORTING = "AnalysisReporting";
	String ANALYSIS_REPORTING_VULN_HELP = "AnalysisReportingVulnHelp";
	String ANALYSIS_PRINT = "AnalysisPrint";
	String ADD_SITE_RANGE = "AddSiteRange";
	String EDIT_SITE_RANGE = "EditSiteRange";
	String DELETE_SITE_RANGE = "DeleteSiteRange";
    String SCHEDULE_ANALYSIS_REPORTING = "ScheduleAnalysisReporting";
	String AUTO_GROUP_HOSTS = "AutoGroupHosts";
    String AD_GROUP_POPULATION = "AdGroupPopulation";
	String APPLY_CENTRAL_ALERTING = "ApplyCentralAlerting";
	String MANAGE_RISK_INDEX = "ManageRiskIndex";
    String DASH_PRINT = "DashPrint";
    /**
     * The DASH prefix appears only in the name. The value is plain CreateReport, as with the
     * scheduling key below it.
     */
    String DASH_CREATE_REPORT = "CreateReport";
    String DASH_SCHEDULE_REPORT_CREATION = "ScheduleReportCreation";
    String ADD_DASH_GROUP = "AddDashGroup";
    String EDIT_DASH_GROUP = "EditDashGroup";
    String DELETE_DASH_GROUP = "DeleteDashGroup";
    String REFRESH_DASH_TREE = "RefreshDashTree";
    String ADD_DASH_SITE = "AddDashSite";
    String EDIT_DASH_SITE = "EditDashSite";
    String DELETE_DASH_SITE = "DeleteDashSite";
    /**
     * The value drops Dash and is just ContactSite.
     */
    String CONTACT_DASH_SITE = "ContactSite";
    String DRILL_DOWN_SITE = "DrillDownSite" ;
    String LOAD_SITE_DATA = "LoadSiteData";
    String ADD_DASH_USERS = "AddDashUsers";
    /**
     * The value keeps only UnlinkSiteGroup and leaves out the dash group part of the name.
     */
    String UNLINK_SITE_GROUP_FROM_DASH_GROUP = "UnlinkSiteGroup";
    String SENSOR_SOURCE_ANALYSIS = "SensorSourceAnalysis";
    String TARGET_SENSOR_ANALYSIS = "TargetSensorAnalysis";
    String TARGET_SENSOR_SOURCE_ANALYSIS = "TargetSensorSourceAnalysis";

    /**
     * This one ends in Action, unlike most of the keys around it.
     */
    String SEND_PHONE_HOME = "SendPhoneHomeAction";

    /**
     * Each build key's value starts with Generate, which the constant names leave out.
     */
    String AGENT_BUILD = "GenerateAgentBuild";
    String PROVENTIA_BUILD = "GenerateProventiaBuild";
    String AGENT_INSTALL = "InstallAgent";
    String AGENT_UNINSTALL = "UnInstallAgent";
    String SHOW_SUB_TREE = "ShowSubTree";
    String GOTO_GROUP = "GotoGroup";
    String GOTO_GROUP_SENSOR = "GotoGroupForSensor" ;
    /**
     * The name is plural but the value is the singular AssignEventCollector.
     */
    String ASSIGN_EVENT_COLLECTORS= "AssignEventCollector";
    String RESET_ANALYSIS_FILTERS= "ResetAnalysisFilters";
    String RETURN_TO_BASELINE = "ReturnToBaseline";
    String CREATE_INCIDENT = "CreateIncident";
    String ADVANCED_FILTER = "AdvancedFilter";
    String REFRESH_ANALYSIS = "RefreshAnalysis";
    /**
     * Turning auto refresh on and off uses two separate keys rather than one toggle key.
     */
    String AUTO_REFRESH_ANALYSIS_ON = "AutoRefreshAnalysisOn";
    String AUTO_REFRESH_ANALYSIS_OFF = "AutoRefreshAnalysisOff";
    String ASSIGN_DESKTOP_CONTROLLER = "AssignDesktopController";
    /**
     * The value is ModuleStatus, which shares no word with the constant name.
     */
    String AGENT_STATUS_DETAILS = "ModuleStatus";
    String EDIT_DEVICE_DOCUMENTS = "EditDeviceDocumentAction";
    String EDIT_GROUP_DOCUMENT = "EditGroupDocumentAction";
    String FORCE_UPDATE_SENSOR = "ForceUpdateSensor";
    String FORCE_UPDATE_GROUP = "ForceUpdateGroup";
    String EDIT_CENTRAL_ALERTS = "EditCentralAlertingAction";
    /**
     * The name is singular but the value is plural and ends in Action, the same as the permission
     * key below it.
     */
    String MANAGE_USER_GROUP = "ManageUserGroupsAction";
    String MANAGE_USERGROUP_PERMISSION = "ManageUserGroupsPermissionsAction";
    /**
     * The value ends in Administrative and has no Dialog.
     */
    String TICKETING_ADMIN_DIALOG = "TicketingAdministrative";
    /**
     * SECURITY maps to ManageSecurity, and REPORT_SECURITY below maps to the plural
     * ReportsSecurity.
     */
    String SECURITY = "ManageSecurity";
    String REPORT_SECURITY = "ReportsSecurity";
}
