/*
 * Holds the logger and database credentials that subclasses pass to DBSManager, and turns caught
 * exceptions into DataAccessException. Each handler first passes the exception to the error
 * handler registered with DBSManager, if there is one. It then wraps the exception with a
 * localized message, logs it at error level, and returns it so the caller can throw it.
 */
package net.talvomex.rssp.server.database;

import java.sql.SQLException;

import net.talvomex.rssp.db.DBSErrorHandler;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

public abstract class DatabaseObjectHandlerBase {

	protected Logger logCategory;
	/**
	 * These empty defaults are always replaced by the constructor arguments, even when those are
	 * null.
	 */
	protected String user = "";
	protected String passwd = "";
	
    public DatabaseObjectHandlerBase(Logger cat, String user, String passwd) {
    		logCategory = cat;
    		this.user = user;
    		this.passwd = passwd;
    }

    protected DataAccessException handleSQLException(SQLException sqle) {
        DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
        if (handler != null) {
            handler.handleDBSQLErrors(sqle);
        }

        // The message receives the SQL state, the vendor error code and the driver's text, in that
        // order.
        LocalizedMessage msg = new LocalizedMessage(
            "sqlException2", sqle.getSQLState(), Integer.valueOf(sqle.getErrorCode()), sqle.getMessage());
        DataAccessException dae = new DataAccessException(msg, sqle);
        logCategory.error(dae, dae);

        return dae;
    }

    protected DataAccessException handleDBSException(DBSException dbse) {
        DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
        if (handler != null) {
            handler.handleDBSErrors(dbse);
        }

        LocalizedMessage msg = new LocalizedMessage("DatabaseObjectHandler.DBSException");
        DataAccessException dae = new DataAccessException(msg, dbse);
        logCategory.error(dae, dae);

        return dae;
    }

    protected DataAccessException handleUnknownException(Exception e) {
	    // The original exception is logged here and its stack trace printed to standard error,
	    // before the wrapper is logged again below.
	    logCategory.error("Caught Exception - ", e);
	    e.printStackTrace();
        DBSErrorHandler handler = DBSManager.getDBSErrorHandler();
        if (handler != null) {
            handler.handleUnknownErrors(e);
        }

        LocalizedMessage msg = new LocalizedMessage("DatabaseObjectHandler.UnknownException");
        DataAccessException dae =
        (DataAccessException) new DataAccessException(msg).initCause(e);
        logCategory.error(dae, dae);

        return dae;
    }

}
