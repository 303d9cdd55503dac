/*
 * Catalogues audited actions as enum constants, each pairing a numeric event id with a
 * slash-separated path ending in @value, grouped by area (general, agent, group, asset, policy,
 * user group, license, token and entitlement, analysis, report, ticket, notification, health).
 * Callers read the pair through getId and getPath, and the enum holds no other state. It offers no
 * lookup from an id or a path back to a constant. Constants are declared in area sections, not in
 * id order, so ordinal() and values() order do not sort by id.
 */
package net.talvomex.rssp.audit;

public enum AuditConstant {

	/* SOC Manager General Audit list */
	START(3, "/iss/audit/general/start/@value"),
	/**
	 * Ids inside an area are not contiguous: the general area runs 3, 4, then 101 to 111, with 107
	 * missing here because ACTIVE_DIR uses it under the group path.
	 */
	STOP(4, "/iss/audit/general/stop/@value"),
	LOGIN(101, "/iss/audit/general/login/@value"),
	LOGOUT(102, "/iss/audit/general/logout/@value"),
	WEB_LOGIN(103, "/iss/audit/general/weblogin/@value"),
	WEB_LOGOUT(104, "/iss/audit/general/weblogout/@value"),
	AUDIT_CONFIG_UPDATE(105, "/iss/audit/general/auditconfigupdate/@value"),
	GLOBAL_PERMISSION_UPDATE(106, "/iss/audit/general/globalpermissionupdate/@value"),
	MANAGE_UNGROUPED(108, "/iss/audit/general/manageUngrouped/@value"),
	/**
	 * MANAGE_FAILOVER's path ends in manageSecureSync, so the constant name and its path segment
	 * differ; neither can be derived from the other.
	 */
	MANAGE_FAILOVER(109, "/iss/audit/general/manageSecureSync/@value"),
	DELETE_USER(110, "/iss/audit/general/deleteUser/@value"),
	DENIED_PERMISSIONS(111, "/iss/audit/general/deniedPermissions/@value"),	
	/* SOC Manager Agent Audit list */
	AGENT_ADD(401, "/iss/audit/agent/add/@value"),
	AGENT_DELETE(402, "/iss/audit/agent/delete/@value"),
	/**
	 * AGENT_REFRESH is declared with id 430 between 402 and 403, so agent ids are not in
	 * declaration order; sort by getId, not by ordinal().
	 */
	AGENT_REFRESH(430, "/iss/audit/agent/refresh/@value"),
	AGENT_START(403, "/iss/audit/agent/start/@value"),
	AGENT_STOP(404, "/iss/audit/agent/stop/@value"),
	/**
	 * AGENT_PAUSE, AGENT_RESUME and AGENT_SCAN use 708, 709 and 707 although their paths sit under
	 * /agent/, so an id range does not tell the area; the path segment does.
	 */
	AGENT_PAUSE(708, "/iss/audit/agent/pause/@value"),
	AGENT_RESUME(709, "/iss/audit/agent/resume/@value"),
	AGENT_PROPERTY_UPDATE(407, "/iss/audit/agent/propertyChange/@value"),
	AGENT_RESPONSE_UPDATE(408, "/iss/audit/agent/responseChange/@value"),
	AGENT_POLICY_UPDATE(409, "/iss/audit/agent/policyChange/@value"),
	AGENT_POLICY_APPLY(410, "/iss/audit/agent/policyApply/@value"),
	AGENT_POLICY_REMOVE_DEPLOY(423, "/iss/audit/agent/policyDeployRemove/@value"),
	AGENT_XPU_ADD(421, "/iss/audit/agent/xpuAdd/@value"),
	AGENT_XPU_REMOVE(422, "/iss/audit/agent/xpuRemove/@value"),
	AGENT_PATCH_UPLOAD(424, "/iss/audit/agent/patchUpload/@value"),
	AGENT_SCAN(707, "/iss/audit/agent/scan/@value"),
	AGENT_CANCEL(520, "/iss/audit/agent/cancel/@value"),
	/**
	 * DB_AUTO_MAINTENANCE_UPDATE, ENABLE_SOC_EVENT and DISABLE_SOC_EVENT also stay under the agent
	 * path while using 501, 510 and 515, next to AGENT_CANCEL's 520 above.
	 */
	DB_AUTO_MAINTENANCE_UPDATE(501, "/iss/audit/agent/dbmaintenanceupdate/@value"),
	ENABLE_SOC_EVENT(510, "/iss/audit/agent/enable/@value"),
	DISABLE_SOC_EVENT(515, "/iss/audit/agent/disable/@value"),
	/* Group Audit list */
	GROUP_ADD(301, "/iss/audit/group/add/@value"),
	GROUP_DELETE(302, "/iss/audit/group/delete/@value"),
	GROUP_UPDATE(303, "/iss/audit/group/update/@value"),
	GROUP_POLICY_UPDATE(312, "/iss/audit/group/policyChange/@value"),
	GROUP_POLICY_APPLY(314, "/iss/audit/group/policyApply/@value"),
	GROUP_POLICY_REMOVE_DEPLOY(315, "/iss/audit/group/policyDeployRemove/@value"),
	GROUP_PERMISSION_UPDATE(313, "/iss/audit/group/permissionUpdate/@value"),	
	/**
	 * ACTIVE_DIR takes id 107, inside the general run, yet its path is under /group/; the other
	 * group ids lie between 301 and 315.
	 */
	ACTIVE_DIR(107, "/iss/audit/group/loadActiveDirectory/@value"),
	GROUP_DELETE_ACTIVE_DIRECTORY(306, "/iss/audit/group/deleteActiveDirectory/@value"),	
	/*Asset Audit list */
	HOST_ADD(331, "/iss/audit/asset/add/@value"),
	HOST_DELETE(332, "/iss/audit/asset/delete/@value"),
	HOST_UPDATE(333, "/iss/audit/asset/update/@value"),
	/*Policy Audit list */
	POLICY_POLICY_ADD(411, "/iss/audit/policy/policyAdd/@value"),
	POLICY_POLICY_UPDATE(412, "/iss/audit/policy/policyUpdate/@value"),
	POLICY_POLICY_DELETE(413, "/iss/audit/policy/policyDelete/@value"),
	POLICY_RESPONSE_ADD(414, "/iss/audit/policy/responseAdd/@value"),
	POLICY_RESPONSE_UPDATE(415, "/iss/audit/policy/responseUpdate/@value"),
	POLICY_RESPONSE_DELETE(416, "/iss/audit/policy/responseDelete/@value"),
	/**
	 * The REPOSITORY_ constants keep the /policy/ path segment, so they belong to the policy area
	 * despite their prefix, and their ids 417 to 420 continue the policy run that starts at 411.
	 */
	REPOSITORY_MANAGE_SESSION_PROP(417, "/iss/audit/policy/manageSessionProperties/@value"),
	REPOSITORY_MANAGE_GLOBAL_APP_LIST(418, "/iss/audit/policy/manageGlobalAppList/@value"),
	REPOSITORY_MANAGE_AM_GLOBAL_ACTIONS(419, "/iss/audit/policy/manageGlobalActions/@value"),
	REPOSITORY_MANAGE_GLOBAL_RESPONSE(420, "/iss/audit/policy/manageGlobalResponse/@value"),
	POLICY_SHARED_POLICY_UPDATE(440, "/iss/audit/policy/updateSharedObjectPolicy/@value"),
	POLICY_REPOSITORY_ADD(450, "/iss/audit/policy/repositoryAdd/@value"),
	POLICY_REPOSITORY_UPDATE(451, "/iss/audit/policy/repositoryUpdate/@value"),
	POLICY_REPOSITORY_DELETE(452, "/iss/audit/policy/repositoryDelete/@value"),
	POLICY_REPOSITORY_DEPLOY(453, "/iss/audit/policy/repositoryDeploy/@value"),
	POLICY_REPOSITORY_IMPORT(454, "/iss/audit/policy/repositoryImport/@value"),
	POLICY_REPOSITORY_MERGE(455, "/iss/audit/policy/repositoryMerge/@value"),
	POLICY_POLICY_VERSION_ADD(456, "/iss/audit/policy/policyVersionAdd/@value"),
	POLICY_POLICY_VERSION_DELETE(457, "/iss/audit/policy/policyVersionDelete/@value"),
	EVENT_DRIVEN_POLICY_UPDATE(458, "/iss/audit/policy/eventDrivenPolicyUpdate/@value"),
	EVENT_DRIVEN_POLICY_APPLY(459, "/iss/audit/policy/eventDrivenPolicyApply/@value"),
	POLICY_PERMISSION_UPDATE(460, "/iss/audit/policy/permission/@value"),
	SCANNER_KNOWN_ACCOUNT(461, "/iss/audit/policy/scannerKnownAccount/@value"),
	/* User Group Audit list */
	USERGROUP_ADD(603, "/iss/audit/usergroup/add/@value"),
	USERGROUP_DELETE(604, "/iss/audit/usergroup/delete/@value"),
	USERGROUP_UPDATE(605, "/iss/audit/usergroup/update/@value"),
	USERGROUP_MEMBER_ADD(606, "/iss/audit/usergroup/memberAdd/@value"),
	USERGROUP_MEMBER_DELETE(607, "/iss/audit/usergroup/memberDelete/@value"),	
	/* License Audit list */
	LICENSE_ADD(721, "/iss/audit/license/add/@value"),
	LICENSE_DELETE(722, "/iss/audit/license/delete/@value"),
	/* Onetrust Audit list */
	ONETRUST_TOKEN_ADD(740, "/iss/audit/onetrusttoken/add/@value"),
	ONETRUST_TOKEN_DELETE(741, "/iss/audit/onetrusttoken/delete/@value"),
	ONETRUST_TOKEN_UPDATE(742, "/iss/audit/onetrusttoken/update/@value"),
	ONETRUST_TOKENS_IMPORT(743, "/iss/audit/onetrusttoken/import/@value"),
	ONETRUST_TOKENS_EXPORT(744, "/iss/audit/onetrusttoken/export/@value"),
	/**
	 * The entitlement constants switch to a separate entitlement area segment while continuing the
	 * id run with 745 to 749 after the token constants' 740 to 744.
	 */
	ONETRUST_ENTITLEMENT_AUTOMATIC_DOWNLOAD_FLAG_SET(745, "/iss/audit/onetrustentitlement/automaticdownloadflagset/@value"),
	ONETRUST_ENTITLEMENT_AUTOMATIC_DOWNLOAD_INTERVAL_SET(746, "/iss/audit/onetrustentitlement/automaticdownloadintervalset/@value"),
	ONETRUST_ENTITLEMENT_IMPORT(747, "/iss/audit/onetrustentitlement/import/@value"),
	ONETRUST_ENTITLEMENT_EXPORT(748, "/iss/audit/onetrustentitlement/export/@value"),
	ONETRUST_ENTITLEMENT_AUTOMATIC_DOCUMENT_UPDATE(749, "/iss/audit/onetrustentitlement/documentupdate/@value"),
	/**
	 * This login constant takes the next id, 750, but has its own /ondemand/ area segment.
	 */
	ONDEMAND_SERVICES_LOGIN(750, "/iss/audit/ondemand/odslogin/@value"),
	/* Analysis Audit list */
	ANALYSIS_EXPORT_DATA(900, "/iss/audit/analysis/export/@value"),
	ANALYSIS_CLEAR_EVENTS(901, "/iss/audit/analysis/clearevents/@value"),
	INCIDENT_EXCEPTION(902, "/iss/audit/analysis/incidentexception/@value"),
	ANALYSIS_REPORT(903, "/iss/audit/analysis/report/@value"),
	ANALYSIS_SCHEDULE_REPORT(904, "/iss/audit/analysis/schedule/@value"),
	ANALYSIS_SAVE_VIEW(905, "/iss/audit/analysis/saveview/@value"),
	ANALYSIS_BLOCK_RIGHT_CLICK(906, "/iss/audit/analysis/blockrightclick/@value"),
	/* Report Audit list */
	REPORT_ADD(950, "/iss/audit/report/add/@value"),
	REPORT_SCHEDULE(951, "/iss/audit/report/schedule/@value"),
	REPORT_VIEW(952, "/iss/audit/report/view/@value"),
	REPORT_DELETE(953, "/iss/audit/report/delete/@value"),
	REPORT_RUN(954, "/iss/audit/report/run/@value"),
	REPORT_IMPORT(955, "/iss/audit/report/import/@value"),
	REPORT_TEMPLATE_DELETE(956, "/iss/audit/report/deletetemplate/@value"),
	REPORT_SCHEDULE_DELETE(957, "/iss/audit/report/deleteschedule/@value"),
	REPORT_PERMISSION_UPDATE(958, "/iss/audit/report/permission/@value"),	
	/* Ticket Audit list */
	TICKET_ADD(960, "/iss/audit/ticket/add/@value"),
	TICKET_UPDATE(961, "/iss/audit/ticket/update/@value"),
	TICKET_ADMIN(963, "/iss/audit/ticket/admin/@value"),
	/*Ticket Rule Audit list*/
	TICKET_RULE_ADDITION(1020, "/iss/audit/ticket/ruleAdd/@value"),
	/**
	 * The rule constants share the /ticket/ segment with the ticket constants but use 1020 to
	 * 1022, the only ids here above 1000.
	 */
	TICKET_RULE_UPDATION(1021, "/iss/audit/ticket/ruleEdit/@value"),
	TICKET_RULE_DELETION(1022, "/iss/audit/ticket/ruleDelete/@value"),
	/* Notification Audit list */
	NOTIFICATION_DELETE(970, "/iss/audit/notification/delete/@value"),
	NOTIFICATION_CONFIG_EMAIL(971, "/iss/audit/notification/configEmail/@value"),
	/* Health Audit list */
	HEALTH_CONFIG_THRESHOLD(980, "/iss/audit/health/configThreshold/@value"),
	HEALTH_CHECK_IGNORED(981, "/iss/audit/health/ignoreHealthCheck/@value"),
	/**
	 * The last constant has no trailing comma and the semicolon on the next line ends the list, so
	 * a new constant needs a comma added here.
	 */
	HEALTH_CHECK_ENABLED(982, "/iss/audit/health/enableHealthCheck/@value")
	;


	/**
	 * Numeric event id; each constant here has a distinct value, and nothing in the enum checks
	 * that a new one keeps it distinct.
	 */
	private final int id;
	/**
	 * Set once by the constructor; no method here changes it.
	 */
	private String path;

	/**
	 * Enum constructors are implicitly private, so the constants above are the only instances;
	 * each stores its pair as given, with no check on the id or the path.
	 */
	AuditConstant(int id, String path) {
		this.id = id;
		this.path = path;
	}

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

}
