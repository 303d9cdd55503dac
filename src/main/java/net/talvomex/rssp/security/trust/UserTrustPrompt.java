/*
 * Callback given a certificate chain, host and auth type; implementations reject the chain by
 * throwing CertificateException.
 */
package net.talvomex.rssp.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface UserTrustPrompt
{
	public void trustCertificates(X509Certificate[] x509Certificates, String host, String authType)
	throws CertificateException;
}
