package net.talvomex.rssp.db;

import java.sql.SQLException;

/**
* Handler interface for DBS data access errors. Each overloaded method handles a particular type.
*/

public interface DBSErrorHandler {

    /**
     * Handles SQL Exceptions of data access
     * @param e SQLException
     * @return DBSException
     */
    public DBSException handleDBSQLErrors(SQLException e);
    
    /**
     * Handles DBS Exceptions of data access
     * @param e DBSException
     * @return DBSException
     */
    public DBSException handleDBSErrors(DBSException e);
    
    /**
     * Handles generally all unexpected exceptions which can occur during data access
     * @param exc Exception
     * @return DBSException
     */
    public DBSException handleUnknownErrors(Exception exc);
}
