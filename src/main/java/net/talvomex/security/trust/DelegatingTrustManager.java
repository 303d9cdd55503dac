/*
 * Adapts the JSSE X509TrustManager interface to a host-aware check. Each instance remembers one
 * host and forwards every call, with that host added, to one static X509HostTrustManager shared by
 * all instances. That delegate starts as a TrustAllManager and can be swapped through the
 * synchronized accessors.
 */
package net.talvomex.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class DelegatingTrustManager implements X509TrustManager{
    private static X509HostTrustManager currentTM = new TrustAllManager();

	/**
	 * Host passed as the extra argument on every check.
	 */
	private String currentHost;
    
    public static synchronized X509HostTrustManager getCurrentHostTrustManager(){
    	return currentTM;
    }
    
    public static synchronized void setCurrentHostTrustManager(X509HostTrustManager htm){
    	currentTM = htm;
    }

    public DelegatingTrustManager(String host){
    	this.currentHost = host;
    }
    
	public X509Certificate[] getAcceptedIssuers() {
		return currentTM.getAcceptedIssuers();
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		currentTM.checkServerTrusted(chain, currentHost, authType);
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		currentTM.checkClientTrusted(chain, currentHost, authType);
	}

}
