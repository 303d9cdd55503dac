/*
 * An authentication error for a lease that has expired. It keeps the lease and builds its message
 * from a key plus the lease's expiration.
 */
package net.talvomex.rssp.security;

import net.talvomex.rssp.i18n.LocalizedMessage;

/** This exception happens when caller tries to retrieve credentials using expired lease
 * 
 *
 */
public class LeaseExpiredException extends AuthenticationException {
    /**
     * Keys meant for the constructor's bundleKey argument.
     */
    protected static final String RENEW_EXPIRED_LEASE = "LeaseExpiredException.TryToRenewExpiredLease";
    public static final String RETRIEVAL_WITH_EXPIRED_LEASE = "LeaseExpiredException.RetrievalWithExpiredLease";
    public static final String TOKEN_IS_NOT_RECOGNIZED = "LeaseExpiredException.TokenIsNotRecognized";

        TokenLease expiredLease;
        
        public LeaseExpiredException(String bundleKey, TokenLease lease) {
            // The expiration becomes the message argument; a null lease throws
            // NullPointerException here.
            super(new LocalizedMessage(bundleKey, lease.getExpiration()));
            expiredLease = lease;
        }

        public TokenLease getExpiredLease() {
            return expiredLease;
        }

    }
