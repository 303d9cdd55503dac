package net.talvomex.rssp.security.cert;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * A certificate with the private key of its public key, as a keystore key entry needs them.
 */
public class CertificateCredentials
{
    private final PrivateKey key;
    private final Certificate certificate;

    public CertificateCredentials(PrivateKey key, Certificate certificate)
    {
        this.key = key;
        this.certificate = certificate;
    }

    public PrivateKey getKey()
    {
        return key;
    }

    public Certificate getCertificate()
    {
        return certificate;
    }
}
