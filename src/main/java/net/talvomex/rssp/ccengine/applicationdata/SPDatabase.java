/*
 * Monitors a database component by calling stored procedures for diagnostic state, health columns,
 * version attributes and purge events, and feeds the results into the component status, detail
 * display rows and an issdk CoreComponent. updateInfo is the periodic driver: it stamps a
 * heartbeat, runs checkStatus, refreshes once if the static notify flag is set, and then advances
 * static cycle counters so that checkHealthStatus and checkPurgeStatus, which publish JMS alerts,
 * run only every few calls. updateVersion keeps the release, micro update and service release
 * fields in step with the database and pushes the product version to issdk when they change.
 * setDBCheckInterval must run before the cycle counters mean anything, and its static guard lets
 * it run once per process.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.CoreComponent;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.XpuDefinition;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

/**
 *  SPDatabase represents the SiteProtector Database component.
 */

public class SPDatabase extends IssComponent
{
	
	/**
	 * Stored procs for health status
	 */
	private static final String SP_CHECK_DB_STATUS = "{ call iss_reportDBDiagnostics }";
	/**
	 * Returns a single row whose columns are read by the 1-based HEALTH_COLUMN_* indexes below.
	 */
	private static final String SP_DB_HEALTH_STATUS = "{ call iss_getDBStatus }";

	private static final String SP_GET_VERSION = "{ call iss_GetVersion }";
	
	/**
	 * Attribute names matched case-insensitively against the first column of the iss_GetVersion
	 * rows in updateVersion.
	 */
	private static final String VERSION_ATTRIBUTE_RELEASE = "Version";
	private static final String VERSION_ATTRIBUTE_IAVA = "IAVA";
	
	private static final String CORE_COMPONENT_TYPE_STRING_DB = "DB";
	
	private static final String VERSION_ATTRIBUTE_RELEASEDATE = "ReleaseDate";
	private static final String VERSION_ATTRIBUTE_MICROUPDATE = "MicroUpdate";
	private static final String VERSION_ATTRIBUTE_MICROUPDATEDATE = "MicroUpdateDate";
	
	private static final String VERSION_ATTRIBUTE_INSTALLDATE = "InstallDate";
	private static final String VERSION_ATTRIBUTE_SITENAME = "SiteGroupName";
	
	private static final String VERSION_ATTRIBUTE_SERVICE_RELEASE = "ServiceRelease";

	public static final String LAST_INSTALLED_XPU_NONE = "None";

	//columns of the health status result set
	public static final int HEALTH_COLUMN_DATA_FILE_STATUS = 1;
	public static final int HEALTH_COLUMN_TRANSACTION_LOG_STATUS = 2;
	public static final int HEALTH_COLUMN_SQL_SERVER_AGENT_STATUS = 3;
	public static final int HEALTH_COLUMN_DATA_LOAD_STATUS = 4;
	public static final int HEALTH_COLUMN_ANALYSIS_PURGE_STATUS = 5;
	public static final int HEALTH_COLUMN_SENSOR_DATA_PURGE_STATUS = 6;
	public static final int HEALTH_COLUMN_MB_DATA_USED = 7;
	public static final int HEALTH_COLUMN_AUTO_MAINT_JOB = 8;
	public static final int HEALTH_COLUMN_AUTO_PURGE_SETTING = 9;
	public static final int HEALTH_COLUMN_AUTO_MAINT_SETTING = 10;
	public static final int HEALTH_COLUMN_DEFRAG_INDEX_SETTING = 11;

	/**
	 * Health fields start as empty strings so getDetailedInfo shows blank values before the first
	 * check; on failure setHealthStatusError overwrites them all with a localized error text.
	 */
	private String m_strDataFileStatus = "";
	private String m_strTransactionLogStatus = "";
	private String m_strSQLServerAgentStatus = "";
	private String m_strDataLoadStatus = "";
	private String m_strAnalysisPrugeStatus = "";
	private String m_strSensorDataPurgeStatus = "";
	private String m_strMbDataUsed = "";
	private String m_strMetricsLastLoaded = "";
	private String m_strAutoMaintJob = "";
	private String m_strAutoPurgeSetting = "";
	private String m_strAutoMaintSetting = "";
	private String m_strDefragIndexSetting = "";

	/**
	 * Null or empty means the last health check succeeded; otherwise it holds the exception
	 * message, which the finally block of checkHealthStatus turns into an error status.
	 */
	private String m_strCheckHealthError = null;

	// It will be displayed in detailed info as the time the health status was last checked. It is not persisted in database.
	private Date m_dtHealthCheckedAt = null;
	
	/**
	 * Static, so every SPDatabase instance shares one counter; updateInfo increments it per call
	 * and runs the health check when it equals MAX_HEALTH_CHECK_CYCLE.
	 */
	public static int HEALTH_CHECK_CYCLE = 0;
	/**
	 * Recomputed by setDBCheckInterval as interval seconds divided by the refresh frequency; the
	 * value -1 disables both the health and purge checks in updateInfo.
	 */
	public static int MAX_HEALTH_CHECK_CYCLE = 6;
	
	private int dbCheckIntervalInSeconds = 0;
	/**
	 * Held as a string of seconds; setDBCheckInterval divides it by 60 to get the default minutes
	 * passed to the config lookup, so 900 becomes "15".
	 */
	private String DEFAULT_DBCHECK_INTERVAL = "900";
	private int DEFAULT_DBCHECK_INTERVAL_NEVER = -1;
	public static boolean isDbCheckIntervalInitialized = false;

	/**
	 * The single parameter is the timestamp of the last purge seen; see checkPurgeStatus.
	 */
	private static final String SP_CHECK_PURGE_STATUS = "{ call iss_Purge_Status_Get(?) }";
	
	private static final int CHECK_PURGE_COLUMN_AUDIT_TRAIL_ID = 1;
	private static final int CHECK_PURGE_COLUMN_WHEN_OCCURRED = 2;
	private static final int CHECK_PURGE_COLUMN_PARAM_NAME = 3;
	private static final int CHECK_PURGE_COLUMN_PARAM_VALUE = 4;
	
	
	/**
	 * Milliseconds since the epoch, with -1 meaning not yet set; setDBCheckInterval or
	 * checkPurgeStatus replaces it with the current time, and each purge row found moves it
	 * forward.
	 */
	private static long PURGE_LAST_CHECKED_DATE_TIMESTAMP = -1;
	
