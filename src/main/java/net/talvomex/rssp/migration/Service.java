/*
 * Holds fixed service name strings, covering the app server, sensor controller, event viewer and
 * two SQL Server agent names, shared as protected constants.
 */
package net.talvomex.rssp.migration;

public class Service 
{
	protected static final String SERVICE_NAME_APP_SERVER = "issSPAppService";
	protected static final String SERVICE_NAME_SENSOR_CONTROLLER = "issSPSenCtlService";
	protected static final String SERVICE_NAME_EVENT_VIEWER = "SPEventViewerService";
	protected static final String SERVICE_NAME_SQL_SERVER_AGENT = "SQLSERVERAGENT";
	protected static final String SERVICE_NAME_SQL_AGENT = "SQLAgent";
}
