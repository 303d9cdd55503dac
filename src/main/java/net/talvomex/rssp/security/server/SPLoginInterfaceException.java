/*
 * A ServiceException that also carries a numeric error code and a label naming where the failure
 * happened; the native lookup methods in this package declare it.
 */
package net.talvomex.rssp.security.server;

import net.talvomex.rssp.remote.interfaces.ServiceException;

public class SPLoginInterfaceException extends ServiceException
{
    private long errorCode;
    private String whereOccured;

    public SPLoginInterfaceException(String whereOccured, String message, long errorCode) {
        super( message );
        this.errorCode = errorCode;
        this.whereOccured = whereOccured;
    }


    public long getErrorCode() { return this.errorCode; }
    public String getWhereOccured() { return this.whereOccured; }
}
