package net.talvomex.rssp.security.client;

import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.security.TokenLease;

/**
 * Basic implementation holding the lease in memory.
 */
public class TokenPurseImpl implements TokenPurse{

    /**
     * Static slot that is only ever cleared here; lease state lives per instance in the lease
     * field.
     */
    protected static TokenPurse purse = null;

    /**
     * static method to be called when the identity token has been lost and must be re-established.
     */
    synchronized
    public static void clear() {
        purse = null;
    }
    
    protected TokenLease lease = null;

    public TokenPurseImpl() {
        super();
        this.lease = null;
    }
    /**
     * Answers if there is an active lease in the purse (if there is no lease, the purse is empty)
     * @return boolean
     */
    synchronized
    public boolean isEmpty() {
        return lease == null;
    }
    /**
     * Fetches the valid lease of this auth.
     */
    synchronized
    public TokenLease getLease() {
        return lease;
    }
    /**
     * Stores a valid or null lease on this auth.
     * @param newLease
     */
    synchronized
    public void setLease(TokenLease newLease) {
        // Null is accepted and makes the purse empty, which is how callers force a new lease.
        lease =
            newLease;
    }

    synchronized
    public IdentificationToken getTokenId() {
        // Fails with NullPointerException when the purse is empty, so callers must check isEmpty
        // first.
        TokenLease lease = getLease();
        return lease.getTokenId();
    }
}
