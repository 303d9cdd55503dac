package net.talvomex.rssp.db;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.entity.Host;
import net.talvomex.util.IpConversion;
import net.talvomex.util.StringUtil;

/**
 * Holds one host's fields in memory and also performs the JDBC work that adds hosts and links them
 * to groups. Equality is based on the IP address string alone.
 */
public class HostDAO {
	//defaults to use for an un-initialized HostDAO
	public static final int ID_NOT_SET = -1;
	public static final String EMPTY_STRING = "";

	//member data
	private int m_iHostID = ID_NOT_SET;
	
	private String m_strHostIpAddress = EMPTY_STRING;
	private String m_strHostDNSName = EMPTY_STRING;
	private String m_strHostNBName = EMPTY_STRING;
	private String m_strHostNBDomain = EMPTY_STRING;
	private String m_strHostOSName = EMPTY_STRING;
	private String m_strHostOSVersion = EMPTY_STRING;
	private String m_strHostOSRevisionLevel = EMPTY_STRING;
	/**
	 * This is the only string field that starts as null instead of empty. add() sends null or
	 * empty to the database as SQL NULL either way.
	 */
	private String m_strHostOwner = null;
	private String m_strDateHostAdded = EMPTY_STRING;
	private String m_strGUID = EMPTY_STRING;
	private BigInteger m_biHostIPNbr = BigInteger.ZERO;
	private String m_strMacAddress = EMPTY_STRING;
	
	/**
	 * @return Returns the hostID.
	 */
	public int getHostID() {
		return m_iHostID;
	}
	/**
	 * @param hostID The hostID to set.
	 */
	private void setHostID(int hostID) {
		this.m_iHostID = hostID;
	}
	
	/**
	 * @return Returns the hostIpAddress.
	 */
	public String getHostIpAddress() {
		return m_strHostIpAddress;
	}
	/**
	 * @param hostIpAddress The hostIpAddress to set.
	 */
	public void setHostIpAddress(String hostIpAddress) {
		m_strHostIpAddress = hostIpAddress;
		// The numeric form is always derived from the string, so setting the IP keeps the two in
		// step. Calling setHostIPNbr directly afterwards can make them disagree.
		this.setHostIPNbr(IpConversion.toIpNbr(hostIpAddress));
		try {
			// This resolves the name on every call, which can block on a DNS lookup. If the
			// address cannot be resolved, the previous DNS name is kept.
			setHostDNSName(InetAddress.getByName(hostIpAddress).getHostName());
		} catch (UnknownHostException uhe) {
			;
		}
	}
	/**
	 * @return Returns the hostDNSName.
	 */
	public String getHostDNSName() {
		return m_strHostDNSName;
	}
	/**
	 * @param hostDNSName The hostDNSName to set.
	 */
	public void setHostDNSName(String hostDNSName) {
		m_strHostDNSName = hostDNSName;
	}
	/**
	 * @return Returns the hostNBName.
	 */
	public String getHostNBName() {
		return m_strHostNBName;
	}
	/**
	 * @param hostNBName The hostNBName to set.
	 */
	public void setHostNBName(String hostNBName) {
		m_strHostNBName = hostNBName;
	}
	/**
	 * @return Returns the hostNBDomain.
	 */
	public String getHostNBDomain() {
		return m_strHostNBDomain;
	}
	/**
	 * @param hostNBDomain The hostNBDomain to set.
	 */
	public void setHostNBDomain(String hostNBDomain) {
		m_strHostNBDomain = hostNBDomain;
	}
	/**
	 * @return Returns the hostOSName.
	 */
	public String getHostOSName() {
		return m_strHostOSName;
	}
	/**
	 * @param hostOSName The hostOSName to set.
	 */
	public void setHostOSName(String hostOSName) {
		m_strHostOSName = hostOSName;
	}
	/**
	 * @return Returns the hostOSVersion.
	 */
	public String getHostOSVersion() {
		return m_strHostOSVersion;
	}
	/**
	 * @param hostOSVersion The hostOSVersion to set.
	 */
	public void setHostOSVersion(String hostOSVersion) {
		m_strHostOSVersion = hostOSVersion;
	}
	/**
	 * @return Returns the hostOSRevisionLevel.
	 */
	public String getHostOSRevisionLevel() {
		return m_strHostOSRevisionLevel;
	}
	/**
	 * @param hostOSRevisionLevel The hostOSRevisionLevel to set.
	 */
	public void setHostOSRevisionLevel(String hostOSRevisionLevel) {
		m_strHostOSRevisionLevel = hostOSRevisionLevel;
	}
	/**
	 * @return Returns the hostOwner.
	 */
	public String getHostOwner() {
		return m_strHostOwner;
	}
	/**
	 * @param hostOwner The hostOwner to set.
	 */
	public void setHostOwner(String hostOwner) {
		m_strHostOwner = hostOwner;
	}
	/**
	 * @return Returns the dateHostAdded.
	 */
	public String getDateHostAdded() {
		return m_strDateHostAdded;
	}
	/**
	 * @param dateHostAdded The dateHostAdded to set.
	 */
	private void setDateHostAdded(String dateHostAdded) {
		m_strDateHostAdded = dateHostAdded;
	}
	/**
	 * @return Returns the gUID.
	 */
	public String getGUID() {
		return m_strGUID;
	}
	/**
	 * @param strGUID The gUID to set.
	 */
	public void setGUID(String strGUID) {
		m_strGUID = strGUID;
	}
	/**
	 * @return Returns the m_biHostIPNbr.
	 */
	public BigInteger getHostIPNbr() {
		return m_biHostIPNbr;
	}
	/**
	 * @param hostIPNbr The m_biHostIPNbr to set.
	 */
	public void setHostIPNbr(BigInteger hostIPNbr) {
		m_biHostIPNbr = hostIPNbr;
	}
	/**
	 * @return Returns the m_strMacAddress.
	 */
	public String getMacAddress() {
		return m_strMacAddress;
	}
	/**
	 * @param macAddress The m_strMacAddress to set.
	 */
	public void setMacAddress(String macAddress) {
		m_strMacAddress = macAddress;
	}	
	/**
	 * @param ip String ipAddress Utility function to get BigInteger host IP # from a string ip address.
	 */
	public void setHostIPNbr(String ip) {
		setHostIPNbr(IpConversion.toIpNbr(ip));
	}
	
