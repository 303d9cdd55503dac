/*
 * Stand-in for the vendor JDK's IBMJSSE2 provider: a provider named "IBMJSSE2" whose services
 * (SSLContext, KeyManagerFactory, TrustManagerFactory) hand on to the JDK's own SunJSSE.
 * Not the vendor's code.
 */
package com.ibm.jsse2;

import java.security.Provider;
import java.util.List;

import com.ibm.crypto.provider.HandOnProvider;

public final class IBMJSSEProvider2 extends HandOnProvider
{
    private static final long serialVersionUID = 1L;

    public IBMJSSEProvider2()
    {
        super("IBMJSSE2", "1.0", "Stand-in IBMJSSE2 provider (hands on to SunJSSE)");
    }

    protected List<Provider> getDelegates()
    {
        return providers("SunJSSE");
    }
}
