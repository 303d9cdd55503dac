/*
 * Builds SSLContext instances and a cipher-suite list from JVM system properties read at each
 * call, holding no state. The net.talvomex.tls.version property picks the protocol, and
 * com.ibm.jsse2.sp800-131 decides strict mode and how many suites are offered.
 */
package net.talvomex.rssp.security.trust;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import net.talvomex.rssp.utils.StringUtil;

public final class SSLContextProvider {

	public static final SSLContext getSSLContext() throws NoSuchAlgorithmException {
		String defaultTLSVersion = "TLS";
		String systemTLSVersion = System.getProperty("net.talvomex.tls.version");
		// When the property is unset, "TLS" is used; an unsupported value makes getInstance throw
		// NoSuchAlgorithmException.
		String tlsVersion = (systemTLSVersion == null) ? defaultTLSVersion : systemTLSVersion;
		return SSLContext.getInstance(tlsVersion);
	}
	
	public static final boolean isStrictNIST800_131a() {
		String nist800_131a = System.getProperty("com.ibm.jsse2.sp800-131");
		// Only the exact value "strict" returns true; a null, empty or any other value gives
		// false.
		if (StringUtil.isNullOrEmpty(nist800_131a) || (!nist800_131a.equals("strict"))) {
			return false;
		}
		else {
			return true;
		}
	}

	public static final SSLContext getSSLContext(String version) throws NoSuchAlgorithmException {
		return SSLContext.getInstance(version);
	}

	public static final String[] getSSLCipherSuites() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("TLS_RSA_WITH_AES_256_CBC_SHA");                    // 256
		String nistMode = System.getProperty("com.ibm.jsse2.sp800-131");
		
		// A set value other than "off", such as "strict", yields five suites; unset or "off"
		// yields only the first.
		if (nistMode != null && (! nistMode.equals("off"))) {
			// additional suites when SP800-131 mode is enabled
			list.add("TLS_RSA_WITH_AES_256_CBC_SHA256");              // 256
			list.add("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");        // Perfect Forward Secrecy, 128
			list.add("TLS_RSA_WITH_AES_256_GCM_SHA384");              // Counter/CRT mode, 256
			list.add("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");      // Counter/CRT mode, 256
		}
		return list.toArray( new String[list.size()] );
	}
}
