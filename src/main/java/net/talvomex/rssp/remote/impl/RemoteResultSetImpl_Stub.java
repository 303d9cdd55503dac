/*
 * Client-side proxy for a remote result set: each method forwards its call through the inherited
 * RemoteRef to the exported server object and casts the reply to its declared return type. A
 * static initializer resolves the interface's reflective Method objects once. Every call then
 * passes its Method, its boxed arguments and a fixed method hash to ref.invoke. Runtime exceptions
 * and each method's declared checked exceptions pass through untouched, and any other checked
 * exception is wrapped in UnexpectedException.
 */
package net.talvomex.rssp.remote.impl;

import java.io.File;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;

import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.RemoteResultSet;

public final class RemoteResultSetImpl_Stub extends RemoteStub implements RemoteResultSet, Remote {
    /**
     * Fixed so that serialized instances of this proxy stay compatible across JVMs; changing it
     * breaks deserialization of instances written with the old value.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Reflective handles for the remote interface's methods, filled in once by the static
     * initializer and handed to RemoteRef.invoke on each call.
     */
    private static Method $method_close_0;
    private static Method $method_getColumnTypes_1;
    private static Method $method_getFetchSize_2;
    private static Method $method_getRow_3;
    private static Method $method_getRows_4;
    private static Method $method_next_5;
    private static Method $method_setFetchSize_6;
    private static Method $method_writeResultSetToFile_7;
    /**
     * Cached Class lookups: each is loaded the first time the static initializer needs it and then
     * reused, so the interface class is resolved once rather than eight times.
     */
    static Class remoteResultSetClass;
    static Class integerClass;
    static Class stringClass;

    static {
        try {
            $method_close_0 = (remoteResultSetClass != null?remoteResultSetClass :(remoteResultSetClass = loadClass("net.talvomex.rssp.remote.interfaces.RemoteResultSet"))).getMethod("close", new Class[0]);
            $method_getColumnTypes_1 = (remoteResultSetClass != null?remoteResultSetClass :(remoteResultSetClass = loadClass("net.talvomex.rssp.remote.interfaces.RemoteResultSet"))).getMethod("getColumnTypes", new Class[0]);
            $method_getFetchSize_2 = (remoteResultSetClass != null?remoteResultSetClass :(remoteResultSetClass = loadClass("net.talvomex.rssp.remote.interfaces.RemoteResultSet"))).getMethod("getFetchSize", new Class[0]);
            $method_getRow_3 = (remoteResultSetClass != null?remoteResultSetClass :(remoteResultSetClass = loadClass("net.talvomex.rssp.remote.interfaces.RemoteResultSet"))).getMethod("getRow", new Class[0]);
            // Parameter types must match the interface exactly: getRows and setFetchSize take
            // Integer, not int, so the lookup uses java.lang.Integer.
            $method_getRows_4 = (remoteResultSetClass != null?remoteResultSetClass :(remoteResultSetClass = loadClass("net.talvomex.rssp.remote.interfaces.RemoteResultSet"))).getMethod("getRows", new Class[]{integerClass != null?integerClass :(integerClass = loadClass("java.lang.Integer"))});
            $method_next_5 = (remoteResultSetClass != null?remoteResultSetClass :(remoteResultSetClass = loadClass("net.talvomex.rssp.remote.interfaces.RemoteResultSet"))).getMethod("next", new Class[0]);
            $method_setFetchSize_6 = (remoteResultSetClass != null?remoteResultSetClass :(remoteResultSetClass = loadClass("net.talvomex.rssp.remote.interfaces.RemoteResultSet"))).getMethod("setFetchSize", new Class[]{integerClass != null?integerClass :(integerClass = loadClass("java.lang.Integer"))});
            $method_writeResultSetToFile_7 = (remoteResultSetClass != null?remoteResultSetClass :(remoteResultSetClass = loadClass("net.talvomex.rssp.remote.interfaces.RemoteResultSet"))).getMethod("writeResultSetToFile", new Class[]{stringClass != null?stringClass :(stringClass = loadClass("java.lang.String"))});
        } catch (NoSuchMethodException e) {
            // A missing interface method becomes an Error that aborts class initialization, so the
            // class cannot be used at all rather than failing later on one call.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef carries the connection to the exported server object; RemoteStub stores it,
     * and each method reads it as this.ref.
     */
    public RemoteResultSetImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Called by the static initializer, which cannot throw a checked exception, so a missing class
     * is turned into NoClassDefFoundError with the original message.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void close() throws RemoteException, SQLException {
        try {
            // With no arguments, null is passed instead of an empty array; the long is the method
            // hash the RMI runtime uses to select the method on the server.
            this.ref.invoke(this, $method_close_0, (Object[])null, -4742752445160157748L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Object[] getColumnTypes() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke(this, $method_getColumnTypes_1, (Object[])null, 6081798372189827917L);
            // The cast sits inside the try, so a reply of the wrong type raises
            // ClassCastException, which the RuntimeException branch passes through unchanged.
            return (Object[])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public int getFetchSize() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke(this, $method_getFetchSize_2, (Object[])null, -5194896717524842417L);
            // Primitive results travel boxed: the Integer from the server is unboxed here.
            return ((Integer)result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Object[] getRow() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke(this, $method_getRow_3, (Object[])null, 1770850863422968823L);
            return (Object[])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Object[] getRows(Integer count) throws RemoteException, SQLException {
        try {
            // The argument is packed into an Object array in parameter order, matching the Integer
            // parameter type resolved for getRows.
            Object result = this.ref.invoke(this, $method_getRows_4, new Object[]{count}, 4509117212164534813L);
            return (Object[])result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public boolean next() throws RemoteException, SQLException {
        try {
            Object result = this.ref.invoke(this, $method_next_5, (Object[])null, -2079643590015066652L);
            return ((Boolean)result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setFetchSize(Integer fetchSize) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, $method_setFetchSize_6, new Object[]{fetchSize}, 5559403928854618177L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public File writeResultSetToFile(String fileName) throws RemoteException, RemoteSiteException {
        try {
            Object result = this.ref.invoke(this, $method_writeResultSetToFile_7, new Object[]{fileName}, 7767021353863140520L);
            return (File)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (RemoteSiteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
