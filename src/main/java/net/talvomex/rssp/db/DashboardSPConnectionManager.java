/*
 * Hands out DBSManager connections, so DBSManager.setup must have succeeded first or getConnection
 * throws IllegalStateException. Both exception handlers only log at error level and never rethrow.
 */
package net.talvomex.rssp.db;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/*
 * Connection manager that takes connections from DBSManager and logs
 * the exceptions it is given.
 */
public class DashboardSPConnectionManager implements ConnectionManager
{
	private static final Logger	log = Logger.getLogger(DashboardSPConnectionManager.class.getName());
	
	public DashboardSPConnectionManager()
	{
		super();
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		return DBSManager.getConnection();
	}

	@Override
	public void handleSQLException(SQLException sqle)
	{
		log.error("caught SQLException", sqle);		
	}

	@Override
	public void handleUnexpectedException(Exception e)
	{
		log.error("caught Exception", e);
	}
	
}
