/*
 * Holds one schedule record in memory and moves it to and from the database through stored
 * procedures. The ID constructor and getAllScheduleDAO both fill objects through loadSchedule,
 * which reads result columns 1 to 16 by position. add and update bind the same fields in that
 * order, sending SQL NULL for values they treat as unset. add requires that no ID is set and
 * stores the ID returned in its out parameter, while update requires a positive ID. delete only
 * sets the deleted flag and calls update, so the row is kept. The no-argument add, update and
 * delete open and close their own connection, while the Connection overloads leave the connection
 * to the caller.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 *
 * Data Access Object class for Schedule
 * 
 */
public class ScheduleDAO
{

	/**
	 * -1 is the default for the numeric fields below; add and update send SQL NULL for such unset
	 * values, so -1 is never written for those columns.
	 */
	public static final int ID_NOT_SET = -1;
	public static final String EMPTY_STRING = "";

	public ScheduleDAO()
	{
	}

	/**
	 * 
	 * Load a ScheduleDAO with the data from the
	 * database table for the specified ID
	 * 
	 * @param idPKey
	 * @throws DBSException 
	 */
	public ScheduleDAO(long idPKey) throws DBSException 
	{
		// The narrowing cast wraps IDs outside the int range; for example 4294967297L becomes 1.
		int scheduleID = (int)idPKey;	// cast the idPKey to an int
		ResultSet rs = null;
		Connection conn = null;
		CallableStatement cstmt = null;

		DBSException error = null;

		try
		{
			// Create a connection to the database

			conn = getConnection();

			// Prepare the stored procedure call

			cstmt =
				conn.prepareCall("{call Iss_GetSchedule(?)}");	
			cstmt.setInt(1, scheduleID);
			rs = cstmt.executeQuery();
			// An empty result builds a message keyed by the ID, but no rows are loaded, so the
			// fields keep their defaults.
			if (!rs.next())
			{
				Object[] arr = new Object[1];
				arr[0] = new Integer(scheduleID);
				LocalizedMessage msg =
					new LocalizedMessage(
						"ScheduleDAO.NoRecordForID",
						arr);
				error = new DBSException(msg);
			} 
			else
			{				
				// Each row overwrites every field, so if the procedure returned several rows, the
				// last one would win.
				do
				{
					loadSchedule(rs);

				} while (rs.next());
			}
		}
		catch (java.sql.SQLException sqle)
		{
			DAOCommon.handleSQLException( sqle );
		}
		catch (Exception e)
		{
            DAOCommon.handleUnknownException( e );
		}
		finally
		{
			// Runs in finally, so the result set, statement and connection are closed on both the
			// success and the error paths.
			DAOCommon.close(rs, cstmt, conn);
		}
	} // ScheduleDAO

	// private member data

	private int m_iScheduleID = ID_NOT_SET;
	private String m_strDescription = EMPTY_STRING;
	private int m_iEnabled = 0;
	private int m_iFreqType = ID_NOT_SET;
	private int m_iFreqInterval = ID_NOT_SET;
	private int m_iFreqSubType = ID_NOT_SET;
	private int m_iFreqSubInterval = ID_NOT_SET;
	private int m_iFreqRelativeInt = ID_NOT_SET;
	private int m_iFreqRecurFactor = ID_NOT_SET;
	/**
	 * The long fields take -1 through widening, so both dates also start as unset.
	 */
	private long m_lActiveStartDate = ID_NOT_SET;
	private long m_lActiveEndDate = ID_NOT_SET;
	private int m_iActiveStartTOD = ID_NOT_SET;
	private int m_iActiveEndTOD = ID_NOT_SET;
	private int m_iNumSchedScans = ID_NOT_SET;
	private int m_iDeleted = 0;
	/**
	 * A null time zone is resolved lazily by getTimeZone rather than here.
	 */
	private String m_strTimeZone = null;

