/*
 * Holds one host row read from the database and moves host data to and from it through stored
 * procedures. getUngroupedHosts reads one block of hosts and builds one instance per row with
 * populateDAOFromResultSet. getTotalUngroupedHostsCount reads a count for a site range.
 * UpdateUngrouped and GroupHost act on the host ID stored in the instance, so that ID must be
 * loaded or set first. Each database method opens its own connection through getConnection and
 * closes it through DAOCommon.close. Only SQLExceptions are rethrown, wrapped as DBSException;
 * other exceptions go to DAOCommon.handleUnknownException or are printed.
 */
package net.talvomex.rssp.db;

import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Vector;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.IpConversion;

public class UngroupedHostsDAO
{
	@SuppressWarnings("unused")
	private boolean bActive = true; //Debugging: If false, only print the updates instead of executing them

	/**
	 * ID_NOT_SET is the host ID of an instance that has been neither loaded nor given an ID, and
	 * the string fields start as EMPTY_STRING rather than null.
	 */
	public static int ID_NOT_SET = -1;
	public static String EMPTY_STRING = "";
	private int m_iHostID = ID_NOT_SET;
	private String m_strDNSName = UngroupedHostsDAO.EMPTY_STRING;
	private String m_strNBName = UngroupedHostsDAO.EMPTY_STRING;
	private String m_strOSName = UngroupedHostsDAO.EMPTY_STRING;
	private String m_hostIP = UngroupedHostsDAO.EMPTY_STRING;

	public static int	UNGRP_STAT_NOMATCH = 1;
	public static int	UNGRP_STAT_MULTIMATCH = 2;
	public static int	UNGRP_STAT_NOGROUP = 3;
	public static int	UNGRP_STAT_AMBIG_NAME = 4;
	public static int	UNGRP_STAT_NORULES = 5;

	public String getDNSName()
	{
		return m_strDNSName;
	} //end getDNSName

	public void setDNSName(String name)
	{
		m_strDNSName = name;
		return;
	} //end setDNSName

	public String getNBName()
	{
		return m_strNBName;
	} //end getNBName

	public void setNBName(String name)
	{
		m_strNBName = name;
		return;
	} //end setNBName

	public String getOSName()
	{
		return m_strOSName;
	} //end getOSName

	public void setOSName(String name)
	{
		m_strOSName = name;
		return;
	} //end setOSName

	public int getHostID()
	{
	    return m_iHostID;
	} //end getHostID
	
	
	public void setHostID(int HostID)
	{
		    m_iHostID = HostID;
		    return;
	} //end setHostID

	public void setHostIP(String ip) {
		this.m_hostIP = ip;
	}
	
	public String getHostIP() {
		return this.m_hostIP;
	}
	
 
	/**
	 * The result is an empty Vector when the procedure returns no rows. To read the next block,
	 * pass the host ID of the last element of the previous result as lastHostId.
	 */
	public static Vector getUngroupedHosts( 
		int siteRangeID, int lastHostId, int hostBlockSize, Timestamp lastRulesDate ) throws DBSException
	{
	    
	   
	    //Gets list of UngroupedHosts for the next hostBlockSize hosts
	    //after lastHostId

	    Vector vecUngrpHosts = new Vector();
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		DBSException error = null;
		
	    try
	    {
	    	conn = getConnection();
			cstmt = conn.prepareCall("{call Iss_GetUngroupedHosts(?,?,?,?)}");
			cstmt.setInt(1, siteRangeID);
			// The procedure takes the block size before the last host ID, which is the reverse of
			// this method's parameter order. Swapping the two would ask for the wrong block
			// without any error.
			cstmt.setInt(2, hostBlockSize);
			cstmt.setInt(3, lastHostId);
			cstmt.setTimestamp(4, lastRulesDate);
			rs = cstmt.executeQuery();
			while (rs.next())
		    {
			    UngroupedHostsDAO aUngrpHost = new UngroupedHostsDAO();
			    populateDAOFromResultSet(aUngrpHost, rs);
			    vecUngrpHosts.add(aUngrpHost);
	        }

	    } //end try
	    catch (SQLException sqle)
	    {
	    	DAOCommon.handleSQLException(sqle);
			LocalizedMessage msg = new LocalizedMessage("UngroupedHostsDAO.SQLExceptionInGetUngroupedHostsDAO");
			// The vector filled so far is still returned if a non-SQL exception occurs. After an
			// SQLException the stored error is thrown instead, but only after the resources are
			// closed.
			error = new DBSException(msg, sqle);
	    }
	    catch (Exception e)
	    {
	    	DAOCommon.handleUnknownException(e);
	    }
	    catch (Throwable t)
	    {
            System.err.println("Throwable: " + t.toString());
            t.printStackTrace();
	    }
	    // Every Throwable is caught above, so this close is always reached before the stored error
	    // is rethrown.
	    DAOCommon.close(rs, cstmt, conn);
//		 throw error if necessary
		if (error != null)
			throw error;

		return vecUngrpHosts;
	    
	} //end getUngroupedHosts


