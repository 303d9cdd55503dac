/*
 * Reads and writes database maintenance options, runs an immediate purge, and builds a text
 * listing of issues, each through the stored procedure named by one of the constants. Every method
 * takes its own connection from DBSManager with the base class credentials, closes statement and
 * connection in finally, and maps failures through the base class handlers. The option document
 * travels as UTF-8 bytes in both directions. The issue listing is a fixed header followed by one
 * formatted line per result row.
 */
package net.talvomex.rssp.server.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.dash.User;

import org.apache.log4j.Logger;

public class DatabaseHandler extends DatabaseObjectHandlerBase {
	// SQL method calls
	protected static final String ISS_GET_DB_OPTIONS_XML    = "{ call iss_GetAllRSDBOptions_xmldoc }";
	protected static final String ISS_SET_DB_OPTIONS_XML = "{ call iss_SetRSDBOptions_xmldoc(?,?)}";
	protected static final String ISS_AUTO_PURGE = "{ call iss_AutoPurge(?)}";
	protected static final String ISS_GET_DESKTOP_ISSUE = "{ call iss_GetDesktopIssueID }";

	public DatabaseHandler(String username, String password) {
		super(Logger.getLogger(DatabaseHandler.class.getName()), username, password);
	}

    /**
     * Joins the first column of every returned row, each followed by the platform line separator,
     * and returns the text as UTF-8 bytes. No rows gives an empty array.
     */
    public byte[] getDBOptions() throws DataAccessException {
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        StringBuffer buffer = new StringBuffer();
        try {
            try {
                conn = DBSManager.getConnection(user, passwd);

                stmt = conn.prepareCall(ISS_GET_DB_OPTIONS_XML);

                rs = stmt.executeQuery();

                while (rs.next()) {
                	// A null column value is appended as the text "null" by StringBuffer.append.
                	String string = rs.getString(1);
                	buffer.append(string);
                    buffer.append(System.getProperty("line.separator"));
                }
                return buffer.toString().getBytes("UTF-8");
            } finally {
                DAOCommon.close(rs, stmt, conn);
            }
        } catch (SQLException sqle) {
            throw handleSQLException(sqle);
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
    }


    public void setDBOptions(byte[] buffer) throws DataAccessException {
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            try {
            	// The audit entry is added before the connection is obtained, so it is recorded
            	// even if the update below fails.
            	AuditManager.addAuditEntry(AuditConstant.DB_AUTO_MAINTENANCE_UPDATE, new HashMap());        	
            	
                conn = DBSManager.getConnection(this.user, passwd);

                stmt = conn.prepareCall(ISS_SET_DB_OPTIONS_XML);

                stmt.setString(1, new String(buffer, "UTF-8")); // convert input data to string using UTF-8 format
                // From here on, user names this local variable and hides the field that holds the
                // connection user name.
                User user = User.getCurrentUser();
                // Without a current user, the procedure receives NULL as its second argument.
                String userNameAudit = (user == null)? null : user.toString();
                stmt.setString(2, userNameAudit);

                stmt.executeUpdate();
            } finally {
                DAOCommon.close(rs, stmt, conn);
            }
        } catch (SQLException sqle) {
            throw handleSQLException(sqle);
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
    }
    
    /**
     * Runs the purge procedure with argument 0 and returns the first row's column values in column
     * order. No row gives an empty array, and any further rows are ignored.
     */
    public Object[] purgeDatabaseNow() throws DataAccessException {
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            try {
                conn = DBSManager.getConnection(user, passwd);

                stmt = conn.prepareCall(ISS_AUTO_PURGE);
                stmt.setInt(1, 0);
                rs = stmt.executeQuery();
                ArrayList results = new ArrayList();
                if (rs.next()) {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    int columnCount = rsmd.getColumnCount();
                    for (int i = 1; i <= columnCount; i++) {
                        results.add(rs.getObject(i));
                    }
                }
                return results.toArray();
            } finally {
                DAOCommon.close(rs, stmt, conn);
            }
        } catch (SQLException sqle) {
            throw handleSQLException(sqle);
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
    }

    protected final static String DOCUMENT_HEADER = "$ANY=Any Signature" + System.getProperty("line.separator");
    /**
     * For issue 12, name "Disk", severity 3, this yields "12=Disk 12  [3]" followed by the line
     * separator.
     */
    protected final static String RECORD_PATTERN = "{0}={1} {2}  [{3}]" + System.getProperty("line.separator");
    
	public byte[] getDesktopIssue() throws DataAccessException {
		Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        StringBuffer buffer = new StringBuffer(DOCUMENT_HEADER);

        try {
            try {
                conn = DBSManager.getConnection(user, passwd);

                stmt = conn.prepareCall(ISS_GET_DESKTOP_ISSUE);

                rs = stmt.executeQuery();

                while (rs.next()) {
                	// The ints are turned into strings before formatting because MessageFormat
                	// would otherwise apply locale number grouping, for example rendering 1234 as
                	// "1,234".
                	String issueID = String.valueOf(rs.getInt(1));  
                	String severity = String.valueOf(rs.getInt(2));
                	String productCheckName = rs.getString(3);
                	String row = MessageFormat.format(RECORD_PATTERN, issueID, productCheckName, issueID, severity);
                	buffer.append(row);
                }
                
                // The bytes use the platform default charset here, unlike the explicit UTF-8 in
                // getDBOptions.
                return buffer.toString().getBytes();
            } finally {
                DAOCommon.close(rs, stmt, conn);
            }
        } catch (SQLException sqle) {
            throw handleSQLException(sqle);
        } catch (Exception e) {
            throw handleUnknownException(e);
        }
	
	}
}