	//constructor based on IP, only field we need.  DNS name, NB name, and MAC address can
	//come later
	public HostDAO(String hostIpAddress) {
		setHostIpAddress(hostIpAddress);
	}
	
	
	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 * Hosts are only equal based on their IP address
	 */
	public boolean equals(Object host) {
		boolean isEqual = false;
		
		// Classes are compared by name, so a subclass instance never equals a HostDAO. The cast
		// below relies on this check.
		if (host != null 
		  && (host.getClass().getName() == this.getClass().getName())) {
			HostDAO dao = (HostDAO)host;
			
			// This throws if the other host's IP string is null. hashCode is not overridden to
			// match this equality.
			isEqual = dao.getHostIpAddress().equals(this.getHostIpAddress());
		}
		
		return isEqual;
	}

	public static final int HOST_ID_NOT_FOUND = -1;
	private static final String SP_ADD_HOST = "{call Iss_AddHost(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";

	
	//this implementation finds the DAOs hostid assuming it is unique for 
	//the HostDAO objects ip address. then adds it using Iss_AddHost SP
	public void add() throws DBSException {
		//verify if this host already exists
		int iHostID = findHostID(this.getHostIpAddress());
		
		// add() does nothing else when the IP already has an ID. The other fields are not written
		// back for an existing host.
		if (iHostID != HOST_ID_NOT_FOUND) {
			//host exists, don't readd, set id and return success
			this.setHostID(iHostID);
		} else {
			
			//host does not exist, add it
		    Connection 			conn 		= null;
		    CallableStatement	cstmt		= null;
		    ResultSet 			rs			= null;
		        
		    try{
		        conn = DBSManager.getConnection();
		        cstmt = conn.prepareCall(SP_ADD_HOST);
		    	cstmt.setString(1, this.getHostIpAddress());
		        
		    	// Empty strings are bound as SQL NULL. The procedure therefore never receives ""
		    	// for any optional column.
		    	if (StringUtil.isNullOrEmpty(this.getHostDNSName())) {
		    		cstmt.setNull(2,Types.VARCHAR);
		    	} else {
			        cstmt.setString(2, this.getHostDNSName());
		    	}
		    	
		    	if (StringUtil.isNullOrEmpty(this.getHostNBName())) {
		    		cstmt.setNull(3,Types.VARCHAR);
		    	} else {
			        cstmt.setString(3, this.getHostNBName());
		    	}
		    	
		    	if (StringUtil.isNullOrEmpty(this.getHostNBDomain())) {
		    		cstmt.setNull(4,Types.VARCHAR);
		    	} else {
			        cstmt.setString(4, this.getHostNBDomain());
		    	}
		    	
		    	if (StringUtil.isNullOrEmpty(this.getHostOSName())) {
		    		cstmt.setNull(5,Types.VARCHAR);
		    	} else {
			        cstmt.setString(5, this.getHostOSName());
		    	}
		    	
		    	if (StringUtil.isNullOrEmpty(this.getHostOSVersion())) {
		    		cstmt.setNull(6,Types.VARCHAR);
		    	} else {
			        cstmt.setString(6, this.getHostOSVersion());
		    	}
		    	
		    	if (StringUtil.isNullOrEmpty(this.getHostOSRevisionLevel())) {
		    		cstmt.setNull(7,Types.VARCHAR);
		    	} else {
			        cstmt.setString(7, this.getHostOSRevisionLevel());
		    	}
		    	
		    	if (StringUtil.isNullOrEmpty(this.getGUID())) {
		    		cstmt.setNull(8,Types.VARCHAR);
		    	} else {
			        cstmt.setString(8, this.getGUID());
		    	}
		    	
		    	if (StringUtil.isNullOrEmpty(this.getHostOwner())) {
		    		cstmt.setNull(9,Types.VARCHAR);
		    	} else {
			        cstmt.setString(9, this.getHostOwner());
		    	}
		    	
		        // This throws if the IP number was set to null. Parameter 12 is the output that
		        // returns the new ID.
		        cstmt.setBigDecimal(10, new BigDecimal(this.getHostIPNbr()));
		    	
		    	if (StringUtil.isNullOrEmpty(this.getMacAddress())) {
		    		cstmt.setNull(11,Types.VARCHAR);
		    	} else {
			        cstmt.setString(11, this.getMacAddress());
		    	}
		    	
		        cstmt.registerOutParameter(12, java.sql.Types.INTEGER);
		        // the procedure's other arguments take their defaults
		        for (int i = 13; i <= 21; i++) {
		        	cstmt.setNull(i, Types.VARCHAR);
		        }
		
			    //execute the stored procedure
		    	boolean query = cstmt.execute();
		    	// Every result set and update count is consumed before the loop ends. The loop
		    	// stops only when the current result is not a result set and the update count is
		    	// -1.
		    	int updateCount = cstmt.getUpdateCount();
	
		    	//iterative walk through query and resultsets.
		    	for(;;) {
		    	    //if the current result is a resultset, iterate
		    	    //through it and discard the rows
		    		if(query) {
			    		rs = cstmt.getResultSet();
			    		
			    		//drain the resultset so that the out parameter can be read
			    		while(rs.next()) { }
			    		rs.close();
			    	}
			    			    	
		    	    //if there are no more query results or update counts,
		    	    //break out of the infinite loop
		    	    else if(updateCount < 0) {
		    	        break;
		    	    }
		
		    	    //go for the next results
		    	    query = cstmt.getMoreResults();
		    	    updateCount = cstmt.getUpdateCount();
		    	}
		    	
		    	//the out parameter holds the id of the added host
		        int id = cstmt.getInt(12);
		        this.setHostID(id);
		    } catch(SQLException sqle) {
		        DAOCommon.handleSQLException(sqle);
		    } catch(Exception e2) {
		        DAOCommon.handleUnknownException(e2);
		    } finally {
		        DAOCommon.close(rs, cstmt, conn);
	    	}
		}
	}
	