	private String auditTrailID = null;
	private String purgeMessage = null;
	private long whenOccurred = -1;
	private String paramName = null;
	private String paramValue = null;
	

	/**
	 * Static purge counterpart of HEALTH_CHECK_CYCLE, compared with MAX_PURGE_CHECK_CYCLE in
	 * updateInfo.
	 */
	public static int PURGE_CHECK_CYCLE = 0;
	public static int MAX_PURGE_CHECK_CYCLE = 6;
	// The default purge check interval is 15 minutes.
	private int dbPurgeIntervalInSeconds = 900;
	
	// The flag to send Jms alert messages.
	private boolean shouldSendMessage = false;

	/**
	 * Check health status and set to DB object
	 */
	private void checkHealthStatus()
	{
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet	rs = null;
		try
		{
			conn = DBSManager.getConnection();
		  	// The procedure may emit update counts before its result set, so the loop below skips
		  	// update counts until it reaches the first result set, reads its first row only, and
		  	// then breaks.
		  	cstmt = conn.prepareCall( SP_DB_HEALTH_STATUS );
			boolean			hasResultSet = cstmt.execute();
			int				upd_count = cstmt.getUpdateCount(); 	// Check for result sets
			while (hasResultSet || upd_count >= 0)
			{
				if(!hasResultSet) {
					hasResultSet = cstmt.getMoreResults();
					upd_count = cstmt.getUpdateCount();
				}
				else
				{
					rs = cstmt.getResultSet();
					if(rs.next()) {
						m_strDataFileStatus = rs.getString(HEALTH_COLUMN_DATA_FILE_STATUS);
						m_strTransactionLogStatus = rs.getString(HEALTH_COLUMN_TRANSACTION_LOG_STATUS);
						m_strSQLServerAgentStatus = rs.getString(HEALTH_COLUMN_SQL_SERVER_AGENT_STATUS);
						m_strDataLoadStatus = rs.getString(HEALTH_COLUMN_DATA_LOAD_STATUS);
						m_strAnalysisPrugeStatus = rs.getString(HEALTH_COLUMN_ANALYSIS_PURGE_STATUS);
						m_strSensorDataPurgeStatus = rs.getString(HEALTH_COLUMN_SENSOR_DATA_PURGE_STATUS);
						m_strMbDataUsed = rs.getString(HEALTH_COLUMN_MB_DATA_USED);
						m_strAutoMaintJob = rs.getString(HEALTH_COLUMN_AUTO_MAINT_JOB);
						m_strAutoPurgeSetting = rs.getString(HEALTH_COLUMN_AUTO_PURGE_SETTING);
						m_strAutoMaintSetting = rs.getString(HEALTH_COLUMN_AUTO_MAINT_SETTING);
						m_strDefragIndexSetting = rs.getString(HEALTH_COLUMN_DEFRAG_INDEX_SETTING);
					}
					// Clears an error left by an earlier failed check so the finally block does
					// not mark the component as in error again.
					m_strCheckHealthError = null;
					break;
				}
			}
			// True only while updateInfo drives the check, so calls from getDetailedInfo refresh
			// the fields without publishing an alert.
			if (shouldSendMessage) {
				// Send the JMS alert message.
				SensorControllerJMSAdapter.getInstance().publishDBStatusCentralAlertMessage(this, "DatabaseSizeMessageID");
			}
		}
		catch( SQLException sqle )
		{
			setHealthStatusError();
			m_strCheckHealthError = sqle.getMessage();
			DAOCommon.handleSQLException( sqle );
		}
		catch( Exception e )
		{
			setHealthStatusError();
			m_strCheckHealthError = e.getMessage();
			DAOCommon.handleUnknownException( e );
		}
		finally
		{
			// Set on both success and failure so the detail view can show when the last attempt
			// happened, with the error appended when there is one.
			m_dtHealthCheckedAt = new Date();
			DAOCommon.close( rs, cstmt, conn );
			// Only a failed check changes the component status here; a successful check leaves the
			// status set by checkStatus untouched.
			if(!StringUtil.isNullOrEmpty(m_strCheckHealthError))
			{
				setStatus(ComponentConstants.STATUS_ERROR);
				setStateDescriptionWithoutECError(m_strCheckHealthError);
				update();
			}
		}
	}

	/**
	 * Fills every health field with the same localized error text so the detail rows show the
	 * failure instead of stale values.
	 */
	private void setHealthStatusError() {
		String strError = CCEngine.getResourceBundle().getString("CCEngine.Error");
		m_strDataFileStatus = strError;
		m_strTransactionLogStatus = strError;
		m_strSQLServerAgentStatus = strError;
		m_strDataLoadStatus = strError;
		m_strAnalysisPrugeStatus = strError;
		m_strSensorDataPurgeStatus = strError;
		m_strMbDataUsed = strError;
		m_strAutoMaintJob = strError;
		m_strAutoPurgeSetting = strError;
		m_strAutoMaintSetting = strError;
		m_strDefragIndexSetting = strError;
	}

	/**
	 * Set by updateVersion whenever release, micro update or service release differs from the
	 * stored value, and read by checkStatus to push the product version to issdk again.
	 */
	private boolean m_bNeedUpdateSensorProductVersion = false;


	//name/value pairs read from the version stored procedure
	private Vector vecVersions = new Vector();
	/**
	 * Each element is a two-element String array of name and value as read from iss_GetVersion;
	 * the reference is replaced when updateVersion detects a change.
	 */
	public Vector getVersionVector()
	{
		return vecVersions;
	}

	public void onConfigChanged()
	{

	}

	//for database, return true, so that waitforOpenControlChannel in issdk returns immediately
	public boolean waitForOpenControlChannelComplete()
	{
		return true;
	}
	
	//for database, there is no control channel. 
	//so return true. to let it do nothing
	public boolean isControlChannelOpened()
	{
		return true;
	}

