/*
 * Stand-in for the vendor JDK's older IBMJSSE provider: a provider named "IBMJSSE" whose
 * services hand on to the JDK's own SunJSSE. Not the vendor's code.
 */
package com.ibm.jsse;

import java.security.Provider;
import java.util.List;

import com.ibm.crypto.provider.HandOnProvider;

public final class IBMJSSEProvider extends HandOnProvider
{
    private static final long serialVersionUID = 1L;

    public IBMJSSEProvider()
    {
        super("IBMJSSE", "1.0", "Stand-in IBMJSSE provider (hands on to SunJSSE)");
    }

    protected List<Provider> getDelegates()
    {
        return providers("SunJSSE");
    }
}
