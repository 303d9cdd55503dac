package net.talvomex.rssp.db;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;

/**
 * An exception thrown when database access problems occur during database
 * operations with the DBAccessManager.
 */
public class DataAccessException extends OperationFailedException
{
	// SQL SERVER max loop limit
	public static final int SQL_SERVER_MAX_LOOP_LIMIT = 217;

    /**
     * Instantiate a DataAccessException.
     */
    public DataAccessException()
    {
    	// Each constructor supplies a localized message, using the generic "dataAccessException"
    	// key when no specific message is given.
    	super(new LocalizedMessage("dataAccessException"));
    }

    /**
     * Instantiate a DataAccessException.
     * 
     * @param e
     *           The original {@link Exception}.
     */
    public DataAccessException(Exception e)
    {
        super (new LocalizedMessage("dataAccessException"), e);
    }

    /**
     * Instantiate a DataAccessException.
     * 
     * @param bundleMessage
     *			  The Bundle message explaining what happened.
     */
    public DataAccessException(LocalizedMessage bundleMessage)
    {
    	super(bundleMessage);
    }
    
    /**
     * Instantiate a DataAccessException.
     * 
     * @param bundleMessage
     *			  The Bundle message explaining what happened.
     * 
     * @param t
     *              The original {@link Exception}.
     */
    public DataAccessException(LocalizedMessage bundleMessage, Exception t)
    {
        super(bundleMessage, t);
    }

}