	/**
	 * Records the first component that calls this as the shared instance before either early
	 * return, so getInstance is set even for an unmanaged component or one with no IP address.
	 */
	public void createIssdkComponent()
	{
		if(getInstance() == null) setInstance(this);
		if(isNotManaged()) return;
		if(checkEmptyIpAddress()) return;
		
		try
		{
			// issdkComponent is assigned before updateVersion runs below, so updateVersion can
			// already push its version vector and product version to it.
			issdkComponent = new CoreComponent( CORE_COMPONENT_TYPE_STRING_DB, getComponentID(), getIPAddress() );
			issdkComponent.setTraceLevel(getLoggingLevel());
			
			//if set callback, return result of callback is result of function
			//let callback to return 0
			issdkComponent.setJNICallback(this, true);
			issdkComponent.echoMessageToJava(true);

		//set XPU content date
			if(this.componentDAO.getXPUDateCalendar()!=null)
				issdkComponent.setXpuContentDate(this.componentDAO.getXPUDateCalendar().getTimeInMillis()/1000);
			else
			issdkComponent.setXpuContentDate(0);
		//set version string
			updateVersion();
			((CoreComponent)issdkComponent).setProductVersion(getRelease(),  getMicroUpdate(), getServiceReleaseVersion());
		}
		catch (IssdkException e)
		{
			CCEngine.display(e.getMessage());
		}

	}
	
	/**
	 * Constructs an SPDatabase.
	 *
	 * @throws DBSException if underlying DB access failure.
	 */
	public SPDatabase() throws DBSException
	{
		super();
	}

	public SPDatabase( int iComponentID ) throws DBSException
	{
		super( iComponentID );
	}

	public SPDatabase( IssComponentDAO componentDAO ) throws DBSException
	{
		super( componentDAO );
	}
	
  /**
   * Called periodically; the order matters because checkStatus needs issdkComponent for its XPU
   * and license fields, and the cycle counters need the intervals set by setDBCheckInterval.
   */
  public void updateInfo(boolean bForceRefresh)
  {	  
	  if( checkEmptyIpAddress() )
		{
			return;
		}

		if (issdkComponent == null)
		{
			createIssdkComponent();
		}
		
    // On the first connection after start, previously filtered XPUs are deleted once and the flag
    // is cleared so this does not repeat.
    if (isFirstConnect())
    {
        m_xpuFilterManager.deleteFilteredXpus();
        setIsFirstConnect(false);
    }

	componentDAO.setLastHeartBeatCalendar( new GregorianCalendar() );
	checkStatus();
	
	//refresh once if notified
	if (isNotified() && !isBusy())
	{
		notifyToRefresh(false);
		CCEngine.debug(this, "SPDatabase is notified to refresh");
		refresh();
	}
	// Initialize the check intervals once.
	if(!isDbCheckIntervalInitialized) {
		// If reading the db check interval failed, it uses default settings.
		setDBCheckInterval();
	}

	// Checking if health check feature is available.
	if(MAX_HEALTH_CHECK_CYCLE == DEFAULT_DBCHECK_INTERVAL_NEVER) {
		// If the check interval is -1, the health check feature is not enabled. 
		CCEngine.debug(this, "Default check interval set to " + DEFAULT_DBCHECK_INTERVAL_NEVER);
		return;
	}

	// Check if one health check cycle is done.
	if(HEALTH_CHECK_CYCLE == MAX_HEALTH_CHECK_CYCLE) {
		// Make the shouldSendMessage flag to be true in order to send the alert message.
		shouldSendMessage = true;
		checkHealthStatus();
		HEALTH_CHECK_CYCLE = 0;
		// Reset the flag to be false.
		shouldSendMessage = false;
		CCEngine.debug(this, "sending message data file status = "+ m_strDataFileStatus);
	}
	else {
		HEALTH_CHECK_CYCLE++;
		CCEngine.debug(this, "cycle # "+ HEALTH_CHECK_CYCLE);
	}
	
	// Check if one purge check cycle is done.
	if(PURGE_CHECK_CYCLE == MAX_PURGE_CHECK_CYCLE) {
		checkPurgeStatus();
		PURGE_CHECK_CYCLE = 0;
		CCEngine.debug(this, "sending message purge status. ");
	}
	else {
		PURGE_CHECK_CYCLE++;
		CCEngine.debug(this, "cycle # "+ PURGE_CHECK_CYCLE);
	}
  }

  /**
   * Lets a connection failure be logged once; it resets when a connection succeeds, so the next
   * outage is logged again.
   */
  boolean bConnectionFailureLogged = false;

