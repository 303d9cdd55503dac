/*
 * Moves scheduled-action records between stored procedures and this bean, and keeps a matching
 * ActionJobDAO in step. Rows come in through populateFromResultSet, which reads columns by
 * position; the constructor, getAllActionDetailsDAO and getActionDetailsDue all use it. Records go
 * out through add, update and delete, and each has a variant that takes a Connection; in that
 * variant the caller owns committing and closing. After add or update writes the record, it
 * creates or adjusts the pending job on the same connection. An ID of ID_NOT_SET marks an unsaved
 * record: add requires it to be unset and update requires it to be set.
 */
package net.talvomex.rssp.db;

import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.IpConversion;
import net.talvomex.util.StringUtil;

public class ActionDetailsDAO
{
	/**
	 * Marks an int field that has no value. isActionDetailsIDSet compares the record ID with it.
	 * The write paths send IDs of zero or below as SQL NULL, so -1 never reaches those columns.
	 */
	public static final int ID_NOT_SET = -1;
	private static final String EMPTY_STRING = "";
	
	/**
	 * Copies one row by column position, so every procedure that feeds it must return columns in
	 * this order. It never calls rs.next; the caller positions the cursor first.
	 */
	protected static void populateFromResultSet(ActionDetailsDAO actionDetails,
												ResultSet rs)
		throws SQLException
	{
		actionDetails.setActionDetailsID(rs.getInt(1));
		actionDetails.setItemID(rs.getInt(2));
		actionDetails.setHostID(rs.getInt(3)); 
		actionDetails.setComponentID(rs.getInt(4));
		actionDetails.setHostGroupID(rs.getInt(5));
		actionDetails.setScheduleID(rs.getInt(6));
		actionDetails.setActionType(rs.getInt(7));
		actionDetails.setRoleID(rs.getInt(8));
		actionDetails.setProductID(rs.getInt(9));
		actionDetails.setScheduledBy(rs.getString(10));
		actionDetails.setPrincipalIdList(rs.getString(11));
		actionDetails.setLastModifiedBy(rs.getString(12));
		actionDetails.setLastModifiedAt(rs.getString(13));
		// A null timestamp leaves the next run date null instead of a calendar; toString and
		// update both accept null.
		Timestamp ts = TimestampUtil.getTimestamp(rs, 14);
        if (ts != null) 
        {
            // The calendar uses the JVM's default zone but holds the same instant as the
            // timestamp.
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(ts);
            actionDetails.setNextRunDate(cal);            
        }
        else
        {
            actionDetails.setNextRunDate(null);
        }
		
		actionDetails.setSuspended(rs.getInt(15));
		actionDetails.setDeleted(rs.getInt(16));
		actionDetails.setComponentGroupID(rs.getInt(17));
        actionDetails.setPolicyName(rs.getString(18));
        actionDetails.setArguments(rs.getString(19));
        
        // Columns 23 and 24 hold the address as two numeric parts; without them the text address is used
        if (rs.getObject(23) == null || rs.getObject(24) == null) {
            actionDetails.setHostIPAddress(rs.getString(20));        	
        }
        else {
        	try {
				// Both columns are cast to Long, so the driver must return them as Long objects.
				// Any other numeric type throws ClassCastException out of this method.
				actionDetails.setHostIPAddress(IpConversion.toInetAddress(((Long)rs.getObject(23)).longValue(), ((Long)rs.getObject(24)).longValue()).getHostAddress());
			} catch (UnknownHostException e) {
				// When the two parts do not form a valid address, the IP becomes null; the text
				// column is not used as a fallback.
				actionDetails.setHostIPAddress(null);
			}        	
        }
        
        String responseName = rs.getString(21);         
        actionDetails.setResponseName(responseName);
        
        int freqType = rs.getInt(22);
        // getInt returns 0 for SQL NULL, so wasNull must be checked straight after the read to
        // tell a stored 0 from a missing value. Example: NULL becomes -1, the field's default,
        // while a stored 0 stays 0.
        if (rs.wasNull()) {
            freqType = -1;
        }
        
        actionDetails.setFreqType(freqType);
    }

	public ActionDetailsDAO()
	{
	}

