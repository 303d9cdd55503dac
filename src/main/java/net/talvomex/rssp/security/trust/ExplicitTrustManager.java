/*
 * Pins one X.509 certificate and accepts a server only when the first certificate of its chain
 * equals the pinned one. Any other server certificate fails with CertificateException. The pinned
 * certificate is passed in directly or looked up by keystore alias, and no accepted issuers are
 * advertised.
 */
package net.talvomex.rssp.security.trust;

import java.io.Serializable;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class ExplicitTrustManager implements javax.net.ssl.X509TrustManager, Serializable
{



    private static final long serialVersionUID = 7306492431322983923L;

    private X509Certificate cert;

    public ExplicitTrustManager (X509Certificate cert)
    {
        this.cert = cert;
    }


    public ExplicitTrustManager (KeyStore keystore, String alias)
    {
        try
        {
            // A missing alias or a KeyStoreException leaves cert null, so every later server check
            // fails, since equals on a real certificate never matches null.
            this.cert = (X509Certificate)keystore.getCertificate(alias);
        }
        catch (KeyStoreException e)
        {
            this.cert = null;
        }
    }

    public void checkClientTrusted(
            java.security.cert.X509Certificate[] chain,
            String authType)
            throws java.security.cert.CertificateException {}

    public void checkServerTrusted(
            java.security.cert.X509Certificate[] certs,
            String authType)
            throws java.security.cert.CertificateException
    {
        X509Certificate serverCert = certs[0];

        if (serverCert.equals(this.cert))
        {
            return;
        }
        else throw new CertificateException();
    }

    public java.security.cert.X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }
}
