package net.talvomex.rssp.remote;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import net.talvomex.rssp.net.DebugSocket;

/**
 * RMIClientFacotry subclass that returns a debug socket.
 * 
 */
public class RMIDebugClientSocketFactory extends RMISecureClientSocketFactory {
    /**
     * @param useSsl true if an SSL socket should be returned from create socket
     */
    public RMIDebugClientSocketFactory(boolean useSsl) {
        super(useSsl);
    }
       
    /* (non-Javadoc)
     * @see net.talvomex.rssp.remote.RMISecureClientSocketFactory#createSocket(java.lang.String, int)
     */
    public Socket createSocket(String host, int port) throws UnknownHostException, IOException {
        // The socket from the parent factory, plain or SSL per useSsl, is wrapped, so debug output
        // covers both transports.
        return new DebugSocket(super.createSocket(host, port));
    }
}
