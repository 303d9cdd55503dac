package net.talvomex.rssp.server;

import java.sql.Connection;
import java.sql.SQLException;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.DBSErrorHandler;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.scheduler.ScheduleException;

import org.apache.log4j.Logger;

/**
 * Abstract class which holds the operations involved in processing any command.
 * 
 *  
 */
public abstract class AbstractCommandProcessor implements CommandProcessor
{
	/**
	 * Logging facility for this class.
	 */
	private static final Logger logger = Logger
			.getLogger(AbstractCommandProcessor.class);

	/**
	 * The connection with the database
	 */
	protected Connection conn = null;

	/**
	 * Do command specific processing
	 */
	protected abstract void processCommandSpecificTask() throws Exception;

	/**
	 * Returns the command whose processing is delegated to this object
	 */
	protected abstract AbstractCommand getCommand();

	/**
	 * Checks if the command passed is good to be processed now.
	 * Also checks if there are any other pre processing required
	 * 
	 * @param command
	 *            command to be processed
	 * @throws CommandIssueException  
	 */
	protected void preProcessCommandCheck(AbstractCommand command)
			throws CommandIssueException
	{
		// Rejects a null command or an unknown command ID before any connection is opened.
		if (command == null)
		{
			LocalizedMessage msg = new LocalizedMessage(
					"GenericCommandProcessorDbImpl.InvalidCommand"); //$NON-NLS-1$
			CommandIssueException cie = new CommandIssueException(msg);
			logger.error(cie.toString());
			throw cie;
		}

		if (!CommandConstants.isValidCommand(command.getCommandId()))
		{
			LocalizedMessage msg = new LocalizedMessage(
					"GenericCommandProcessorDbImpl.InvalidCommandId"); //$NON-NLS-1$
			CommandIssueException cie = new CommandIssueException(msg);
			logger.error(cie.toString());
			throw cie;
		}
	}

	/**
	 * Set up a connection to the database.
	 * 
	 * @throws SQLException  
	 */
	protected void initializeConnection() throws SQLException
	{
		conn = DBSManager.getConnection();
		// Auto-commit is off so all work done by processCommandSpecificTask forms one transaction.
		// The subclass must commit it.
		conn.setAutoCommit(false);
	}

	/**
	 * Rollback changes to the database made during the action processing.
	 * 
	 * @throws SQLException  
	 */
	protected void rollbackConnection() throws SQLException
	{
		// conn is still null if getConnection failed.
		if (conn != null)
		{
			// This runs after successful processing too. After a commit, there is nothing left to
			// undo.
			conn.rollback();
			// Auto-commit is restored before closing so the connection is handed back in its
			// default mode.
			conn.setAutoCommit(true);
			conn.close();
		}
	}

	/**
	 * Checks if existing action details object needs to be updated
	 * 
	 * @param command
	 *            command to be processed
	 * @return boolean indicating whether the existing action details should be updated
	 */
	protected boolean shouldUpdate(AbstractCommand command)
	{
		// an actionDetailsId of -1 means a new ActionDetails object is created
		return (command.getActionDetailsId() != -1) && !command.isRerun();
	}

	/**
	 * Handle ScheduleException thrown while processing
	 * 
	 * @param se  the schedule exception
	 */
	protected void handleScheduleException(ScheduleException se)
	{
		logger.error(se.toString());
		if (logger.isDebugEnabled())
			logger.debug(new LocalizedMessage("Common.StackTrace"), se); //$NON-NLS-1$
	}

	/**
	 * Handle the errors while processing
	 * 
	 * @param e   The exception
	 * @throws CommandIssueException
	 */
	protected void errorHandler(Exception e) throws CommandIssueException
	{
		// With no handler, the exception skips straight to throwOutError. Either way, the caller
		// receives a CommandIssueException.
		DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
		if (handler != null)
		{
			if (e instanceof ScheduleException)
			{
				handleScheduleException((ScheduleException) e);
			} else if (e instanceof SQLException)
			{
				handler.handleDBSQLErrors((SQLException) e);
			} else if (e instanceof DBSException)
			{
				handler.handleDBSErrors((DBSException) e);
			} else
			{
				handler.handleUnknownErrors(e);
			}
		}
		throwOutError(e);
	}

	/**
	 * Always throws. The original exception is kept as the cause.
	 */
	protected void throwOutError(Exception e) throws CommandIssueException
	{
		// convert the exception into a CommandIssueException
		LocalizedMessage msg = new LocalizedMessage(
				"GenericCommandProcessorDbImpl.IssueCommandDbException"); //$NON-NLS-1$
		CommandIssueException cie = new CommandIssueException(msg, e);
		logger.error(cie.toString());
		if (logger.isDebugEnabled())
			logger.debug(new LocalizedMessage("Common.StackTrace"), cie); //$NON-NLS-1$
		throw cie;
	}

	/**
	 * Main method for the class. Generalize the steps involved in processing a
	 * command by delegating processing for command specific tasks
	 * 
	 */
	public void processCommand() throws CommandIssueException
	{
		AbstractCommand command = getCommand();
		// This stays outside the try, so its CommandIssueException reaches the caller directly and
		// is not wrapped a second time.
		preProcessCommandCheck(command);
		try
		{
			try
			{
				initializeConnection();
				processCommandSpecificTask();
			} finally
			{
				// If rollback itself throws SQLException, that exception replaces any exception
				// from processing.
				rollbackConnection();
			}
		} catch (Exception e)
		{
			errorHandler(e);
		}
	}
}
