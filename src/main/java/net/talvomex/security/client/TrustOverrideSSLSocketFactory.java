package net.talvomex.security.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.talvomex.rssp.security.trust.SSLContextProvider;

/**
 * SSL socket factory whose server certificates are judged by the given trust manager in place of
 * the default trust store. As HostnameVerifier it accepts every host name: the trust manager is
 * the one that decides on a host's certificate.
 */
public class TrustOverrideSSLSocketFactory extends SSLSocketFactory implements HostnameVerifier {

	private final SSLSocketFactory factory;

	public TrustOverrideSSLSocketFactory(X509TrustManager trustManager) throws IOException {
		try {
			SSLContext context = SSLContextProvider.getSSLContext();
			context.init(null, new TrustManager[] { trustManager }, null);
			factory = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw (IOException) new IOException(e.toString()).initCause(e);
		}
	}

	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
