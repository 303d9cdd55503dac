/*
 * Holds string constants whose values are dotted keys starting with "error.", one for each kind of
 * rejected input: paths, IDs, customer details, file sizing, sensors, sites and servers.
 */
package net.talvomex.rssp.dmweb;

/**
 * Interface fields are implicitly public, static and final, so implementing classes can use these
 * names unqualified.
 */
public interface ErrorCodes {
	public static final String INVALID_VALUE = "error.invalid.value";
	/**
	 * The keys in this first group end in ".invalid", while those from the application server
	 * entry onward end in ".value".
	 */
	public static final String FILE_PATH_INVALID = "error.filepath.invalid";
	public static final String INSTALL_ID_INVALID = "error.installId.invalid";
	public static final String CONTROLLER_ID_INVALID = "error.controllerId.invalid";
	public static final String DBFILEPATH_INVALID = "error.controllerId.invalid";
	public static final String INVALID_APPLICATION_SERVER = "error.applicationServer.value";
	public static final String INVALID_CUSTOMER_NAME = "error.customerName.value";
	public static final String INVALID_CUSTOMER_EMAIL = "error.customerEmail.value";
	public static final String INVALID_FILE_GROWTH = "error.fileGrowth.value";
	public static final String INVALID_FILE_MAX_SIZE = "error.fileMaxSize.value";
	public static final String INVALID_SENSOR_NAME = "error.sensorName.value";
	public static final String INVALID_FILE_SPACE_ALLOCATED = "error.spaceAllocated.value";
	public static final String INVALID_SENSOR_TYPE = "error.sensorType.value";
	public static final String INVALID_SENSOR_IP = "error.sensorIp.value";
	public static final String INVALID_SITE_NAME = "error.siteName.value";
	public static final String INVALID_SITEPROTECTOR_IP = "error.siteProtectorIp.value";
	public static final String INVALID_SITEPROTECTOR_NAME = "error.siteProtectorName.value";
	public static final String INVALID_SQL_SERVER = "error.sqlServer.value";
	/**
	 * These are compile-time constants that get inlined into callers, so a changed value takes
	 * effect only after every class using it is recompiled.
	 */
	public static final String INVALID_TYPE = "error.type.value";
}
