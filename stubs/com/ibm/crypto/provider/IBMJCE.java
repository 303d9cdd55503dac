/*
 * Stand-in for the vendor JDK's IBMJCE provider: a provider named "IBMJCE" whose services hand
 * on to the JDK's own SunJCE, SUN, SunRsaSign and SunEC providers. Not the vendor's code.
 */
package com.ibm.crypto.provider;

import java.security.Provider;
import java.util.List;

public final class IBMJCE extends HandOnProvider
{
    private static final long serialVersionUID = 1L;

    public IBMJCE()
    {
        super("IBMJCE", "1.0", "Stand-in IBMJCE provider (hands on to the JDK providers)");
    }

    protected List<Provider> getDelegates()
    {
        return providers("SunJCE", "SUN", "SunRsaSign", "SunEC");
    }
}
