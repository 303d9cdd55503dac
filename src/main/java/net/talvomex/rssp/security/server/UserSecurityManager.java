package net.talvomex.rssp.security.server;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.security.LeaseExpiredException;
import net.talvomex.rssp.security.LocalizedSecurityException;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.SecurityToken;
import net.talvomex.rssp.security.ThreadManager;
import net.talvomex.rssp.security.TokenGenerator;
import net.talvomex.rssp.security.TokenLease;

import org.apache.log4j.Logger;

/**
 * Issues random token leases, keeps them per token, and binds the current thread to a user's entry
 * through ThreadLocals.
 */
public class UserSecurityManager implements TokenGenerator, ThreadManager
{
    private static Logger log = Logger.getLogger(UserSecurityManager.class);

    SecureRandom generator;
    int tokenSize;

    /**
     * The amount of time to allot for each lease. This can be configured using the
     * Java variable iss.lease.time. The default is 30 minutes.
     */
    protected Long leaseTime;

    /** Long term storage for the leases belonging to each user */
    HashMap tokenPurse = new HashMap(100);


    /**
     * Per-thread bindings; they stay set until explicitly cleared, so pooled threads must be
     * unbound after each request.
     */
    static ThreadLocal currentTokenEntry = new ThreadLocal();
    static ThreadLocal<Integer> currentTabId = new ThreadLocal<Integer>();
    static ThreadLocal<String> currentQueryId = new ThreadLocal<String>();

    static NTPrincipalLookup lookup = new DefaultNTPrincipalLookup();


    class TokenEntry
    {
        TokenLease lease;
        User user;

        public TokenEntry(TokenLease t, User aUser)
        {
            super();
            this.lease = t;
            this.user = aUser;
        }


        public TokenLease getToken()
        {
            return lease;
        }

        public User getUser() {
            return user;
        }
    }

    public UserSecurityManager(SecureRandom random, int tokenSize)
    {

        this.generator = random;
        this.tokenSize = tokenSize;

        // Lease length in milliseconds; 1800000 ms is 30 minutes.
        this.leaseTime = Long.getLong("iss.lease.time", new Long(1800000L));//default to 30 min lease
    }


    /* (non-Javadoc)
     * @see net.talvomex.rssp.security.TokenGenerator#nextToken(User)
     */
    public TokenLease nextToken(User user)
    {
        byte[] t = new byte[tokenSize];
        boolean isUnique = false;
        TokenLease lease = null;
        do
        {
            // Regenerates until the token is not already a key, so two live leases never share
            // one.
            generator.nextBytes(t);
            lease = new TokenLease(new SecurityToken(t), leaseTime);
            // The uniqueness check and insert are atomic together; the random bytes are drawn
            // outside the lock.
            synchronized (this)
            {
                isUnique = !tokenPurse.containsKey(lease);
                if (isUnique)
                {
                    tokenPurse.put(lease, new TokenEntry(lease, user));
                }
            }
        }
        while (!isUnique);

        // Each new login also drops every expired lease from the purse.
        cleanUpTokens();
        return lease;
    }


    private synchronized void cleanUpTokens()
    {
        LinkedList expiredKeys = new LinkedList();
        for (Iterator i = tokenPurse.keySet().iterator(); i.hasNext();)
        {
            TokenLease serverLease = (TokenLease) i.next();
            if (serverLease.isExpired())
            {
                expiredKeys.add(serverLease);
            }
        }
        // Collect first, then remove, so the map is not changed while its keys are iterated.
        for (Iterator i = expiredKeys.iterator(); i.hasNext();)
        {
            tokenPurse.remove(i.next());
        }
    }


    /**
     * Check to see if the token id is an unexpired server token.
     * A true response is only provided if the lease is a concurrent match with
     * the token purse and the lease is not expired. The lease is dropped from
     * the token purse if it is found and it is expired. <p>
     *
     * If the lease does not match with the purse, a false is returned. The calling
     * method should assume that the lease given does not match any know lease and
     * handle it accordingly.
     *
     *
     * @param lease
     * @return Whether or not this is an active server token
     */
    public synchronized boolean isValidToken(TokenLease lease)
    {
        boolean contains = tokenPurse.containsKey(lease);
        if (!contains)
        {
            return false;
        }
        else
        {
            // The stored server lease, not the caller's copy, decides expiry.
            TokenLease serverLease = ((TokenEntry) tokenPurse.get(lease)).getToken();
            boolean expired = serverLease.isExpired();
            if (expired)
            {
                // An expired lease is removed on first detection.
                logout(serverLease);
            }
            return !expired;
        }
    }


