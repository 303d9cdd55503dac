package net.talvomex.rssp.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * The ResultSetProcessor interface defines the method
 * that is called for each record of a result set.
 * 
 *
 */
public interface ResultSetProcessor
{
	/**
	 * Process the current record of the result set represented by rs.
	 * 
	 * @param rs
	 * @throws SQLException
	 * @throws ServiceException 
	 */
	void processRecord(ResultSet rs) throws SQLException, ServiceException;
}