  /**
   * Derives the component status from iss_reportDBDiagnostics rows, then refreshes the XPU, last
   * installed XPU and license fields from issdk and saves everything with update().
   */
  public void checkStatus()
	{
	  CCEngine.debug(this, "Checking SPDatabase status - started");
	  long lStart = System.currentTimeMillis();

		Connection conn = null;		
		CallableStatement cstmt = null;		
		ResultSet rs = null;
		boolean bHasError = false;
		try
		{
			conn = DBSManager.getConnection();
			bConnectionFailureLogged = false;
		}
		catch (Throwable t)
		{
			if (!bConnectionFailureLogged)
			{
				CCEngine.fatal("Exception getting a database connection", t);
				bConnectionFailureLogged = true;
			}
		}
		finally
		{
			// Returning from finally ends the method without running the diagnostics when no
			// connection could be obtained; the status is left as it was.
			if (conn == null)
			{
				return;
			}
		}

		try
		{
			cstmt = conn.prepareCall( SP_CHECK_DB_STATUS );
			boolean			hasResultSet = cstmt.execute();
			int				upd_count = cstmt.getUpdateCount(); 	// Check for result sets
			// Each result set found rebuilds the status from its rows, so when several are
			// returned the last one decides the final status.
			while (hasResultSet || upd_count >= 0)
			{
				if(!hasResultSet) {
					hasResultSet = cstmt.getMoreResults();
					upd_count = cstmt.getUpdateCount();
				}
				else
				{
					rs = cstmt.getResultSet();
					StringBuffer buffer = new StringBuffer();
					while(rs.next())
					{
					  String name = rs.getString(1);
					  int state = rs.getInt(2);
					  String description = rs.getString(3);

					  // Rows whose state column is 21 or 8 count as errors; their name and
					  // description are joined into one description such as "A : x; B : y", with a
					  // null description shown as a space.
					  if (state == 21 || state == 8) 
					  {
					    bHasError = true;
					    if (description == null) description = " ";
					    if (buffer.length() > 0) buffer.append("; ");
					    buffer.append(name + " : " + description);
					  }
					}

					if (bHasError)
					{
					    setStatus(ComponentConstants.STATUS_ERROR);
					    setStateDescriptionWithoutECError(buffer.toString());
					}
					else 
					{
					    setStatus(ComponentConstants.STATUS_ACTIVE);
					    setStateDescriptionWithoutECError("");
					}
					hasResultSet = cstmt.getMoreResults();
					upd_count = cstmt.getUpdateCount();
				}
			  }
				// Defaults used when no issdk component exists, so the stored fields still get a
				// value of "no" XPU available, "None" installed and license state 0.
				String availableXPU = XPU_AVAILABLE_NO_STRING;
				String lastInstalledXPU = LAST_INSTALLED_XPU_NONE;
				int licenseState = 0;
				int xpuState = 0;
				int status = translateStatus(getStatus());
				if(issdkComponent!=null)
				{
					xpuState = checkXpuStatus();

					// A translated status of 10 is overridden to status 7 with XPU state 4 before
					// the XPU status string is looked up.
					if(status==10)
					{
						status = 7;
						xpuState = 4;
					}
					availableXPU = ComponentConstants.getXpuStatusString(xpuState);
					lastInstalledXPU = issdkComponent.getLastXPUInstalled();
					licenseState = checkLicenseState();
				}

				//have to update product version, otherwise, issdk won't recheck available xpu.
				//
				if (m_bNeedUpdateSensorProductVersion && issdkComponent != null)
				{
					((CoreComponent)issdkComponent).setProductVersion(getRelease(),  getMicroUpdate(), getServiceReleaseVersion());
				}

				setAvailableXPU(availableXPU);
				setLastInstalledXPU(lastInstalledXPU);
				setLicenseState(licenseState);
				
				setXPUState( xpuState );
				// This block sits inside the try after the result loop, so a SQLException skips
				// the XPU and license update and saves only the error status.
				update();
		}
		catch( SQLException sqle )
		{
			CCEngine.error(this, sqle.getMessage(), sqle);
			setStatus(ComponentConstants.STATUS_ERROR);
			setStateDescriptionWithoutECError(sqle.getMessage());
			update();
		}
		finally
		{
			DAOCommon.close( rs, cstmt, conn );
			if (CCEngine.DEBUG()) CCEngine.debug(this, "Checking SPDatabase status - completed in " + (System.currentTimeMillis() - lStart) + " milli seconds");				
			// The finally block runs this on every path that got a connection. It is skipped when
			// createIssdkComponent has not set issdkComponent.
			if (issdkComponent != null)
				checkSensorHealthStatus();
		}

	}

	/**
	 * Reads name and value rows from iss_GetVersion, updates the matching version fields, fills in
	 * "0.0" for a missing service release or micro update when the product has one, and re-sends
	 * the full name and value list to issdk only when it differs from the last one.
	 */
	private void updateVersion()
	{
		m_bNeedUpdateSensorProductVersion = false;

		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;

		// Compared with the new list below, so it must never be null when hasChange runs.
		if(vecVersions == null)
			vecVersions = new Vector();

		Vector vecNewVersions = new Vector();

		try
		{
			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall( SP_GET_VERSION );
			rs = cstmt.executeQuery();


			boolean bServiceReleaseFound = false;
			
			boolean bMicroUpdateFound = false;
			while(rs.next())
			{
				String name = (rs.getString(1));
				String value = (rs.getString(2));

				String[] oneEntry = {name, value};
				vecNewVersions.addElement(oneEntry);

				// Release and micro update changes set the flag that makes issdk recheck available
				// XPUs; release date, IAVA and micro update date are stored without setting it.
				if( name.equalsIgnoreCase(VERSION_ATTRIBUTE_RELEASE) )
				{
					if(!value.equalsIgnoreCase(getRelease()))
					{
						setRelease(value);
						m_bNeedUpdateSensorProductVersion = true;					
					}
				}
				else if ( name.equalsIgnoreCase(VERSION_ATTRIBUTE_RELEASEDATE) )
				{
					setReleaseDate(value);
				}
				else if ( name.equalsIgnoreCase(VERSION_ATTRIBUTE_MICROUPDATE) )
				{
					bMicroUpdateFound = true;
					if(!value.equalsIgnoreCase(getMicroUpdate()))
					{
						setMicroUpdate(value);
						m_bNeedUpdateSensorProductVersion = true;
					}
				}
				else if ( name.equalsIgnoreCase(VERSION_ATTRIBUTE_IAVA) )
				{
					if(!value.equalsIgnoreCase(getIavaVersion()))
					{
						setIavaVersion(value);
					}
				}
				else if ( name.equalsIgnoreCase(VERSION_ATTRIBUTE_MICROUPDATEDATE) )
				{
					setMicroUpdateDate(value);
				}

				// This second chain is tested separately from the first, so every row is matched
				// against both sets of names.
				if (name.equalsIgnoreCase(VERSION_ATTRIBUTE_INSTALLDATE) )
				{
					setInstallDate(value);
				}
				else if ( name.equalsIgnoreCase(VERSION_ATTRIBUTE_SERVICE_RELEASE))
				{
					bServiceReleaseFound = true;
					if(! (value.equalsIgnoreCase(getServiceReleaseVersion())) )
					{
						setServiceReleaseVersion(value);
						m_bNeedUpdateSensorProductVersion = true;
					}
				}					
				else if (name.equalsIgnoreCase(VERSION_ATTRIBUTE_SITENAME))
				{
					m_strSiteName = value;
				}
			} //end of while

			// When the product has a service pack but the procedure returned no ServiceRelease
			// row, the version is forced to "0.0" so issdk still receives a value.
			if(!bServiceReleaseFound && hasServicePack())
			{
				setServiceReleaseVersion("0.0");
				m_bNeedUpdateSensorProductVersion = true;
			}

			if(!bMicroUpdateFound && hasMicroUpdate())
			{
				setMicroUpdate("0.0");
				m_bNeedUpdateSensorProductVersion = true;
			}

			//have to update product version, otherwise, issdk won't recheck available xpu.
			if (m_bNeedUpdateSensorProductVersion && issdkComponent != null)
			{
				((CoreComponent)issdkComponent).setProductVersion(getRelease(), getMicroUpdate(), getServiceReleaseVersion());
			}

			// The stored list is replaced by a clone of the new one, so later reads of the new
			// list cannot change what hasChange compares against next time.
			if(hasChange(vecVersions, vecNewVersions))
			{
				vecVersions = (Vector)vecNewVersions.clone();
				sendVersionsVectorToIssdk();
			}
		}
		catch( SQLException sqle )
		{
			CCEngine.error(this, sqle.getMessage(), sqle);
		}
		catch( Throwable t)
		{
			CCEngine.error(this, t.getMessage(), t);
		}
		finally
		{
			DAOCommon.close( rs, cstmt, conn );
			
			// Runs even after an exception so the component table always shows whatever version
			// fields were set before the failure.
			CCEngine.updateOneComponentInTable(this);
		}
	}