	/**
	 * Loads one record through iss_GetActionDetails. When no row comes back, it throws
	 * DBSException with key NoRecordForID. When several rows come back, each overwrites the
	 * fields, so the last row's values remain. Resources are closed before any error is thrown.
	 */
	public ActionDetailsDAO(int actionDetailsID)
		throws DBSException
	{	
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;
		DBSException error = null;
		
		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GetActionDetails(?)}");					
			// Limits each character or binary column value to 1048576 bytes; the JDBC driver drops
			// anything beyond that.
			cstmt.setMaxFieldSize(1048576);
			cstmt.setInt(1,actionDetailsID);
						
			rs = cstmt.executeQuery();

			if (!rs.next())
			{
				Object[] arr = { new Integer(actionDetailsID) };
				LocalizedMessage msg = new LocalizedMessage(				
					"ActionDetailsDAO.NoRecordForID", arr); 				
				error = new DBSException(msg);
			}
			else
			{
				do
				{				
					populateFromResultSet(this, rs);
				}while (rs.next());
			}

		}
		catch (SQLException sqle)
		{
			// SQL and other errors are passed to DAOCommon, and the exception it returns is
			// thrown after the resources are closed.
			error = DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e)
		{
			error = DAOCommon.handleUnknownException(e);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		DAOCommon.close(rs, cstmt, conn);

		if (error != null)
		{
			throw error;
		}
	}

	/**
	 * Loads every record. DAOCommon's return value is discarded here, so a failure yields the rows
	 * read so far, possibly none, and no exception.
	 */
	public static Vector<ActionDetailsDAO> getAllActionDetailsDAO()
	{
		Vector<ActionDetailsDAO> vecAllActionDetails = new Vector<ActionDetailsDAO>();
		
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;

		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GetAllActionDetails}");					
			cstmt.setMaxFieldSize(1048576);
			
			rs = cstmt.executeQuery();

			if (rs.next())
			{
				do
				{				
					ActionDetailsDAO actionDetails = new ActionDetailsDAO();
					populateFromResultSet(actionDetails, rs);
					vecAllActionDetails.addElement(actionDetails);
				}while (rs.next());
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

		return vecAllActionDetails;
	}	
	
	/**
	 * Opens its own connection, delegates to update(Connection) and closes the connection in
	 * finally. SQL and other exceptions are converted by DAOCommon and rethrown.
	 */
	public void update()
		throws DBSException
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
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		
		finally
		{
			DAOCommon.close(conn);
		}
	}
	
	/**
	 * Rewrites every column through iss_UpdateActionDetails on the caller's connection. It throws
	 * DBSException with key IDMustBeSet when the record ID is unset. The pending job is then moved
	 * to the new next run date and state.
	 */
	public void update(Connection conn)
		throws DBSException, SQLException
	{
		if (!isActionDetailsIDSet())
		{
			LocalizedMessage msg = new LocalizedMessage(				
				"ActionDetailsDAO.IDMustBeSet"); 
			DBSException dbse = new DBSException(msg);
			throw dbse;
		}
			
		CallableStatement cstmt = null;
		
		try
		{
			cstmt = conn.prepareCall("{call iss_UpdateActionDetails(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setInt(1,m_iActionDetailsID);
			
			// IDs of zero or below, ID_NOT_SET included, are bound as SQL NULL. Example: an item
			// ID of -1 binds NULL, and 7 binds 7.
			if (m_iItemID > 0)
			{
				cstmt.setInt(2,m_iItemID);
			}
			else
			{
				cstmt.setNull(2,Types.INTEGER);
			}
			
			if (m_iHostID > 0)
			{
				cstmt.setInt(3,m_iHostID);
			}
			else
			{
				cstmt.setNull(3,Types.INTEGER);
			}
			
			if (m_iComponentID > 0)
			{
				cstmt.setInt(4,m_iComponentID);
			}
			else
			{
				cstmt.setNull(4,Types.INTEGER);
			}
			
			if (m_iHostGroupID > 0)
			{
				cstmt.setInt(5,m_iHostGroupID);
			}
			else
			{
				cstmt.setNull(5,Types.INTEGER);
			}
			
			if (m_iScheduleID > 0)
			{
				cstmt.setInt(6,m_iScheduleID);
			}
			else
			{
				cstmt.setNull(6,Types.INTEGER);
			}
			
			// The action type is bound as-is, even when it is still -1.
			cstmt.setInt(7,m_iActionType);
			
			setIntValue(cstmt, 8, m_iRoleID);
			
			// Null and empty strings both bind as SQL NULL.
			if (!StringUtil.isNullOrEmpty(m_strScheduledBy))
			{
				cstmt.setString(9,m_strScheduledBy);
			}
			else
			{
				cstmt.setNull(9,Types.VARCHAR);
			}
			
			if (!StringUtil.isNullOrEmpty(m_principalidlist))
			{
				cstmt.setString(10,m_principalidlist);
			}
			else
			{
				cstmt.setNull(10,Types.VARCHAR);
			}		
			
			if (!StringUtil.isNullOrEmpty(m_strLastModifiedBy))
			{
				cstmt.setString(11,m_strLastModifiedBy);
			}
			else
			{
				cstmt.setNull(11,Types.VARCHAR);
			}
			
			// The last-modified time is always the current instant; m_strLastModifiedAt is never
			// sent. The GMT calendar is handed over for the timestamp conversion.
			TimestampUtil.setTimestamp(cstmt,
									   12,
									   new Timestamp(System.currentTimeMillis()),
									   Calendar.getInstance(TimeZone.getTimeZone("GMT")));			

			if (m_calNextRunDate == null)
			{
				cstmt.setNull(13,Types.TIMESTAMP);
			}
			else
			{
				TimestampUtil.setTimestamp(cstmt,
										   13,
										   new Timestamp(m_calNextRunDate.getTime().getTime()),
										   Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			}
			
			// The flags go out as raw ints; the boolean setters store only 1 or 0.
			cstmt.setInt(14,m_iSuspended);
			cstmt.setInt(15,m_iDeleted);
			
			if (m_iComponentGroupID > 0)
			{
				cstmt.setInt(16,m_iComponentGroupID);
			}
			else
			{
				cstmt.setNull(16,Types.INTEGER);
			}
		
			// Unlike the other strings, null or empty arguments are sent as an empty string rather
			// than NULL.
			if (StringUtil.isNullOrEmpty(getArguments()))
			{
				cstmt.setString(17,"");
			}
			else
			{
				cstmt.setString(17,getArguments());
			}				

			cstmt.executeUpdate();
			
			// The statement is closed and nulled before the job lookup, so the finally block does
			// not close it a second time.
			cstmt.close();
			cstmt = null;

			// Update the corresponding pending action job, if there is one
			ActionJobDAO actionJob = ActionJobDAO.getPendingActionJob(m_iActionDetailsID, conn);

			if (actionJob != null)
			{
				// The job's start follows the record's next run date, which can be null here
				// because update does not default it.
				actionJob.setJobStartDateTimeCalendar(m_calNextRunDate);
				
				// The job state depends on whether the action details have been deleted
				if (m_iDeleted != 0)
				{
					actionJob.setJobState(ActionJobConstants.STATUS_DELETED);
				}
				else
				{
					actionJob.setJobState(ActionJobConstants.STATUS_PENDING);
				}
					
				actionJob.update(conn);
			}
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
	 * Like update and delete, add rethrows what DAOCommon returns, so callers see failures.
	 */
	public ActionJobDAO add()
		throws DBSException
	{
		Connection conn = null;
		
		try
		{
			conn = getConnection();
			return add(conn);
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
	 * Inserts through iss_AddActionDetails and reads the new ID from output parameter 1 into this
	 * object. It then creates and returns a pending job. Because the ID is now set, calling add
	 * again on the same object throws IDAlreadyInUse. Parameter positions differ from update: the
	 * principal list moves to 18 and a controller ID takes 17.
	 */
	public ActionJobDAO add(Connection conn)
		throws DBSException, SQLException
	{
		if (isActionDetailsIDSet())
		{
			Object[] arr = { new Integer(getActionDetailsID()) };
			LocalizedMessage msg = new LocalizedMessage(				
				"ActionDetailsDAO.IDAlreadyInUse", arr); 
			DBSException dbse = new DBSException(msg);
			throw dbse;
		}
			
		CallableStatement cstmt = null;
		
		int actionDetailsID;

		try
		{
			cstmt = conn.prepareCall("{call iss_AddActionDetails(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.registerOutParameter(1, Types.INTEGER);
			
			if (m_iItemID > 0)
			{
				cstmt.setInt(2,m_iItemID);
			}
			else
			{
				cstmt.setNull(2,Types.INTEGER);
			}
			
			if (m_iHostID > 0)
			{
				cstmt.setInt(3,m_iHostID); 
			}
			else
			{
				cstmt.setNull(3,Types.INTEGER);
			}
			
			if (m_iComponentID > 0)
			{
				cstmt.setInt(4,m_iComponentID); 
			}
			else
			{
				cstmt.setNull(4,Types.INTEGER);
			}
			
			if (m_iHostGroupID > 0)
			{
				cstmt.setInt(5,m_iHostGroupID); 
			}
			else
			{
				cstmt.setNull(5,Types.INTEGER);
			} 
			
			if (m_iScheduleID > 0)
			{
				cstmt.setInt(6,m_iScheduleID);
			}
			else
			{
				cstmt.setNull(6,Types.INTEGER);
			} 
			
			cstmt.setInt(7,m_iActionType);
				
			setIntValue(cstmt, 8, m_iRoleID);
			
			if (!StringUtil.isNullOrEmpty(m_strScheduledBy))
			{
				cstmt.setString(9,m_strScheduledBy);
			}
			else
			{
				cstmt.setNull(9,Types.VARCHAR);
			} 
			
			if (!StringUtil.isNullOrEmpty(m_strLastModifiedBy))
			{
				cstmt.setString(10,m_strLastModifiedBy);
			}
			else
			{
				cstmt.setNull(10,Types.VARCHAR);
			} 						
			
			TimestampUtil.setTimestamp(cstmt,
									   11,
									   new Timestamp(System.currentTimeMillis()),
									   Calendar.getInstance(TimeZone.getTimeZone("GMT")));			
			
			// A missing next run date defaults to now, so the new job is due at once. The field
			// itself changes, and addJob reads it.
			if (m_calNextRunDate == null)
            {
            	m_calNextRunDate = (GregorianCalendar)Calendar.getInstance();
            }
			
			if (m_calNextRunDate == null)
			{
				cstmt.setNull(12,Types.TIME);
			}
			else
			{
				TimestampUtil.setTimestamp(cstmt,
										   12,
										   new Timestamp(m_calNextRunDate.getTime().getTime()),
										   Calendar.getInstance(TimeZone.getTimeZone("GMT")));
			}
			
			cstmt.setInt(13,m_iSuspended);
			cstmt.setInt(14,m_iDeleted);
			
			if (m_iComponentGroupID > 0)
			{
				cstmt.setInt(15,m_iComponentGroupID);
			}
			else
			{
				cstmt.setNull(15,Types.INTEGER);
			}
			
			if (StringUtil.isNullOrEmpty(getArguments()))
			{
				cstmt.setString(16,"");
			}
			else
			{
				cstmt.setString(16,getArguments());
			}
			
			// The controller ID is tested against -1 exactly, unlike the other IDs, so a value of
			// 0 is sent as 0, not NULL.
			if (m_controllerID != -1) 
			{
				cstmt.setInt(17, m_controllerID);	
			}
			else 
			{
				cstmt.setNull(17, Types.INTEGER);
			}
			
			if (!StringUtil.isNullOrEmpty(m_principalidlist))
			{
				cstmt.setString(18, m_principalidlist);
			}
			else
			{
				cstmt.setNull(18,Types.VARCHAR);
			}	
			
			int updateCount = cstmt.executeUpdate();

			// Step past the update counts before reading the generated ID
			while (updateCount > 0)
			{
				// getUpdateCount returns -1 once no results remain; both that and a count of 0 end
				// the loop.
				cstmt.getMoreResults();
				updateCount = cstmt.getUpdateCount();
			}
			
			actionDetailsID = cstmt.getInt(1);
			
			setActionDetailsID(actionDetailsID);			

			cstmt.close();
			cstmt = null;
			
			// The job is built only after setActionDetailsID, because addJob copies the ID from
			// this record.
			ActionJobDAO actionJob = new ActionJobDAO();
			
			addJob(actionJob, conn);
			
			return actionJob;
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
	 * Must run after the record ID is set. It links the job to this record and inserts it as
	 * pending on the caller's connection.
	 */
	protected void addJob(ActionJobDAO actionJob, Connection conn)
		throws SQLException, DBSException
	{		
		actionJob.setActionDetailsID(m_iActionDetailsID);
		// A new job starts at the next run date
		actionJob.setJobStartDateTimeCalendar(m_calNextRunDate);
		actionJob.setJobState(ActionJobConstants.STATUS_PENDING);
		actionJob.add(conn);
	}

	/**
	 * Opens its own connection, delegates to delete(Connection) and closes the connection in
	 * finally; errors are converted and rethrown as in update.
	 */
	public void delete()
		throws DBSException
	{
		Connection conn = null;

		try
		{
			conn = getConnection();
			delete(conn);
		}
		catch (SQLException sqle)
		{
			throw DAOCommon.handleSQLException(sqle);
		}
		catch (Exception e)
		{
			throw DAOCommon.handleUnknownException(e);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		finally
		{
			DAOCommon.close(conn);
		}
	}

	/**
	 * Deletion is a flag, not a row removal. update then stores the flag and moves any pending job
	 * to STATUS_DELETED.
	 */
	public void delete(Connection conn)
		throws DBSException, SQLException
	{
		setDeleted(true);
		update(conn);
	}

	/**
	 * Asks iss_GetActionDetailsDue for records, passing the current time as a GMT timestamp and
	 * the given core ID. It returns an Enumeration over the collected vector. Errors are handled
	 * as in getAllActionDetailsDAO, so a failure gives the rows read so far.
	 */
	public static Enumeration getActionDetailsDue(int iSPCoreID)
	{
		Vector<ActionDetailsDAO> vecAllActionDetails = new Vector<ActionDetailsDAO>();
		
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;

		try
		{
			conn = getConnection();
			cstmt = conn.prepareCall("{call iss_GetActionDetailsDue (?,?)}");					
			cstmt.setMaxFieldSize(1048576);
			
			TimestampUtil.setTimestamp(cstmt,
									   1,
									   new Timestamp(System.currentTimeMillis()),
									   Calendar.getInstance(TimeZone.getTimeZone("GMT")));

			cstmt.setInt(2, iSPCoreID);
			
			rs = cstmt.executeQuery();
			
			while (rs.next())
			{				
				ActionDetailsDAO actionDetails = new ActionDetailsDAO();
				populateFromResultSet(actionDetails, rs);
				vecAllActionDetails.addElement(actionDetails);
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
		
		return vecAllActionDetails.elements();
	}

	/**
	 * Lists only the IDs and the next run date.
	 */
	public String toString()
	{
		StringBuffer output = new StringBuffer();
		output.append("ActionDetailsID:"+getActionDetailsID()+",");
		output.append("ComponentID:"+getComponentID()+",");
		output.append("HostID:"+getHostID()+",");
		output.append("ComponentGroupID:"+getComponentGroupID()+",");
		output.append("HostGroupID:"+getHostGroupID()+",");
		output.append("ItemID:"+getItemID()+",");
		output.append("ScehduleID:"+getScheduleID()+",");
		// A null next run date is shown as null.
		output.append("NextRunDate:"+(getNextRunDate() == null ? null : getNextRunDate().getTime().toString()));	
		return output.toString();
	}
	
	/**
	 * Equality depends only on the record ID, so any two unsaved objects, both holding -1, compare
	 * equal.
	 */
	public boolean equals(Object object)
	{
		if (object != null && object instanceof ActionDetailsDAO)
		{
			return (m_iActionDetailsID == ((ActionDetailsDAO)object).getActionDetailsID());
		}
		else
		{
			return false;
		}
	}
	
	// BEGIN - activedetails parameters
	private int m_iActionDetailsID      = ID_NOT_SET;
	private int m_iActionType           = ID_NOT_SET;
	private int m_iScheduleID           = ID_NOT_SET;
	private int m_iItemID               = ID_NOT_SET; 
	private String m_strLastModifiedBy  = EMPTY_STRING;
	private int m_iHostID               = ID_NOT_SET;
	private int m_iComponentID          = ID_NOT_SET;
	private int m_iHostGroupID          = ID_NOT_SET;
	private int m_iComponentGroupID     = ID_NOT_SET;
	private int m_iProductID            = ID_NOT_SET;  
	private int m_iRoleID               = ID_NOT_SET;
	private String m_strScheduledBy     = EMPTY_STRING;
	private String m_strLastModifiedAt  = EMPTY_STRING;
	private GregorianCalendar m_calNextRunDate = null;
	private int m_iSuspended            = 0;
	private int m_iDeleted              = 0;	
	public static final String m_strDateFormat = "yyyy-MM-dd HH:mm:ss";
	private String m_strArguments       = EMPTY_STRING;
	private String m_strHostIPAddress   = EMPTY_STRING;
	private String m_strPolicyName      = EMPTY_STRING;
	private String m_strResponseName    = EMPTY_STRING;
    /**
     * -1 means no frequency type, which matches what populateFromResultSet stores for NULL.
     */
    private int m_frequencyType         = -1;
    private String m_principalidlist    = EMPTY_STRING;
    /**
     * Only add sends this value; update has no parameter for it.
     */
    private int m_controllerID          = ID_NOT_SET;
	
	public String getHostIPAddress() {
		return m_strHostIPAddress;
	}

	public void setHostIPAddress(String ip) {
		this.m_strHostIPAddress = ip;
	}

	public String getArguments() {
		return m_strArguments;
	}

	public void setArguments(String m_strArguments) {
		this.m_strArguments = m_strArguments;
	}
	
	public void setLastModifiedAt(String lastModifiedAt)
	{
		m_strLastModifiedAt = lastModifiedAt;
	}
	
	public String getLastModifiedAt()
	{
		return m_strLastModifiedAt;
	}
	
	public void setScheduledBy(String scheduledBy)
	{
		m_strScheduledBy = scheduledBy;
	}
	
	public String getScheduledBy()
	{
		return m_strScheduledBy;
	}
	
	public void setLastModifiedBy(String modifiedBy)
	{
		m_strLastModifiedBy = modifiedBy;
	}
	
	public String getLastModifiedBy()
	{
		return m_strLastModifiedBy;
	}
	
	public GregorianCalendar getNextRunDate()
	{
		return m_calNextRunDate;
	}
	
	public void setNextRunDate(GregorianCalendar calNextRunDate)
	{
		m_calNextRunDate = calNextRunDate;
	}
	
	public void setDeleted(int deleted)
	{
		m_iDeleted = deleted;
	}

	/**
	 * Stores 1 for true and 0 for false; isDeleted treats any nonzero value as set.
	 */
	public void setSuspended(boolean suspended)
	{
		m_iSuspended = (suspended == true ? 1 : 0);
	}
	
	public void setSuspended(int suspended)
	{
		m_iSuspended = suspended;
	}	
    
    public void setFreqType(int freqType) {
        m_frequencyType = freqType;
    }
    
    public int getFreqType() {
        return m_frequencyType;
    }
	
	public void setDeleted(boolean deleted)
	{
		m_iDeleted = (deleted == true ? 1 : 0);
	}

	public boolean isDeleted()
	{
		return (m_iDeleted != 0);
	}
	
	public void setRoleID(int roleID)
	{
		m_iRoleID = roleID;
	}   
	
	public void setProductID(int productID)
	{
		m_iProductID = productID;
	}
	
	public int getRoleID()
	{
		return m_iRoleID;
	}
	
	public int getProductID()
	{
		return m_iProductID;
	}

	public int getComponentGroupID()
	{
		return m_iComponentGroupID;
	}

	public void setComponentGroupID(int componentGroupID)
	{
		m_iComponentGroupID = componentGroupID;
	}

	public void setHostGroupID(int hostGroupID)
	{
		m_iHostGroupID = hostGroupID;
	}
	
	public int getHostGroupID()
	{
		return m_iHostGroupID;
	}

	public void setComponentID(int componentID)
	{
		m_iComponentID = componentID;
	}
	
	public int getComponentID()
	{
		return m_iComponentID;
	}

	public int getHostID()
	{
		return m_iHostID;
	}

	public void setHostID(int hostID)
	{
		m_iHostID = hostID;
	}

	public int getItemID()
	{
		return m_iItemID;
	}

	public void setItemID(int itemID)
	{
		m_iItemID = itemID;
	}
	
	public int getScheduleID()
	{
		return m_iScheduleID;
	}

	public void setScheduleID(int scheduleID)
	{
		m_iScheduleID = scheduleID;
	}

	public boolean isActionDetailsIDSet()
	{
		return (m_iActionDetailsID != ID_NOT_SET);
	}
	
	public int getActionDetailsID()
	{
		return m_iActionDetailsID;
	}
	
	public void setActionDetailsID(int id)
	{
		m_iActionDetailsID = id;
	}

	public int getActionType()
	{
		return m_iActionType;
	}
	
	public void setActionType(int actionType)
	{
		m_iActionType = actionType;
	}
	
    public String getPolicyName() 
	{
        return m_strPolicyName;
	}

    public void setPolicyName(String policyName) 
	{
		m_strPolicyName = policyName;
	}
	
    public String getResponseName() 
	{
        return m_strResponseName;
	}

    public void setResponseName(String responseName) 
	{
		m_strResponseName = responseName;
	}	
	
	public void setControllerId(int value)
	{
		m_controllerID = value;
	}
	
	public int getControllerID()
	{
			return m_controllerID;
	}
	
	public void setPrincipalIdList(String idlist)
	{
		m_principalidlist = idlist;
	}
	
	public String getPrincipalIdList()
	{
		return m_principalidlist;
	}
	
	// END - activedetails parameters 
	
	private static Connection getConnection()
		throws SQLException
	{
		return DBSManager.getConnection();
	}
	
	/**
	 * Binds positive values as integers and everything else, including 0 and -1, as SQL NULL.
	 */
	public static void setIntValue(PreparedStatement stmt, int position, int value)
    throws SQLException {
        if (value > 0) {
        	stmt.setInt(position, value);
        }
        else {
        	stmt.setNull(position, Types.INTEGER);
        }
    }
	
/**
 * Command 1 cancels the principal's command jobs and returns null. Command 2 returns each row of
 * iss_ActionJobs_ByPrincipal_Get as a list of column values. Any other command, or any handled
 * error, returns null. A null argument throws NullPointerException before the try.
 */
public static List deleteUserSpecificCommandJobs(Integer command, Integer userPrincipalId) {
		
		List allProcessingJobs = new ArrayList();
		int sourceUser = Integer.parseInt(userPrincipalId.toString());
		int executeCommand = Integer.parseInt(command.toString());
		
		Connection conn = null;
		ResultSet rs = null;
		CallableStatement cstmt = null;

		try
		{
			conn = getConnection();
			if(executeCommand == 1){
				cstmt = conn.prepareCall("{call iss_CommandJobs_CancelAll(?)}");
				cstmt.setInt(1, sourceUser);
				cstmt.executeUpdate();
			}else if(executeCommand == 2){
				cstmt = conn.prepareCall("{call iss_ActionJobs_ByPrincipal_Get(?)}");
				cstmt.setInt(1, Integer.parseInt(userPrincipalId.toString()));
				rs= cstmt.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();

				int colNo = rsmd.getColumnCount();
				while(rs.next()){
					List row = new ArrayList();
					// JDBC columns are numbered from 1, so i runs from 1 to colNo inclusive.
					for ( int i = 1; i <= colNo; i++ ) {
						row.add(rs.getObject(i));
					}
					allProcessingJobs.add(row);
				}
				// The result set, statement and connection are closed before this return.
				DAOCommon.close(rs, cstmt, conn);
				return allProcessingJobs;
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
		
		return null;
	}
	
}
