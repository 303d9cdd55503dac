/*
 * Creates client SSL sockets for RMI, caching one TLS socket factory per host name. createSocket
 * opens a plain TCP socket and layers SSL over it using findFactory, which creates the cache
 * lazily and builds any missing factory through createFactory. clearFactories empties the cache,
 * so later sockets get fresh contexts. The trust manager and cipher suites are serialized, but the
 * cache is not.
 */
package net.talvomex.rssp.security;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.talvomex.security.trust.DelegatingTrustManager;

/**
 * Custom Client Socket Factory for RMI over SSL communications.
 */
public class SslClientSocketFactory
	implements RMIClientSocketFactory, Serializable
{
	private static final long serialVersionUID = 9213712265895527948L;
    
	/**
	 * Transient, so it is null after deserialization until findFactory creates it again.
	 */
	transient HashMap sslFactories;
	/**
	 * When null, each host gets its own DelegatingTrustManager built for that host name.
	 */
	TrustManager trustManager;
	String[] cipherSuites;

	/**
	 * Constructor
	 */
	public SslClientSocketFactory()
	{
		super();
		trustManager = null;
		cipherSuites = null;
	}

	public SslClientSocketFactory( TrustManager trustManager,
		String[] cipherSuites )
	{
		super();
		this.trustManager = trustManager;
		this.cipherSuites = cipherSuites;
	}

	public SslClientSocketFactory( TrustManager trustManager )
	{
		this( trustManager, null );
	}

	public Socket createSocket( String host, int port )
		throws IOException
	{
		try
		{
			SSLSocketFactory sslFactory = findFactory( host );
			SSLSocket sock = (SSLSocket)sslFactory.createSocket( 
				new Socket( host, port ), host, port, true );
			if ( cipherSuites != null )
				sock.setEnabledCipherSuites( cipherSuites );
			return sock;
		}
		catch ( NoSuchAlgorithmException e )
		{
			// Setup failures are rethrown as IOException to fit the RMIClientSocketFactory
			// signature; only the message text is kept, not the cause.
			throw new IOException( e.toString() );
		}
		catch ( KeyManagementException e )
		{
			throw new IOException( e.toString() );
		}
	}

	/**
	 * Clears the factory map
	 */
	public synchronized void clearFactories()
	{
		// the map is created lazily and is not serialized
		if ( sslFactories != null )
			sslFactories.clear();
	}


	/**
	 * Creates a socket factory for the given host
	 */
	private synchronized SSLSocketFactory createFactory( String host ) 
		throws NoSuchAlgorithmException, KeyManagementException
	{
		TrustManager[] tm = { 
			( trustManager != null )? trustManager : 
				new DelegatingTrustManager( host ) };
		SSLContext sslCtx = SSLContext.getInstance("TLS");
		// Null key managers and a null random source mean no client certificate is offered and the
		// default SecureRandom is used.
		sslCtx.init( null, tm, null );
		SSLSocketFactory sslFactory = sslCtx.getSocketFactory();
		// This relies on findFactory having created the map first; createFactory has no other
		// caller here.
		sslFactories.put( host, sslFactory );
		return sslFactory;
	}


	/**
	 * A Factory is used to create the SSL connections.
	 */
	private synchronized SSLSocketFactory findFactory( String host ) 
		throws NoSuchAlgorithmException, KeyManagementException
	{
		SSLSocketFactory sslFactory = null;
		if ( sslFactories == null )
		{
			sslFactories = new HashMap( 1 );
		}
		else
		{
			sslFactory = (SSLSocketFactory)sslFactories.get( host );
		}
		if ( sslFactory == null )
		{
			sslFactory = createFactory( host );
		}
		return sslFactory;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object obj )
	{
		// Every instance is equal to every other and has hash 0, whatever its trust manager or
		// cipher suites.
		return ( obj instanceof SslClientSocketFactory ); 
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		return 0;
	}

}
