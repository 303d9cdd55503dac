/*
 * Declares a generic contract for storing, loading and deleting persisted objects, singly by id or
 * all at once. Each operation can fail with a data access error or a not-found error.
 */
package net.talvomex.rssp.server.database;

import java.util.Map;

import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.entity.exceptions.DatabaseObjectNotFoundException;

public interface DatabaseObjectHandler {

    public abstract void write(Object obj)
        throws DataAccessException, DatabaseObjectNotFoundException;

    public abstract Object read(int id)
        throws DataAccessException, DatabaseObjectNotFoundException;

    public abstract Map readAll()
        throws DataAccessException, DatabaseObjectNotFoundException;

    public abstract void delete(Object obj)
            throws DataAccessException, DatabaseObjectNotFoundException;

    public abstract void deleteAll()
        throws DataAccessException, DatabaseObjectNotFoundException;

}
