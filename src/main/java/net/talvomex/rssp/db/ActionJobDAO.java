package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.StringUtil;

/**
 * This class is a Data Access Object representing ActionJobs stored in the
 * Database.
 */
public class ActionJobDAO
{

	/**
	 * This method is setting the JobStartTime
	 * @param strTime the job start time
	 */
	public void setJobStartTime(String strTime)
	{
		m_strJobStartTime = strTime;
	}
	/**
	 * This method is returning the JobStartTime
	 * @return the job start time
	 */
	public String getJobStartTime()
	{
		return m_strJobStartTime;
	}
    /** Constant representing the ID is currently not set.
     */
    public static final int ID_NOT_SET = -1;

    /**
     * Get identifier for this object
     *
     * @return the ActionJob identifier for this object.
     */
    public int getActionJobID()
    {
        return m_iActionJobID;
    }

    /**
     * set identifier for this object.
     */
    private void setActionJobID(int actionJobID)
    {
        m_iActionJobID = actionJobID;
    }
	/**
	 * The ActionJob identifier for this object
	 */
	private int m_iActionJobID = -1;
	/**
	 * Foreign key refrence to the Group
	 */
     private int m_iGroupID = -1;
	/**
	 * Foreign key refrence to the appropriate Component
	 */
	private int m_iComponentID = -1;
	/**
	 * Foreign key refrence to the sensor type
	 */
	private int m_iSensorType = -1;
	/**
	 * Foreign key refrence to the action type
	 */
	private int m_iActionType = -1;
	/**
	 * Foreign key refrence to the action details ID
	 */
	private int m_iActionDetailsID = -1;
	/**
	 * Foreign Key reference to the policy
	 */
	private int m_iPolicyID = -1;
	/**
	 * The state of the Job.
	 */
	private int m_iJobState = -1;
	/**
	 * The startDateTime of this action job default to -1
	 */
	private long m_lStartDateTime = -1;
	/**
	 * The group identifire for this ActionJob
	 */
	private int m_iComponentGroupID = -1;
	/**
	 * This field hold the time that the job started
	 */
	private String m_strJobStartTime = null;
	/**
	 * Holds the result from the ActionJob
	 */
	private String m_strResult = "";

	private Calendar m_calStartDateTime = null;

	/**
	 * Holds additional information for the ActionJob
	 */
	private String m_strInformation = "";

	/**
	 * Sets the additional information for the ActionJob
	 */
	public void setInformation(String value) {
		if (m_strInformation == null) m_strInformation = "";
		// The lock is taken on the string that is about to be replaced, so it is null-guarded
		// first to keep synchronized from throwing on a null field.
		synchronized (m_strInformation) {
			m_strInformation = value;
		}
	}
	/**
	 * Gets the additional information for the ActionJob, never null
	 */
	public String getInformation() {
		if (m_strInformation == null) return "";
		// Locks on the current string instance; a null field is answered with "" before locking.
		synchronized (m_strInformation) {
			return m_strInformation;
		}
	}

	/**
	 * Sets the result code from the ActionJob
	 */
	public void setResult(String strResult)
	{
		if (m_strResult == null) m_strResult = "";
		// Same pattern as setInformation: the old value is the lock object, so a null field must
		// first become "".
		synchronized (m_strResult) {
			m_strResult = strResult;
		}
	}
	/**
	 * Gets the result code from the ActionJob
	 */
	public String getResult()
	{
		if (m_strResult == null) return "";
		synchronized (m_strResult) {
			return m_strResult;
		}
	}

	/**
	 * Sets the group identifire for this ActionJob
	 */
	public void setComponentGroupID(int iSetComponentGroupID)
	{
		m_iComponentGroupID = iSetComponentGroupID;
	}
	/**
	 * Gets the group identifire for this ActionJob
	 */
	public int getComponentGroupID()
	{
		return m_iComponentGroupID;
	}

	/**
	 * Sets the state of the Job.
	 */
	public void setJobState(int iState)
	{
		m_iJobState = iState;
	}
	/**
	 * Gets the state of the Job.
	 */
	public int getJobState()
	{
		return m_iJobState;
	}

