package net.talvomex.rssp.security;

public interface ThreadManager
{
	/**
	 * Associates a validated security token with the active executing thread (current thread).
	 *
	 * @param tokenLease TokenLease with the currently logged in session
	 * @throws LeaseExpiredException
	 */
	public abstract void matchThreadToToken(TokenLease tokenLease)
			throws LeaseExpiredException;

	/**
	 * Removes the token associated with the active thread. The tokenLease will be returned.
	 *
	 * @return TokenLease associated with the active thread.
	 * @throws LeaseExpiredException
	 * @throws NoTokenForThreadException if no token is associated with the active thread.
	 */
	public abstract TokenLease unmatchThreadToToken()
			throws LeaseExpiredException, NoTokenForThreadException;

	/**
	 * 
	 * Returns true if the provided id corresponds to the matched thread. If there is no TokenLease
	 * associated with the current Thread, a NoTokenForThreadException will be thrown.
	 * 
	 * @return id corresponds to the matched thread
	 * @throws NoTokenForThreadException if no token is associated with the current thread.
	 */
	public abstract boolean isTokenIdValid(IdentificationToken tokenId)
			throws NoTokenForThreadException;

}
