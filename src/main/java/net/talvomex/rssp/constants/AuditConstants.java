/*
 * Holds integer codes for audit events, grouped into hundreds by area: 1xx for console and web
 * logins and logouts, 3xx for host groups, 4xx for sensors and the policy store, 5xx for database
 * maintenance, 6xx for user groups and their permissions, and 7xx for scans, licenses, and token
 * and entitlement handling.
 */
package net.talvomex.rssp.constants;

public class AuditConstants
{

    /**
     * Each login code is directly followed by its matching logout code, so 101/102 cover the
     * console and 103/104 cover the web.
     */
    public final static int CONSOLE_USER_LOGIN = 101;
    public final static int CONSOLE_USER_LOGOUT = 102;
    public final static int WEB_USER_LOGIN = 103;
    public final static int WEB_USER_LOGOUT = 104;
    public final static int GROUP_CREATED = 301;
    public final static int GROUP_UPDATED = 302;
    public final static int GROUP_DELETED = 303;
    /**
     * Group policy and host codes sit apart from the 301–303 create, update and delete run: 312
     * alone, then 331/332 for host membership.
     */
    public final static int GROUP_POLICY_UPDATED = 312;

    public final static int GROUP_HOST_ADDED = 331;
    public final static int GROUP_HOST_DELETED = 332;

    /**
     * No two constants in this class share a value, so a new code must take a number not used
     * here; gaps such as 405–406, 410 and 601 are free in this class.
     */
    public final static int SENSOR_ADDED = 401;
    public final static int SENSOR_DELETED = 402;
    public final static int SENSOR_STARTED = 403;
    public final static int SENSOR_STOPPED = 404;
    public final static int SENSOR_PROPERTY_CHANGED = 407;
    public final static int SENSOR_RESPONSE_CHANGED = 408;
    public final static int SENSOR_POLICY_CHANGED = 409;

    /**
     * The policy store uses 411–413 for added, changed and deleted on policies, and repeats the
     * same pattern at 414–416 for responses.
     */
    public final static int POLICY_STORE_POLICY_ADDED = 411;
    public final static int POLICY_STORE_POLICY_CHANGED = 412;
    public final static int POLICY_STORE_POLICY_DELETED = 413;
    public final static int POLICY_STORE_RESPONSE_ADDED = 414;
    public final static int POLICY_STORE_RESPONSE_CHANGED = 415;
    public final static int POLICY_STORE_RESPONSE_DELETED = 416;
    public final static int SENSOR_XPU_INSTALLED = 421;
    public final static int SENSOR_XPU_UNINSTALLED = 422;

    public final static int DB_AUTO_MAINTENANCE_UPDATED = 501;
    public final static int USER_GROUP_PERMISSIONS_UPDATED = 602;
    public final static int USERGROUP_ADDED = 603;
    public final static int USERGROUP_REMOVED = 604;
    public final static int USERGROUP_UPDATED = 605;
    public final static int USERGROUP_MEMBER_ADDED = 606;
    public final static int USERGROUP_MEMBER_REMOVED = 607;

    public final static int SCAN_COMMAND_ISSUED = 707;
    public final static int SCAN_PAUSED = 708;
    public final static int SCAN_RESUMED = 709;
    public final static int LICENSE_ADDED = 721;
    public final static int LICENSE_DELETED = 722;
    //general one trust usage
    public final static int ONETRUST_TOKEN_ADDED = 740;
    /**
     * Token and entitlement codes run without gaps from 740 to 749.
     */
    public final static int ONETRUST_TOKEN_REMOVED = 741;
    public final static int ONETRUST_TOKEN_EDITED = 742;
    public final static int ONETRUST_TOKENS_IMPORTED = 743;
    public final static int ONETRUST_TOKENS_EXPORTED = 744;
    //one trust automatic entitlement
    public final static int ONETRUST_ENTITLEMENT_AUTOMATIC_DOWNLOAD_FLAG_SET = 745;
    public final static int ONETRUST_ENTITLEMENT_AUTOMATIC_DOWNLOAD_INTERVAL_SET = 746;
    public final static int ONETRUST_ENTITLEMENT_IMPORTED = 747;
    public final static int ONETRUST_ENTITLEMENT_EXPORTED = 748;
    //one trust automatic document update
    public final static int ONETRUST_ENTITLEMENT_AUTOMATIC_DOCUMENT_UPDATE_OCCURED = 749;
}
