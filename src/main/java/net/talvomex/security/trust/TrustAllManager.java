/*
 * Its checks return without throwing, so any chain is accepted for any host, and the issuer list
 * is null.
 */
package net.talvomex.security.trust;

import java.security.cert.X509Certificate;

public class TrustAllManager implements X509HostTrustManager{

	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	public void checkServerTrusted(X509Certificate[] chain, String host, String authType) {
	}

	public void checkClientTrusted(X509Certificate[] chain, String host, String authType) {
	}

}