    /* (non-Javadoc)
     * @see net.talvomex.rssp.security.TokenGenerator#renewLease(TokenLease)
     */
    public synchronized void renewLease(TokenLease lease) throws LeaseExpiredException
    {
        TokenEntry entry = (TokenEntry) tokenPurse.get(lease);
        if (entry != null)
        {
            TokenLease serverLease = entry.getToken();
            // The server copy is renewed first so the session stays alive even if renewing the
            // client copy fails.
            serverLease.renewLease();
            try
            {
                lease.renewLease();
            }
            catch (LeaseExpiredException e)
            {
                // Ignored; the server lease has already been renewed.
            }
        }
        else
        {
            // An unknown lease is expired on the caller's side so it is not reused.
            lease.expireNow();
        }
    }



    /**
     * Binds the current thread to the first unexpired token entry of the given
     * user. Expired entries of that user found on the way are removed.
     *
     * @param user The user whose token entry is looked for
     */
    public synchronized void matchThreadToToken(User user)
    {
        // Map order is unspecified, so with several live leases any one of the user's entries may
        // be bound.
        for (Iterator leaseIt = tokenPurse.entrySet().iterator(); leaseIt.hasNext();)
        {
            Map.Entry entry = (Map.Entry) leaseIt.next();
            TokenLease lease = (TokenLease) entry.getKey();
            TokenEntry tokenEntry = (TokenEntry) entry.getValue();
            if(tokenEntry.getUser().equals(user))
            {
                if(!lease.isExpired())
                {
                    bindUserToThread(tokenEntry);
                    return;
                }
                else
                {
                    // Removing through the iterator avoids a ConcurrentModificationException.
                    leaseIt.remove();
                }
            }

        }
    }

    /**
     * For jobs with no logged-in user: falls back to loading the user and binding a synthetic
     * entry that is not stored in the purse.
     */
    public void matchThreadToTokenForScheduledJob(User user) {
        matchThreadToToken(user);
        // No live token for the user: load the user from the database and bind a local entry.
        if (!isUserOnCurrentThread()) {
            JpaSessionManager.manageTransaction();
            try {
                // Looked up by id; a deleted user leaves the thread unbound.
                User createdUser = JpaSessionManager.getEntityManager().find(User.class, user.getId());
                if (createdUser == null) {
                    return;
                }
                createdUser.setConsoleConfig(new ConsoleConfig(Locale.getDefault(), TimeZone.getDefault()));
                createdUser.loadGroups();
                // This one-byte token is never placed in the purse, so lease checks against it
                // fail.
                bindUserToThread(new TokenEntry(new TokenLease(new SecurityToken(new byte[]{0}), leaseTime), createdUser));
            } catch (Exception e) {
                // Failures are only logged; the thread may stay unbound.
                log.error(e);
            } finally {
                JpaSessionManager.closeSession();
            }
        }
    }

    /**
     * Binds the current thread to the token entry of the given lease.
     * @param lease Unique id for the lease/token
     * @throws LeaseExpiredException The server lease has expired
     */
    public synchronized void matchThreadToToken(TokenLease lease)
            throws LeaseExpiredException
    {
        // A lease not in the purse gives a NullPointerException here rather than
        // LeaseExpiredException.
        TokenEntry entry = (TokenEntry) tokenPurse.get(lease);
        TokenLease serverLease = entry.getToken();
        if (serverLease.isExpired())
        {
            // The thread is unbound before throwing so it keeps no stale user.
            unbindUserToThread();
            throw new LeaseExpiredException(
                    "LeaseExpiredException.RetrievalWithExpiredLease", serverLease);
        }
        else
        {
            bindUserToThread(entry);
        }
    }


    /**
     * Unmatches the thread to the entry that it was last matched with.
     * Will throw an exception if no matched exists for the current thread.
     * @return The lease which was matched.
     * @throws NoTokenForThreadException
     */
    public synchronized TokenLease unmatchThreadToToken() throws NoTokenForThreadException
    {
        TokenLease lease = getTokenForThread();
        unbindUserToThread();
        return lease;
    }

    public synchronized void unmatchThreadToTabId() throws  NoTokenForThreadException{
        unbindTabIdToThread();
    }

    public synchronized void matchThreadToTabId(int tabId){
        bindTabIdToThread(tabId);
    }

    public synchronized void matchThreadToQueryId(String queryId){
        bindQueryIdToThread(queryId);
    }

