package net.talvomex.rssp.security;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;

/**
 * A class that keeps track of the token, the lease length or time to live length, time of
 * creation of token, and the last refresh timestamp.
 */
public class TokenLease implements Serializable {
	SecurityToken token;
	Date lastRenewal;
	Date tokenBirth;
	/**
	 * This value is milliseconds of idle time allowed between renewals, not total lifetime.
	 */
	long tokenExpiration;

	/**
	 * Creates a new TokenLease with the given token at the current time with a designated lease
     * length. The lease length should be given in milliseconds.
     * @param token Generated SecurityToken
     * @param tokenExpiration Lease time in milliseconds, i.e. 5 * 60 * 1000 = 5 minutes.
     */
    public TokenLease(SecurityToken token, long tokenExpiration) {
		this.token = token;
		tokenBirth = new Date();
		lastRenewal = tokenBirth;
		this.tokenExpiration = tokenExpiration;
	}

	/**
	 * Two TokenLease instances are the same if the token is the same and the birthday is the same.
	 */
	@Override
	public boolean equals(Object another) 
    {
		if (another instanceof TokenLease) 
        {
			TokenLease lease = (TokenLease) another;
			// Birth times are compared first. A lease rebuilt with the same token but a new birth
			// time is a different lease.
			boolean sameBirth = getBirth().equals(lease.getBirth());

			if (!sameBirth) 
            {
				return false;
			}

			boolean sameToken = getToken().equals(lease.getToken());

			return sameToken;
		} 
        else 
        {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Adding the birth time keeps the hash consistent with equals, which uses both token and
		// birth.
		return getToken().hashCode() + (int) getBirth().getTime();
	}

    /**
     * 
     * Returns true if the lease has been expired. A lease expires when it is time to renew again,
     * not when its total lease time has expired. This means, if the lease time is 10 minutes and
     * the lease has been alive for 12 minutes without any renewal, the lease has expired. But
     * if the lease has been alive for 3 hours and the last renewal was 8 minutes ago, the lease has
     * not expired.
     * 
     * @return Flag if the lease has expired, i.e. the last renewal was called too long ago.
     */
	public boolean isExpired() 
    {
		// A null lastRenewal is how expireNow marks a lease, so it counts as expired at once.
		if (lastRenewal == null) 
        {
			return true;
		}

		return getExpiration().before(new Date());
	}

	public SecurityToken getToken() {
		return token;
	}

	public Date getBirth() {
		// A copy is returned so callers cannot move the birth time.
		return (Date) tokenBirth.clone();
	}

	public Date getExpiration() {
		// For example, a last renewal at t=1000000 ms with a lease of 300000 ms expires at
		// t=1300000 ms. Calling this after expireNow throws NullPointerException.
		return new Date(lastRenewal.getTime() + tokenExpiration);
	}

    /**
     * Renews the lease. If the lease has already expired a LeaseExpiredException is Thrown.
     * @throws LeaseExpiredException
     */
	public void renewLease() throws LeaseExpiredException {
		// An expired lease cannot be revived. It must be replaced by a new login.
		if (isExpired()) {
			throw new LeaseExpiredException("LeaseExpiredException.TryToRenewExpiredLease", this);
		}

		lastRenewal = new Date();
	}

    /**
     * Expires the lease immediately.
     */
	public void expireNow() {
		lastRenewal = null;
	}

	/**
	 * Returns an IdentificationToken for the SecurityToken. This uses a SHA1 hash
	 * algorithm to generate the id.
	 * 
	 * @return The IdentificationToken for the stored SecurityToken.
	 */
	public IdentificationToken getTokenId() 
    {
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			// The id is the SHA1 hash of the token bytes, so it identifies the token without
			// exposing it.
			byte[] id = digest.digest(token.getToken());
			return new IdentificationToken(id);
		}
		catch(NoSuchAlgorithmException e)
		{
			// SHA1 is expected to be present in every runtime, so its absence is rethrown
			// unchecked.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
     * Returns true if the given IdentificationToken belongs to this lease's token.
     */
	public boolean isIdForToken(IdentificationToken tokenId) throws NoSuchAlgorithmException {
		return getTokenId().equals(tokenId);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("Lease: ");
		buf.append(getToken());
		buf.append(" expires (");
		buf.append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(
				getExpiration()));
		buf.append(")");
		return buf.toString();
	}
}
