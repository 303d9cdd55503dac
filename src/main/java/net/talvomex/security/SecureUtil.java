package net.talvomex.security;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import net.talvomex.security.client.TrustOverrideSSLSocketFactory;
import net.talvomex.security.trust.DelegatingTrustManager;

/**
 * SecureUtil.java
 * This class encapsulates methods to handle secure sockets
 *
 */
public class SecureUtil {

	private static boolean trustOff = false;
	
	/**
	 * Turn off trust and HostnameVerifier for SSL connection and return the result of
	 * url.openConnection()
	 * @param url
	 * @return URLConnection openned on url
	 */
	public static URLConnection turnOffTrust(URL url) throws IOException {
		// The connection is created here but not yet connected, so the hostname verifier and
		// socket factory set below still apply to its handshake.
		URLConnection conn = url.openConnection();
		
		//only https is secure
		if (url.getProtocol().equalsIgnoreCase("https")) {
			// The cast holds because an https URL yields an HttpsURLConnection. Every other scheme
			// falls through and is returned unchanged.
			HttpsURLConnection secureConn = (HttpsURLConnection)conn;
			// The host is fixed here, so every trust check on this connection is made against it,
			// whatever manager is current when the handshake runs.
			TrustOverrideSSLSocketFactory factory = new TrustOverrideSSLSocketFactory(new DelegatingTrustManager(secureConn.getURL().getHost()));
			secureConn.setHostnameVerifier(factory);
			secureConn.setSSLSocketFactory(factory);
			return secureConn;
		}
		
		return conn;
	}
	
}