	public String getTimeZone()
	{
		// The first read fixes the zone to the JVM default ID and stores it, so a later change to
		// the default does not change this object, and add and update never send null.
		if(m_strTimeZone==null)
			m_strTimeZone = TimeZone.getDefault().getID();
		
		return m_strTimeZone;
	}
	
	public void setTimeZone(String strTimeZoneID)
	{
		m_strTimeZone = strTimeZoneID ;
	}
	

	public void setDeleted(boolean deleted)
	{
		// Booleans are stored as 1 or 0; isDeleted treats any nonzero value, including one loaded
		// from the database, as deleted.
		m_iDeleted = deleted ? 1 : 0;
	}

	public void setDeleted(int deleted)
	{
		m_iDeleted = deleted;
	}

	public int getDeleted()
	{
		return m_iDeleted;
	}

	public boolean isDeleted()
	{
		return (m_iDeleted != 0);
	}
	
	public void setScheduleID(int id)
	{
		m_iScheduleID = id;
	}

	public int getScheduleID()
	{
		return m_iScheduleID;
	}

	public void setDescription(String description)
	{
		m_strDescription = description;
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	public void setEnabled(int enabled)
	{
		m_iEnabled = enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		m_iEnabled = enabled ? 1 : 0;
	}

	public int getEnabled()
	{
		return m_iEnabled;
	}
	
	public boolean isEnabled()
	{
		return (m_iEnabled != 0);
	}

	public void setFreqType(int freqType)
	{
		m_iFreqType = freqType;
	}

	public int getFreqType()
	{
		return m_iFreqType;
	}

	public void setFreqInterval(int interval)
	{
		m_iFreqInterval = interval;
	}

	public int getFreqInterval()
	{
		return m_iFreqInterval;
	}

	public void setFreqSubType(int type)
	{
		m_iFreqSubType = type;
	}

	public int getFreqSubType()
	{
		return m_iFreqSubType;
	}

	public void setFreqSubInterval(int interval)
	{
		m_iFreqSubInterval = interval;
	}

	public int getFreqSubInterval()
	{
		return m_iFreqSubInterval;
	}

	public void setFreqRelativeInt(int relativeInt)
	{
		m_iFreqRelativeInt = relativeInt;
	}

	public int getFreqRelativeInt()
	{
		return m_iFreqRelativeInt;
	}

	public void setFreqRecurFactor(int factor)
	{
		m_iFreqRecurFactor = factor;
	}

	public int getFreqRecurFactor()
	{
		return m_iFreqRecurFactor;
	}

	public void setActiveStartDate(long start)
	{
		m_lActiveStartDate = start;
	}

	public long getActiveStartDate()
	{
		return m_lActiveStartDate;
	}

	public void setActiveEndDate(long end)
	{
		m_lActiveEndDate = end;
	}

	public long getActiveEndDate()
	{
		return m_lActiveEndDate;
	}

	public void setActiveStartTOD(int startTOD)
	{
		m_iActiveStartTOD = startTOD;
	}

	public int getActiveStartTOD()
	{
		return m_iActiveStartTOD;
	}

	public void setActiveEndTOD(int endTOD)
	{
		m_iActiveEndTOD = endTOD;
	}

	public int getActiveEndTOD()
	{
		return m_iActiveEndTOD;
	}

	public void setNumSchedScans(int num)
	{
		m_iNumSchedScans = num;
	}

	public int getNumSchedScans()
	{
		return m_iNumSchedScans;
	}

	public boolean isScheduleIDset()
	{
		// Zero and negative IDs, including the -1 default, count as unset; add refuses to run when
		// this is true and update refuses to run when it is false.
		return (m_iScheduleID > 0);
	}

	/**
	 * Opens a connection, delegates to update(conn) and closes the connection in finally, so the
	 * caller never sees the connection.
	 */
	public void update() throws DBSException
	{
		Connection conn = null;
		try
		{
			conn = getConnection();
			update(conn);
		}
		catch (java.sql.SQLException sqle)
		{
			DAOCommon.handleSQLException( sqle );
		}
		catch (Exception e)
		{
            DAOCommon.handleUnknownException( e );
		}
		finally
		{
			DAOCommon.close(conn);
		}	
	}
	/**
	 * Takes this ScheduleDAO and stores it in the
	 * database so that it will be retrieved as this
	 * ScheduleDAO upon next request.
	 * 
	 * @throws DBSException 
	 * @throws SQLException 
	 */
	public void update(Connection conn)
		throws DBSException, SQLException
		{
			
		if (!isScheduleIDset())
		{
			LocalizedMessage msg = new LocalizedMessage("ScheduleDAO.IDMustBeSet");
			throw new DBSException(msg);
		}

		CallableStatement cstmt = null;
		try
		{
			// Positions 1 to 16 mirror the column order read in loadSchedule, so adding or moving
			// a field means changing both places.
			cstmt = conn.prepareCall("{call Iss_UpdateSchedule(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			cstmt.setInt(1, m_iScheduleID);
			cstmt.setString(2, m_strDescription);
			cstmt.setInt(3, m_iEnabled);
			cstmt.setInt(4, m_iFreqType);
			cstmt.setInt(5, m_iFreqInterval);

			// The subtype is sent only when it is positive; 0 or the -1 default is treated as
			// absent.
			if (m_iFreqSubType > 0)
			{
				cstmt.setInt( 6, m_iFreqSubType);
			} 
			else
			{
				cstmt.setNull(6, m_iFreqSubType);
			}

			cstmt.setInt(7, m_iFreqSubInterval);
			cstmt.setInt(8, m_iFreqRelativeInt);

			// The recur factor, both dates, the end time of day and the scan count follow the same
			// rule: a positive value is sent, and 0 or -1 becomes SQL NULL.
			if (m_iFreqRecurFactor > 0)
			{
				cstmt.setInt( 9, m_iFreqRecurFactor);
			} 
			else
			{
				cstmt.setNull(9, java.sql.Types.INTEGER);
			}

			if (m_lActiveStartDate > 0)
			{
				cstmt.setLong(10, m_lActiveStartDate);
			} 
			else
			{
				cstmt.setNull(10, java.sql.Types.INTEGER);
			}

			if (m_lActiveEndDate > 0)
			{
				cstmt.setLong(11, m_lActiveEndDate);
			} 
			else
			{
				cstmt.setNull(11, java.sql.Types.INTEGER);
			}

			// The start time of day uses >= 0, so 0 is sent as a real value, whereas an end time
			// of day of 0 becomes NULL.
			if (m_iActiveStartTOD >= 0)
			{
				cstmt.setInt( 12, m_iActiveStartTOD);
			} 
			else
			{
				cstmt.setNull(12, java.sql.Types.INTEGER);
			}

			if (m_iActiveEndTOD > 0)
			{
				cstmt.setInt( 13, m_iActiveEndTOD);
			} 
			else
			{
				cstmt.setNull(13, java.sql.Types.INTEGER);
			}

			if (m_iNumSchedScans > 0)
			{
				cstmt.setInt( 14, m_iNumSchedScans);
			} 
			else
			{
				cstmt.setNull(14, java.sql.Types.INTEGER);
			}
			
			cstmt.setInt(15, m_iDeleted);
			// Calls getTimeZone rather than reading the field, so an unset zone is sent as the JVM
			// default ID.
			cstmt.setString(16, getTimeZone());
			cstmt.executeUpdate();
		} 
		finally
		{
			// Only the statement is closed here; the connection belongs to the caller.
			if (cstmt != null)
			{
				cstmt.close();
			}
		}
	}

	/**
	 * When the query returns no rows, the Vector comes back empty rather than null.
	 */
	public static Vector getAllScheduleDAO()
	{
		Vector vecAllSchedule = new Vector();

		ResultSet rs = null;
		Connection conn = null;
		CallableStatement cstmt = null;

		DBSException error = null;

		try
		{
			// Create a connection to the database

			conn = getConnection();

			// Prepare the stored procedure call

			cstmt =
				conn.prepareCall("{call Iss_GetAllSchedule}");

			rs = cstmt.executeQuery();

			if (!rs.next())
			{
				LocalizedMessage msg =
					new LocalizedMessage(
						"ScheduleDAO.NoRecordsFound");
				error = new DBSException(msg);
			} 
			else
			{
				do
				{
					// Each row gets a fresh DAO, so no state leaks between schedules.
					ScheduleDAO schedule = new ScheduleDAO();
					schedule.loadSchedule(rs);
					vecAllSchedule.add(schedule);
				} while (rs.next());
			}
		}
		catch (java.sql.SQLException sqle)
		{
			DAOCommon.handleSQLException( sqle );
		}
		catch (Exception e)
		{
            DAOCommon.handleUnknownException( e );
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		// The close call sits after the try block rather than in a finally block.
		DAOCommon.close(rs, cstmt, conn);
		return vecAllSchedule;		
	}

	private void loadSchedule(ResultSet rs)
		throws SQLException
	{
		setScheduleID(rs.getInt(1));
		setDescription(rs.getString(2));
		setEnabled(rs.getInt(3));
		setFreqType(rs.getInt(4));
		setFreqInterval(rs.getInt(5));
		setFreqSubType(rs.getInt(6));
		setFreqSubInterval(rs.getInt(7));
		setFreqRelativeInt(rs.getInt(8));
		setFreqRecurFactor(rs.getInt(9));
		setActiveStartDate(rs.getLong(10));
		setActiveEndDate(rs.getLong(11));
		setActiveStartTOD(rs.getInt(12));
		setActiveEndTOD(rs.getInt(13));
		setNumSchedScans(rs.getInt(14));
		setDeleted(rs.getInt(15));
		setTimeZone(rs.getString(16));
	}

	/**
	 * Same connection wrapper as update(): it opens a connection, calls add(conn) and closes the
	 * connection in finally.
	 */
	public void add()
		throws DBSException
	{
		Connection conn = null;
		
		try
		{
			conn = getConnection();
			add(conn);
		}
		catch (java.sql.SQLException sqle)
		{
			DAOCommon.handleSQLException( sqle );
		}
		catch (Exception e)
		{
            DAOCommon.handleUnknownException( e );
		}
		finally
		{
			DAOCommon.close(conn);
		}	
		
	}
	
	/**
	 * This method is used to store this ScheduleDAO
	 * as a new entry in the database so that it can
	 * be retrieved later.
	 * 
	 * @throws DBSException 
	 * @throws SQLException 
	 */
	public void add(Connection conn)
		throws DBSException, SQLException
	{
		// A positive ID means the object already maps to a row, so it is rejected with a localized
		// message that carries the ID.
		if (isScheduleIDset())
		{
			Object[] arr = new Object[1];
			arr[0] = new Integer(getScheduleID());
			LocalizedMessage msg =
				new LocalizedMessage("ScheduleDAO.NoRecordsFound", arr);
			throw new DBSException(msg);
		}

		CallableStatement cstmt = null;

		try
		{
			// Parameter 1 is the out parameter for the generated ID, which takes the place of the
			// ID input that update uses in position 1.
			cstmt = conn.prepareCall("{call Iss_AddSchedule(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
			// register the "out" parameter

			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);

			// A null or empty description is sent as SQL NULL on insert, while update sends the
			// field as it is.
			if (m_strDescription != null && !m_strDescription.equals(EMPTY_STRING))
			{
				cstmt.setString(2, m_strDescription);
			} 
			else
			{
				cstmt.setNull(2, java.sql.Types.VARCHAR);
			}

			cstmt.setInt(3, m_iEnabled);
			cstmt.setInt(4, m_iFreqType);
			cstmt.setInt(5, m_iFreqInterval);

			if (m_iFreqSubType > 0)
			{
				cstmt.setInt( 6, m_iFreqSubType);
			} 
			else
			{
				cstmt.setNull(6, m_iFreqSubType);
			}

			cstmt.setInt( 7, m_iFreqSubInterval);
			cstmt.setInt( 8, m_iFreqRelativeInt);

			if (m_iFreqRecurFactor > 0)
			{
				cstmt.setInt( 9, m_iFreqRecurFactor);
			} 
			else
			{
				cstmt.setNull(9, java.sql.Types.INTEGER);
			}

			if (m_lActiveStartDate > 0)
			{
				cstmt.setLong(10, m_lActiveStartDate);
			} 
			else
			{
				cstmt.setNull(10, java.sql.Types.INTEGER);
			}

			if (m_lActiveEndDate > 0)
			{
				cstmt.setLong(11, m_lActiveEndDate);
			} 
			else
			{
				cstmt.setNull(11, java.sql.Types.INTEGER);
			}

			if (m_iActiveStartTOD >= 0)
			{
				cstmt.setInt( 12, m_iActiveStartTOD);
			} 
			else
			{
				cstmt.setNull(12, java.sql.Types.INTEGER);
			}

			if (m_iActiveEndTOD > 0)
			{
				cstmt.setInt( 13, m_iActiveEndTOD);
			} 
			else
			{
				cstmt.setNull(13, java.sql.Types.INTEGER);
			}

			if (m_iNumSchedScans > 0)
			{
				cstmt.setInt( 14, m_iNumSchedScans);
			} 
			else
			{
				cstmt.setNull(14, java.sql.Types.INTEGER);
			}

			cstmt.setInt(15, m_iDeleted);
			cstmt.setString(16, getTimeZone());
			// Keeps advancing while the last result was a positive update count, and stops at 0 or
			// at -1 (no more results); only then is the out parameter read.
			int updateCount = cstmt.executeUpdate();

			// drain any further results before reading the out parameter

			while (updateCount > 0)
			{
				cstmt.getMoreResults();
				updateCount = cstmt.getUpdateCount();
			}

			int scheduleID = cstmt.getInt(1);
			// Storing the generated ID makes isScheduleIDset true, so update can follow and a
			// second add of the same object is rejected.
			setScheduleID(scheduleID);
		} 
		finally
		{
			if (cstmt != null)
			{
				cstmt.close();
			}
		}
	}

	public void delete()
		throws DBSException
	{
		// This is a soft delete, so the ID must already be set or update throws.
		setDeleted(true);
		update();
	}
	
	public void delete(Connection conn)
		throws DBSException, SQLException
	{
		setDeleted(true);
		update(conn);
	}
	
	/**
	 * Any Throwable from DBSManager is printed and swallowed, and a null connection then becomes
	 * an SQLException so that callers' SQLException handling applies.
	 */
	private static Connection getConnection()
		throws SQLException
	{
        Connection conn = null;
        try
        {
            conn = DBSManager.getConnection();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        
		if (conn == null)
		{
			throw new SQLException(
				"ScheduleDAO:Failed to get a connection from DBSMananger.");
		}
		return conn;	
	}

    /**
     * The next run date is kept in memory only; none of the stored procedure calls read or write
     * it, and ScheduleTranslator fills it.
     */
    protected Date nextRunDate = null;
	public void setNextRunDate( Date date )  { nextRunDate = date; }
    public Date getNextRunDate()              { return nextRunDate; }
    
	/**
	 * Like nextRunDate, this flag is never bound to or loaded from the stored procedures.
	 */
	private boolean m_bRunOnceImmediately = false;
	public void setRunOnceImmediately( boolean trueOrFalse ) { m_bRunOnceImmediately = trueOrFalse; }
	public boolean runOnceImmediately() { return m_bRunOnceImmediately; }
    
}
