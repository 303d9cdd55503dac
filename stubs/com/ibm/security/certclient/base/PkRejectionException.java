/*
 * Stand-in for the vendor's certificate client library (com.ibm.security.certclient), which no
 * registry serves: the error of a refused certificate request. Not the vendor's code.
 */
package com.ibm.security.certclient.base;

public class PkRejectionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PkRejectionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