	/**
	 * Returns true when the sizes differ, or when any name in v1 is missing from v2 or has a
	 * different value there; each name is matched to the first entry in v2 with that name.
	 */
	private boolean hasChange( Vector v1, Vector v2 )
	{		
		//don't need detect remove

		if(v1.size()!=v2.size())
			return true;

		boolean changed = false;		
		int size=v1.size();
		// A nested scan costs size squared comparisons, which is small for a version list of a few
		// attributes.
		for(int i=0; i<size; i++)
		{
			String[] oneEntry = (String[])v1.elementAt(i);
			boolean found = false;
			for(int j=0; j<size; j++)
			{
				//names are compared case sensitively
				String[] oneEntryInV2 = (String[])v2.elementAt(j);
				if(oneEntryInV2[0].equals(oneEntry[0]))
				{
					found = true;
					if(!oneEntryInV2[1].equals(oneEntry[1]))
					{
						changed = true;
					}
					break;
				}
			}
			
			//value changed or not found in v2
			if(changed || !found)
				return true;
		}
	
		return changed;
	}

	private String m_strRelease = "";	
	private String m_strReleaseDate = "";
	private String m_strMicroUpdateDate = "";
	private String m_strInstallDate = "";
	/**
	 * Static, so the site name read by the latest updateVersion of any instance is what the static
	 * getSiteName returns.
	 */
	private static String m_strSiteName = "";

	private void sendVersionsVectorToIssdk()
	{
		if(issdkComponent!=null)
			((CoreComponent)issdkComponent).setVersionVector(vecVersions);
	}


	public String getRelease() { return m_strRelease; }
	private void setRelease(String release) { m_strRelease = release; }
	public String getReleaseDate() { return m_strReleaseDate; }
	private void setReleaseDate(String date) { m_strReleaseDate = date; }

	public String getMicroUpdateDate() { return m_strMicroUpdateDate; }
	private void setMicroUpdateDate(String date) { m_strMicroUpdateDate = date; }
	public static String getSiteName() { return m_strSiteName; }
	public String getInstallDate() { return m_strInstallDate; }
	private void setInstallDate(String date) { m_strInstallDate = date; }

	/**
	 * Refreshes heartbeat, versions and status in that order, then updates the component table.
	 */
	public void onStatusChanged()
	{
		componentDAO.setLastHeartBeatCalendar( new GregorianCalendar() );
		updateVersion();

		checkStatus();
		CCEngine.updateOneComponentInTable(this);
	}

	/**
	 * Runs the common update job first, then rereads the version attributes it may have changed,
	 * then sets the static refresh flag of SPCoreComponent; the job result is returned unchanged.
	 */
	private int notifySPCoreAfterUpdate(ActionJob job) throws DBSException
	{
		int iReturn = processCommonActionJob(job);
		updateVersion();																	//update displays
		notifySPCoreToRefresh();															//notify SPC to refresh
		return iReturn;
	}
	
	/**
	 * Notify sp core component to refresh to display
	 */
	private void notifySPCoreToRefresh()
	{
		SPCoreComponent.notifyToRefresh( true);
	}

