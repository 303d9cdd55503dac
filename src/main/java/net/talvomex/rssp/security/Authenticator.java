package net.talvomex.rssp.security;

import java.net.InetAddress;
import java.rmi.server.RMIClientSocketFactory;

import net.talvomex.rssp.entity.ConsoleConfig;

/** The interface of the authentication engine.
 * Is responsible for tracking security context of concrete application.
 * 
 *
 */
public interface Authenticator {
    /**
     * Returns the security context for the given host and port, and throws AuthenticationException
     * when authentication fails.
     */
    public RemoteContext authenticate(InetAddress host, int port, RMIClientSocketFactory rmiFact, ConsoleConfig config) throws AuthenticationException;
}
