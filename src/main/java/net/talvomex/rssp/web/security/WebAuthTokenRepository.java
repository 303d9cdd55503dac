/*
 * Keeps one process-wide map from random numeric tokens to users, so a user can be handed a token
 * and later looked up by it. Issuing a token stores a memento stamped with an expiry timeToLive
 * milliseconds ahead. The first token issued also starts a daemon thread that sweeps expired
 * mementos from the same map. A lookup removes the entry, so each token resolves at most once, and
 * expiry is checked only by the sweeper.
 */
package net.talvomex.rssp.web.security;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.util.ConditionSemaphore;

import org.apache.log4j.Logger;

public class WebAuthTokenRepository {

    /**
     * The synchronized wrapper guards single calls, but iterating its views still needs a lock on
     * the map itself, which the sweeper takes.
     */
    private Map magicBeans = Collections.synchronizedMap(new HashMap());

    private static WebAuthTokenRepository theInstance;

    private static Logger log = Logger.getLogger(WebAuthTokenRepository.class.getName());

    private static final SecureRandom random = new SecureRandom();

    private Thread expireThread;

    /**
     * Milliseconds a token stays valid, read when each memento is created.
     */
    private int timeToLive = 15000;

    private WebAuthTokenRepository() {
    }

    public static synchronized WebAuthTokenRepository getInstance() {
        if (theInstance == null) {
            theInstance = new WebAuthTokenRepository();
        }
        return theInstance;
    }

    /**
     * Fetch the User associated with this token, if any.
     * Will delete memento. Symptom: One shot.
     */
    public User getWebUserForAuthToken(String key) {
        // Using remove rather than get makes the token single-use; an unknown or already used key
        // yields null.
        WebUserMemento webUserMemento = (WebUserMemento) magicBeans.remove(key);
        if (webUserMemento == null) {
            return null;
        }
        log.debug("Removing token, current token count is " + magicBeans.size());
        return webUserMemento.getWebUser();
    }

    public String getWebAuthTokenForUser(User user) {
        // Unpredictable, non-negative numeric token
        String token = Long.toString(random.nextLong() & Long.MAX_VALUE);
        // Starts the sweeper lazily on the first token; later calls find expireThread set and do
        // nothing.
        startExpirationThread();
        // A repeated token value would replace the earlier user's entry.
        magicBeans.put(token, new WebUserMemento(user));
        log.debug("Adding token, current token count is " + magicBeans.size());
        return token;
    }

    private void startExpirationThread() {
        if (expireThread == null) {
            expireThread = (new ExpireTokenThread());
            expireThread.setDaemon(true);
            expireThread.start();
            log.debug("Starting ExpireTokenThread...");
        }
    }

    private class WebUserMemento {

        private User webUser;

        private long expireTime;

        public WebUserMemento(User user) {
            webUser = user;
            expireTime = System.currentTimeMillis() + timeToLive;
        }

        public User getWebUser() {
            return webUser;
        }

        public long getExpireTime() {
            return expireTime;
        }

    }

    private class ExpireTokenThread extends Thread {

        private ConditionSemaphore keepAlive = new ConditionSemaphore(true);

        private int sleepTime = 15000;

        public ExpireTokenThread() {
            super("ExireTokenThread");
        }

        public void run() {
            WebUserMemento webUserMemento;
            while (keepAlive.get()) {
                try {
                    // Holds the lock for the whole scan, so put and remove calls from request
                    // threads cannot change the map mid-iteration.
                    synchronized (magicBeans) {
                        Iterator iter = magicBeans.keySet().iterator();

                        while (iter.hasNext()) {
                            webUserMemento = (WebUserMemento) magicBeans.get(iter.next());
                            // With both intervals at 15000 ms, a token issued at t expires at
                            // t+15000 but is removed only by the first sweep after that, up to
                            // 15000 ms later.
                            if (webUserMemento.getExpireTime() < System.currentTimeMillis()) {
                                iter.remove();
                                log.debug("Removing expired token, new token count is " + magicBeans.size());
                            }
                        }
                    }
                    // Sleeps outside the lock so lookups are not blocked; an interrupt ends the
                    // sleep and the loop rechecks keepAlive.
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }
        }

        public void destroy() {
            // Clearing keepAlive before interrupt makes the woken loop exit, and join then waits
            // at most one second.
            keepAlive.set(false);
            interrupt();
            try {
                join(1000);
            } catch (InterruptedException e) {
            }
        }
    }

}
