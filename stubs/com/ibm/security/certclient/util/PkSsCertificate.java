/*
 * Stand-in for the vendor's certificate client library (com.ibm.security.certclient), which no
 * registry serves: a self-signed certificate with its private key. Not the vendor's code.
 */
package com.ibm.security.certclient.util;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class PkSsCertificate
{
    private final PrivateKey key;
    private final X509Certificate certificate;

    PkSsCertificate(PrivateKey key, X509Certificate certificate)
    {
        this.key = key;
        this.certificate = certificate;
    }

    public PrivateKey getKey()
    {
        return key;
    }

    public X509Certificate getCertificate()
    {
        return certificate;
    }
}
