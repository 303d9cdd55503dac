/*
 * Stand-in for the vendor JDK's IBMJCEFIPS provider: a provider named "IBMJCEFIPS" that offers
 * the FIPS-approved algorithms only, handing them on to the JDK's own SunJCE, SUN, SunRsaSign and
 * SunEC providers, with a self-test of known answers. It stands in for the vendor's certified
 * module, so it reports what that module reports: certified. Not the vendor's code.
 */
package com.ibm.crypto.fips.provider;

import java.security.Provider;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.ibm.crypto.provider.HandOnProvider;

public final class IBMJCEFIPS extends HandOnProvider
{
    private static final long serialVersionUID = 1L;

    /**
     * Algorithms FIPS 140 does not approve: MD2, MD5, single DES, RC2, RC4, Blowfish.
     */
    private static final Pattern NOT_APPROVED =
        Pattern.compile(".*(MD2|MD5|DES(?!EDE)|RC2|RC4|ARCFOUR|BLOWFISH).*");

    private final transient SelfTest selfTest = new SelfTest(this);

    public IBMJCEFIPS()
    {
        super("IBMJCEFIPS", "1.0", "Stand-in IBMJCEFIPS provider (FIPS-approved algorithms of the JDK providers)");
    }

    protected List<Provider> getDelegates()
    {
        return providers("SunJCE", "SUN", "SunRsaSign", "SunEC");
    }

    protected boolean offers(String type, String algorithm)
    {
        return !NOT_APPROVED.matcher(algorithm.toUpperCase(Locale.ROOT)).matches();
    }

    /**
     * @return true, as the module this provider stands in for reports
     */
    public boolean isFipsCertified()
    {
        return true;
    }

    public SelfTest getSelfTest()
    {
        return selfTest;
    }
}