	/**
	 * Set the Policy identifer
	 * @param iPolicyID policy ID
	 */
	public void setPolicyID(int iPolicyID)
	{
		m_iPolicyID = iPolicyID;
	}
	/**
	 * Get the Policy identifer
	 * @return integer value that is the PolicyID for this ActionJobDAO
	 */
	public int getPolicyID()
	{
		return m_iPolicyID;
	}

	/**
	 * get identifier for this object's Component.
	 * This is a reference to the component table.
	 */
	public int getComponentID()
	{
		return m_iComponentID;
	}
	/** set the identifier for this objects component.
	 */
	public void setComponentID(int iComponentID)
	{
		m_iComponentID = iComponentID;
	}

	/**
	 * Sets the type of this sensor
	 */
	public void setSensorType(int iSensorType)
	{
		m_iSensorType = iSensorType;
	}
	/**
	 * Gets the type of this sensor
	 */
	public int getSensorType()
	{
		return m_iSensorType;
	}

	/**
	 * Sets the type of this action type
	 */
	public void setActionType(int iSetActionType)
	{
		 m_iActionType = iSetActionType;
	}
	/**
	 * Gets the type of this action type
	 */
	public int getActionType()
	{
		return m_iActionType;
	}

	/**
	 * Sets the action details id for this action type
	 */
	public void setActionDetailsID(int iSetActionDetailsID)
	{
		m_iActionDetailsID = iSetActionDetailsID;
	}
	/**
	 * Gets the ActionDetailsID
	 */
	public int getActionDetailsID()
	{
		return m_iActionDetailsID;
	}
    /**
    * Constructor for ActionJobDAO that WILL populate from the database.
    * instance variables
    *
    * @param actionJobID ActionJob ID that will be located in the database.
    *
    * @throws DBSException if the actionJobID is not found in the database
    * or a SQLException occures getting the properties for this job.
    */
    public ActionJobDAO(int actionJobID)
        throws DBSException
    {
        Connection conn				= null;
        ResultSet rs					= null;
        CallableStatement cstmt		= null;
        DBSException error			= null;
        try {
            conn = getConnection();
            //this procedure will return a record set
            cstmt = conn.prepareCall( "{call iss_GetActionJob(?)}");
            cstmt.setInt( 1, actionJobID);
            rs = cstmt.executeQuery();
            if (!rs.next()) {
                Object[]	arr		= new Object[1];
                arr[0]				= new Integer(actionJobID);
                LocalizedMessage	msg		= new LocalizedMessage("ActionJobDAO.NoRecordForID", arr );
                error                 = new DBSException(msg );
            } else {
                // Every row is written into the same fields, so if the procedure returns several
                // rows the last one wins.
                do {
                    setActionJobID(actionJobID);
                    m_iActionDetailsID  =   rs.getInt(2);
                    m_iComponentID      =   rs.getInt(3);
                    setJobStartTime(rs.getString(4));
                    // handle timestamp
	                Timestamp ts = TimestampUtil.getTimestamp(rs, 4);
	                GregorianCalendar cal = new GregorianCalendar();
	                cal.setTime(ts);
	                setJobStartDateTimeCalendar(cal);
                    m_iJobState         =   rs.getInt(5);
                    //result may be null
                    m_strResult = rs.getString(6);
                    // Column 6 may be SQL NULL; it is stored as "" so getResult and add/update see
                    // an empty result rather than null.
                    if (m_strResult==null) m_strResult = "";
                    m_strInformation = rs.getString(7);
                    // Column 7 may be SQL NULL; it is normalized to "" like the result.
                    if (m_strInformation == null) m_strInformation = "";
                } while (rs.next());
            }
        } catch (SQLException sqle) {
            DAOCommon.handleSQLException(sqle);
        } catch (Exception e) {
            DAOCommon.handleUnknownException(e);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Cleanup runs after the catch blocks rather than in a finally, so rs, cstmt and conn are
        // closed only when the handlers return normally.
        DAOCommon.close(rs, cstmt, conn);
        // A missing record is remembered in error and thrown only after the resources are closed.
        if( error != null ) {
            throw error;
        }
    }
    /**
    * Returns true if the actionID has been set for this object.
    *
    * @return true if the actionID has been set for this object.
    */
    public boolean isActionIDSet()
    {
        // Only positive IDs count as set, so both ID_NOT_SET (-1) and 0 are treated as not stored
        // in the database.
        return( m_iActionJobID > 0 );
    }
    /**
    * Constructor taking action details ID and Component ID. The action job ID
    * is set to indicate it was not populated from the database.
    *
    * @param actionDetailsID Action details ID for this job
    * @param componentID Component ID for this job
    *
    * @throws DBSException if there is a conflict in connection with state of the db
    */
    public ActionJobDAO(int actionDetailsID, int componentID)
    throws DBSException
    {
    	this();
        // ID_NOT_SET keeps isActionIDSet false, which add(Connection) requires before inserting.
        m_iActionJobID = ID_NOT_SET;
		m_iActionDetailsID = actionDetailsID;
		m_iComponentID = componentID;
    }
    /**
    * Adds this ActionJob to the DB. A connection is
    * acquired that will be closed before returning.
    *
    * Calls getConnection()
    */
    public void add()
        throws DBSException
    {
        Connection conn = null;
        try {
            conn = getConnection();
            add(conn);
        } catch (SQLException sqle) {
            DAOCommon.handleSQLException(sqle);
        } catch (Exception e) {
            DAOCommon.handleUnknownException(e);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            DAOCommon.close(conn);
        }
    }
    /**
    * Adds this ActionJob to the DB using conn and sets the
    * generated ActionJob identifier.
    */
    public void add( Connection conn )
        throws DBSException, SQLException
    {
        // An object that already has a positive ID is refused, so the same job cannot be inserted
        // twice through one instance.
        if( isActionIDSet() ) {
            Object[]	arr	= new Object[1];
            arr[0]			= new Integer(getActionJobID());
            LocalizedMessage	msg	= new LocalizedMessage( "ActionJobDAO.IDAlreadyInUse", arr );
            throw new DBSException( msg );
        }

        CallableStatement cstmt = null;
        try {
            cstmt = conn.prepareCall( "{call iss_AddActionJob(?,?,?,?,?,?,?,?)}" );
            /*
	         * Must set the registerOutParameter for return value.
	         */
            cstmt.registerOutParameter( 1, java.sql.Types.INTEGER );

            cstmt.setInt( 2, m_iActionDetailsID );

			// -1 is the unset value for the component, so it is sent as SQL NULL rather than as
			// the number -1.
			if( m_iComponentID == -1 )
			{
				cstmt.setNull( 3, java.sql.Types.INTEGER );
			}
			else
			{
				cstmt.setInt( 3, m_iComponentID );
			}

            // With no start Calendar, the start time becomes the current time; all timestamps are
            // written against a GMT calendar.
            if (m_calStartDateTime == null) {
	            m_calStartDateTime = new GregorianCalendar();
	            TimestampUtil.setTimestamp(
		            cstmt,
		             4,
		             new Timestamp(m_calStartDateTime.getTime().getTime()),
		             Calendar.getInstance(TimeZone.getTimeZone("GMT")));
            } else {
	            TimestampUtil.setTimestamp(
		            cstmt,
		             4,
		             new Timestamp(m_calStartDateTime.getTime().getTime()),
		             Calendar.getInstance(TimeZone.getTimeZone("GMT")));
            }
            // Parameter 5 always gets the current time, independent of the start time in parameter
            // 4.
            TimestampUtil.setTimestamp(
		            cstmt,
		             5,
		             new Timestamp(System.currentTimeMillis()),
		             Calendar.getInstance(TimeZone.getTimeZone("GMT")));

            cstmt.setInt( 6, m_iJobState );
	        // The text start time is set to the current GMT time in the database format, even when
	        // m_calStartDateTime held another value, so the two can differ after add.
	        setJobStartTime(DateTime.getGMTDBDateFormat().format(new Date()));
            // Both null and empty strings are stored as SQL NULL; reading back turns NULL into ""
            // again.
            if (StringUtil.isNullOrEmpty(m_strResult)) {
                cstmt.setNull(7, java.sql.Types.VARCHAR);
            } else {
                cstmt.setString(7, m_strResult);
            }
            if (StringUtil.isNullOrEmpty(m_strInformation)) {
                cstmt.setNull(8, java.sql.Types.VARCHAR);
            } else {
                cstmt.setString(8, m_strInformation);
            }

            // Update counts are consumed until none remain so the output parameter is fully
            // available before it is read.
            int updateCount = cstmt.executeUpdate();
            while ( updateCount > 0 )
            {
	            cstmt.getMoreResults();
	            updateCount = cstmt.getUpdateCount();
            }


            // The generated ID replaces ID_NOT_SET; after this isActionIDSet is true when the
            // database returned a positive ID.
            int actionJobID = cstmt.getInt( 1 );
            setActionJobID( actionJobID );

        } finally {
            if( cstmt != null ){ cstmt.close(); };
        }
    }
    /**
    * Deletes the actionJobID associated with
    * this object's ActionJob from the DB.
    * A new connection is acquired for the delete and closed.
    */
    public void delete()
        throws DBSException
    {
        Connection conn = null;
        try {
            conn = getConnection();
            delete(conn);
        } catch (SQLException sqle) {
            DAOCommon.handleSQLException(sqle);
        } catch (Exception e) {
            DAOCommon.handleUnknownException(e);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            DAOCommon.close(conn);
        }

    }
    /**
    * Deletes the actionJobID associated with
    * this object's ActionJob from the DB using conn.
    */
    public void delete( Connection conn )
        throws DBSException, SQLException
    {
        // Deleting needs a positive ID; an object never added or loaded is rejected before any SQL
        // runs.
        if( !isActionIDSet() ) {
            LocalizedMessage	msg	= new LocalizedMessage( "ActionJobDAO.IDMustBeSet" );
            throw new DBSException( msg );
        }

        CallableStatement cstmt = null;
        try {
            cstmt = conn.prepareCall( "{call iss_DeleteActionJob(?)}" );

            cstmt.setInt( 1, m_iActionJobID );

            cstmt.executeUpdate();
        } finally {
            if( cstmt != null ){ cstmt.close(); };
        }
    }
    /**
     * Returns true if the componentID has been set for this object.
     *
     * @return true if the componentID has been set for this object.
     */
    public boolean isComponentIDSet()
    {
        return( m_iComponentID > 0 );
    }
    /**
    * Updates
    * this object's ActionJob in the DB. A connection is acquired,
    * used, and closed.
    */
    public void update()
        throws DBSException
    {
        Connection conn = null;
        try {
            conn = getConnection();
            update(conn);
        } catch (SQLException sqle) {
            DAOCommon.handleSQLException(sqle);
        } catch (Exception e) {
            DAOCommon.handleUnknownException(e);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            DAOCommon.close(conn);
        }
    }
    /**
    * Updates
    * this object's ActionJob in the DB using conn as the database
    * connection.
    */
    public void update( Connection conn )
        throws DBSException, SQLException
    {
        // Updating needs a positive ID, the same precondition as delete.
        if( !isActionIDSet() ) {
            LocalizedMessage	msg	= new LocalizedMessage( "ActionJobDAO.IDMustBeSet" );
            throw new DBSException( msg );
        }
		String strStoredProcedureCall = "{call iss_UpdateActionJob(?,?,?,?,?,?)}";

        CallableStatement cstmt = null;
        try {
            cstmt = conn.prepareCall( strStoredProcedureCall );
            cstmt.setInt( 1, m_iActionJobID );
            // The update writes state, result, start time, a current timestamp and information;
            // IDs for details and component are not changed here.
            cstmt.setInt( 2, m_iJobState );
			if( StringUtil.isNullOrEmpty( m_strResult ) )
			{
				cstmt.setNull( 3, java.sql.Types.VARCHAR );
			}
			else
			{
				cstmt.setString( 3, m_strResult );
			}

	        // As in add, a missing start Calendar is replaced by the current time, so an update
	        // can move the start time.
	        if (m_calStartDateTime == null) {
		        TimestampUtil.setTimestamp(
			        cstmt,
			        4,
			        new Timestamp(System.currentTimeMillis()),
			        Calendar.getInstance(TimeZone.getTimeZone("GMT")));
	        } else {
		        TimestampUtil.setTimestamp(
			        cstmt,
			        4,
			        new Timestamp(m_calStartDateTime.getTime().getTime()),
			        Calendar.getInstance(TimeZone.getTimeZone("GMT")));
	        }
	        TimestampUtil.setTimestamp(
		        cstmt,
		        5,
		        new Timestamp(System.currentTimeMillis()),
		        Calendar.getInstance(TimeZone.getTimeZone("GMT")));

			if (StringUtil.isNullOrEmpty(m_strInformation)) {
				cstmt.setNull(6, java.sql.Types.VARCHAR);
			} else {
				cstmt.setString(6, m_strInformation);		
			}
            cstmt.executeUpdate();
        } finally {
            if( cstmt != null ){ cstmt.close(); };
        }
    }  
    // ////////////////////////////////////////////////////////////////////
    // constructors
    // ////////////////////////////////////////////////////////////////////
    /** Constructor for class ActionJobDAO. This constructor does no
    * work other than initialize the member variables.
    */
    public ActionJobDAO()
    {
    }

    /**
    * Constructor for class ActionJobDAO. This constructor does no
    * checking of arguments other than to set them.
    */
    public ActionJobDAO(int actionJobID, int actionDetailsID, int componentID, Calendar calStartDateTime, int jobState)
        throws DBSException
    {
        this();
        m_iActionJobID = actionJobID;
        m_iActionDetailsID = actionDetailsID;
        m_iComponentID = componentID;
        m_calStartDateTime = calStartDateTime;
        m_iJobState = jobState;
    }
	/**
	 * This method return back a Vector of all ActionJobDAO objects
	 * stored in the database.
	 * @return Vector of ActionJobDAO objects.
	 * @throws DBSException
	 */
	public static Vector getAllActionJobDAO()
		throws DBSException
	{
		Vector vecAllActionJob = new Vector();
		String strStoredProcedureCall = "{call iss_getAllActionJob}";
		Connection conn		= null;
		CallableStatement cstmt	= null;
		ResultSet rs			= null;

		try {
			conn = getConnection();
			cstmt = conn.prepareCall( strStoredProcedureCall);

			rs = cstmt.executeQuery();
			while (rs.next()) {
				Timestamp ts = TimestampUtil.getTimestamp(rs, 4);
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(ts);
				// Column order is ID, details ID, component ID, start time, state, result,
				// information; the constructor reads them by position.
				ActionJobDAO aJob = new ActionJobDAO(rs.getInt( 1 ), rs.getInt( 2 ), rs.getInt( 3 ),cal, rs.getInt( 5 ));
				aJob.setResult(rs.getString(6));
				// getResult already maps null to "", so this check does not change the value.
				if (aJob.getResult()==null) aJob.setResult("");

				aJob.setInformation(rs.getString(7));
				if (aJob.getInformation() == null) aJob.setInformation("");

				aJob.setJobStartTime(rs.getString(4));
				vecAllActionJob.add(aJob);
			}
		} catch (SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
		} catch (Exception t) {
			DAOCommon.handleUnknownException(t);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Runs only if the catch handlers return; an empty result set yields an empty Vector,
		// never null.
		DAOCommon.close(rs, cstmt, conn);
		return vecAllActionJob;
	}
	/**
	 * This method return back a Vector of ActionJobDAO objects that
	 * are in the given job state.
	 * @param jobState the state of the jobs to return
	 * @return Vector of ActionJobDAO objects with the given state.
	 * @throws DBSException
	 */
	public static Vector getAllActionJobDAOWithState(int jobState)
		throws DBSException
	{
		Vector vecAllActionJob = new Vector();
		String strStoredProcedureCall = "{call iss_getAllActionJobWithState(?)}";
		Connection conn		= null;
		CallableStatement cstmt	= null;
		ResultSet rs			= null;

		try {
			conn = getConnection();
			cstmt = conn.prepareCall( strStoredProcedureCall);

			cstmt.setInt( 1, jobState );
			rs = cstmt.executeQuery();
			while (rs.next()) {

				Timestamp ts = TimestampUtil.getTimestamp(rs, 4);
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(ts);
				ActionJobDAO aJob = new ActionJobDAO(rs.getInt( 1 ), rs.getInt( 2 ), rs.getInt( 3 ),cal, rs.getInt( 5 ));
				aJob.setResult(rs.getString(6));
				if (aJob.getResult()==null) aJob.setResult("");
				aJob.setInformation(rs.getString(7));
				if (aJob.getInformation()==null) aJob.setInformation("");
				aJob.setJobStartTime(rs.getString(4));
				vecAllActionJob.add(aJob);
			}
		} catch (SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
		} catch (Exception e) {
			DAOCommon.handleUnknownException(e);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		DAOCommon.close(rs, cstmt, conn);
		return vecAllActionJob;
	}

    /**
    * Returns a string version of this object
    */
    @Override
    public String toString()
    {
        StringBuffer output = new StringBuffer();
        output.append("ActionJobID:" + getActionJobID());
        output.append("ComponentID:" + getComponentID());
        output.append("ActionDetailsID:" + getActionDetailsID());
        output.append("StartDateTime:" + getJobStartDateTimeCalendar());
        output.append("ActionState:" + getJobState());
        output.append("Result" + getResult());
        return output.toString();
    }

    // ////////////////////////////////////////////////////////////////////
    // private methods
    // ////////////////////////////////////////////////////////////////////
    /** gets a connection from the DBSManager.
    */
    private static Connection getConnection()
    	throws SQLException
    {
        return DBSManager.getConnection();
    }
	/**
	 * This method return back the Pending Action Job for certain Details id.
	 * @param actionDetailsID the actionDetails Id required for this pending state
	 * @return ActionJobDAO object of the required pending state.
	 */
	public static ActionJobDAO getPendingActionJob(int actionDetailsID)
	{
		ActionJobDAO pendingJob = null;
		Connection conn		= null;
		try {
			conn = getConnection();
			// Any exception other than SQLException from the inner call is handled there, so only
			// getConnection failures reach this catch.
			pendingJob = ActionJobDAO.getPendingActionJob(actionDetailsID,conn);
			
		} catch (SQLException e) {
			DAOCommon.handleSQLException(e);
		}
		// Unlike the other methods, the connection is closed outside a finally, so an unchecked
		// exception here leaves it open.
		DAOCommon.close(conn);
		return pendingJob;
	}


	/**
	 * This method return back the Pending Action Job for certain Details id.
	 * @param actionDetailsID the actionDetails Id required for this pending state
	 * @param conn the database connection
	 * @return ActionJobDAO object of the required pending state.
	 */
	public static ActionJobDAO getPendingActionJob(int actionDetailsID,Connection conn)
	{
		CallableStatement cstmt		= null;
		ResultSet rs				= null;
		ActionJobDAO pendingJob = null;
		
		try {
			cstmt = conn.prepareCall( "{call iss_GetPendingActionJob(?)}" );
			cstmt.setInt( 1, actionDetailsID );

			rs = cstmt.executeQuery();

            // Only the first row is used; null is returned when there is no pending job or when an
            // error was handled.
            if (rs.next()) {
                // Component ID, result and information are not read, so they keep their defaults
                // (-1, "", "").
                pendingJob = new ActionJobDAO();

                pendingJob.setActionJobID(rs.getInt(1));
                pendingJob.setActionDetailsID(rs.getInt(2));
	            Timestamp ts = TimestampUtil.getTimestamp(rs, 4);
	            GregorianCalendar cal = new GregorianCalendar();
	            cal.setTime(ts);
                pendingJob.setJobStartDateTimeCalendar(cal);

                pendingJob.setJobState(rs.getInt(5));
                
                pendingJob.setJobStartTime(rs.getString(4));                   
            }
		} catch (SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
		} catch (Exception e) {
			DAOCommon.handleUnknownException(e);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		DAOCommon.close(rs);
		DAOCommon.close(cstmt);

		return pendingJob;
	}

	/**
	 * Sets the job start date and time as a Calendar.
	 * @param tsStartDate the job start date and time
	 */
	public void setJobStartDateTimeCalendar(Calendar tsStartDate) {
		m_calStartDateTime = tsStartDate;
	}
	public Calendar getJobStartDateTimeCalendar() {
		return m_calStartDateTime;
	}


}
