/*
 * Adapts a JDBC Statement to CancellableObject so DAOCommon can register and cancel it; with a
 * null statement cancel does nothing.
 */
package net.talvomex.rssp.db;

import java.sql.Statement;

public class CancellableStatementObject implements CancellableObject{
    
    Statement stmt;
    
    public CancellableStatementObject(Statement stmt) {
        this.stmt = stmt;
    }

    public void cancel() throws Exception
    {
        if(stmt!=null) {
            stmt.cancel();
        }
    }
}
