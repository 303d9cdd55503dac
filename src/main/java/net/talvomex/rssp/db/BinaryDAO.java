/*
 * Runs two parameterless stored procedures and returns each result set as delimited text encoded
 * to bytes. Both fetch methods take a connection from DBSManager, pass the query result to
 * getResultSetDelimited and close the result set, statement and connection in finally. They use
 * the caller's column delimiter and the platform line separator to end rows. Any SQLException is
 * rethrown wrapped in a ServiceException.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.talvomex.rssp.remote.interfaces.ServiceException;

public class BinaryDAO {
	  public static byte[] getFusionCPEHostGroups(String columnDelimiter) throws ServiceException {
		  Connection conn = null;
	      CallableStatement cstmt = null;
	      ResultSet rs = null;
	      byte[] bytes = null;

	      try 
	      {
	        String strStoredProcedure = "{ call iss_GetFusionCPEHostGroups }";

	        conn = DBSManager.getConnection();
	        cstmt = conn.prepareCall(strStoredProcedure);

	        rs = cstmt.executeQuery();
	        bytes = getResultSetDelimited( rs, columnDelimiter, System.getProperty("line.separator") );
	      } 
	      catch (SQLException e) 
	      {
	        throw new ServiceException(e);
	      } 
	      finally 
	      {
	      	DAOCommon.close(rs, cstmt, conn);
	      }

	      return( bytes );
	  }

	  public static byte[] getCentraAlertingCPEIncidents(String columnDelimiter) throws ServiceException {  
		  Connection conn = null;
	      CallableStatement cstmt = null;
	      ResultSet rs = null;
	      byte[] bytes = null;

	      try 
	      {
	        String strStoredProcedure = "{ call iss_GetIncidents }";

	        conn = DBSManager.getConnection();
	        cstmt = conn.prepareCall(strStoredProcedure);

	        rs = cstmt.executeQuery();
	        bytes = getResultSetDelimited( rs, columnDelimiter, System.getProperty("line.separator") );
	      } 
	      catch (SQLException e) 
	      {
	        throw new ServiceException(e);
	      } 
	      finally 
	      {
	      	DAOCommon.close(rs, cstmt, conn);
	      }
	      
	      return( bytes );
	  }

  /**
   * For a three-column row (5, null, "a") with "," and "\n", the output is "5,,a\n". Nulls become
   * empty fields, every row including the last ends with tokenRow, and an empty result gives a
   * zero-length array. getBytes() encodes with the platform default charset.
   */
  public static byte[] getResultSetDelimited( ResultSet rs, String tokenColumn, String tokenRow ) throws SQLException
  {
    StringBuffer buffer = new StringBuffer();

    // The column count is read once from the metadata and applied to every row.
    int columns = rs.getMetaData().getColumnCount();

    while (rs.next()) {
        for (int i = 1; i <= columns; i++)
        {
        	// The column delimiter goes before each column except the first, so no row starts or
        	// ends with one.
        	if( i > 1 )
        	{
        		buffer.append( tokenColumn );
        	}

            Object object = rs.getObject(i);
            buffer.append( (object == null) ? "" : object.toString() );
        }
        buffer.append( tokenRow );
    }
    
    return( buffer.toString().getBytes() );
}
}
