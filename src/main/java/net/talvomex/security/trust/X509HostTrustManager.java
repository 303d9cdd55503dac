/*
 * Mirrors the X509TrustManager checks with an added host argument, so a trust decision can depend
 * on the server name contacted.
 */
package net.talvomex.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface X509HostTrustManager{

	X509Certificate[] getAcceptedIssuers();
	
	void checkServerTrusted(X509Certificate[] chain, String host,
			String authType) throws CertificateException;

	void checkClientTrusted(X509Certificate[] chain, String host,
			String authType) throws CertificateException;

}
