/*
 * Inserts one audit trail row through the Iss_AddAuditTrail stored procedure and keeps the id the
 * procedure returns. Callers set the user name and event command id, then call add(). add() binds
 * the user (NULL when empty), the current time converted for GMT, and the command id. It registers
 * the fourth parameter as an integer output, runs the call and stores that output as the trail id,
 * which lets later add() calls on the same object return without inserting.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.TimeZone;

import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.StringUtil;

/**
 * AuditTrailDAO represents a way to perform database operations for 
 * auditing tracking information recorded in the auditTrail table.
 **/
public class AuditTrailDAO 
{
  /**
   * Event command ids for setAuditEventCMDID.
   */
  public static final int AUDIT_EVENT_SENSOR_CONTROLLER_STARTED = 1;
  public static final int AUDIT_EVENT_SENSOR_CONTROLLER_STOPPED = 2;

  /**
   * -1 until add() stores the generated id; add() treats any positive value as already inserted.
   */
  private int m_iAuditTrailID = -1;
  private String m_strUserName = "";
  private String m_strAuditTime = "";
  private int m_iAuditEventCMDID = -1;

  private static final String SP_ADD = "{call Iss_AddAuditTrail(?,?,?,?)}";

  public AuditTrailDAO()
  {

  }

  public void setAuditTrailID(int auditTrailID)
  {
    m_iAuditTrailID = auditTrailID;
  }

  public int getAuditTrailID()
  {
    return m_iAuditTrailID;
  }

  public void setUserName(String userName)
  {
    m_strUserName = userName;
  }

  public String getUserName()
  {
    return m_strUserName;
  }

  public String getAuditTime()
  {
    return m_strAuditTime;
  }

  public void setAuditEventCMDID(int cmdID)
  {
    m_iAuditEventCMDID = cmdID;
  }

  public int getAuditEventCMDID()
  {
    return m_iAuditEventCMDID;
  }

  private static void setStringValue(CallableStatement cstmt, int index, String value) throws SQLException {
    if (StringUtil.isNullOrEmpty(value)) {
        cstmt.setNull(index, Types.VARCHAR);
    } else {
        cstmt.setString(index, value);
    }
}

  /**
   * Only a positive id blocks the insert, so an id of 0 or -1, including one left by a failed
   * earlier call, lets add() run again.
   */
  public void add() throws DBSException 
  {
    if (getAuditTrailID() > 0)
    {
      System.out.println("The AuditTrailID already set.");
      return;
    }

    Connection conn = null;
    CallableStatement cstmt = null;

    try 
    {
      conn = DBSManager.getConnection();
      if (conn == null)
      {
        throw new SQLException("AuditTrailDAO:Failed to get a connection from DBSMananger.");
      }
      cstmt = conn.prepareCall(SP_ADD);
      
      // The output parameter is registered before execution so the driver returns the generated id
      // in position 4.
      cstmt.registerOutParameter(4, java.sql.Types.INTEGER);
      if (StringUtil.isNullOrEmpty(m_strUserName))
      {
        cstmt.setNull(1, java.sql.Types.VARCHAR);
      }
      else
      {
        cstmt.setString(1, m_strUserName);
      }
      // Using the current local time converting to UTC time
      TimestampUtil.setTimestamp(cstmt, 2, new Timestamp(System.currentTimeMillis()), 
                                                         Calendar.getInstance(TimeZone.getTimeZone("GMT")));
      cstmt.setInt(3, m_iAuditEventCMDID);

      // Pending update counts are drained with getMoreResults until getUpdateCount reports no
      // positive count, and only then is the output parameter read.
      int updateCount = cstmt.executeUpdate();
      while(updateCount > 0) 
      {
            cstmt.getMoreResults();
            updateCount = cstmt.getUpdateCount();
      }
      // Storing the output id here is what makes a second add() call on this object return early.
      setAuditTrailID(cstmt.getInt(4)); //output id
    } 
	catch (SQLException sqle) 
    {
      DAOCommon.handleSQLException(sqle);
    } 
	catch (Exception e) 
    {
      DAOCommon.handleUnknownException(e);
    } 
	finally 
    {
      DAOCommon.close(cstmt, conn);
    }

  }
}
