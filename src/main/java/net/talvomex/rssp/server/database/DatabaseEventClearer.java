/*
 * Clears alerts and observances in the database through JDBC stored procedure calls. Each public
 * method opens its own connection with the credentials held by the base class, binds the
 * parameters, executes, and closes everything in a finally block. SQL errors and any other
 * exceptions become DataAccessException through the base class helpers. The filter-array overload
 * expands the selection into filter strings and calls the string overload once per string, so each
 * string gets its own connection and procedure call.
 */
package net.talvomex.rssp.server.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.talvomex.rssp.console.analysis.ManagedObjectDescriptor;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

public class DatabaseEventClearer extends DatabaseObjectHandlerBase {
	
	
	// constructors
	public DatabaseEventClearer(String useridParam, String passwdParam) {
		super(Logger.getLogger(DatabaseEventClearer.class.getName()), useridParam, passwdParam);
	}

	
	// write (update) methods
	public void clearEvent(long sensorDataId, boolean flag) throws DataAccessException {
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		try {
			try {
				conn = DBSManager.getConnection(user, passwd);
				String query = "{call iss_ClearAlert(?,?)}";
				stmt = conn.prepareCall(query);			
				if (logCategory.isDebugEnabled()) {
					Object[] arr = new Object[2];
					arr[0] = new Long(sensorDataId);
					arr[1] = new Boolean(flag);
					LocalizedMessage clearEvent = new LocalizedMessage("DatabaseEventClearer.ClearEvent", arr);
					logCategory.debug(clearEvent.renderMessage());
				}
				stmt.setLong(1, sensorDataId);
				// The procedure takes the flag as an integer, so true is sent as 1 and false as 0.
				int intFlag = 0;
				if (flag) {
					intFlag = 1;
				}
				stmt.setInt(2, intFlag);
				stmt.execute();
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
	 * If generateFilters returns an empty array, no procedure is called. An exception on one
	 * string stops the loop, and the calls made for earlier strings have already executed.
	 */
	public void clearObservance(Filter[][] selFilters, PersistenceView pv, Boolean flag, User currentUser, Boolean recurse) throws DataAccessException {
		String [] filters = PersistenceViewHandler.generateFilters(selFilters, pv);
		for (int i = 0; i < filters.length; i++) {
			clearObservance(filters[i], pv, flag, currentUser, recurse);
		}
	}

	public void clearObservance(String filters, PersistenceView pv, Boolean flag, User currentUser, Boolean recurse) throws DataAccessException {
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		try {
			try {
				conn = DBSManager.getConnection(user, passwd);
				String query = "{call iss_ClearObservance(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}";
				stmt = conn.prepareCall(query);	
				String nodeList = null;
				ManagedObjectDescriptor desc = new ManagedObjectDescriptor(pv.getManagedObject());
				// When the node id is -1, nodeList stays null and parameter 3 is bound as a null
				// string. Otherwise the id is wrapped in parentheses, so node 42 gives "(42)".
				if(desc.getNodeID() != -1)
					nodeList = "("+desc.getNodeID()+")";
				if (logCategory.isDebugEnabled()) {
					Object[] arr = new Object[2];
					arr[0] = filters;
					arr[1] = flag;
					LocalizedMessage filterAndHost = new LocalizedMessage("DatabaseEventClearer.FilterAndHostClear", arr);
					logCategory.debug(filterAndHost.renderMessage());
				}
				// A null or empty filter string is sent as SQL NULL rather than as an empty
				// string.
				if (filters == null || filters.equals("")) {
					stmt.setNull(1, java.sql.Types.VARCHAR);
				} else {
					stmt.setString(1, filters);
				}			
				stmt.setString(2, "|");
				stmt.setString(3, nodeList);
				stmt.setString(4, desc.getType());						
				stmt.setString(5, PersistenceViewHandler.getString(pv.getFlag(0)));			
				stmt.setString(6, PersistenceViewHandler.getString(pv.getFlag(1)));
				stmt.setString(7, PersistenceViewHandler.getString(pv.getFlag(2)));
				stmt.setString(8, "-1");
				int intFlag = 0;
				// flag is a Boolean, so a null value fails to unbox here, and the resulting
				// exception is reported through handleUnknownException.
				if (flag) {
					intFlag = 1;
				}
				stmt.setInt(9, intFlag);
				// A missing user aborts before execute. The exception is raised inside the try, so
				// it passes through the outer catch clauses rather than leaving the method
				// directly.
				if (currentUser != null) {
					stmt.setString(10, currentUser.getGroupsString());
				} else {
					throw new DataAccessException(new LocalizedMessage("DatabaseEventClearer.UnknownUser"));
				}
				
				String recurseValue = "Y";
				
				// A null recurse is treated the same as true and sends "Y"; only an explicit false
				// sends "N".
				if ((recurse == null) || (recurse)) {
					recurseValue = "Y";
				} else {
					recurseValue = "N";
				}
				
				stmt.setString(11, recurseValue);
				
				stmt.execute();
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
