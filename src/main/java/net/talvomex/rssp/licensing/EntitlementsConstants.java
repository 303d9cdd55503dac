/*
 * Holds the licensing defaults, configuration keys, product and module identifiers, and job names
 * used by the licensing package. Every default is kept as a string and most are paired by name
 * with an iss.licensing.* _KEY constant. The token filename and the download path defaults have no
 * key. The three licensing model identifiers are the only int values.
 */
package net.talvomex.rssp.licensing;

public class EntitlementsConstants {
    /** Automatically download the entitlements document. */
	public static final String AUTO_ENTITLEMENT_DOWNLOAD_DEFAULT = "true";
	
	/** Download entitlements every N hours. */
	public static final String ENTITLEMENT_DOWNLOAD_INTERVAL_DEFAULT = "168";

	/** Default filename of the entitlements document. */
	public static final String ENTITLEMENT_DOWNLOAD_FILENAME_DEFAULT = "/OneTrustLicenses.xml";

	/** Default filename of the tokens document. */
	public static final String TOKEN_FILENAME_DEFAULT = "/OneTrustTokens.xml";

	/** Default download path of the entitlements document. */
	public static final String ENTITLEMENT_DOWNLOAD_PATH_DEFAULT = "/License/OneTrust";
	/**
	 * Boolean and numeric defaults are stored as text, such as "false" and "30", matching the
	 * string form of their keys below.
	 */
	public static final String SHOW_ALL_ENTITLEMENTS_DEFAULT = "false";
	public static final String FORCE_REFRESH_ENTITLEMENTS_DEFAULT = "false";
	public static final String AGENT_COMMUNICATION_THRESHOLD_DEFAULT = "30";
	public static final String COMPLIANCE_COUNTING_JOB_INTERVAL_DEFAULT = "24";
	
	public static final String AUTO_ENTITLEMENT_DOWNLOAD_KEY = "iss.licensing.autoEntitlementDownload";
	public static final String ENTITLEMENT_DOWNLOAD_INTERVAL_KEY = "iss.licensing.entitlementDownloadInterval";
	public static final String ENTITLEMENT_DOWNLOAD_FILENAME_KEY = "iss.licensing.entitlementDownloadFileName";

	public static final String SHOW_ALL_ENTITLEMENTS_KEY = "iss.licensing.showAllEntitlements";
	public static final String FORCE_REFRESH_ENTITLEMENTS_KEY = "iss.licensing.forceRefreshOnBgThd";
	public static final String AGENT_COMMUNICATION_THRESHOLD_KEY = "iss.licensing.agentCommsThreshold";
	public static final String COMPLIANCE_COUNTING_JOB_INTERVAL_KEY = "iss.licensing.complianceCountingJobInterval";

    /**
     * CLIENT_DIAGNOSTIC_TAG_FORCE_DOWNLOAD is built from this value, so changing it also changes
     * the force-download tag, currently "Application Server - SITEPROTECTOR_CORE_NOCACHE".
     */
    public static final String CLIENT_DIAGNOSTIC_TAG = "Application Server";
	/** Use this tag to force a fresh download of the licensing document. */
	public static final String CLIENT_DIAGNOSTIC_TAG_FORCE_DOWNLOAD = CLIENT_DIAGNOSTIC_TAG + " - SITEPROTECTOR_CORE_NOCACHE"; 
	
	// Licensing model identifiers.
	public static int LEGACY = 0;
	public static int KEYLIB = 1; 
	public static int ONE_TRUST_VERSION_1_0 = 2; 

	/**
	 * Product type and model type use the same string.
	 */
	public static final String SITEPROTECTOR_PRODUCT = "SITEPROTECTOR"; // productType 
	public static final String SITEPROTECTOR_MODEL = "SITEPROTECTOR";	// modelType
	
	public static final String GRAPHICAL_REPORTING_MODULE = "GRAPHICAL_MANAGEMENT_REPORTING";
	public static final String GRAPHICAL_REPORTING_GROUP = GRAPHICAL_REPORTING_MODULE;
	
	public static final String IAVA_MODULE = "IAVA";
	/**
	 * IAVA falls under the PREMIUM_CONTENT group, the same group as the premium content module, so
	 * one group covers two modules; graphical reporting is its own group.
	 */
	public static final String IAVA_GROUP = "PREMIUM_CONTENT";
	
	public static final String PREMIUM_CONTENT_MODULE = "PREMIUM_CONTENT";
	public static final String PREMIUM_CONTENT_GROUP = "PREMIUM_CONTENT";
	
	/**
	 * Group name shared by the entitlement jobs; the compliance counting job's id, name, trigger
	 * name and description follow.
	 */
	public static final String QUARTZ_JOBS_GROUP_NAME = "Entitlements";
	public static final String ENT_MGR_BROKER_KEY = "ENT_MGR_BROKER";
	
	public static final String COMPLIANCE_COUNTING_JOB_ID = "Compliance counting";
	public static final String COMPLIANCE_COUNTING_JOB_NAME = "Compliance counting job";
	public static final String COMPLIANCE_COUNTING_JOB_TRIGGER_NAME = "Compliance counting job schedule";
	public static final String COMPLIANCE_COUNTING_JOB_DESCRIPTION = "The job calculates compliance counts by extracting usage counts from AgentStatusDetails document.";
}
