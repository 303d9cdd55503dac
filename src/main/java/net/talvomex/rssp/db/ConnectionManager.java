/*
 * Contract for supplying JDBC connections and for reacting to SQL exceptions and other unexpected
 * exceptions.
 */
package net.talvomex.rssp.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionManager {
	public void handleSQLException(SQLException sqle);
	public void handleUnexpectedException(Exception e);
	public Connection getConnection() throws SQLException;
	
}
