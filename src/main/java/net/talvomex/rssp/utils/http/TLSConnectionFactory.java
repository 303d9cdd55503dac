/*
 * Builds TLS settings once per instance and applies them to HTTPS connections. The constructor
 * turns the certificate strings into an in-memory keystore and derives trust managers from it. It
 * then initialises a TLS context and keeps that context's socket factory and a hostname verifier.
 * openConnection stamps both onto each new connection. A null collection falls back to the
 * platform's default trust and hostname verifier.
 */
package net.talvomex.rssp.utils.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TLSConnectionFactory {
    private final SSLSocketFactory socketFactory;  
    private final HostnameVerifier hostnameVerifier;  
    private static final String X509 = "X.509"; 

    public TLSConnectionFactory(Collection<String> cert) throws IOException {  
        try {  
            SSLContext context = SSLContext.getInstance("TLS");
            
            TrustManager[] trustManagers = getTrustManagers(cert);
              // No key managers are given, so no client certificate is offered, and a null
              // SecureRandom lets the context pick its default source.
              context.init(null, trustManagers, null); 
            socketFactory = context.getSocketFactory();  
            // Either branch checks hostnames the default way, but TLSHostnameVerifier looks the
            // default verifier up on every verify call rather than once here.
            hostnameVerifier = cert == null ? HttpsURLConnection.getDefaultHostnameVerifier() : new TLSHostnameVerifier();
            
        } catch (GeneralSecurityException e) {  
            // Wrapping keeps IOException as the constructor's only checked exception.
            throw new IOException(e);  
        }  
    }

	/**
	 * 
	 * @param cert
	 * @return <code>null</code> (the platform's default trust managers) if no certificates are given, otherwise
	 * trust managers for the given certificates
	 * @throws java.security.GeneralSecurityException
	 */
    private TrustManager[] getTrustManagers(Collection<String> cert) throws GeneralSecurityException { 
    	
    	if(cert == null ) {
    		return null;
    	}
    	
    	String algo = TrustManagerFactory.getDefaultAlgorithm();  
        TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(algo);  
        tmFactory.init(toKeyStore(cert));  
        return tmFactory.getTrustManagers(); 
    }

	private KeyStore toKeyStore(Collection<String> cert) throws GeneralSecurityException {

		KeyStore ks = createEmptyKeyStore(KeyStore.getDefaultType());
		
		// An empty collection gives an empty keystore. Each string is encoded as UTF-8 and parsed
		// as one certificate, so it should hold certificate text such as PEM, and only the first
		// certificate in a string is read.
		for (String certString: cert) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream in = new ByteArrayInputStream(certString.getBytes(Charset.forName("UTF-8")));
			X509Certificate trustedCA;
			trustedCA = (X509Certificate) cf.generateCertificate(in);
			// The subject DN is used as the alias, so a later certificate with the same subject
			// replaces an earlier one.
			String alias = trustedCA.getSubjectDN().getName();
			ks.setCertificateEntry(alias, trustedCA);
		}
		
		return ks;
	}
    /**
     * Create an empty keystore
     *
     * @param keyStoreType  Keystore type
     * @return Empty keystore.
     */
    public static KeyStore createEmptyKeyStore(String keyStoreType) throws GeneralSecurityException {

        KeyStore ks = KeyStore.getInstance(keyStoreType);
        try {
            // Loading from a null stream initialises an empty store, and a keystore that was never
            // loaded rejects setCertificateEntry.
            ks.load(null, null);
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        return ks;
    }

	public HttpsURLConnection openConnection(URL url) throws IOException {
		// URL.openConnection does not connect yet, so the socket factory and verifier are in place
		// before the handshake.
		return openConnection(url.openConnection());
	}

	private HttpsURLConnection openConnection(URLConnection urlConnection) {
		// A URL whose connection is not HTTPS, such as plain http, fails this cast with
		// ClassCastException.
		HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;
		httpsUrlConnection.setSSLSocketFactory(socketFactory);
		httpsUrlConnection.setHostnameVerifier(hostnameVerifier);
		return httpsUrlConnection;
	}

	public static class TLSHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String host, SSLSession sslSession) {

			return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
		}
	}

	public static class TrustAllTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] x509Certificates, String authType)
				throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
				throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
