/*
 * Stores one name/value parameter belonging to an audit trail entry and writes it as a row through
 * the Iss_AddAuditInfo stored procedure. Callers set the trail id and the four string fields
 * through the setters, then call add(). add() takes a connection from DBSManager, binds the fields
 * in order, runs the call, and hands any failure to DAOCommon. The statement and connection are
 * closed whether or not the call succeeds.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import net.talvomex.util.StringUtil;

public class AuditInfoDAO 
{
  private int m_iAuditInfoID = -1;
  /**
   * Stays -1 unless setAuditTrailID is called, and add() passes it through unchanged, so a caller
   * that skips the setter sends -1 to the procedure.
   */
  private int m_iAuditTrailID = -1;
  private String m_strParamName = "";
  private String m_strParamValue = "";
  private String m_strParamDataType = "";
  private String m_strParamDesignator = "";

  /**
   * The five placeholders are bound in order: trail id, then name, value, data type and
   * designator.
   */
  private static final String SP_ADD = "{call Iss_AddAuditInfo(?,?,?,?,?)}";

  public AuditInfoDAO()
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

  public void setParamName(String paramName)
  {
    m_strParamName = paramName;
  }

  public String getParamName()
  {
    return m_strParamName;
  }

  public void setParamValue(String paramValue)
  {
    m_strParamValue = paramValue;
  }

  public String getParamValue()
  {
    return m_strParamValue;
  }

  public void setParamDataType(String dataType)
  {
    m_strParamDataType = dataType;
  }

  public String getParamDataType()
  {
    return m_strParamDataType;
  }

  public void setParamDesignator(String designator)
  {
    m_strParamDesignator = designator;
  }

  public String getParamDesignator()
  {
    return m_strParamDesignator;
  }

  /**
   * Null and empty strings both go to the procedure as SQL NULL, so the "" defaults of unset
   * fields are stored as NULL rather than as empty text.
   */
  private static void setStringValue(CallableStatement cstmt, int index, String value) throws SQLException {
    if (StringUtil.isNullOrEmpty(value)) {
        cstmt.setNull(index, Types.VARCHAR);
    } else {
        cstmt.setString(index, value);
    }
}

  public void add() throws DBSException 
  {
    Connection conn = null;
    CallableStatement cstmt = null;

    try 
    {
      conn = DBSManager.getConnection();
      // Turning a null connection into an SQLException sends it through the same DAOCommon handler
      // as any database error.
      if (conn == null)
      {
        throw new SQLException("AuditInfoDAO:Failed to get a connection from DBSManager.");
      }
      cstmt = conn.prepareCall(SP_ADD);

      cstmt.setInt(1, m_iAuditTrailID);
      setStringValue(cstmt, 2, m_strParamName);
      setStringValue(cstmt, 3, m_strParamValue);
      setStringValue(cstmt, 4, m_strParamDataType);
      setStringValue(cstmt, 5, m_strParamDesignator);

      cstmt.executeUpdate();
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
      // Runs on success and on both exception paths, so the statement and connection are released
      // even when executeUpdate fails.
      DAOCommon.close(cstmt, conn);
    }
  }
}
