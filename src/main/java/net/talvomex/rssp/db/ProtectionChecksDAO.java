/*
 * Reads and writes protection checks through stored procedures on JDBC connections from
 * DBSManager. Every method opens its own connection, prepares one call, sets its parameters by
 * position and closes result set, statement and connection together in a finally block via
 * DAOCommon.close. The two write methods pass a delimited tag list, the delimiter and a
 * one-character type code; the read methods turn rows into RiskIndex objects. Each SQLException is
 * first given to DAOCommon.handleSQLException, and the write methods then rethrow it to the
 * caller.
 */
package net.talvomex.rssp.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.entity.RiskIndex;

import org.apache.log4j.Logger;

public class ProtectionChecksDAO {

	/**
	 * Both write calls take the same three parameters, in this order: tag list, delimiter, type
	 * code.
	 */
	private static final String SP_UPDATE_PROTECTIONCHECKS ="{call iss_UpdateProtectionChecks (?, ?, ?)}";
	private static final String SP_ADD_PROTECTIONCHECKS ="{call iss_AddProtectionChecks (?, ?, ?)}";
	
	/**
	 * The get call takes one type-code parameter; the available-checks call takes none.
	 */
	private static final String SP_GET_PROTECTIONCHECKS ="{call iss_GetProtectionChecks (?)}";
	private static final String SP_GET_AVAILABLE_PROTECTIONCHECKS ="{call iss_GetAvailableProtectionChecks }";
	
	private static Logger trace = Logger.getLogger(ProtectionChecksDAO.class.getName());
	/**
	 * Updates the protection checks with type 'S'.
	 */
	public static void saveNewProtectionChecks(String tagList, String delimiter)
	throws SQLException {
		saveNewProtectionChecks(tagList,delimiter, 'S');
	}

	/**
	 * Updates the protection checks of the given type from a delimited tag list.
	 */
	public static void saveNewProtectionChecks(String tagList, String delimiter, char cType)
	throws SQLException {
		if (trace.isDebugEnabled()) {
			trace.debug("saveNewProtectionChecks()");
		}
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;

		try {

			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall(SP_UPDATE_PROTECTIONCHECKS );
			cstmt.setString(1, tagList);
			cstmt.setString(2,delimiter);
			// The char type code is sent as a one-character string; the update count returned
			// below is only logged.
			cstmt.setString(3,String.valueOf(cType));

			int updateCount = cstmt.executeUpdate();

			if (trace.isDebugEnabled()) {
				trace.debug("saveNewProtectionChecks(), updateCount = " + updateCount);
			}
		} catch (java.sql.SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
			throw sqle;
		} finally {
			DAOCommon.close(rs, cstmt, conn);
		}

	}

	public static Vector getRiskIndex(Character cType) throws SQLException {
		CallableStatement cstmt = null;
		Connection conn = null;
		ResultSet rs = null;

		Vector vecTagList = new Vector();
		try {
			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall(SP_GET_PROTECTIONCHECKS);
			cstmt.setString(1, String.valueOf(cType));

			rs = cstmt.executeQuery();

			while (rs.next()) {
				// Each row becomes a RiskIndex built from column 1, the int in column 3 and the
				// first character of column 2, so column 2 must be non-empty.
				vecTagList.add(new RiskIndex(rs.getString(1),rs.getInt(3),rs.getString(2).charAt(0)));
			}
		} catch (java.sql.SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
			throw sqle;
		} finally {
			DAOCommon.close(rs, cstmt, conn);
			// returning here discards any exception and yields the rows read so far
			return vecTagList;
		}
	}
	
	public static List<RiskIndex> getAvailableSecurityChecks() throws SQLException {
		List<RiskIndex> list = new ArrayList<RiskIndex>();
		CallableStatement cstmt = null;
		Connection conn = null;
		ResultSet rs = null;

		try {
			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall(SP_GET_AVAILABLE_PROTECTIONCHECKS);

			rs = cstmt.executeQuery();

			while (rs.next()) {
				// Here column 2 is the int, and every check from this call is tagged with type
				// 'U'.
				list.add(new RiskIndex(rs.getString(1), rs.getInt(2), 'U'));
			}
		} catch (java.sql.SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
			throw sqle;
		} finally {
			DAOCommon.close(rs, cstmt, conn);
			// returning here discards any exception and yields the rows read so far
			return list;
		}
	}

	/**
	 * Same parameters and flow as saveNewProtectionChecks, but runs the add procedure instead of
	 * the update one.
	 */
	public static void addProtectionChecks(String strTagList, String delimiter, char cType)
	throws SQLException {
		
		if (trace.isDebugEnabled()) {
			trace.debug("addProtectionChecks()");
		}
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;

		try {
			
			conn = DBSManager.getConnection();
			cstmt = conn.prepareCall(SP_ADD_PROTECTIONCHECKS );
			cstmt.setString(1, strTagList);
			cstmt.setString(2,delimiter);
			cstmt.setString(3,String.valueOf(cType));

			int updateCount;
			updateCount = cstmt.executeUpdate();
						  
			if (trace.isDebugEnabled()) {
				trace.debug("addProtectionChecks(), updateCount = " + updateCount);
			}
		} catch (java.sql.SQLException sqle) {
			DAOCommon.handleSQLException(sqle);
			throw sqle;
		} finally {
			DAOCommon.close(rs, cstmt, conn);
		}
	}

}
