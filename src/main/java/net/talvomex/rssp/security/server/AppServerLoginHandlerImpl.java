/*
 * Server-side login handler that admits a caller only when a challenge from its own store checks
 * out and the shared-key plugin accepts the fields. requestChallenge hands out that challenge, and
 * the map-based login verifies it, asks the plugin and returns a token tied to no user. The other
 * members return null or do nothing.
 */
package net.talvomex.rssp.security.server;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.util.Map;

import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.LoginHandler;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.auth.AuthenticationChallengeStore;
import net.talvomex.rssp.security.auth.LoginConfigData;
import net.talvomex.rssp.security.auth.plugin.AuthenticationPlugin;
import net.talvomex.rssp.security.auth.plugin.SharedKeyLoginPlugin;

import org.apache.log4j.Logger;

/**
 * AppServer server side login implementation
 *  
 */
public class AppServerLoginHandlerImpl extends SSLRemoteObject implements LoginHandler {

	AuthenticationPlugin plugin;
	private AuthenticationChallengeStore challengeStore;
	private UserSecurityManager userSecurityManager;
	
	Logger log = Logger.getLogger(AppServerLoginHandlerImpl.class);
	
	public AppServerLoginHandlerImpl(int port, KeyStore ks, char[] passphrase, 
				UserSecurityManager userSecurityManager) throws RemoteException {
		super(port, ks, passphrase);
		
		this.plugin = new SharedKeyLoginPlugin();
		this.challengeStore = new AuthenticationChallengeStore();
		this.userSecurityManager = userSecurityManager;
		try {
			// A startup failure is only logged, so the handler is still created and exported with
			// that plugin.
			this.plugin.startup(null);
		} catch (Exception e) {
			log.error("", e);
		}
	}


	public LoginConfigData getData() throws RemoteException {
		return null;
	}

	public Serializable requestChallenge(int authConfigID, String username) throws RemoteException {
		// Both arguments are ignored; every caller gets a challenge from the one shared store.
		return this.challengeStore.issueChallenge();
	}

	public RemoteContext login(String domain, String userName, char[] password, ConsoleConfig consoleConfig) throws RemoteException, AuthenticationException {
		return null;
	}

	public RemoteContext login(int authConfigID, Map<Integer,Serializable> fields, ConsoleConfig consoleConfig) throws RemoteException, AuthenticationException {
		boolean valid;
		
		try {
			// A field value that is not a byte array makes the cast throw, which ends in the
			// RemoteException below.
			valid = challengeStore.verifyChallenge((byte[]) fields.get(AuthenticationPlugin.fieldSpChallenge));
			
			// The plugin is asked only if the challenge passed; the returned context carries no
			// user or server config.
			if(valid && plugin.authenticate(fields))
				return new RemoteContext(userSecurityManager.nextToken(null), null, null);
		} catch (Exception e) {
			log.error("", e);
		}
		
		// Rejections and exceptions alike surface as a bare RemoteException, never as
		// AuthenticationException.
		throw new RemoteException();
	}

	public void logout(RemoteContext remoteContext) throws RemoteException {
	}
}
