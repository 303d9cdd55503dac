package net.talvomex.rssp.security.server;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.apache.log4j.Logger;

/**
 * RMI server socket factory producing TLS server sockets keyed from the given keystore;
 * Serializable so it can travel with exported objects.
 */
public class SslServerSocketFactory implements RMIServerSocketFactory,
    Serializable
{


	protected char[] passphrase;


	protected KeyStore sslKeystore;


	protected String[] cipherSuites;

	/**
	 * @pre keystore != null && passphrase != null
	 *@param sslKeystore The keystore which holds the private/public keys for the server
	 * @param passphrase The private key's pass phrase
	 */
	public SslServerSocketFactory(KeyStore sslKeystore, char[] passphrase)
	{
		// Null cipher suites leave the socket's default suites enabled.
		this(sslKeystore, passphrase, null);
	}


	/**
	 * @param sslKeystore The keystore which holds the private/public keys for the server
	 * @param passphrase The private key's pass phrase
	 * @param cipherSuites The cipher suites to enable on created sockets, or null for the defaults
	 */
	public SslServerSocketFactory(KeyStore sslKeystore, char[] passphrase,
	    String[] cipherSuites)
	{
		super();
		this.sslKeystore = sslKeystore;
		this.passphrase = passphrase;
		this.cipherSuites = cipherSuites;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see java.rmi.server.RMIServerSocketFactory#createServerSocket(int)
	 */
	public ServerSocket createServerSocket(int port) throws IOException
	{

		SSLServerSocketFactory ssf = null;
		try
		{
			// set up key manager to do server authentication
			SSLContext ctx;
			KeyManagerFactory kmf;
			// A new SSLContext is built for every socket created.
			ctx = SSLContext.getInstance("TLS");
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory
			    .getDefaultAlgorithm());
			// The same passphrase is used to open the private keys of the keystore.
			kmf.init(sslKeystore, passphrase);
			// Null trust managers and random source select the platform defaults; no client
			// authentication is configured.
			ctx.init(kmf.getKeyManagers(), null, null);

			ssf = ctx.getServerSocketFactory();
		}
		catch (NoSuchAlgorithmException e)
		{
			Logger cat = Logger.getLogger(this.getClass().getName());
			cat
			    .error(
			        "JSSE is not properly installed check what JVM you are using, and make sure the "
			            + "JSSE is installed properly",
			        e);

		}
		catch (KeyStoreException e)
		{
			Logger cat = Logger.getLogger(this.getClass().getName());
			cat.error("Problem with the keystore.  Make sure it is a JKS keystore", e);
		}
		catch (UnrecoverableKeyException e)
		{
			Logger cat = Logger.getLogger(this.getClass().getName());
			cat
			    .error(
			        "The key used was not properly decoded.  Could be a problem with the passphrase.",
			        e);
		}
		catch (KeyManagementException e)
		{
			Logger cat = Logger.getLogger(this.getClass().getName());
			cat
			    .error(
			        "Could not retrieve the key managers for the key.  Could be that passphrase was not right, or key has expired.",
			        e);
		}

		// Each catch above only logs, leaving ssf null, so any of those failures surfaces here as
		// a NullPointerException.
		SSLServerSocket sock = (SSLServerSocket) ssf.createServerSocket(port);
		// Suites not supported by the context make setEnabledCipherSuites throw
		// IllegalArgumentException.
		if (cipherSuites != null)
			sock.setEnabledCipherSuites(cipherSuites);

		return sock;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
    public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		
		// Two factories compare equal when their keystores hold the same number of entries and the
		// same aliases; passphrase, cipher suites and key contents are ignored.
		if(!(obj instanceof SslServerSocketFactory))
			return false;
		
		KeyStore keystore = ((SslServerSocketFactory)obj).sslKeystore;
		try
		{
			if(sslKeystore.size() != keystore.size())
				return false;
			for(Enumeration e = sslKeystore.aliases();e.hasMoreElements();)
				if(!keystore.containsAlias((String) e.nextElement()))
					return false;
		}
		catch (KeyStoreException e)
		{
			// A keystore that cannot be read is treated as unequal.
			return false;
		}
		
		return true;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Sum of numeric values of the passphrase characters; letters and digits count, others add
		// -1 or -2.
		int hash = 0; 
		for(int i=0;i<passphrase.length;i++)
			hash += Character.getNumericValue(passphrase[i]);		
		return hash;
	}
}