	//return count of ungrouped hosts for the site range
	public static int getTotalUngroupedHostsCount(int siteRangeID) throws DBSException
	{                     
		int hostCount = 0;	
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		DBSException error = null;
	    try
	    {
	    	conn = getConnection();
			cstmt = conn.prepareCall("{call iss_SiteRangeSummary_Get(?)}");
			cstmt.setInt(1,siteRangeID);
			
			rs = cstmt.executeQuery();
			// The result of next() is not checked. If the procedure returns no rows, getInt fails
			// with an SQLException, and the caller receives it as a DBSException.
			rs.next();
			hostCount = rs.getInt(1);
			
		} //end try
	    catch (SQLException sqle)
	    {
	        // Doubled single quotes in a MessageFormat pattern print as one literal quote, so the
	        // SQLState appears quoted, as in SQLState='XYZ'.
	        String trace = MessageFormat.format(
        	    "SQLException: ErrorCode={0}, SQLState=''{1}''",
	            new Object[] { new Integer(sqle.getErrorCode()), sqle.getSQLState() });
            System.err.println(trace);
	        
			DAOCommon.handleSQLException(sqle);
			LocalizedMessage msg = new LocalizedMessage("UngroupedHostsDAO.SQLExceptionInGetUngroupedHostsCountDAO");
			error = new DBSException(msg, sqle);
	    }
	    catch (Exception e)
	    {
			DAOCommon.handleUnknownException(e);
	    }
		catch (Throwable t)
		{
	        System.err.println("Throwable: " + t.toString());
	        t.printStackTrace();
		}
	    DAOCommon.close(rs, cstmt, conn);
//		 throw error if necessary
		if (error != null)
			throw error;
		
		return hostCount;
	} //end getTotalUngroupedHostsCount



	public String toString()
	{
	    StringBuffer output = new StringBuffer();
	    output.append("HostID:" + getHostID());
	    output.append(",DNSName:" + getDNSName());
	    output.append(",NBName:" + getNBName());
	    output.append(",OSName:" + getOSName());
	    // The IP address is printed under the label HostNbr.
	    output.append(",HostNbr:" + getHostIP());
	    return output.toString();
	} //end toString



	
	//internal Methods------------------------------------------------------------

