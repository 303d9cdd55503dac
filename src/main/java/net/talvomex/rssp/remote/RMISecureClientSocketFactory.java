package net.talvomex.rssp.remote;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.SSLSocketFactory;

/**
 * Class that is capable of creating RMI sockets
 *
 */
public class RMISecureClientSocketFactory implements RMIClientSocketFactory, Serializable {
    private boolean useSsl = false;
    
    /**
     * @param useSsl true if an SSL socket should be returned from create socket
     */
    public RMISecureClientSocketFactory(boolean useSsl) {
        this.useSsl = useSsl;
    }

    /* (non-Javadoc)
     * @see java.rmi.server.RMIClientSocketFactory#createSocket(java.lang.String, int)
     */
    public Socket createSocket(String host, int port) throws UnknownHostException, IOException {
        Socket s = null;
        
        // SSL sockets come from the JVM default SSLSocketFactory, so keystore and truststore
        // settings are whatever the default context supplies.
        if (useSsl) {
            s = SSLSocketFactory.getDefault().createSocket(host, port);
        } else {
            s = new Socket(host, port);
        }
        
        return s;
    }

    /**
     * Every instance of this class or a subclass compares equal, whatever useSsl holds, so RMI
     * treats factories differing only in SSL mode as the same.
     */
    public boolean equals(Object obj) {
        return (obj instanceof RMISecureClientSocketFactory);
    }

    /**
     * Constant hash keeps hashCode consistent with equals, which ignores all state.
     */
    public int hashCode() {
        return 0;
    }
}
