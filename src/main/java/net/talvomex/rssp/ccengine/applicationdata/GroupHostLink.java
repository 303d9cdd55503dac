package net.talvomex.rssp.ccengine.applicationdata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;

/**
 * Holds one row of GroupHostLinks, with the host id taken from the NetworkInterfaceID column.
 */
class GroupHostLink {

	private int m_iGroupID = 0;
	private int m_iHostID = 0;

	/**
	 * Returns the group id
	 * 
	 * @return the group ID
	 */
	public int getGroupID() {
		return m_iGroupID;
	}

	/**
	 * Returns the host id
	 * 
	 * @return the host ID
	 */
	public int getHostID() {
		return m_iHostID;
	}

	/**
	 * Sets the group ID
	 * 
	 * @param iGroupID the group ID
	 */
	public void setGroupID(int iGroupID) {
		m_iGroupID = iGroupID;
	}

	/**
	 * Sets the host id
	 * 
	 * @param iHostID the host ID
	 */
	public void setHostID(int iHostID) {
		m_iHostID = iHostID;
	}

	/**
	 * Constructor
	 * 
	 * @param iGroupID the group ID
	 * @param iHostID the host ID
	 */
	public GroupHostLink(int iGroupID, int iHostID) {
		m_iGroupID = iGroupID;
		m_iHostID = iHostID;
	}

	/**
	 * An SQL failure is thrown as a DBSException; any other failure is swallowed and yields
	 * whatever rows were read so far, possibly none. The connection, statement and result set are
	 * closed before returning.
	 */
	public static Vector getAllGroupHostLinks() throws DBSException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String query = null;
		Vector vector = new Vector();
		try {
			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			query = "SELECT GroupID,NetworkInterfaceID FROM GroupHostLinks";
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				vector.add(new GroupHostLink(rs.getInt(1), rs.getInt(2)));
			}
		}
		catch (SQLException sqle) {
			throw DAOCommon.handleSQLException(sqle);
		}

		catch (Throwable e) {
		}
		finally {
			DAOCommon.close(rs, stmt, conn);
		}
		return vector;
	}
}