	//using a given IP address attempts to find the hostID (e.g. network interface ID) in the RSSP DB
	//if there is no host, then HOST_ID_NOT_FOUND is returned
	//assume host ip's are unique and return the first one found 
	public static int findHostID(String hostIpAddress) throws DBSException {
		// This is -1, the same value as ID_NOT_SET. An unset ID and a missing host therefore look
		// identical to callers.
		int iHostID = HOST_ID_NOT_FOUND;
		
		Connection 			conn 	= null;
		PreparedStatement	pstmt 	= null;
		ResultSet			rs		= null;
		
		try {
			conn = DBSManager.getConnection();
			pstmt = conn.prepareStatement("SELECT NetworkInterfaceID FROM NetworkInterface WHERE IpV4Address = ?");
			pstmt.setString(1, hostIpAddress);

			rs = pstmt.executeQuery();

			// If several rows share the IP, only the first row returned is used. No ORDER BY is
			// applied, so which row that is depends on the database.
			if (rs.next()) {
				iHostID = rs.getInt(1);
			}

		} catch (SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
		            
		} catch (Exception e2) {
		    DAOCommon.handleUnknownException(e2);         
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// This close is not in a finally block. If a handler rethrows, the close is skipped.
		DAOCommon.close(rs, pstmt, conn);
		return iHostID;
	}
	
	private static final String SP_ADD_GROUP_HOST_LINKS = "{call Iss_AddGroupHostLinks(?, ?, ?, ?, ?)}";
	
	/**
	 * Calls the stored procedure with the host ID and group ID and discards any results it
	 * returns.
	 */
	public static void addGroupHostLinks(int iHostID, int iGroupID) throws DBSException {
	    Connection 			conn 	= null;
	    CallableStatement 	cstmt 	= null;
	    ResultSet 			rs 		= null;
	    
	    try{
	        conn = DBSManager.getConnection();
	        cstmt = conn.prepareCall(SP_ADD_GROUP_HOST_LINKS);
	        cstmt.setInt(1, iHostID);
	        cstmt.setInt(2, iGroupID);
	        // the procedure's other arguments take their defaults
	        cstmt.setNull(3, Types.INTEGER);
	        cstmt.setNull(4, Types.INTEGER);
	        cstmt.setNull(5, Types.INTEGER);

	    	//execute the stored procedure
    		boolean query = cstmt.execute();
    	    int updateCount = cstmt.getUpdateCount();
    	    
    	    //iterative walk through query and resultsets.
    	    for(;;) {
    	        //if the current result is a resultset, iterate
    	        //through it and discard the rows
    	        if(query) {
    		        rs = cstmt.getResultSet();
    	        	
    	        	//drain the resultset to get to the remaining results
    	        	while(rs.next()) {
    	        		;
    	        	}
        	        
        	        rs.close();
    	        }
    	        
    	        //if there are no more query results or update counts,
    	        //break out of the infinite loop
    	        else if(updateCount < 0) {
    	            break;
    	        }
    	      
    	        //go for the next results
    	        query = cstmt.getMoreResults();
    	        updateCount = cstmt.getUpdateCount();
    	    }
	    	
	    } catch(SQLException sqle) {
	        DAOCommon.handleSQLException(sqle);
	    } catch(Exception e2) {
	        DAOCommon.handleUnknownException(e2);
	    } finally {
	        DAOCommon.close(rs, cstmt, conn);
	    }
	}
	
	private static final String SP_GET_HOST_NAMES = "{call Iss_GetSensorIDToHostInfo(?)}";

	/**
	 * componentIds is passed to the procedure as one string, unparsed. Rows from every result set
	 * the procedure returns are collected.
	 */
	public static List getHostsForComponentIds(String componentIds) throws DBSException {
		ArrayList hosts = new ArrayList();
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;

		try {
	        conn = DBSManager.getConnection();
	         
	        cstmt = conn.prepareCall(SP_GET_HOST_NAMES);
	        
	        cstmt.setString(1, componentIds);

	        boolean query = cstmt.execute();
	        int updateCount = cstmt.getUpdateCount();
	    	
	        // iterative walk through query and resultsets.
	        for (;;) {
	        	// if the current result is a resultset, iterate
	        	// through it and collect the hosts
	        	if (query) {
	        		rs = cstmt.getResultSet();
	        		
	        		while (rs.next()) {
	        			Host host = new Host(rs.getInt("NetworkInterfaceID"));
	        			host.setDnsName(rs.getString("HostName"));
	        			host.setIpAddress(rs.getString("IPV4Address"));
	        			// The HostName column fills both the DNS name and the NetBIOS name.
	        			host.setNetBiosName(rs.getString("HostName"));
	        			host.setIpV6(rs.getString("IPV6Address"));
	        	    	hosts.add(host);
	        		}
	        		
	        		rs.close();
	        	}
	        	// if there are no more query results or update counts,
	        	// break out of the infinite loop
	        	else if (updateCount < 0) {
	        		break;
	        	}
	    	  
	        	// go for the next results
	        	query = cstmt.getMoreResults();
	    	    updateCount = cstmt.getUpdateCount();
	        }
		} catch(SQLException sqle) {
	        DAOCommon.handleSQLException(sqle);
	    } catch(Exception e2) {
	        DAOCommon.handleUnknownException(e2);
	    } catch (Throwable t) {
	    	t.printStackTrace();
	    }
	    	    
	    // This close is not in finally, so an exception rethrown by the handlers skips it. An
	    // empty list is returned when no rows match.
	    DAOCommon.close(rs, cstmt, conn);
		
		return hosts;
	}	
}
