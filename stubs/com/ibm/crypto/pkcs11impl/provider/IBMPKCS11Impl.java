/*
 * Stand-in for the vendor JDK's IBMPKCS11Impl provider (smart cards through a PKCS#11 library):
 * it configures the JDK's own SunPKCS11 provider with the same "library = ... / name = ..."
 * lines and hands its services on to it; its key store type PKCS11IMPLKS is SunPKCS11's PKCS11.
 * Not the vendor's code.
 */
package com.ibm.crypto.pkcs11impl.provider;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.util.Collections;
import java.util.List;

import com.ibm.crypto.provider.HandOnProvider;

public final class IBMPKCS11Impl extends HandOnProvider
{
    private static final long serialVersionUID = 1L;

    private static final String KEYSTORE_TYPE = "PKCS11IMPLKS";

    private final transient Provider pkcs11;

    /**
     * @param config lines "library = <PKCS#11 library>" and "name = <name>"; the provider is named
     *        "IBMPKCS11Impl-<name>"
     */
    public IBMPKCS11Impl(BufferedReader config) throws IOException
    {
        this(readConfig(config));
    }

    private IBMPKCS11Impl(String config)
    {
        super("IBMPKCS11Impl-" + nameOf(config), "1.0", "Stand-in IBMPKCS11Impl provider (hands on to SunPKCS11)");
        Provider base = Security.getProvider("SunPKCS11");
        if (base == null)
        {
            throw new ProviderException("SunPKCS11 provider not available");
        }
        pkcs11 = base.configure("--" + config);
    }

    protected List<Provider> getDelegates()
    {
        return Collections.singletonList(pkcs11);
    }

    protected String toDelegateAlgorithm(String type, String algorithm)
    {
        return ("KeyStore".equals(type) && KEYSTORE_TYPE.equals(algorithm)) ? "PKCS11" : algorithm;
    }

    private static String readConfig(BufferedReader config) throws IOException
    {
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = config.readLine()) != null)
        {
            text.append(line).append('\n');
        }
        return text.toString();
    }

    private static String nameOf(String config)
    {
        for (String line : config.split("\n"))
        {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).trim().equals("name"))
            {
                return line.substring(eq + 1).trim();
            }
        }
        return "";
    }
}
