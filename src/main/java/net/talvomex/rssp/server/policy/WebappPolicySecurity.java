/*
 * Resolves a hex-encoded security token to a User through the policy broker's UserSecurityManager.
 * matchThreadToToken hands that user to the manager's matchThreadToToken and turns any failure
 * into a SecurityException. getUser logs failures and returns null instead.
 */
package net.talvomex.rssp.server.policy;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.security.SecurityToken;
import net.talvomex.rssp.security.TokenLease;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;

public class WebappPolicySecurity {
	
	private static final Logger logger = Logger.getLogger(WebappPolicySecurity.class);
	
	public static void matchThreadToToken(String token) {
		try {
			UserSecurityManager userSecurityManager = getUserSecurityManager();
			TokenLease tokenLease = findTokenLease(userSecurityManager, token);
			User user = userSecurityManager.getUser(tokenLease);
			userSecurityManager.matchThreadToToken(user);
		}
		catch(Exception ex) {
			logger.warn(ex);
			// The cause is logged and then rethrown wrapped, so callers must handle
			// SecurityException.
			throw new SecurityException(ex);
		}
	}

	private static UserSecurityManager getUserSecurityManager() {
		PolicyBroker policyBroker = LocalServiceFacade.getServiceFacade().getPolicyBroker();
		UserSecurityManager userSecurityManager = policyBroker.getUserSecurityManager();
		return userSecurityManager;
	}
	
	// The token arrives hex-encoded; the lease is looked up by the decoded token's id.
	private static TokenLease findTokenLease(UserSecurityManager userSecurityManager, String token) {
		TokenLease tokenLease = null;
		try {
			byte[] bytes = token == null ? null : Hex.decodeHex(token.toCharArray());
			TokenLease tokenLeaseTemp = new TokenLease(new SecurityToken(bytes), 0l);
			// Any decoding or lookup error, including a token that is not valid hex, is logged and
			// leaves the lease null.
			tokenLease = userSecurityManager.getTokenForTokenId(tokenLeaseTemp.getTokenId());
		}
		catch(Exception ex) {
			logger.warn(ex);
		}
		return tokenLease;
	}

	
	
	public static User getUser(String token) {
		User user = null;
		try {
			UserSecurityManager userSecurityManager = getUserSecurityManager();
			TokenLease tokenLease = findTokenLease(userSecurityManager, token);
			user = userSecurityManager.getUser(tokenLease);
		}
		catch(Exception ex) {
			// Any error is logged and swallowed, so a null return covers both an unknown token and
			// a failed lookup.
			logger.warn(ex);
		}
		return user;
	}
}