    public synchronized void unmatchThreadToQueryId() throws  NoTokenForThreadException{
        unbindQueryIdToThread();
    }

    /**
     * Binds the given tab id to the current thread.
     *
     * @param tabId Tab ID to bind.
     */
    public void unmatchThreadToTab(int tabId)
    {
        bindTabIdToThread(tabId);
    }

    private void bindTabIdToThread(Integer tabId){
        currentTabId.set(tabId);
    }

    private void bindQueryIdToThread(String queryId){
        currentQueryId.set(queryId);
    }

    private void unbindTabIdToThread(){
        currentTabId.set(null);
    }

    private void unbindQueryIdToThread(){
        currentQueryId.set(null);
    }

    private void bindUserToThread(TokenEntry entry)
    {
        currentTokenEntry.set(entry);
    }

    private void unbindUserToThread()
    {
        currentTokenEntry.set(null);
    }

    public synchronized User getUser(TokenLease lease)
    {
        // Throws NullPointerException for an unknown lease.
        TokenLease serverLease = ((TokenEntry) tokenPurse.get(lease)).getToken();
        if (serverLease.isExpired())
        {
            logout(lease);
        }
        // After the expired entry was removed above this lookup returns null and throws
        // NullPointerException.
        return ((TokenEntry) tokenPurse.get(serverLease)).getUser();
    }


    /* (non-Javadoc)
     * @see net.talvomex.rssp.security.TokenGenerator#isTokenIdValid(net.talvomex.rssp.security.IdentificationToken)
     */
    public synchronized boolean isTokenIdValid(IdentificationToken tokenId)
            throws NoTokenForThreadException
    {
        try
        {
            // A token id with no matching lease yields null, which isValidToken reports as
            // invalid.
            return isValidToken(getTokenForTokenId(tokenId));
        }
        catch (NoSuchAlgorithmException e)
        {
            LocalizedMessage msg = new LocalizedMessage(
                    "UserSecurityManager.NoSuchAlgorithmException");
            throw new LocalizedSecurityException(msg, e);
        }
    }


    private void logout(TokenLease lease)
    {
        tokenPurse.remove(lease);
    }


    public TokenLease getTokenForTokenId(IdentificationToken tokenId)
            throws NoSuchAlgorithmException
    {
        Collection entries = tokenPurse.values();
        TokenLease lease = null;
        // Linear scan over all leases.
        for (Iterator it = entries.iterator(); it.hasNext();)
        {
            lease = ((TokenEntry) it.next()).getToken();
            if (lease.isIdForToken(tokenId))
            {
                return lease;
            }
        }
        return null;
    }


    private TokenLease getTokenForThread() throws NoTokenForThreadException
    {
        TokenEntry tokenEntry = getTokenEntry();
        TokenLease lease = tokenEntry.getToken();
        // An expired lease is dropped from the purse but still returned.
        if (lease.isExpired())
        {
            logout(lease);
        }
        return lease;
    }

    public static Integer getTabId() throws NoTokenForThreadException{
        return (currentTabId.get() == null) ? null : currentTabId.get();
    }

    public static String getQueryId() throws NoTokenForThreadException{
        return (currentQueryId.get() == null) ? null : currentQueryId.get();
    }

    private static TokenEntry getTokenEntry() throws NoTokenForThreadException{
        // Throws NoTokenForThreadException when the thread has no bound entry.
        return (currentTokenEntry.get() == null) ? noTokenForThreadException() : (TokenEntry) currentTokenEntry.get();
    }

    public static boolean isUserOnCurrentThread() {
        return !(currentTokenEntry.get() == null);
    }

    public static User getUser() throws NoTokenForThreadException
    {
        return getTokenEntry().getUser();
    }


    public static IdentificationToken getTokenId() throws NoTokenForThreadException
    {
        return getTokenEntry().getToken().getTokenId();
    }


    private static TokenEntry noTokenForThreadException() throws NoTokenForThreadException
    {
        LocalizedMessage msg = new LocalizedMessage(
                NoTokenForThreadException.NO_MATCHING_TOKEN_FOR_THREAD);
        throw new NoTokenForThreadException(msg);
    }


    public static NTUser[] resolveSIDs(String sid) throws SPLoginInterfaceException{
        return lookup.resolveSIDs(sid);
    }

    /**
     * Replaces the lookup for every instance; meant for swapping the NT resolver.
     */
    public static void setLookup(NTPrincipalLookup lookup) {
        UserSecurityManager.lookup = lookup;
    }
}
