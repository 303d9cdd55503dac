package net.talvomex.rssp.security.client;

import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.security.TokenLease;

/**
 * This interface is the manager for the identification token and the lease.
 */
public interface TokenPurse {

    /**
     * gets the lease provided by the authorizing instance.
     * @return TokenLease
     */
    public TokenLease getLease();

    /**
     * stores the lease, e.g. when provided by the authorizing instance.
     * @param lease
     */
    public void setLease( TokenLease lease);

    /**
     * answers whether or not a lease has been acquired. When a lease expires, it
     * must be set empty and re-established.
     * @return boolean
     */
    public boolean isEmpty();

    /**
     * gets the identification token of the current lease.
     * @return IdentificationToken
     */
    public IdentificationToken getTokenId();
}
