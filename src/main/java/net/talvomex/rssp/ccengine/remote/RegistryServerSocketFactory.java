package net.talvomex.rssp.ccengine.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIServerSocketFactory;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Server sockets of the Sensor Controller's RMI registry. The registry is looked up on its one
 * port both in the clear (the app server's SPVersionBroker proxy, the shared-key login's
 * challenge) and over TLS (the app server's SensorControllerService proxy and its login), so a
 * connection that opens with a TLS handshake record is served over TLS with the keystore's key,
 * any other in the clear.
 */
public class RegistryServerSocketFactory implements RMIServerSocketFactory
{
	private static final int TLS_HANDSHAKE_RECORD = 0x16;

	/**
	 * How long an accepted connection may take to send its first byte.
	 */
	private static final int FIRST_BYTE_TIMEOUT = 10000;

	private final SSLSocketFactory sslSocketFactory;
	private final String[] cipherSuites;

	public RegistryServerSocketFactory(KeyStore keystore, char[] passphrase, String[] cipherSuites)
		throws GeneralSecurityException
	{
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keystore, passphrase);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		this.sslSocketFactory = ctx.getSocketFactory();
		this.cipherSuites = cipherSuites;
	}

	public ServerSocket createServerSocket(int port) throws IOException
	{
		return new ServerSocket(port)
		{
			public Socket accept() throws IOException
			{
				while (true)
				{
					PeekableSocket socket = new PeekableSocket();
					implAccept(socket);
					int first;
					try
					{
						first = socket.peek();
					}
					catch (IOException e)
					{
						first = -1;
					}
					if (first < 0)
					{
						socket.close();
						continue;
					}
					if (first != TLS_HANDSHAKE_RECORD)
					{
						return socket;
					}
					SSLSocket sslSocket = (SSLSocket)sslSocketFactory.createSocket(socket,
						socket.getInetAddress().getHostAddress(), socket.getPort(), true);
					sslSocket.setUseClientMode(false);
					if (cipherSuites != null)
					{
						sslSocket.setEnabledCipherSuites(cipherSuites);
					}
					return sslSocket;
				}
			}
		};
	}

	/**
	 * A socket whose first inbound byte can be looked at and left to be read.
	 */
	private static class PeekableSocket extends Socket
	{
		private PushbackInputStream in = null;

		public synchronized InputStream getInputStream() throws IOException
		{
			if (in == null)
			{
				in = new PushbackInputStream(super.getInputStream(), 1);
			}
			return in;
		}

		int peek() throws IOException
		{
			int timeout = getSoTimeout();
			setSoTimeout(FIRST_BYTE_TIMEOUT);
			try
			{
				int b = getInputStream().read();
				if (b >= 0)
				{
					in.unread(b);
				}
				return b;
			}
			finally
			{
				setSoTimeout(timeout);
			}
		}
	}
}
