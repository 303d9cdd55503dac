/*
 * Exports an RMI remote object whose client and server socket factories both use TLS limited to
 * the one cipher suite in cipherSuites. The client factory builds its trust manager from the
 * keystore and a fixed key alias; the server factory uses the keystore with the passphrase. The
 * constructor without a port passes 0, which lets the RMI runtime choose a free port.
 */
package net.talvomex.rssp.security.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;

import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.trust.ExplicitTrustManager;

public class SSLRemoteObject extends UnicastRemoteObject {

    public static final String[] cipherSuites = { "TLS_RSA_WITH_AES_256_CBC_SHA" };

    public SSLRemoteObject( KeyStore keystore, char[] passphrase ) throws RemoteException {
        super( 0,
               new SslClientSocketFactory( new ExplicitTrustManager( keystore, "siteprotectorkeys-rsa" ), cipherSuites ),
               new SslServerSocketFactory( keystore, passphrase, cipherSuites ) );
    }

    public SSLRemoteObject( int port, KeyStore keystore, char[] passphrase ) throws RemoteException {
        super( port,
               new SslClientSocketFactory( new ExplicitTrustManager( keystore, "siteprotectorkeys-rsa" ), cipherSuites ),
               new SslServerSocketFactory( keystore, passphrase, cipherSuites ) );
    }
}
