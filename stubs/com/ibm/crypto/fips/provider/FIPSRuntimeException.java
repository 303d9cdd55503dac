/*
 * Stand-in for the vendor JDK's com.ibm.crypto.fips.provider.FIPSRuntimeException: the
 * unchecked error of the FIPS provider. Not the vendor's code.
 */
package com.ibm.crypto.fips.provider;

public class FIPSRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public FIPSRuntimeException(String message)
    {
        super(message);
    }
}
