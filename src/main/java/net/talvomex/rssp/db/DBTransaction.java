/*
 * Every statement runs on a single connection with auto-commit off, using the time zone given at
 * construction (GMT by default). Nothing becomes permanent until commit, and close must follow to
 * restore auto-commit and release the connection.
 */
package net.talvomex.rssp.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * To be able to commit updates as one TRANSACTION add a 
 * <code>CallableStatementOption</code> with the <code>add(CallableStatementOption)</code>
 * method and commit the transaction with the <code>commit()</code> method.
 * A failing <code>add</code> rolls the transaction back. Call <code>close()</code>
 * when done.
 */
public class DBTransaction
{
	private static final Logger logger = Logger.getLogger(DBTransaction.class);
	TimeZone timeZone;
	Connection connection;

  public DBTransaction(TimeZone timeZone) throws DataAccessException
  {
  	try
		{
  		this.timeZone = timeZone;
			// Opened here and held for the object's lifetime; only close releases it.
			connection = DBAccessManager.getConnection();
			connection.setAutoCommit(false);
		}
  	catch (SQLException e)
		{
  		throw new DataAccessException(e);
		}
  }

  public DBTransaction() throws DataAccessException
  {
  	this(TimeZone.getTimeZone("GMT"));
  }
  
	public void add(CallableStatementOption cso)
		throws EntityNotFoundException, DataAccessException
	{
		try
		{
			// The raw results and the option's output values go to its processor, if it has one.
			ArrayList results = DBAccessManager.execute(connection, cso, timeZone);
			ArrayList outputArgs = cso.getOutputValues();
			ResultsProcessor processor = cso.getResultsProcessor();
			if (processor != null)
				processor.processResults(results, outputArgs);
		}
		catch (DataAccessException e)
		{
			// If the rollback itself fails, its DataAccessException replaces the original error.
			rollback();
			throw e;
		}
		catch (EntityNotFoundException e)
		{
			rollback();
			throw e;
		}
		catch (Exception e)
		{
			// Any other exception is wrapped after rollback, so callers see only the two declared
			// types.
			rollback();
			throw new DataAccessException(e);
		}
	}

  public void add(String removeAllAssetFunction) throws DataAccessException, EntityNotFoundException
  {
		try
		{
			// The string is run as SQL text on the transaction's connection.
			DBAccessManager.executeUpdate(connection, removeAllAssetFunction);
		}
		catch (EntityNotFoundException e)
		{
			rollback();
			throw e;
		}
		catch (DataAccessException e)
		{
			rollback();
			throw e;
		}
		catch (Exception e)
		{
			rollback();
			throw new DataAccessException(e);
		}
  }

	private void rollback() throws DataAccessException
	{
		try
		{
			connection.rollback();
		}
		catch (SQLException ex)
		{
	  		throw new DataAccessException(ex);
		}
	}

	public void commit() throws DataAccessException
	{
		try
		{
			connection.commit();	
		}
		catch (SQLException ex)
		{
			throw new DataAccessException(ex);
		}
	}
	
	/**
	 * Each failure is only logged, so close never throws, and the connection is closed even if
	 * resetting auto-commit fails.
	 */
	public void close()
	{
		try
		{
			connection.setAutoCommit(true);
		}
		catch (SQLException ex)
		{
			logger.warn(ex.getMessage(), ex);
		}
		try
		{
			connection.close();
		}
		catch (SQLException ex)
		{
			logger.warn(ex.getMessage(), ex);
		}
	}
} // class DBTransaction
