/*
 * Represents one software instance, identified by host id, role id and name together, and keeps it
 * in the SoftwareInstance table. add first asks exitsInDatabase whether a row with all three
 * values is present, and only if there is none does it call the Iss_AddSoftwareInstance procedure.
 * delete removes matching rows with plain SQL. Each operation opens its own connection from
 * DBSManager and hands it back through DAOCommon.close.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access object for a named software instance of a role on a host.
 */
public class SoftwareInstanceDAO {
	/**
	 * JDBC call escape that takes host id, role id and name, which add binds in that order.
	 */
	public final static String SP_ADD_SOFTWARE_INSTANCE = "{call Iss_AddSoftwareInstance(?,?,?)}";
	
	private int m_iHostID = -1;
	private int m_iRoleID = -1;
	private String m_strName = "";

	/**
	 * @return int
	 */
	public int getHostID() {
		return m_iHostID;
	}
	
	/**
	 * @param hostID
	 */
	public void setHostID(int hostID) {
		m_iHostID = hostID;
	}
	
	/**
	 * @return int
	 */
	public int getRoleID() {
		return m_iRoleID;
	}
	
	/**
	 * @param roleID
	 */
	public void setRoleID(int roleID) {
		m_iRoleID = roleID;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public SoftwareInstanceDAO(int iHostID, int iRoleID, String strName){
		m_iHostID = iHostID;
		m_iRoleID = iRoleID;
		m_strName = strName;
	}
	
	/**
	 * Equal when the other object is of the same class and has the same
	 * host id, role id and name.
	 */
	public boolean equals(Object software){
		// Two instances are equal only when host id, role id and name all match, the same triple
		// the database queries filter on.
		if(software == null || software.getClass().getName() != this.getClass().getName())
			return false;
		SoftwareInstanceDAO dao = (SoftwareInstanceDAO)software;
		return dao.getHostID() == this.getHostID() &&
			   dao.getRoleID() == this.getRoleID() &&
			   dao.getName().equals(this.getName());
	}
	
	
	/**
	 * Only add the software instance when it is not a duplicate.
	 */
	 public void add() throws DBSException{
		/* if the software instance is a duplicate */
		if (exitsInDatabase()) return;
		
		Connection conn = null;
		CallableStatement cstmt = null;
		try {
			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall(SP_ADD_SOFTWARE_INSTANCE);
			cstmt.setInt(1, getHostID ());
			cstmt.setInt(2, getRoleID ());
			cstmt.setString(3, getName ());
			cstmt.executeUpdate();
		} catch ( SQLException sqle ) {
			DAOCommon.handleSQLException(sqle);
		} catch ( Exception e ) {
			DAOCommon.handleUnknownException(e);
		}finally{
			// Runs whether or not the call succeeded, so the statement and connection are handed
			// back even after an error.
			DAOCommon.close(cstmt, conn);
		}
	}
	
	/**
	 * Deletes every row whose host, role and name all equal this object's values; if no row
	 * matches, the table is left unchanged.
	 */
	public void delete () {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try{
			conn = DBSManager.getConnection();
			pstmt = conn
				.prepareStatement("DELETE FROM SoftwareInstance "
						+ "WHERE HostID=? AND RoleID=? AND Name=?");
			pstmt.setInt(1, getHostID());
			pstmt.setInt(2, getRoleID());
			pstmt.setString(3, getName());
			pstmt.executeUpdate();
		} catch ( SQLException sqle ) {
			DAOCommon.handleSQLException(sqle);
		} catch ( Exception e ) {
			DAOCommon.handleUnknownException(e);
		} finally {
			DAOCommon.close(pstmt, conn);
		}
	}
	
	
	/**
	 * Returns true when the query returns at least one row. Errors are passed to the DAOCommon
	 * handlers, and if those return, false is reported as though no row existed.
	 */
	public boolean exitsInDatabase() throws DBSException{
		boolean bExists = false;
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {			
			conn = DBSManager.getConnection();
			pstmt = conn.prepareStatement("SELECT * FROM SoftwareInstance "
					+ "WHERE HostID = ? " + "AND RoleID = ? " + "AND Name= ?");

			pstmt.setInt(1, getHostID());
			pstmt.setInt(2, getRoleID());
			pstmt.setString(3, getName());

			rs = pstmt.executeQuery();
			if (rs.next()) bExists = true;

		} catch (SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
		} catch (Exception e) {
			DAOCommon.handleUnknownException(e);
		} catch (Throwable t) {t.printStackTrace();}
		// Closes the result set, statement and connection once the query and any handler have
		// finished.
		DAOCommon.close(rs, pstmt, conn);
		return bExists;
	}
}