	/**
	  * Routes jobs to the appropriate worker method.
	  *
	  * @param ActionJob job
	  */
	public int processJob(ActionJob job) throws DBSException
	{
		int iActionType = job.getActionType();

		// Only XPU install and uninstall are handled; every other action, common or not, falls
		// through to the invalid action message and result code 2.
		if( isCommonAction(iActionType) )
		{
			switch(iActionType)
			{
				case CommandConstants.XPRESSUPDATE:
				case CommandConstants.UNINSTALL_XPRESSUPDATE:
					return notifySPCoreAfterUpdate(job);
			}
		}

		// Builds the error text from the name of the role's sensor and the action name.
		Object[] errors = {ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(), CommandConstants.getName(iActionType)};
		BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "IssComponent.InvalidActionType", errors);
		setActionJobResult(message.renderMessage());
		return 2;
	}

	/**
	 * Appends the micro update in parentheses unless the service release already contains it, so
	 * service release "R" with micro update "M" gives "R (XPU M)", while "R XPU M" is returned as
	 * is.
	 */
	public String getFullVersion()
	{
		String strFullVersion = getServiceReleaseVersion();
		String strMicroUpdate = getMicroUpdate();
		boolean bHasMicroUpdate = hasMicroUpdate();
		String xpuVersion = "XPU " + strMicroUpdate;		
		bHasMicroUpdate = bHasMicroUpdate && strFullVersion.indexOf(xpuVersion)<0;
		if(bHasMicroUpdate) {
			strFullVersion += " (";
			strFullVersion += xpuVersion;
			strFullVersion += ")";
		}
		return strFullVersion;		
	}

  public int releaseMaster()
  {

	  return 0;
  }

  
	/**
	* Always return true for the database
	* @param iActionJobID
	* @return true
	*/
	public boolean waitForOpenControlChannelComplete(int iActionJobID)
	{
		return true;
	}
	
	private SortedMap sortedHealthStatusMap = null;
	
	private SortedMap getSortedHealthStatusMap()
	{
		return this.sortedHealthStatusMap;
	}
	
	private void setSortedHealthStatusMap(SortedMap map)
	{
		this.sortedHealthStatusMap = map;
	}
	
	/**
	 * Converts issdk health data to a name-sorted map of display keys; stream keys lose their
	 * first two dot-separated parts and get the localized stream prefix, and the "Site Protector
	 * Database" entry is dropped.
	 */
	public void setHealthStatusHashtable( Hashtable htHealthStatus )
	{
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();//new sorted by name map
		String streamPrefix = "SiteProtectorContent.";
		String SPDB_XpuProductId = "Site Protector Database";
		String displayPrefix = engineRes.getString("OtherInfoDialog.StreamDisplayPrefix") + " ";
		if(htHealthStatus != null && !htHealthStatus.isEmpty())
		{
			// Only keys kept by the XPU filter manager are copied; keys outside the table are
			// never looked up.
			for (Iterator iterator = m_xpuFilterManager.filterStreamName(htHealthStatus.keys()).iterator(); iterator.hasNext(); )
			{
				String key = (String) iterator.next();
				String value = (String) htHealthStatus.get(key);
				
				// A key with four parts joins the last two with a space, and one with only two
				// parts keeps the original key under the prefix.
				if(key.startsWith(streamPrefix))
				{
//					sample : SiteProtectorContent.AD Anomaly Detection Engine.VirusName
					StringTokenizer st = new StringTokenizer(key, ".");
					if (st.hasMoreTokens())
					       st.nextToken(); //parse away SiteProtectorContent.
					if (st.hasMoreTokens())
						st.nextToken(); // parse away AD Anomaly Detection Engine.
					if (st.hasMoreTokens())
					       key = st.nextToken();//VirusName
					//have more token
					if (st.hasMoreTokens())
					{
						key += " " + st.nextToken();
					}
					key = displayPrefix + key;
				}
				else
				{
					if(SPDB_XpuProductId.equalsIgnoreCase(key))
					{
						//ignore this key from streamValue.
						continue;
					}
				}
				// A TreeMap keeps the rows sorted by display key for getDetailedInfo; two source
				// keys that shorten to the same display key collapse into one entry, the later one
				// winning.
				sortedMap.put(key, value);
			}
		}
		//replace hashtable with sortedMap
		setSortedHealthStatusMap(sortedMap);
	}
	
	/**
	 * SPDatabase needs its own method to get the health status.
	 * @return the error message, or null on success
	 */
	protected String checkSensorHealthStatus()
	{
		
		// Serializes health status queries through the shared lock so concurrent callers do not
		// interleave issdk calls.
		synchronized(checkHealthStatusLock)
		{
			String strErrorMessage = null;
			Integer nStatus = new Integer(5);
			
			CoreComponent coreComponent = (CoreComponent)issdkComponent;
			Integer nResult = new Integer(0);
			Hashtable ht = new Hashtable();
			strErrorMessage = coreComponent.getSensorStatusEx( nResult, nStatus, ht );
			
			// A result code of 0 means success and the table is stored; otherwise the returned
			// message is replaced by the issdk error message for that code and logged.
			if( nResult.intValue() == 0 )
			{
				this.setHealthStatusHashtable( ht );
			}
			else
			{
				strErrorMessage = issdkComponent.getErrorMessage( nResult.intValue() );
				
				CCEngine.error(this, "Failed to get health status for " + getSensorNameWithID() + "." + issdkComponent.getErrorMessage( nResult.intValue() ) );
			}
			
			return strErrorMessage;
		}
	}

	/**
	 * Runs a fresh health check on every call, costing a database round trip but publishing no
	 * alert, then builds label and value rows for the detail dialog.
	 */
	public java.util.Vector getDetailedInfo()
	{
		checkHealthStatus();
		java.util.Vector vecData = new java.util.Vector();
		String strStatus = ComponentConstants.getSensorStatusString(this.getStatus());
		if (this.isWaitForUserInteraction())
			strStatus += " - " + m_strWaitingMessage;
        
		if(!StringUtil.isNullOrEmpty(this.getStateDescription()))
			strStatus += " - " + this.getStateDescription();
        
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"), strStatus);

		if (this.isWaitForUserInteraction())
			strStatus = m_strWaitingMessage + " - " + strStatus;

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.DataFileStatus"), m_strDataFileStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.TransactionLogStatus"), m_strTransactionLogStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.SQLServerAgentStatus"), m_strSQLServerAgentStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.DataLoadStatus"), m_strDataLoadStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.AnalysisPurgeStatus"), m_strAnalysisPrugeStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.SensorDataPurgeStatus"), m_strSensorDataPurgeStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.MBDataUsed"), m_strMbDataUsed);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.AutoMaintJob"), m_strAutoMaintJob);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.AutoPurgeSetting"), m_strAutoPurgeSetting);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.DefragIndexSetting"), m_strDefragIndexSetting);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.MiscMaintSettings"), m_strAutoMaintSetting);
		// Shows "not checked yet" before any check, otherwise the GMT time of the last attempt,
		// followed by the error message if that attempt failed.
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.HealthStatusLastCheckedAt"), m_dtHealthCheckedAt == null ? engineRes.getString("OtherInfoDialog.DetailsInfo.HealthStatusNotCheckedYet") : (StringUtil.isNullOrEmpty(m_strCheckHealthError) ? (DateTime.getGMTDBDateFormat().format(m_dtHealthCheckedAt) + " (GMT)") : (DateTime.getGMTDBDateFormat().format(m_dtHealthCheckedAt) + " (GMT) - " + m_strCheckHealthError)));

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getFullVersion());

		addXpuStatusToDetailInfo(vecData);
				
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastInstalledXPU"), getLastInstalledXPU());

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.SiteName"), getSiteName());

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.DetailsInfo.InstallDate"), getInstallDate());
				
		if(!StringUtil.isNullOrEmpty(getXpuDateString()))
			addRowToVector(vecData, DETAILS_INFO_XPU_DATE, getXpuDateString());
		
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"), OptionFlag.getShortDescriptionByOption(getOptionFlag()));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"), getLastModifiedBy() + " at " +  getLastModifiedAt() + "(GMT)");	

		String versionTxt = engineRes.getString("OtherInfoDialog.Version");
		
		// Stream version rows come last, in key order, each label suffixed with the localized word
		// for version.
		SortedMap map = getSortedHealthStatusMap();
		if(map != null && !map.isEmpty())
		{
    		for (Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ){
    			String key = (String) iterator.next();
                String value = (String)map.get(key);
				
				String keyDisplay = key + " " + versionTxt;
				addRowToVector(vecData, keyDisplay, value);
			}
		}
		
		return vecData;
	}

	/**
	 * Gives a per-job subdirectory under the component temp directory, so job 42 maps to the base
	 * path followed by Job_42 and a separator.
	 */
	public String getTempDirectory(int jobID)
	{
		return super.getTempDirectory()
			+ "Job_" + jobID
			+ File.separator;
	}
	
	/**
	  * Refreshes the version information, then the object itself.
	  */
	public void refresh()
	{
		// Versions are read before the base refresh so the refreshed display uses current version
		// fields.
		updateVersion();
		super.refresh();
	}
	
	/**
	  * Requests refresh of Status for this IssComponent only.
	  *
	  * @param ActionJob job
	  *
	  * @return int result of the status refresh
	  */
	public int refreshStatus(ActionJob job)
	{
		updateVersion();
		return super.refreshStatus(job);
	}
	
	//the first created database component
	private static IssComponent instance = null;
	private void setInstance(IssComponent component)
	{
		instance = component;
	}
	
	public static IssComponent getInstance()
	{
		return instance;
	}
	
	//////////////////////////////////////////
	// issdk move to cc engine below
	//////////////////////////////////////////
	protected boolean safeToCleanup()
	{
		return true;
	}

	
	/**
	 * Static and shared by all instances; it filters XPU lists, stream keys in
	 * setHealthStatusHashtable, and deletes filtered XPUs on first connect.
	 */
	public static XpuFilterManager m_xpuFilterManager = new XpuFilterManager(CCEngine.getInstance());
	
	/**
	 * showing issdkComponent's xpu state
	 * filter out/disabled IAVA update if necessary
	 * @param nResult
	 * @param nXpuState
	 * @return
	 */
	public String getIssdkXpuState(Integer nResult, Integer nXpuState)
	{
        return getIssdkXpuStateWithIavaFilter(nResult, nXpuState);
	}
	
	/**
	 * 
	 * @param vecXpuList.        this parameter is cleared internally. Do not expect something in it!
	 * @return result code of the issdk call. 
	 *         the returned vecXpuList is filtered
	 */
	public int getUnitListVector(String strXpuType, Vector vecDependency, Vector vecXpuList)
	{
		// The caller's vector is cleared first and refilled only when issdk returns 0, so on
		// failure it comes back empty.
		vecXpuList.clear();
		Vector<XpuDefinition> unfilteredXpuList = new Vector<XpuDefinition>();//need to filter IAVA updates
		
		int result = issdkComponent.getUnitListVector(strXpuType, vecDependency, unfilteredXpuList);
		
		if(result == 0)
		{
			//do the filtering out operation
	   		vecXpuList.addAll(m_xpuFilterManager.filter(unfilteredXpuList, XpuFilter.FilterReorderType.FIRST));
		}

		return result;
	}

	/**
	 * 
	 * @param vecTypes
	 * @return result of filterIavaUpdateType
	 */
	public int getUpdateAvailableTypes(Vector vecTypes)
	{
		return filterIavaUpdateType(vecTypes);
	}

	//related to IAVA update
	private String m_strIavaVersion = null;	
	
	public void setIavaVersion(String version)
	{
		m_strIavaVersion = version;
	}
	public String getIavaVersion()
	{
		return m_strIavaVersion;
	}
	
	/**
	 * Static, so a notification set through any instance, or from outside, is seen by every
	 * SPDatabase in updateInfo.
	 */
	private static SynchronizedBoolean m_bNotifiedToRefresh = new SynchronizedBoolean(false);

	/**
	 * Sets whether the database component should refresh.
	 * 
	 * @param trueOrFalse
	 */
	public static void notifyToRefresh(boolean trueOrFalse)
	{
		m_bNotifiedToRefresh.setValue(trueOrFalse);
	}

	public static boolean isNotified()
	{
		return m_bNotifiedToRefresh.getValue();
	}

	/**
	 * Return a percent full value extracted from the m_strDataFileStatus value.
	 * 
	 * @return
	 */
	public String getDataFileStatus() {
		// Returns the text before the first percent sign, so "42% full" gives "42"; a value
		// without "%" comes back whole, and null gives an empty string.
		String percentFullValue = "";
		if (null != m_strDataFileStatus) {
			String[] tokens = m_strDataFileStatus.split("%");
			if (null != tokens && tokens.length > 0) {
				percentFullValue = tokens[0];
			}
		}
		return percentFullValue;
	}

	
	/**
	 * 
	 * The value for iss.sc.dbcheck.interval.minutes is read in minutes and converted to seconds.
	 * If it can't be read, DEFAULT_DBCHECK_INTERVAL seconds is used.
	 * A negative interval disables the periodic health check.
	 *
	 */
	private void setDBCheckInterval() {
		// The config value is in minutes with a default of "15", and is converted to seconds; an
		// unreadable bundle or a non-numeric value falls back to 900 seconds.
		try {
			int intervalMinutes = Integer.parseInt( getConfigProperty( 
					"iss.sc.dbcheck.interval.minutes", String.valueOf( Integer.parseInt( DEFAULT_DBCHECK_INTERVAL ) / 60 ) ) );
			dbCheckIntervalInSeconds  = 60 * intervalMinutes;
		}
		catch( ConfigBundleException cfe ) {
			dbCheckIntervalInSeconds = Integer.parseInt( DEFAULT_DBCHECK_INTERVAL );
		} 
		catch( NumberFormatException nfe ) {
			dbCheckIntervalInSeconds = Integer.parseInt( DEFAULT_DBCHECK_INTERVAL );
		}
		
		// A negative interval disables the checks and leaves MAX_PURGE_CHECK_CYCLE and both
		// counters unchanged.
		if (dbCheckIntervalInSeconds < 0) {
			MAX_HEALTH_CHECK_CYCLE = DEFAULT_DBCHECK_INTERVAL_NEVER;
		}
		else {
			// Cycles are counted in updateInfo calls, so seconds are divided by the refresh
			// frequency, for example 900 / 60 = 15; with no positive frequency the seconds are
			// used as the count directly.
			if(CCEngine.getRefreshFrequencyInSeconds() > 0 ) {
				MAX_HEALTH_CHECK_CYCLE = dbCheckIntervalInSeconds / CCEngine.getRefreshFrequencyInSeconds();
				MAX_PURGE_CHECK_CYCLE = dbPurgeIntervalInSeconds / CCEngine.getRefreshFrequencyInSeconds();
			}
			else {
				MAX_HEALTH_CHECK_CYCLE = dbCheckIntervalInSeconds;
				MAX_PURGE_CHECK_CYCLE = dbPurgeIntervalInSeconds;
				CCEngine.debug(this, "CCEngine.getRefreshFrequencyInSeconds() is : " + CCEngine.getRefreshFrequencyInSeconds());
			}
			PURGE_CHECK_CYCLE = 0;
			// The health counter starts at 1 while the purge counter starts at 0, so the two
			// checks do not fall on the same call.
			HEALTH_CHECK_CYCLE = 1;
		}
		
		// Starting the purge window at initialization time means the first purge query asks only
		// for purges since then.
		if (PURGE_LAST_CHECKED_DATE_TIMESTAMP == -1) {
			PURGE_LAST_CHECKED_DATE_TIMESTAMP = new GregorianCalendar(DateTime.GMT).getTimeInMillis();
		}
		// Static flag, so the interval is read once per process even if several instances call
		// updateInfo.
		isDbCheckIntervalInitialized = true;
		CCEngine.debug(this, "isDbCheckIntervalInitialized: MAX_HEALTH_CHECK_CYCLE = " + MAX_HEALTH_CHECK_CYCLE);
	}

	/**
	 * Gets name/value pair from config file
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	private String getConfigProperty( String key, String defaultValue ) 
	throws ConfigBundleException
	{
		// Each call looks up the config properties bundle again, and a lookup failure reaches the
		// caller as ConfigBundleException.
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();  
		ConfigBundle bundle = finder.find( PropertyBundleConstants.getConfigPropertiesFileName() );
		return bundle.getConfigProperty( key, defaultValue );
	}

	/**
	 *  This method polls stored procedure to get the purge message if it exists. If the stored procedure returns rows, the message is stored in "purgeMessage" field of the object
	 *  and a purge alert message is published.
	 *  The stored procedure returns multiple rows with these columns:
	 *  	   AuditTrailID, WhenOccurred, ParamName, ParamValue
	 *  Only purges that occurred after the last checked time are returned.
	 */
	private void checkPurgeStatus() {		 
		// Cleared first so getPurgeMessage never returns the text of an earlier run once this
		// check starts.
		purgeMessage = null;
		Connection conn = null;
		CallableStatement cstmt = null;		
		ResultSet rs = null;
		try
		{
			// Covers a call before setDBCheckInterval has set the window start, by using the
			// current GMT time.
			if (PURGE_LAST_CHECKED_DATE_TIMESTAMP == -1){
				 Calendar calendar = new GregorianCalendar(DateTime.GMT);
				 Date currentDate = new Date();
				 calendar.setTime(currentDate);
				 PURGE_LAST_CHECKED_DATE_TIMESTAMP = calendar.getTimeInMillis();
			}
			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall( SP_CHECK_PURGE_STATUS );
			Timestamp timestamp = new Timestamp(PURGE_LAST_CHECKED_DATE_TIMESTAMP);
			cstmt.setTimestamp(1, timestamp);
			CCEngine.debug(this, "before time : " + timestamp);
			boolean hasResultSet = cstmt.execute();
			int upd_count = cstmt.getUpdateCount();
			int rs_count = 1;
			StringBuffer message = new StringBuffer();
			while (hasResultSet || upd_count >= 0)
			{
				if(!hasResultSet) {
					hasResultSet = cstmt.getMoreResults();
					upd_count = cstmt.getUpdateCount();
				}
				else
				{
					rs = cstmt.getResultSet();
					while(rs.next()) {
						// The first row supplies the audit trail ID and the purge time, and moves
						// the window start to that row's WhenOccurred so the next query asks from
						// there; later rows contribute only their name and value lines.
						if(rs_count == 1) {
							auditTrailID = rs.getString(CHECK_PURGE_COLUMN_AUDIT_TRAIL_ID);						
							Timestamp whenOcc = rs.getTimestamp(CHECK_PURGE_COLUMN_WHEN_OCCURRED);
							whenOccurred = whenOcc.getTime();
							paramName = rs.getString(CHECK_PURGE_COLUMN_PARAM_NAME);
							paramValue = rs.getString(CHECK_PURGE_COLUMN_PARAM_VALUE);
							
							PURGE_LAST_CHECKED_DATE_TIMESTAMP = whenOccurred;
							
							message.append(engineRes.getString("SPDatabase.PurgeDetailsInfo.PurgeTime.Label") + ": " +  whenOcc + "\n");
							rs_count++;
						}
						else {
							paramName = rs.getString(CHECK_PURGE_COLUMN_PARAM_NAME);
							paramValue = rs.getString(CHECK_PURGE_COLUMN_PARAM_VALUE);
						}
						// The message is the labelled purge time line followed by one "name value"
						// line per row, including the first.
						message.append(paramName + " " +  paramValue + "\n");
					}
					CCEngine.debug(this, "after time : " + new Timestamp(PURGE_LAST_CHECKED_DATE_TIMESTAMP));
					
					// An empty result set leaves an empty message, which does not trigger an alert
					// below; only the first result set is read because of the break.
					purgeMessage = message.toString();
					break;
				}
			}
			
			// Send the purge alert message if there is one.
			if (!StringUtil.isNullOrEmpty(purgeMessage)) {
				SensorControllerJMSAdapter.getInstance().publishDBStatusCentralAlertMessage(this, "DatabasePurgeMessageID");
			}
		}
		catch (SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e ) {
			DAOCommon.handleUnknownException(e);
		}
		finally {
			DAOCommon.close(rs, cstmt, conn);
		}
	}

	/**
	 * Getter method for the purgeMessage instance field.
	 * @return
	 */
	public String getPurgeMessage() {
		// Null before any purge check or while one is starting, an empty string when the last
		// check found no rows, and otherwise the message that was published.
		return purgeMessage;
	}

  }