	private static Connection getConnection() throws SQLException
	{
		// Failures inside DBSManager are only logged here. A null connection becomes one
		// SQLException, so callers have a single failure path to handle.
		Connection conn = null;

		//initialize db
		try
		{
			conn = DBSManager.getConnection();
		}
		catch (SQLException dbse)
		{
			LocalizedMessage msg = new LocalizedMessage("UngroupedHostsDAO.getConnectionErr");
			System.err.println(msg.renderMessage());
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		if (conn == null)
		{
			LocalizedMessage msg = new LocalizedMessage("UngroupedHostsDAO.getConnectionErr2");
			String strMsg = msg.renderMessage();
			throw new SQLException(strMsg);			
		}

		return conn;
	} //end getConnection


	//populate a UngroupedHostsDAO from the current ResultSet row
	protected static void populateDAOFromResultSet(UngroupedHostsDAO dao, ResultSet rs) throws SQLException
	{
		// The column order is fixed as ID, DNS name, NB name and OS name. If a procedure changes
		// its column order, these reads pick up the wrong values.
		dao.setHostID( rs.getInt(1) );
		dao.setDNSName( rs.getString(2) );
		dao.setNBName( rs.getString(3) );
		dao.setOSName( rs.getString(4) );
		// Column 5, when present, is a numeric address turned into text by IpConversion.toIp.
		// Otherwise columns 6 and 7 are cast to Long and passed as a pair to toInetAddress. If
		// none of them are present, the IP keeps its empty default.
		if(rs.getObject(5) != null)
			dao.setHostIP( IpConversion.toIp(rs.getBigDecimal(5).toBigInteger() ) );
		else if (rs.getObject(6) !=null && rs.getObject(7) != null) {
			try {
				dao.setHostIP( IpConversion.toInetAddress(((Long) rs.getObject(6) ).longValue(),
						((Long) rs.getObject(7)).longValue() ).getHostAddress());
			} catch (UnknownHostException e) {
				// A failed conversion leaves the IP as null rather than empty, so toString prints
				// "HostNbr:null".
				dao.setHostIP(null);
				
			}
		}
	} //end populateDAOFromResultSet

	
	/**
	 * Records statusCode, strDetails and jobTime for the host in m_iHostID through
	 * Iss_UpdateUngroupedHost.
	 */
	public void UpdateUngrouped(int statusCode, String strDetails, Timestamp jobTime) throws DBSException
	{
	    //using the SP iss_UpdateUngroupedHost
	    
		Connection conn = null;
		CallableStatement cstmt = null;
		DBSException error = null;
	    
	    try
	    {       if (bActive)
	            {
	                 conn = getConnection();
					cstmt = conn.prepareCall("{call Iss_UpdateUngroupedHost(?,?,?,?)}");
					cstmt.setInt(1,m_iHostID);
					cstmt.setInt(2,statusCode);
					cstmt.setString(3,strDetails);
					cstmt.setTimestamp(4,jobTime);
					cstmt.execute();
	            }
	            else
	            {
	            	// In the print-only branch, a null jobTime makes toString throw, and that
	            	// exception goes to handleUnknownException.
	            	System.out.println("   UPDATE Host #" +
	            	        m_iHostID + ":  code=" + statusCode + ", details='" + strDetails +
	            	        "', timestamp = " + jobTime.toString());
	            }
	    }
	    catch (SQLException sqle)
	    {
	    	DAOCommon.handleSQLException(sqle);
			LocalizedMessage msg = new LocalizedMessage("UngroupedHostsDAO.SQLExceptionInUpdateUngroupedHostDAO");
			error = new DBSException(msg, sqle);
	    }
	    catch (Exception e)
	    {
	    	DAOCommon.handleUnknownException(e);
	    }
    	catch (Throwable t)
    	{
	        System.err.println("Throwable: " + t.toString());
	        t.printStackTrace();
    	}
	    finally
	    {
			// The statement and connection are closed in finally, before the stored error is
			// thrown, so a failed update still releases them.
			DAOCommon.close(cstmt, conn);
			// throw error if necessary
			if (error != null)
				throw error;
		}
	}


	/**
	 * Links the host in m_iHostID to groupID through Iss_AddGroupHostLinks. It returns the sensor
	 * and policy rows that SensorPolicyDAO.loadResultSet builds from the procedure's result set.
	 */
	public Vector GroupHost(int groupID, int getPolicyFrom) throws DBSException
	{ //using SP Iss_AddGroupHostLinks
	    Connection conn = null;
	    CallableStatement cstmt = null;
	    DBSException error = null;
	    ResultSet rs = null;
	    Vector sensorInfo = null;
	    try
	    {
	        if (bActive)
	        {
	            conn = getConnection();
	            cstmt = conn.prepareCall("{call Iss_AddGroupHostLinks(?,?,?,?,?)}");
	            cstmt.setInt(1,m_iHostID);
	            cstmt.setInt(2,groupID);
	            // Parameters 3 and 4 are the same constants, 1 and 0, for every call; only the
	            // host, the group and getPolicyFrom vary.
	            cstmt.setInt(3,1);
	            cstmt.setInt(4,0);
	            cstmt.setInt(5, getPolicyFrom);
	            rs = cstmt.executeQuery();
	        }
	        else
	        {
	            System.out.println("   LINK host #" + m_iHostID +
	                            " to group #" + groupID);
	        }
	    }
	    catch (SQLException sqle)
	    {
	    	DAOCommon.handleSQLException(sqle);
			LocalizedMessage msg = new LocalizedMessage("UngroupedHostsDAO.SQLException_AddUnGroupedHostLinks");
			error = new DBSException(msg, sqle);
	    }
	    catch (Exception e)
	    {
	    	DAOCommon.handleUnknownException(e);
	    }
	    catch (Throwable t)
	    {
            System.err.println("Throwable: " + t.toString());
            t.printStackTrace();
	    }
    	finally
    	{
    		try {
				// loadResultSet runs even when the query failed or was skipped, so it can receive
				// a null rs. Any exception it throws is passed to handleUnknownException.
				sensorInfo = SensorPolicyDAO.loadResultSet(rs);
			}
			catch (Exception e)
			{
		    	DAOCommon.handleUnknownException(e);
			}
			finally
			{
				DAOCommon.close(rs, cstmt, conn);
				// If a stored error exists it is thrown here, after closing, and the loaded
				// sensorInfo is discarded.
				if (error != null) throw error ;
			}
		}
	
		return sensorInfo;
	} //end GroupHost


}
