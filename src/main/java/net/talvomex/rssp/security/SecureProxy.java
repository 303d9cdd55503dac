package net.talvomex.rssp.security;

import java.io.Serializable;

import net.talvomex.rssp.security.client.TokenPurse;
import net.talvomex.rssp.utils.ExceptionHandler;

/**
 * Defines a Proxy class that will facilitate in the remote access of an object. The
 * Proxy is the client-side counterpart of a RemoteObject (server-side).
 */
public interface SecureProxy extends Serializable {

    /**
     * These are message keys used by proxy implementations.
     */
    public static final String UNEXPECTED_EXCEPTION = "SecureProxy.UnexpectedException";

	public static final String ILLEGAL_STATE = "SecureProxy.IllegalState";

	/**
	 * Sets the local adaptor for this Proxy. This is the communication mechanism that will query a
	 * remote host for remote access.
	 * @param secureAdaptor
	 */
	public void setSecureAdaptor(SecureAdaptor secureAdaptor);

	/**
	 * Sets the TokenPurse for this Proxy. The Proxy will be expected to request transaction tokens
	 * from this instance.
	 * @param tokenPurse
	 */
	public void setTokenPurse(TokenPurse tokenPurse);

	/**
	 * Sets the RemoteManager for this Proxy. This manager should contain the authentication
	 * information to facilitate authentication/transaction requests via the SecureAdaptor.
	 *
	 * @param manager
     * @see net.talvomex.rssp.security.SecureAdaptor
     */
	public void setRemoteManager(RemoteManager manager);

	/**
	 * The registered handlers receive remote exceptions raised through this proxy.
	 */
	public void addRemoteExceptionHandler(ExceptionHandler exceptionHandler);

	/**
	 * The query id goes along with invocations, matching the queryId parameter of
	 * SecureAdaptor.invoke.
	 */
	public void setQueryId(String queryId);
}
