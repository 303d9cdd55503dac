/*
 * Declares a remote cursor over a database result: next advances, getRow returns the current row
 * as an Object array, getRows fetches a batch, getColumnTypes describes the columns and close ends
 * it.
 */
package net.talvomex.rssp.remote.interfaces;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import net.talvomex.rssp.remote.RemoteSiteException;

public interface RemoteResultSet extends Remote {

   public boolean next() throws RemoteException, SQLException;

   public void close() throws RemoteException, SQLException;

   public Object[] getRow() throws RemoteException, SQLException;

   public void setFetchSize(Integer size) throws RemoteException, SQLException;

   public int getFetchSize() throws RemoteException, SQLException;

   /**
    * Fetches up to the given count of rows in one remote call rather than one call per row.
    */
   public Object[] getRows(Integer rowsToGet) throws RemoteException, SQLException;

   public Object[] getColumnTypes() throws RemoteException, SQLException;

   public File writeResultSetToFile(String reportName) throws RemoteException,RemoteSiteException;

}
