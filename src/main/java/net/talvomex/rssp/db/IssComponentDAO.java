/*
 * Maps one monitored component to a database row and moves it between the database and memory,
 * mostly through stored procedures. An instance holds one component's fields; result-set rows fill
 * it through populateFromResultSet or through the shorter column layouts read by the host and
 * event collector lookups. add inserts the row and stores the key from an output parameter, while
 * update and delete need that key to be set. On both writes, a non-positive key, port or policy
 * ID, and a null or empty string, go to the database as SQL NULL. Static lookups open a connection
 * per call, build one instance per row and close everything through DAOCommon.
 */
package net.talvomex.rssp.db;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.entity.ComponentInfo;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.licensing.InstanceUnitCounterCache;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.IPException;
import net.talvomex.rssp.utils.IPLib;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.IpConversion;
import net.talvomex.util.StringUtil;

/**
 * Field defaults mark values that were never loaded: keys start at ID_NOT_SET, ports at -1, and
 * several strings at UNKNOWN or NONE. The binding rules in add and update turn many of these
 * defaults into SQL NULL.
 */
public class IssComponentDAO
    implements Serializable, ComponentInfo
{
	/**
	 * Filled from column 39 by populateFromResultSet, but neither add nor update binds it, so
	 * changing it in memory never reaches the database.
	 */
	private String m_strEventCollectorName = EMPTY_STRING;
	
	public String getEventCollectorName()
	{
		return m_strEventCollectorName;
	}
	
	public void setEventCollectorName(String name)
	{
		m_strEventCollectorName = name;
	}
	
	/**
	 * Bound as parameter 34 by update and parameter 29 by add; a null or empty value is sent as
	 * SQL NULL.
	 */
	private String xpuStateDescription = EMPTY_STRING;

	public String getXpuStateDescription()
	{
		return xpuStateDescription;
	}

	public void setXpuStateDescription(String desc)
	{
		xpuStateDescription = desc;
	}

    /**
     * A private Serializable type is used for the lock because java.lang.Object is not
     * Serializable, and a plain Object field would make serializing the DAO fail.
     */
    private static class LockObject implements Serializable {}
    /**
     * Only getStatus, setStatus and the binding block in update take this lock. A concurrent
     * setStatus therefore can't change m_iStatus while update is reading it, but the other setters
     * are not guarded.
     */
    private LockObject m_ValueLock = new LockObject();    
    // Some strings that are going to get used more than once.
    /** Set on those integer fields that store the primary key.  Not set is &lt; 1. */
    public static final int ID_NOT_SET = -1;
    /** Represents an empty string */
    public static final String EMPTY_STRING = "";
    /**
     * Not final, so that the static initializer can put in the localized text. It is the default
     * for version, policy and master console, so an instance built after class loading starts with
     * the translated word.
     */
    public static String UNKNOWN = "Unknown";
    public static String NONE = "None";
    static {
        // this init the global variables with the correct translations
        try {
            // If rendering either message throws, the catch keeps the English defaults. A failure
            // on the second message leaves UNKNOWN translated and NONE in English.
            UNKNOWN = new LocalizedMessage("IssComponentDAO.Unknown").renderMessage();
            NONE = new LocalizedMessage("IssComponentDAO.None").renderMessage();
        } catch (Exception e) {
            // do nothing, leave the messages as they are already initialized
        }
    }

    /**
     * Leaves every field at its default, including m_iComponentID at ID_NOT_SET, which is the
     * state add(Connection) requires before it will insert.
     */
    public IssComponentDAO()
    {

    }

    /**
     * Loads one component by key through iss_GetComponent and fills this instance with
     * populateFromResultSet. SQL and other failures are converted by DAOCommon and thrown as
     * DBSException.
     */
    public IssComponentDAO(int idPrimaryKey) throws DBSException
    {
        this();
        int componentID = idPrimaryKey;
        Connection conn = null;
        DBSException error = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        try
        {
            conn = getConnection();
            cstmt = conn.prepareCall("{call iss_GetComponent(?)}");
            cstmt.setInt(1, componentID);
            rs = cstmt.executeQuery();
            
            // The not-found exception is only recorded here; the finally block closes the result
            // set, statement and connection first and then throws it.
            if(!rs.next()) {
				Object[] arr = {new Integer(componentID)};
				LocalizedMessage msg = new LocalizedMessage("IssComponentDAO.NoRecordForID", arr);
				error = new EntityNotFoundException(msg);
            } else {
                populateFromResultSet(this, rs);
            }
        }
        catch (SQLException sqle)
        {
            throw DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e)
        {
            throw DAOCommon.handleUnknownException(e);
        }
        finally
        {
			DAOCommon.close(rs, cstmt, conn);
			// error is set only on the no-row path, where nothing has been thrown yet, so this
			// throw never replaces an exception coming from the catch blocks.
			if(error != null) throw error;
        }

    }
    
    /**
     * Same flow as the key constructor, but it looks up by site through iss_GetComponentForSite
     * and reports a missing row as a plain DBSException rather than an EntityNotFoundException.
     */
    public static IssComponentDAO getComponentForSite(int siteId) throws DBSException {
		IssComponentDAO component = new IssComponentDAO();
		Connection conn = null;
		DBSException error = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GetComponentForSite(?)}");
			cstmt.setInt(1, siteId);
			rs = cstmt.executeQuery();
            
			if(!rs.next()) {
				Object[] arr = {new Integer(siteId)};
				LocalizedMessage msg = new LocalizedMessage("IssComponentDAO.NoRecordForSiteID", arr);
				error = new DBSException(msg);
			} else {
				populateFromResultSet(component, rs);
			}
		}
		catch (SQLException sqle)
		{
			throw DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e)
		{
			throw DAOCommon.handleUnknownException(e);
		}
		finally
		{
			DAOCommon.close(rs, cstmt, conn);
			if(error != null) throw error;
		}
		return component;
	}

    /**
    * Returns a collection of the Sensor objects as keys and the number
    * of components for each key.
    * @return a collection of sensor objects as keys and the number of
    *	components associated with the sensor.  If no components are
    * 	present, this method return an empty map.
    */
    public static Map getSensorCountByRole() throws DBSException
    {
        // Only SQLException is caught and converted here, so a runtime failure, for example from
        // the role manager lookup, propagates unconverted after the finally block has closed the
        // resources.
        Connection conn = null;
        DBSException error = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        Map sensorCountByRole = new HashMap();
        try
        {
            Sensor sensor;
            conn = getConnection();
            cstmt = conn.prepareCall("{call iss_Component_Count_ByRole_Get()}");
            rs = cstmt.executeQuery();

            while (rs.next())
            {
                // Each row's first column is a role ID, which is turned into its Sensor through
                // ServerSideRoleManager. If two rows resolve to equal Sensor keys, the later put
                // overwrites the earlier count in the HashMap.
                sensor = ServerSideRoleManager.getInstance().getSensor(rs.getInt(1));
                // getInt returns 0 for SQL NULL, so a null count appears in the map as 0.
                Integer count = rs.getInt(2);
                sensorCountByRole.put(sensor, count);
            }
        }
        catch (SQLException sqle)
        {
            throw DAOCommon.handleSQLException(sqle);
        }
        finally
        {
            DAOCommon.close(rs, cstmt, conn);
			if(error != null) throw error;
        }
        return sensorCountByRole;
    }

    /**
	 * Ask the database to determine whether we have a version in our catalogue that will satisfy a given minimum
	 * version, for a given roleID.
	 * 
	 * @param roleId
	 * @param minVersionReq
	 * @return True if a satisfactory upgrade is available, false otherwise.
	 * @throws DBSException
	 */
	public static boolean foundAgentVersion(Integer roleId, String minVersionReq) throws DBSException
	{
		// The call goes through DBAccessManager rather than a direct connection. The arguments are
		// the role ID, the minimum version text and a BIT marked with true, whose value is read
		// back as the first output value.
		CallableStatementOption csoAdd = new CallableStatementOption("iss_IsComponentLatestVerAvailable");
		ArrayList args = new ArrayList();
		Boolean isVersionAvailObj = null;
		Integer initialVal = 0;
		args.add(new CallableStatementArgument(Types.INTEGER, roleId));
		args.add(new CallableStatementArgument(Types.VARCHAR, minVersionReq));
		args.add(new CallableStatementArgument(Types.BIT, initialVal, true));
		csoAdd.setArgs(args);
		try
		{
			DBAccessManager.executeUpdate(csoAdd);
			ArrayList outputArgs = csoAdd.getOutputValues();
			// The result is false when the output list is null, when its first value is null, or
			// when the call fails, so a caller can't tell "not available" from "could not ask".
			if (outputArgs != null)
				isVersionAvailObj = (Boolean)outputArgs.get(0);
		}
		catch (DataAccessException e)
		{
			// The DataAccessException is passed to the handler and the DBSException it returns is
			// not thrown; the method answers false instead.
			DAOCommon.handleUnknownException(e);
			return false;
		}
		if(isVersionAvailObj != null)
			return isVersionAvailObj;
		else
			return false;
	}

    /**
    * Convenience method for determining whether or not a component is a core component.
    * @return <code>true</code> if a core component, <code>false</code> otherwise.
    */
    public boolean isCoreComponent()
    {
        // Looks up the Role through getRole on every call and casts it to Sensor, so the answer
        // follows whatever the role manager currently holds for m_iRoleID.
        return ((Sensor) getRole()).isCoreComponent();
    }

    /**
    * Note that validated is now represented by RoleID > 0
    */
    protected int    m_iComponentID = ID_NOT_SET;
    protected int    m_iRoleID = ID_NOT_SET;
    /**
     * Starts at 0, which add and update send as SQL NULL because they bind this ID only when it is
     * positive.
     */
    protected int    m_iLastPushedPolicyID;
    protected int    m_iPropertyFileID = ID_NOT_SET;
    protected int    m_iHostID = ID_NOT_SET;
    /**
     * Priority and status are sent as-is when zero or positive; only negative values become SQL
     * NULL.
     */
    protected int    m_iPriority = 0;
    protected int    m_iStatus = 0;
    protected String m_strLastModifiedBy = EMPTY_STRING;
    protected String m_strLastModifiedAt = EMPTY_STRING;
    protected int    m_iDeleted = 0;
    /**
     * Ports start at -1 and are bound only when positive. For example, both -1 and 0 reach the
     * stored procedure as SQL NULL.
     */
    protected int    m_iEventSourcePort = -1;
    protected int    m_iEventPort = -1;
    protected int    m_iEventCollectorID = ID_NOT_SET;
    /**
     * Because UNKNOWN is non-empty, a new component added without a version stores the word
     * itself, such as "Unknown", rather than SQL NULL.
     */
    protected String m_strVersion = UNKNOWN;
    protected String m_strSensorName = EMPTY_STRING;
    protected String m_strPolicy = UNKNOWN;
    protected String m_strMasterConsole = UNKNOWN;
    /**
     * Both XPU strings are bound with setString without the empty-to-NULL check the other strings
     * get, so an empty string is stored as an empty string.
     */
    protected String m_strAvailableXPU = NONE;
    protected String m_strLastInstalledXPU = NONE;
    protected int    m_iLoggingLevel = 0;
    protected int    m_iLicenseState = 0;
    protected int    m_iXPUState = 0;
    protected String m_strStateDescription = EMPTY_STRING;
    protected int    m_iUnexpectedConfigChange = 0;
    protected int    m_iModifiedBySensorController = 0;
    protected int    m_iDaemonPort = 0;
    protected int    m_iEventLogOption = 0;
    protected int    m_iSiteID = ID_NOT_SET;
    protected int    m_iLastResponseID = 0;
    protected Calendar XPUDateCalendar = null;
    protected String m_strResponse = "";
    protected String m_strGUID;
    /**
     * Static, so one cached core GUID is shared by every instance. It is assigned only inside
     * getCoreGUID and is not cleared anywhere in this class.
     */
    protected static String m_strCoreGUID = null;
    protected String m_strLastHeartBeat = EMPTY_STRING;
    protected int m_iPolicyGroupID = 0;
    protected int m_iOptionFlag = 0;
    /**
     * Filled from the result sets but bound by neither add nor update. The same holds for the IP
     * address, role class name, model description, DNS name, host name and licensing model.
     */
    protected int    m_iSensorType = ID_NOT_SET;
    protected String m_strRoleClassName = EMPTY_STRING;
    protected String m_strIPAddress = EMPTY_STRING;
    protected String m_strECStateDescription = EMPTY_STRING;
    protected int m_iECStatus = 0;

    /**
     * Written by update as parameter 31 in GMT. add does not bind it, so a new row gets its
     * heartbeat only from a later update.
     */
    protected Calendar m_calLastHeartBeatCalendar = null;

    protected String m_strModelDescription = EMPTY_STRING;
    
	protected String m_strModuleDescription = EMPTY_STRING;
	protected String m_strDNSName = EMPTY_STRING;
	
	protected String m_strHostName = EMPTY_STRING;
	
	protected int m_iLicensingModel = 0;
	
	protected int m_iOnDemandStatus = 0;

	/**
	 * Only getAllComponentDAOWithHostID fills this calendar, from column 39; the other readers
	 * leave it null.
	 */
	private Calendar m_calLastInstalledXPUDateCalendar;

	public void setOnDemandStatus(int status)
	{
		m_iOnDemandStatus = status;
	}	
	public int getOnDemandStatus()
	{
		return m_iOnDemandStatus;
	}
	public void setLastHeartBeatCalendar( Calendar cal )
	{
		m_calLastHeartBeatCalendar = cal;
	}

	public Calendar getLastHeartBeatCalendar()
	{
		return m_calLastHeartBeatCalendar;
	}

	/**
	 * This method returns the calendar references for last installed xpu date
	 * @return m_calLastInstalledXPUDateCalendar
	 */
	public Calendar getLastInstalledXPUDateCalenar()
	{
		return m_calLastInstalledXPUDateCalendar;
	}
	
	/**
	 * To set the last install xpu date
	 * @param cal
	 */
	public void setLastInstalledXPUDateCalendar( Calendar cal )
	{
		m_calLastInstalledXPUDateCalendar = cal;
	}
	
	/**
	 * To get the event collectors status
	 * @return int
	 */
	public int getECStatus()
	{
		return m_iECStatus;
	}

	/**
	 * To get the event collectors state description
	 * @return String
	 */
	public String getECStateDescription()
	{
		return m_strECStateDescription;
	}
	
	/**
	 * Setting the event collectors status
	 * @param iStatus event collectors status
	 */
	public void setECStatus(int iStatus)
	{
		m_iECStatus = iStatus;
	}
	/**
	 * Setting the event collectors state description
	 * @param desc String description
	 */
	public void setECStateDescription(String desc)
	{
		m_strECStateDescription = desc;
	}
	
	public int getOptionFlag() { return m_iOptionFlag; }
	public void setOptionFlag( int flag ) { m_iOptionFlag = flag; }

	public String toString()
	{
		String theString = "ID: " +  m_iComponentID + ", type = " + m_iSensorType;
		return(theString);
	}

	public void setXPUDateCalendar(Calendar cal)
	{
		XPUDateCalendar = cal;
	}

	public Calendar getXPUDateCalendar()
	{
		return XPUDateCalendar;
	}
	/**
	 * Returns the XPU date as epoch milliseconds. When no XPU date is known it returns 0L, so a
	 * component without content compares as older than any real date.
	 */
	public long getXpuContentDate( )
	{
	    if ( getXPUDateCalendar() == null )
	    {
	        return 0L;
	    }
	    return getXPUDateCalendar().getTimeInMillis();
	}

	public int getDaemonPort()
	{
		return m_iDaemonPort;
	}

	public void setDaemonPort(int port)
	{
		m_iDaemonPort = port;
	}

	public int getEventLogOption()
	{
		return m_iEventLogOption;
	}

	public void setEventLogOption(int option)
	{
		m_iEventLogOption = option;
	}

	public int getSiteID()
	{
		return m_iSiteID;
	}

	public void setSiteID(int siteID)
	{
		m_iSiteID = siteID;
	}

	/**
     * @return component config is out of sync with the server
     */
    public int getUnexpectedConfigChange()
    {
        return m_iUnexpectedConfigChange;
    }

    /**
     * Any nonzero value counts as a change, including negatives. For example, -1 gives true here,
     * yet update sends -1 as SQL NULL.
     */
    public boolean hasUnexpectedConfigChange()
    {
        return m_iUnexpectedConfigChange != 0 ? true : false;
    }

    public void setUnexpectedConfigChange(boolean changed)
    {
        // Maps true to 1 and false to 0 through the int overload, so both setters share one field.
        setUnexpectedConfigChange(changed == true ? 1 : 0);
    }

    /**
     * when calling from the sensorController set to 0, or 1 depending upon 
     * the truth of the question '
     * Has this component been unexpectely modified by the sensorcontroller?'
     */
    public void setUnexpectedConfigChange(int changed)
    {
        m_iUnexpectedConfigChange = changed;
    }

    public int getLastPushedPolicyID()
    {
        return m_iLastPushedPolicyID;
    }

    /**
     * sets the last PushedPolicyID for the component. This
     * is also assumed to be the last pulled policy id as
     * far as the server is concerned as the sensor controller only pulls
     * config info after the server pushes it, therefore
     * whenever configinfo is pulled that becomes the last pulled and pushed
     * by the server.
     */

    public void setLastPushedPolicyID(int policyID)
    {
        m_iLastPushedPolicyID = policyID;
    }

	public int getPolicyGroupID() { return m_iPolicyGroupID; }
	public void setPolicyGroupID( int groupID ) { m_iPolicyGroupID = groupID; }


    public int getLastResponseID()
    {
        return m_iLastResponseID;
    }

    /**
     * sets the last PushedResponseID for the component. This
     * is also assumed to be the last pulled response id as
     * far as the server is concerned as the sensor controller only pulls
     * config info after the server pushes it, therefore
     * whenever configinfo is pulled that becomes the last pulled and pushed
     * by the server.
     */

    public void setLastResponseID(int responseID)
    {
        m_iLastResponseID = responseID;
    }

    /**
     * returns a user defined description of the state of the component
     */
    public String getStateDescription()
    {
        return m_strStateDescription;
    }

    public void setStateDescription(String description)
    {
        // A null argument leaves the old description in place. Otherwise the text is trimmed, so "
        // ok " is stored as "ok", and an all-blank string becomes empty, which add and update send
        // as SQL NULL.
        if( description != null )
        {
            m_strStateDescription = description.trim();
        }
    }

    /**
     * returns the state of the components XPU, if applicable
     */
    public int getXPUState()
    {
        return m_iXPUState;
    }

    public void setXPUState(int state)
    {
        m_iXPUState = state;
    }

    /**
     * get the state of the licensining of the component
     */
    public int getLicenseState()
    {
        return m_iLicenseState;
    }

    public void setLicenseState(int state)
    {
        m_iLicenseState = state;
    }

    public int getPropertiyFileID()
    {
        return m_iPropertyFileID;
    }

    public void setPropertyFileID(int fileID)
    {
        m_iPropertyFileID = fileID;
    }

    public int getLoggingLevel()
    {
        return m_iLoggingLevel;
    }

    public void setLoggingLevel(int level)
    {
        // Values outside 0 to 6 are ignored without notice and the previous level stays. For
        // example, 7 read from the database leaves the default 0.
        if(level >=0 && level <= 6)
        {
            m_iLoggingLevel = level;
        }
    }

    public String getLastInstalledXPU()
    {
        return m_strLastInstalledXPU;
    }

    public void setLastInstalledXPU(String XPUName)
    {
        m_strLastInstalledXPU = XPUName;
    }

    public String getAvailableXPU()
    {
        return m_strAvailableXPU;
    }

    public void setAvailableXPU(String newVersion)
    {
        m_strAvailableXPU = newVersion;
    }

    /**
     * Sets the name of the class that handles
     * the role that this component fulfills.
     * @param name The class name.
     */
    public void setRoleClassName(String name)
    {
        m_strRoleClassName = name;
    }

    public String getRoleClassName()
    {
        return m_strRoleClassName;
    }

    public Role getRole()
    {
        // Looks up the role on each call rather than caching it, so a later setRoleID takes effect
        // at once.
        return ServerSideRoleManager.getInstance().getSensor(m_iRoleID);
    }

    public void setPriority(int priority)
    {
        m_iPriority = priority;
    }

    public int getPriority()
    {
        return m_iPriority;
    }

    public void setHostID(int hostID)
    {
        m_iHostID = hostID;
    }

    public int getHostID()
    {
        return m_iHostID;
    }

    public void setRoleID(int roleID)
    {
        m_iRoleID = roleID;
    }

    public void setEventCollectorID(int id)
    {
        m_iEventCollectorID = id;
    }

    public int getEventCollectorID()
    {
        return m_iEventCollectorID;
    }

    public int getEventPort()
    {
        return m_iEventPort;
    }

    public void setEventPort(int port)
    {
        m_iEventPort = port;
    }

    public int getEventSourcePort()
    {
        return m_iEventSourcePort;
    }

    public void setEventSourcePort(int port)
    {
        m_iEventSourcePort = port;
    }

    public String getVersion()
    {
        return m_strVersion;
    }

    public void setVersion(String version)
    {
        m_strVersion = version;
    }
    
    public String getModelDescription()
    {
    	return m_strModelDescription;
    }

	public void setModelDescription(String modelDescription)
    {
    	this.m_strModelDescription = modelDescription;
    }
    
    public String getModuleDescription() {
		return m_strModuleDescription;
	}

	public void setModuleDescription(String moduleDescription) {
		this.m_strModuleDescription = moduleDescription;
	}
    
	public String getDNSName()
	{
		return m_strDNSName;
	}

	public void setDNSName( String dnsName )
	{
		m_strDNSName = dnsName;
	}
	
	public String getHostName()
	{
		return m_strHostName;
	}
	
	public void setHostName( String hostname )
	{
		m_strHostName = hostname;
	}
	
	public int getLicensingModel()
	{
		return m_iLicensingModel;
	}
	
	public void setLicensingModel( int licensingModel )
	{
		m_iLicensingModel = licensingModel;
	}

    public void setSensorName(String sensorName)
    {
        m_strSensorName = sensorName;
    }

    public String getSensorName()
    {
        // An empty or null name is returned as null, while the field itself keeps whichever of the
        // two it was given.
        return (isNullOrEmpty(m_strSensorName)) ? null : m_strSensorName;
    }

    public String getLastModifiedAt()
    {
        return m_strLastModifiedAt;
    }

    public void setLastModifiedAt(String dateTime)
    {
        m_strLastModifiedAt = dateTime;
    }

    public String getLastHeartBeat()
    {
        return m_strLastHeartBeat;
    }

    public void setLastHeartBeat(String lastHeartBeat)
    {
        m_strLastHeartBeat = lastHeartBeat;
    }

    public boolean isDeleted()
    {
        // Only exactly 1 counts as deleted. setDeleted(int) can store other values, such as 2,
        // which reads back as false here but is still sent unchanged by add and update.
        return m_iDeleted == 1;
    }

    public void setDeleted(boolean deleted)
    {
        m_iDeleted = (deleted) ? 1 : 0;
    }

    public void setDeleted(int deleted)
    {
        m_iDeleted = deleted;
    }

    public String getIPAddress()
    {
        // When no address is set, this returns the four-letter text "null", not a null reference,
        // so callers comparing against null will not see the empty case.
        return (isNullOrEmpty(m_strIPAddress)) ? "null" : m_strIPAddress;
    }

    public void setIPAddress(String ip)
    {
        m_strIPAddress = ip;
    }

    public int getSensorType()
    {
        return m_iSensorType;
    }

    public void setSensorType(int sensorType)
    {
        m_iSensorType = sensorType;
    }

    /**
     * Set the name of the server that this component
     * is using for configuration updates and utiltiies.
     */
    public void setMasterConsole(String strMaster)
    {
        m_strMasterConsole = strMaster;
    }

    /**
     * Get the name of the server that this component
     * is using for configuration updates and utiltiies.
     */
    public String getMasterConsole()
    {
        return m_strMasterConsole;
    }
    
    /**
     * Get the componentStatus as a synchronized integer. 
     */
    public int getStatus()
    {
        synchronized (m_ValueLock)
        {
            return m_iStatus;
        }
    }

    /**
     * Set the componentStatus as a synchronized integer.
     *
     * @param status
     */
    public void setStatus(int status)
    {
        synchronized (m_ValueLock)
        {
            m_iStatus = status;
        }
    }

    public int getRoleID()
    {
        return m_iRoleID;
    }

    /**
     * Get the component ID.  This will be ID_NOT_SET if
     * it has not yet been set.
     */
    public int getComponentID()
    {
        return m_iComponentID;
    }

    /**
     * only should set the componentID when we are sure its correct.
     */
    public void setComponentID(int componentID)
    {
        m_iComponentID = componentID;
    }

    public String getPolicyFileName()
    {
        return m_strPolicy;
    }

    public void setPolicyFileName(String strPolicy)
    {
        m_strPolicy = strPolicy;
    }

    public String getResponseFileName()
    {
        return m_strResponse;
    }

    public void setResponseFileName(String strResponse)
    {
        m_strResponse = strResponse;
    }

    /**
     * Sets the last modified by
     */
    public void setLastModifiedBy(String lastModifiedBy)
    {
        m_strLastModifiedBy = lastModifiedBy;
    }

    public String getLastModifiedBy()
    {
        return m_strLastModifiedBy;
    }

    public String getGUID()
    {
        return m_strGUID;
    }

    
    public String getGuidOrComponentID()
    {
        // Always throws, so callers must use getGUID or getComponentID on this type.
        throw new RuntimeException("Was not expecting getGuidOrComponentID to be called on IssComponentDAO.");
    }

    /**
     * On first use in the JVM it loads every component with the core role and caches the first
     * one's GUID in the static field. The assert is checked only when assertions are enabled. If
     * the lookup returns an empty Vector, which getAllComponentDAOWithRoleID also does after a
     * database error, get(0) throws ArrayIndexOutOfBoundsException.
     */
    public String getCoreGUID()
    {
        if( m_strCoreGUID == null )
        {
            // 10 is the role ID of the core component
            Vector coreComponents = IssComponentDAO.getAllComponentDAOWithRoleID( ComponentConstants.Roles.ROLE_SP_CORE );
            assert coreComponents != null && coreComponents.size() == 1;
            IssComponentDAO coreComponentDAO = (IssComponentDAO) coreComponents.get( 0 );                
            m_strCoreGUID = coreComponentDAO.getGUID();
        }
        return m_strCoreGUID;
    }


    public void setGUID(String strGUID)
    {
        m_strGUID = strGUID;
    }

    /**
     * Equality rests only on the component ID. Two unsaved instances, both ID_NOT_SET, are
     * therefore equal, and the Vector.contains checks in the lookups drop rows whose ID repeats.
     */
    public boolean equals(Object object)
    {
        if(object == null) return false;

        if(!(object instanceof IssComponentDAO)) return false;

        return( getComponentID() == ((IssComponentDAO)object).getComponentID());
    }

    /**
     * Are all of the requried values set so that we are confident
     * that this is ready to be stored in the database?
     * <b>NOTE</b> componentID will need to be set on a newly
     * instantiated object.
     * TODO: Which values need to be set?
     */
    public boolean isComponentIDSet()
    {
        // Both 0 and ID_NOT_SET count as unset, so an ID of 0 read from a NULL column lets add
        // proceed.
        return m_iComponentID > 0;
    }

    /**
     * Opens its own connection, delegates to update(Connection) and closes the connection in
     * finally. SQL and other failures come back as the DBSException built by DAOCommon.
     */
    public void update() throws DBSException
    {
        Connection conn = null;

        try
        {
            conn = getConnection();
            update(conn);
        }
        catch (SQLException sqle)
        {
            throw DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e)
        {
            throw DAOCommon.handleUnknownException(e);
        }
        finally
        {
            DAOCommon.close(conn);
        }
    }


    /**
     * This version of the update does not open and close a connection everytime,
     * Simply uses the one thats passed,this is more for transations.
     * @param conn The connection object.
     */
    public void update(Connection conn) throws DBSException, SQLException
    {
        // Make sure that it's been set properly.
        if(!isComponentIDSet())
        {
            LocalizedMessage msg = new LocalizedMessage("IssComponentDAO.IDMustBeSet");
            throw new DBSException(msg);
        }


        CallableStatement cstmt = null;

        try
        {
            cstmt = conn.prepareCall("{call iss_UpdateComponent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // Parameter 1 is the key that selects the row. The remaining 34 parameters are all
            // rewritten, so any field left at its default overwrites the stored value.
            cstmt.setInt(1, m_iComponentID);

            synchronized (m_ValueLock)
            {

                if (m_iRoleID > 0)
                {
                    cstmt.setInt(2, m_iRoleID);
                }
                else
                {
                    cstmt.setNull(2, Types.INTEGER);
                }

                if (m_iHostID > 0)
                {
                    cstmt.setInt(3, m_iHostID);
                }
                else
                {
                    cstmt.setNull(3, Types.INTEGER);
                }

                if (m_iPriority >= 0)
                {
                    cstmt.setInt(4, m_iPriority);
                }
                else
                {
                    cstmt.setNull(4, Types.INTEGER);
                }

                if (m_iStatus >= 0)
                {
                    cstmt.setInt(5, m_iStatus);
                }
                else
                {
                    cstmt.setNull(5, Types.INTEGER);
                }

                if (!isNullOrEmpty(m_strLastModifiedBy))
                {
                    cstmt.setString(6, m_strLastModifiedBy);
                }
                else
                {
                    cstmt.setNull(6, Types.VARCHAR);
                }

                // The modified time is always the current server clock in a GMT calendar;
                // m_strLastModifiedAt is never sent.
                TimestampUtil.setTimestamp(cstmt, 7, new Timestamp(System.currentTimeMillis()),
                        Calendar.getInstance(TimeZone.getTimeZone("GMT")));

                // Sent as-is, so a value loaded from the database goes back unchanged.
                cstmt.setInt(8, m_iDeleted);

                if (m_iEventSourcePort > 0)
                {
                    cstmt.setInt(9, m_iEventSourcePort);
                }
                else
                {
                    cstmt.setNull(9, Types.INTEGER);
                }

                if (m_iEventPort > 0)
                {
                    cstmt.setInt(10, m_iEventPort);
                }
                else
                {
                    cstmt.setNull(10, Types.INTEGER);
                }

                if (m_iEventCollectorID > 0)
                {
                    cstmt.setInt(11, m_iEventCollectorID);
                }
                else
                {
                    cstmt.setNull(11, Types.INTEGER);
                }

                // A version, sensor name, policy or master console that is null or empty is sent
                // as SQL NULL, while the default UNKNOWN text is sent as ordinary text.
                if (m_strVersion != null && !m_strVersion.equals(EMPTY_STRING))
                {
                    cstmt.setString(12, m_strVersion);
                }
                else
                {
                    cstmt.setNull(12, Types.VARCHAR);
                }

                if (m_strSensorName != null && !m_strSensorName.equals(EMPTY_STRING))
                {
                    cstmt.setString(13, m_strSensorName);
                }
                else
                {
                    cstmt.setNull(13, Types.VARCHAR);
                }

                if (m_strPolicy != null && !m_strPolicy.equals(EMPTY_STRING))
                {
                    cstmt.setString(14, m_strPolicy);
                }
                else
                {
                    cstmt.setNull(14, Types.VARCHAR);
                }

                if (m_strMasterConsole != null && !m_strMasterConsole.equals(EMPTY_STRING))
                {
                    cstmt.setString(15, m_strMasterConsole);
                }
                else
                {
                    cstmt.setNull(15, Types.VARCHAR);
                }

                cstmt.setString(16, m_strAvailableXPU);

                cstmt.setString(17, m_strLastInstalledXPU);

                // Policy, property file and response IDs need to be positive; their default 0
                // becomes SQL NULL.
                if (m_iLastPushedPolicyID <= 0)
                {
                    cstmt.setNull(18, Types.INTEGER);
                }
                else
                {
                    cstmt.setInt(18, m_iLastPushedPolicyID );
                }

                if (m_iPropertyFileID <= 0)
                {
                    cstmt.setNull(19, Types.INTEGER);
                }
                else
                {
                    cstmt.setInt(19, m_iPropertyFileID );
                }

                // Logging level, license state and XPU state keep 0 as a real value; only negative
                // numbers are sent as SQL NULL.
                if (m_iLoggingLevel < 0)
                {
                    cstmt.setNull(20, Types.INTEGER);
                }
                else
                {
                    cstmt.setInt(20, m_iLoggingLevel );
                }

                if (m_iLicenseState < 0)
                {
                    cstmt.setNull(21, Types.INTEGER);
                }
                else
                {
                    cstmt.setInt(21, m_iLicenseState );
                }

                if (m_iXPUState  < 0)
                {
                    cstmt.setNull(22, Types.INTEGER);
                }
                else
                {
                    cstmt.setInt(22, m_iXPUState);
                }

                if (isNullOrEmpty(m_strStateDescription))
                {
                    cstmt.setNull(23, Types.VARCHAR);
                }
                else
                {
                    cstmt.setString(23, m_strStateDescription);
                }

                if (m_iUnexpectedConfigChange < 0)
                {
                    cstmt.setNull(24, Types.INTEGER);
                }
                else
                {
                    cstmt.setInt(24, m_iUnexpectedConfigChange);
                }

                // Comes from the in-memory flag, which populateFromResultSet never sets, so a
                // freshly loaded component sends 0 unless setModifiedBySensorController(true) is
                // called first.
                if (modifiedBySensorController())
                {
                    cstmt.setInt(25, 1);
                }
                else
                {
                    cstmt.setInt(25, 0);
                }

                cstmt.setInt(26, m_iDaemonPort);

                cstmt.setInt(27, m_iEventLogOption);

                if (m_iLastResponseID <= 0)
                {
                    cstmt.setNull(28, Types.INTEGER);
                }
                else
                {
                    cstmt.setInt(28, m_iLastResponseID );
                }

                // A missing XPU date is sent as a NULL of type DATE, while a present one is bound
                // as a GMT timestamp through TimestampUtil.
                if (XPUDateCalendar == null)
                {
                    cstmt.setNull(29, Types.DATE);
                }
                else
                {
                    TimestampUtil.setTimestamp(cstmt,
                        29,
                        new Timestamp(XPUDateCalendar.getTime().getTime()),
                        Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) ) );
                }

                // Bound without any empty check, so the default empty string is stored as an empty
                // string.
                cstmt.setString( 30, getResponseFileName() );

                if (m_calLastHeartBeatCalendar == null)
                {
                    cstmt.setNull(31, Types.DATE);
                }
                else
                {
                    TimestampUtil.setTimestamp(cstmt,
                        31,
                        new Timestamp(m_calLastHeartBeatCalendar.getTime().getTime()),
                        Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) ) );
                }
            
                // update always sends the option flag, including 0, whereas add sends SQL NULL
                // when the flag is not positive.
                cstmt.setInt(32, m_iOptionFlag );
                
                if (isNullOrEmpty(this.getGUID()))
                {
                    cstmt.setNull(33, Types.VARCHAR);
                }
                else
                {
                    cstmt.setString(33, this.getGUID());
                }
                if (isNullOrEmpty(this.getXpuStateDescription()))
                {
                    cstmt.setNull(34, Types.VARCHAR);
                }
                else
                {
                    cstmt.setString(34, this.getXpuStateDescription());
                }
                cstmt.setInt(35, this.getOnDemandStatus());
            } // end synchronized block.

            // Runs after the lock is released, so the row gets the values as they were when
            // binding finished.
            cstmt.executeUpdate();
        }
        finally
        {
            if (cstmt != null)
            {
                cstmt.close();
            }
        }
    }


    /**
     * A soft delete: it sets the flag to 1 and rewrites the row through update, so it needs a
     * component ID. If update throws, the in-memory flag stays set to deleted.
     */
    public void delete() throws DBSException
    {
        setDeleted(true);
        update();
    }

    /**
     * Deletes in a transaction.
     */
    public void delete(Connection conn) throws DBSException, SQLException
    {
        // Same soft delete on the caller's connection, leaving commit and closing of the
        // connection to the caller.
        setDeleted(true);
        update(conn);
    }

    /**
     * Adds the component to the database.
     */
    public void add() throws DBSException
    {
		// Same connection handling as update(): it opens a connection, delegates to
		// add(Connection) and closes the connection in finally.
		Connection conn = null;
		try
		{
			conn = getConnection();
			add(conn);
		}
		catch(SQLException sqle)
		{
			// Like update(), add() rethrows the DBSException returned by the handlers, so
			// callers see a failed insert.
			DBSException dbs = DAOCommon.handleSQLException(sqle);
			throw dbs;
		}
		catch(Exception e)
		{
			DBSException dbs = DAOCommon.handleUnknownException(e);
			throw dbs;
		}
		finally
		{
		    DAOCommon.close(conn);
		}
    }


    /**
     * Inserts a new row with 30 parameters and stores the key returned in output parameter 1 on
     * this instance. Unlike update, it does not send the heartbeat, XPU date, response ID,
     * response file name or the sensor-controller flag.
     */
    public void add(Connection conn) throws DBSException, SQLException
    {
        // An instance that already has a positive ID, for example 42 after an earlier add or a
        // load, is rejected. Each object can be inserted once, and calling add again after a
        // successful add throws IDAlreadyInUse.
        if( isComponentIDSet() )
        {
            Object[] arr = {new Integer(getComponentID())};
            LocalizedMessage msg = new LocalizedMessage("IssComponentDAO.IDAlreadyInUse", arr);
            throw new DBSException(msg);
        }

        CallableStatement cstmt = null;

        try
        {
            cstmt = conn.prepareCall("{call iss_AddComponent(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // Parameter 1 is output-only and carries the generated component ID, so the inputs
            // start at index 2.
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);

            if (m_iRoleID > 0)
            {
                cstmt.setInt(2, m_iRoleID);
            }
            else
            {
                cstmt.setNull(2, Types.INTEGER);
            }

            if (m_iHostID > 0)
            {
                cstmt.setInt(3, m_iHostID);
            }
            else
            {
                cstmt.setNull(3, Types.INTEGER);
            }

            if (m_iPriority >= 0)
            {
                cstmt.setInt(4, m_iPriority);
            }
            else
            {
                cstmt.setNull(4, Types.INTEGER);
            }

            if (m_iStatus >= 0)
            {
                cstmt.setInt(5, m_iStatus);
            }
            else
            {
                cstmt.setNull(5, Types.INTEGER);
            }

            if (!isNullOrEmpty(m_strLastModifiedBy))
            {
                cstmt.setString(6, m_strLastModifiedBy);
            }
            else
            {
                cstmt.setNull(6, Types.VARCHAR);
            }

            TimestampUtil.setTimestamp(cstmt, 7,
                new Timestamp(System.currentTimeMillis()),
                Calendar.getInstance( TimeZone.getTimeZone( "GMT" )));

            cstmt.setInt(8, m_iDeleted);

            if (m_iEventSourcePort > 0)
            {
                cstmt.setInt(9, m_iEventSourcePort);
            }
            else
            {
                cstmt.setNull(9, Types.INTEGER);
            }

            if (m_iEventPort > 0)
            {
                cstmt.setInt(10, m_iEventPort);
            }
            else
            {
                cstmt.setNull(10, Types.INTEGER);
            }

            if (m_iEventCollectorID > 0)
            {
                cstmt.setInt(11, m_iEventCollectorID);
            }
            else
            {
                cstmt.setNull(11, Types.INTEGER);
            }

            if (m_strVersion != null && !m_strVersion.equals(EMPTY_STRING))
            {
                cstmt.setString(12, m_strVersion);
            }
            else
            {
                cstmt.setNull(12, Types.VARCHAR);
            }

            if (m_strSensorName != null && !m_strSensorName.equals(EMPTY_STRING))
            {
                cstmt.setString(13, m_strSensorName);
            }
            else
            {
                cstmt.setNull(13, Types.VARCHAR);
            }

            if (m_strPolicy != null && !m_strPolicy.equals(EMPTY_STRING))
            {
                cstmt.setString(14, m_strPolicy);
            }
            else
            {
                cstmt.setNull(14, Types.VARCHAR);
            }

            if (m_strMasterConsole != null && !m_strMasterConsole.equals(EMPTY_STRING))
            {
                cstmt.setString(15, m_strMasterConsole);
            }
            else
            {
                cstmt.setNull(15, Types.VARCHAR);
            }

            cstmt.setString(16, m_strAvailableXPU);

            cstmt.setString(17, m_strLastInstalledXPU);

            if (m_iLastPushedPolicyID <= 0)
            {
                cstmt.setNull(18, Types.INTEGER);
            }
            else
            {
                cstmt.setInt(18, m_iLastPushedPolicyID );
            }

            if (m_iPropertyFileID <= 0)
            {
                cstmt.setNull(19, Types.INTEGER);
            }
            else
            {
                cstmt.setInt(19, m_iPropertyFileID );
            }

            if (m_iLoggingLevel < 0)
            {
                cstmt.setNull(20, Types.INTEGER);
            }
            else
            {
                cstmt.setInt(20, m_iLoggingLevel );
            }

            if (m_iLicenseState < 0)
            {
                cstmt.setNull(21, Types.INTEGER);
            }
            else
            {
                cstmt.setInt(21, m_iLicenseState );
            }

            if (m_iXPUState  < 0)
            {
                cstmt.setNull(22, Types.INTEGER);
            }
            else
            {
                cstmt.setInt(22, m_iXPUState);
            }

            if (isNullOrEmpty(m_strStateDescription))
            {
                cstmt.setNull(23, Types.VARCHAR);
            }
            else
            {
                cstmt.setString(23, m_strStateDescription);
            }

            if (m_iUnexpectedConfigChange < 0)
            {
                cstmt.setNull(24, Types.INTEGER);
            }
            else
            {
                cstmt.setInt(24, m_iUnexpectedConfigChange);
            }

            cstmt.setInt(25, m_iDaemonPort);

            cstmt.setInt(26, m_iEventLogOption);

            // GUID is parameter 27 here but parameter 33 in update, because the two procedures
            // order their parameters differently.
            if (isNullOrEmpty(m_strGUID))
            {
                cstmt.setNull(27, Types.VARCHAR);
            }
            else
            {
                cstmt.setString(27, m_strGUID);
            }
            
            // An option flag of 0 or below is stored as SQL NULL on insert, unlike update, which
            // sends the number as-is.
            if (m_iOptionFlag > 0)
            {
                cstmt.setInt(28, m_iOptionFlag);
            }
            else
            {
                cstmt.setNull(28, Types.INTEGER);
            }
            
            if(StringUtil.isNullOrEmpty(xpuStateDescription))
            {
            	cstmt.setNull(29, Types.VARCHAR);
            }
            else
            {
            	cstmt.setString(29, xpuStateDescription);
            }
            
            cstmt.setInt(30, m_iOnDemandStatus);
                        
            // step through the results so the stored procedure completes and
            // sets the ID of the new component in the output parameter
            for (int updateCount = cstmt.executeUpdate(); updateCount > 0; updateCount = cstmt.getUpdateCount()) {
                // Each positive update count moves on to the next result. getUpdateCount gives -1
                // once the current result is a result set or no results remain, and 0 when a
                // statement changed no rows, and both end the loop.
                cstmt.getMoreResults();
            }
            
            // The output parameter is read only after the results have been stepped through.
            // Setting the ID here is what lets later update and delete calls run, and what makes a
            // second add fail.
            int componentID = cstmt.getInt(1);
            setComponentID(componentID);

        }
        finally
        {
            if (cstmt != null)
            {
                cstmt.close();
            }
        }
    }


	/**
	 * Fills the given component from the current row of a component result set.
	 */
	private static void populateFromResultSet( IssComponentDAO component, ResultSet rs )
	throws SQLException
	{
		// getInt turns SQL NULL into 0. A NULL host ID, for example, is read as 0, and update then
		// sends it back as NULL because it binds only positive IDs.
		component.setComponentID(rs.getInt(1));
		component.setRoleID(rs.getInt(2));
		component.setHostID(rs.getInt(3));
		component.setPriority(rs.getInt(4));
		component.setStatus(rs.getInt(5));
		component.setLastModifiedBy(rs.getString(6));
		component.setLastModifiedAt(rs.getString(7));
		component.setDeleted(rs.getInt(8));
		component.setEventSourcePort(rs.getInt(9));
		component.setEventPort(rs.getInt(10));
		component.setEventCollectorID(rs.getInt(11));
		component.setSensorType(rs.getInt(12));
		component.setVersion(rs.getString(13));
		component.setSensorName(rs.getString(14));
		component.setPolicyFileName(rs.getString(15));
		component.setResponseFileName(rs.getString(16));
		component.setMasterConsole(rs.getString(17));
		component.setAvailableXPU(rs.getString(18));
		component.setLastInstalledXPU(rs.getString(19));
		
		try
		{
			// When columns 46 and 47 both hold values, the two Long parts are joined by
			// IpConversion into an address, and its textual form is stored. The casts expect the
			// driver to return those columns as Long.
			if( rs.getObject( 46 ) != null && rs.getObject( 47 ) != null )
			{
				component.setIPAddress( IpConversion.toInetAddress(
											(Long)rs.getObject( 46 ),
											(Long)rs.getObject( 47 ) ).getHostAddress() );
			}
			else
			{
				try
				{
					// Otherwise the text of column 20 is passed through IPLib.depadIPAddress. If
					// that throws IPException, the raw text is kept.
					component.setIPAddress( IPLib.depadIPAddress( rs.getString( 20 ) ) );
				}
				catch( IPException ipe )
				{
					component.setIPAddress( rs.getString( 20 ) );				
				}
			}
		}
		catch( UnknownHostException uhe )
		{
			// An UnknownHostException from the conversion leaves the address null, which
			// getIPAddress then reports as the text "null".
			component.setIPAddress( null );
		}
		
		component.setRoleClassName( rs.getString( 21 ) );
		
		component.setLastPushedPolicyID(rs.getInt(22));
		component.setPropertyFileID(rs.getInt(23));
		// A level outside 0 to 6 stored in the database is dropped by the setter, leaving the
		// default 0.
		component.setLoggingLevel(rs.getInt(24));
		component.setLicenseState(rs.getInt(25));
		component.setXPUState(rs.getInt(26));
		// A NULL description is ignored by the setter, so the field keeps its empty default.
		component.setStateDescription(rs.getString(27));
		component.setUnexpectedConfigChange(rs.getInt(28));
		component.setDaemonPort(rs.getInt(29));
		component.setEventLogOption(rs.getInt(30));
		component.setLastResponseID(rs.getInt(31));

		Timestamp ts = rs.getTimestamp( 32 );
		if ( ts != null) {
		    // re-read through TimestampUtil, which keeps the milliseconds across databases
		    ts = TimestampUtil.getTimestamp(rs, 32);

		    // The calendar uses the JVM's default time zone but holds the same instant as the
		    // timestamp.
		    GregorianCalendar cal = new GregorianCalendar();
		    cal.setTime(ts);
		    component.setXPUDateCalendar(cal);
		}
		else
		{
		    component.setXPUDateCalendar(null);
		}

		component.setGUID(rs.getString(33));

		// Column 34 is read twice, kept as raw text and converted into a calendar. The null check
		// here is made on TimestampUtil's result directly.
		component.setLastHeartBeat(rs.getString(34));
		
		Timestamp tsLastHeartBeat = TimestampUtil.getTimestamp(rs, 34);
		if ( tsLastHeartBeat != null)
		{
	
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(tsLastHeartBeat);
			component.setLastHeartBeatCalendar(cal);
		}
		else
		{
			component.setLastHeartBeatCalendar(null);
		}
		
        component.setPolicyGroupID( rs.getInt( 35 ) );

		component.setECStatus(rs.getInt(36));
		component.setECStateDescription(rs.getString(37));
        
		component.setOptionFlag(rs.getInt(38));
        
		component.setEventCollectorName(rs.getString(39));
		
		component.setModelDescription( rs.getString( 40 ) );
		// Column 41 is passed on without a null check, so a NULL becomes a null field, which add
		// and update then send as SQL NULL.
		component.setXpuStateDescription(rs.getString(41));
		component.setDNSName( rs.getString( 42 ) );
		component.setHostName( rs.getString( 43 ) );
		component.setLicensingModel( rs.getInt( 44 ) );
		component.setOnDemandStatus( rs.getInt( 45 ) );
	}
	
	/**
	 * Get all the ComponentDAO in the database.
	 */
	public static Vector<IssComponentDAO> getAllComponentDAO() throws DBSException
	{
		Vector<IssComponentDAO> vecAllComponent = new Vector<IssComponentDAO>();
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		DBSException error = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GetAllComponent}");
			rs = cstmt.executeQuery();
			while (rs.next())
			{
                IssComponentDAO component = new IssComponentDAO();
				populateFromResultSet(component, rs);
				if (!ServerSideRoleManager.getInstance().getSensor(component.getRoleID()).isDefault())
				{
					vecAllComponent.add(component);
				}
    		}
		}
		catch (SQLException sqle)
		{
			// The handler's exception is discarded, and a new DBSException with a fixed message
			// and the SQLException as its cause is thrown instead.
			DAOCommon.handleSQLException(sqle);
			LocalizedMessage msg = new LocalizedMessage("IssComponentDAO.SQLExceptionInGetAllLComponentDAO");
			error = new DBSException(msg, sqle);
			throw error;
		}
		catch (Exception e)
		{
			// Any other Exception or Throwable is not rethrown, so the caller gets the components
			// collected before the failure.
			DAOCommon.handleUnknownException(e);
		}
        catch (Throwable t)
        {
            t.printStackTrace();
        }
		finally
		{
			DAOCommon.close(rs, cstmt, conn);
		}
		return vecAllComponent;
	}

	/**
	 * Gets all of the components that have at least one of the following fields
	 * changed since the last time getChangedComponentDAO call was made.
	 * RoleClassName, LastInstalledXPU, AvailableXPU, PropertyID,LoggingLevel, LicenseState
	 * XPUState, StateDescription, UnexpectedConfigChange,LastPushedPolicyID,ResponseFileID
	 * @return
	 */
	public static Vector<IssComponentDAO> getChangedComponentDAO()
	{
		Vector<IssComponentDAO> vecAllComponent = new Vector<IssComponentDAO>();
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GetChangedComponent}");
			rs = cstmt.executeQuery();
			while (rs.next())
			{
                IssComponentDAO component = new IssComponentDAO();
				populateFromResultSet(component, rs);
				// Applies the same default-role filter as getAllComponentDAO, so both lists leave
				// out components whose sensor is a default.
				if (!ServerSideRoleManager.getInstance().getSensor(component.getRoleID()).isDefault())
				{
					vecAllComponent.add(component);
				}
    		}
		}
		catch (SQLException sqle)
		{
			DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e)
		{
			DAOCommon.handleUnknownException(e);
		}
        catch (Throwable t)
        {
            t.printStackTrace();
        }
		finally
		{
			DAOCommon.close(rs, cstmt, conn);
		}
		return vecAllComponent;
	}
	
	/**
	 * Returns the components from the database associated with hostID.
	 * @param hostID For which the list of components is to be pulled.
	 * @return List of components from the database associated
	 * with hostID.  If none exist, returns an empty Vector.
	 */
	public Vector getAllComponentDAOWithHostID(int hostID) throws DBSException
	{
		Vector vecAllComponent = new Vector();
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GetAllComponentsByHostID(?)}");
			cstmt.setInt( 1, hostID );
			rs = cstmt.executeQuery();
			while (rs.next())
			{
				IssComponentDAO component = new IssComponentDAO();
				component.setComponentID(rs.getInt(1));
				component.setRoleID(rs.getInt(2));
				component.setHostID(rs.getInt(3));
				component.setPriority(rs.getInt(4));
				component.setStatus(rs.getInt(5));
				component.setLastModifiedBy(rs.getString(6));
				component.setLastModifiedAt(rs.getString(7));
				
				component.setEventSourcePort(rs.getInt(8));
				component.setEventPort(rs.getInt(9));
				component.setEventCollectorID(rs.getInt(10));
				component.setSensorType(rs.getInt(11));
				component.setVersion(rs.getString(12));
				component.setSensorName(rs.getString(13));
				component.setPolicyFileName(rs.getString(14));
				component.setResponseFileName(rs.getString(15));
				component.setMasterConsole(rs.getString(16));
				component.setAvailableXPU(rs.getString(17));
				component.setLastInstalledXPU(rs.getString(18));

				component.setLastPushedPolicyID(rs.getInt(19));
				component.setPropertyFileID(rs.getInt(20));
				component.setLoggingLevel(rs.getInt(21));
				component.setLicenseState(rs.getInt(22));
				component.setXPUState(rs.getInt(23));
				component.setStateDescription(rs.getString(24));
				component.setUnexpectedConfigChange(rs.getInt(25));
				component.setDaemonPort(rs.getInt(26));
				component.setEventLogOption(rs.getInt(27));
				component.setLastResponseID(rs.getInt(28));
				
				// The XPU timestamp is read here but applied only after the later columns have
				// been set.
				Timestamp ts = TimestampUtil.getTimestamp(rs, 29);
				
				component.setGUID(rs.getString(30));
				
				component.setLastHeartBeat(rs.getString(31));
				
				Timestamp tsLastHeartBeat = TimestampUtil.getTimestamp(rs, 31);
				if ( tsLastHeartBeat != null)
				{
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(tsLastHeartBeat);
					component.setLastHeartBeatCalendar(cal);
				}
				else
				{
					component.setLastHeartBeatCalendar(null);
				}
				
				component.setPolicyGroupID( rs.getInt( 32 ) );
				
				component.setECStatus( rs.getInt( 33 ) );
				component.setECStateDescription( rs.getString( 34 ) );
				
				component.setOptionFlag( rs.getInt( 35 ) );
				
				component.setModelDescription( rs.getString( 36 ) );
				
				component.setXpuStateDescription(rs.getString( 37 ));
				
				component.setOnDemandStatus(rs.getInt( 38 ));
				
				if ( ts != null)
				{
			
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(ts);
					component.setXPUDateCalendar(cal);
				}
				else
				{
					component.setXPUDateCalendar(null);
				}
				
				// Column 39 is read only by this lookup, which makes it the only reader that fills
				// the last-installed XPU date.
				Timestamp tsLastInstalledXPU = TimestampUtil.getTimestamp(rs, 39);
				if ( tsLastInstalledXPU != null)
				{
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(tsLastInstalledXPU);
					component.setLastInstalledXPUDateCalendar(cal);
				}
				else
				{
					component.setLastInstalledXPUDateCalendar(null);
				}
				
                // The layout has no Deleted column, so every row read here is taken as live and
                // sent as 0 by any later update.
                component.setDeleted(false);

                // Dedupes by component ID through equals, so when a component comes back more than
                // once only its first row is kept.
                if(!vecAllComponent.contains(component))
                {
                    vecAllComponent.add(component);
                }
			}
		}
		catch (SQLException sqle)
		{
			DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e)
		{
			DAOCommon.handleUnknownException(e);
		}
        catch (Throwable t)
        {
            t.printStackTrace();
        }
		// The resources are closed after the catch blocks rather than in a finally block, relying
		// on the catches to stop an exception from skipping this line.
		DAOCommon.close(rs, cstmt, conn);

		return vecAllComponent;
	}
	
	/**
	 * Gets all components associated with an event collector ID
	 * @param eventCollectorID of an event collector
	 * @return A vector of <code>IssComponentDAO</code> or
	 * an empty vector if there are none associated with the
	 * given eventCollectorID.
	 */
	public Vector getAllComponentsForEventCollector( int eventCollectorID )
		throws DBSException
	{
		Vector vecAllComponent = new Vector();
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;

		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GetComponentsForEventCollector(?)}");
			cstmt.setInt( 1, eventCollectorID );
			rs = cstmt.executeQuery();
			while (rs.next())
			{
				IssComponentDAO component = new IssComponentDAO();
				component.setComponentID(rs.getInt(1));
				component.setRoleID(rs.getInt(2));
				component.setHostID(rs.getInt(3));
				component.setPriority(rs.getInt(4));
				component.setStatus(rs.getInt(5));
				component.setLastModifiedBy(rs.getString(6));
				component.setLastModifiedAt(rs.getString(7));
				component.setEventSourcePort(rs.getInt(8));
				component.setEventPort(rs.getInt(9));
				component.setSensorType(rs.getInt(10));
				component.setVersion(rs.getString(11));
				component.setSensorName(rs.getString(12));
				component.setPolicyFileName(rs.getString(13));
				component.setMasterConsole(rs.getString(14));
				component.setAvailableXPU(rs.getString(15));
				component.setLastInstalledXPU(rs.getString(16));

				component.setLastPushedPolicyID(rs.getInt(17));
				component.setPropertyFileID(rs.getInt(18));
				component.setLoggingLevel(rs.getInt(19));
				component.setLicenseState(rs.getInt(20));
				component.setXPUState(rs.getInt(21));
				component.setStateDescription(rs.getString(22));
				component.setUnexpectedConfigChange(rs.getInt(23));
				component.setDaemonPort(rs.getInt(24));
				component.setEventLogOption(rs.getInt(25));
				component.setLastResponseID(rs.getInt(26));
				
				Timestamp ts = TimestampUtil.getTimestamp(rs, 27);
				
				if ( ts != null)
				{
			
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(ts);
					component.setXPUDateCalendar(cal);
				}
				else
				{
					component.setXPUDateCalendar(null);
				}
				
				component.setECStatus( rs.getInt( 28 ) );
				component.setECStateDescription( rs.getString( 29 ) );
				
				component.setOptionFlag( rs.getInt( 30 ) );
				
				component.setModelDescription( rs.getString( 31 ) );
				component.setXpuStateDescription(rs.getString( 32 ));
				component.setOnDemandStatus(rs.getInt( 33 ));
				
                if(!vecAllComponent.contains(component))
                {
                    vecAllComponent.add(component);
                }
			}
		}
		catch (SQLException sqle)
		{
			DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e)
		{
			DAOCommon.handleUnknownException(e);
		}
        catch (Throwable t)
        {
            t.printStackTrace();
        }
		DAOCommon.close(rs, cstmt, conn);

		return vecAllComponent;
	}
	
	/**
	 * Obtains a connection from the DBSManager.
	 */
	private static Connection getConnection() throws SQLException
	{
		// Every database call in this class takes its connection from DBSManager through here,
		// except foundAgentVersion, which goes through DBAccessManager.
		return DBSManager.getConnection();
	}
	
    /**
     * Convenience method for determining whether or not a string
     * is empty.  Empty means <code>null</code> or <code>""</code>.  While an
     * all-whitespace string is not equivalent to a blank string, this
     * method does not check for that condition.
     * @param string The <code>String</code> to be tested.
     * @return <code>true</code> if it is null/empty.  <code>false</code> otherwise.
     */
    public static boolean isNullOrEmpty(String string)
    {
        // add, update and registerComponent use this check to choose between a string value and
        // SQL NULL.
        return (string == null) || (string.equals(EMPTY_STRING));
    }
    

	/**
	 * Serialized with the object but never read from the database; update's parameter 25 is the
	 * only place it reaches storage.
	 */
	private boolean m_bModifiedBySensorController = false;

	/**
	 * Used to say if this component has been purposefully modified by 
	 * the sensor conroller.  This is used for error detection.
	 * 
	 * @param trueOrFalse true if it was modified by a sensorcontroller, false 
	 * if not.
	 */
	public void setModifiedBySensorController(boolean trueOrFalse)
	{
        m_bModifiedBySensorController = trueOrFalse;
	}
	
	public boolean modifiedBySensorController()
	{
		return m_bModifiedBySensorController;
	}
	
	/**
	 * Checks to see if the Component exists in the database.
	 */
	public static boolean existsInDatabase(int iHostID, 
											String strSensorName, String strGUID) throws DBSException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean bExists = false;
		try
		{
			conn = getConnection();
			pstmt = conn.prepareCall("SELECT 1 FROM Component WHERE NetworkInterfaceID = ? AND SensorName = ? AND GUID = ? "
                    + "AND (Deleted=0 OR Deleted IS NULL)");
			pstmt.setInt(1, iHostID);
			pstmt.setString(2, strSensorName);
			pstmt.setString(3, strGUID);
			rs = pstmt.executeQuery();
			if (rs.next())
			{
				bExists = true;
			}
		}
		catch (SQLException sqle)
		{
			// A failed query is thrown, not taken for an absent component.
			throw DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e)
		{
			throw DAOCommon.handleUnknownException(e);
		}
        catch (Throwable t)
        {
            // An Error or other non-Exception Throwable is only printed, and the method then
            // returns false as if nothing matched.
            t.printStackTrace();
        }
		finally
		{
			DAOCommon.close(rs, pstmt, conn);
		}
		return bExists;
	}


    /**
    * Gets all of the components currently in the database that have
    * the requested roleID
    * @param roleID The roleID to get all <code>IssComponentDAO</code>
    * objects for.
    * @return A <code>Vector</code> of <code>IssComponentDAO</code> objects with
    * the requested <code>roleID</code> or, if none exist, an empty <code>Vector</code>.
    **/
    public static Vector getAllComponentDAOWithRoleID(int roleID)
    {
        Vector vecAllComponent = new Vector();
        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        try
        {
            conn = getConnection();
            cstmt = conn.prepareCall("{call iss_GetAllComponentWithRoleID(?)}");
            cstmt.setInt(1, roleID);
            rs = cstmt.executeQuery();
    
            while (rs.next())
            {
                IssComponentDAO component = new IssComponentDAO();
                populateFromResultSet(component, rs);
                // A repeated component ID keeps only its first row, by the ID-only equals.
                if (!vecAllComponent.contains(component))
                {
                    vecAllComponent.add(component);
                }
            }
        }
        catch (SQLException sqle)
        {
            DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e)
        {
            DAOCommon.handleUnknownException(e);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        DAOCommon.close(rs, cstmt, conn);
        return vecAllComponent;
    }

    /**
     * Defines the group of the given component.
     * Used by the guis
     * @param sensor to modify.
     * @param groupID The policy group id; pass in 0 to pull it out of the group.
     */
    public void updatePolicyGroup(SensorInfo sensor, Integer groupID)
        throws DBSException
    {
        // Wraps the one sensor in a single-element list so that both overloads share one procedure
        // call.
        updatePolicyGroup( Collections.singletonList(sensor) , groupID);
    }


    /**
     * Defines the group of the given components.
     * Used by the guis
     * @param sensorInfoList of components to modify.
     * @param groupID The policy group id; pass in 0 to pull it out of the group.
     */
    public void updatePolicyGroup(List sensorInfoList, Integer groupID)
        throws DBSException
    {
        // create comma-separated list of component ids from the list of sensorInfo;
        StringBuffer componentIdList = new StringBuffer();
        // Joins the component IDs with commas and no trailing comma. For example, IDs 12, 15 and
        // 20 give "12,15,20", and an empty list sends an empty string.
        for (Iterator it = sensorInfoList.iterator(); it.hasNext(); )
        {
            SensorInfo sensorInfo = (SensorInfo) it.next();
            componentIdList.append(sensorInfo.getComponentId());
            if (it.hasNext()) {
                componentIdList.append(',');
            }
        }

        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        try
        {
            conn = getConnection();
            cstmt = conn.prepareCall("{call iss_UpdateComponentPolicyGroup(?,?)}");
            // A group ID of 0 is sent as NULL to remove the components from their group. A null
            // groupID throws NullPointerException at intValue, which the generic catch converts.
            cstmt.setObject( 1, ( groupID.intValue() == 0 ) ? null : groupID );
            cstmt.setString(2, componentIdList.toString());
            cstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            throw DAOCommon.handleSQLException(sqle);
        }
        catch (Exception e)
        {
            throw DAOCommon.handleUnknownException(e);
        }
        finally
        {
            DAOCommon.close(rs, cstmt, conn);
		}
    }
    
	/*
	 * Fill out the stored proc call.
	 */
	public static void registerComponent(int iRoleID, 
										 String strIP, 
										 String strSensorName, 
										 String strGUID)
	{
		CallableStatement cstmt = null;
		Connection conn = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_registerComponent(?,?,?,?,?)}");
			cstmt.registerOutParameter(1, Types.INTEGER); 

			if (iRoleID > 0)
			{
				cstmt.setInt(2, iRoleID);
			}
			else
			{
				cstmt.setNull(2, Types.INTEGER);
			}
		
			if (!isNullOrEmpty(strIP))
			{
				cstmt.setString(3, strIP);
			}
			else
			{
				cstmt.setNull(3, Types.VARCHAR);
			}
	
			if (!isNullOrEmpty(strSensorName))
			{
				cstmt.setString(4, strSensorName);
			}
			else
			{
				cstmt.setNull(4, Types.VARCHAR);				
			}
	
			if (!isNullOrEmpty(strGUID))
			{
				cstmt.setString(5, strGUID);
			}
			else
			{
				cstmt.setNull(5, Types.VARCHAR);				
			}
	
			cstmt.executeUpdate();
	
			// The generated ID in output parameter 1 is read but not returned or stored.
			cstmt.getInt(1);
		}
		catch (SQLException sqle)
		{
			DAOCommon.handleSQLException(sqle);
		}
		catch(Exception e)
		{
			DAOCommon.handleUnknownException(e);
		}
		finally
		{
		    DAOCommon.close(cstmt, conn);
		}
	}
	
	public boolean isGigabitSensor() {
        // Always throws, since this value is not part of the stored row.
        throw new UnsupportedOperationException("This is not implemented because it's not stored in the database.");
    }
    
	/**
	 * Writes only the event collector status and description for one component key. An empty
	 * description becomes SQL NULL, and failures are handled without being rethrown.
	 */
	public static void updateComponentECStatus(int iComponentID, int iStatus, String strDescription )	
	{
		CallableStatement cstmt = null;
		Connection conn = null;
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_UpdateComponentECStatus(?,?,?)}");
			
			cstmt.setInt(1, iComponentID);
			
			cstmt.setInt(2, iStatus);
			
			if (StringUtil.isNullOrEmpty(strDescription))
			{
				cstmt.setNull(3, Types.VARCHAR);				
			}
			else
			{
				cstmt.setString(3, strDescription);				
			}
            
            cstmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			DAOCommon.handleSQLException(sqle);
		}
		catch(Exception e)
		{
			DAOCommon.handleUnknownException(e);
		}
		finally
		{
		    DAOCommon.close(cstmt, conn);
		}
		    
	}
	
	/**
	 * Counts the non-deleted components with the given role ID.
	 */
	public static Integer agentTypeAlreadyExists(Integer roleId) {
		Connection conn = null;
        PreparedStatement pstmt = null;
        Integer count = 0;
        ResultSet rs = null;
        try
        {
            conn = getConnection();
            pstmt = conn.prepareStatement("SELECT 1 FROM Component c WHERE c.roleid = ? AND (c.Deleted=0 OR c.Deleted IS NULL)");
            pstmt.setInt(1, roleId);
            rs = pstmt.executeQuery();
            while(rs.next()){
            	// one row per matching component
            	count++;
            }
            
        }
        catch (SQLException sqle)
        {
            DAOCommon.handleSQLException(sqle);
            
        }
        catch (Exception e)
        {
            DAOCommon.handleUnknownException(e);
            
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        DAOCommon.close(rs, pstmt, conn);
        return count;
    }
	
	/**
	 * Calculates and returns the quantity in use for every role ID and licensing model,
	 * as read from the instance unit counter cache.
	 * 
	 * @return Quantity of agent role by licensing model.
	 */
	public Map<Integer, Map<Integer, Integer>> countComponentsByRole() throws Exception {

		InstanceUnitCounterCache instanceUnitCounterCache = new InstanceUnitCounterCache();

		// Get the row from the cache
		DBResultSet productsResultSet = instanceUnitCounterCache.getResultSet();
		Map<Integer, Map<Integer, Integer>> componentsCountMap = new HashMap<Integer, Map<Integer, Integer>>();
		while (productsResultSet.hasNext()) {
			List row = productsResultSet.getCurrentRow();
			// The current row is taken before the cursor moves, so the row held in row is the one
			// hasNext reported.
			productsResultSet.next();
			Integer roleId = (Integer) row.get(0);
			Integer licensingModel = (Integer) row.get(2);
			Integer qtyInUse = (Integer) row.get(3);
			Map<Integer, Integer> licenseModelCountMap = componentsCountMap.get(roleId);
			if (licenseModelCountMap == null) {
				licenseModelCountMap = new HashMap<Integer, Integer>();
				componentsCountMap.put(roleId, licenseModelCountMap);
			}
			// Rows with the same role and model add up. For example, (5, _, 1, 3) and (5, _, 1, 2)
			// give 5 for model 1 of role 5, and a further row (5, _, 2, 4) adds model 2 with 4.
			Integer quantity = licenseModelCountMap.get(licensingModel);
			if (quantity == null) {
				quantity = qtyInUse;
			} else {
				quantity = quantity + qtyInUse;
			}
			licenseModelCountMap.put(licensingModel, quantity);
		}

		return componentsCountMap;
	}
}
