package net.talvomex.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.talvomex.rssp.security.trust.SSLContextProvider;
import net.talvomex.security.trust.DelegatingTrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HttpClient socket factory for HTTPS to a site server. The server's certificate is judged by a
 * DelegatingTrustManager for the site's host, that is by the current host trust manager.
 */
public class TrustingSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private final String host;

	private SSLSocketFactory factory;

	public TrustingSSLProtocolSocketFactory(URL url) {
		this(url.getHost());
	}

	public TrustingSSLProtocolSocketFactory(String host) {
		this.host = host;
	}

	private synchronized SSLSocketFactory getFactory() throws IOException {
		if (factory == null) {
			try {
				SSLContext context = SSLContextProvider.getSSLContext();
				context.init(null, new TrustManager[] { new DelegatingTrustManager(host) }, null);
				factory = context.getSocketFactory();
			} catch (GeneralSecurityException e) {
				throw (IOException) new IOException(e.toString()).initCause(e);
			}
		}
		return factory;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getFactory().createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
		throws IOException, UnknownHostException {
		return getFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
		HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		int timeout = (params == null) ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		Socket socket = getFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
		} catch (java.net.SocketTimeoutException e) {
			socket.close();
			throw new ConnectTimeoutException("Connecting to " + host + ":" + port + " timed out after " + timeout + " ms");
		}
		return socket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		throws IOException, UnknownHostException {
		return getFactory().createSocket(socket, host, port, autoClose);
	}

	public boolean equals(Object obj) {
		return (obj instanceof TrustingSSLProtocolSocketFactory)
			&& host.equals(((TrustingSSLProtocolSocketFactory) obj).host);
	}

	public int hashCode() {
		return host.hashCode();
	}
}
