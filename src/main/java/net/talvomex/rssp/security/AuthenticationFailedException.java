package net.talvomex.rssp.security;

import net.talvomex.rssp.i18n.LocalizedMessage;

/** This exception indicates that user has not provided required credentials during authentication process.
 * This information is used for possible retry of login process. 
 * 
 */
public class AuthenticationFailedException extends AuthenticationException {
    /**
     * True only when the constructor is given canceled = true; callers read it to decide whether
     * the user knowingly aborted and a retry should be skipped.
     */
    boolean userAware = false;

    public AuthenticationFailedException(LocalizedMessage msg) {
        this(msg, false);
    }
    /**
     * Exceptions with a cause are never user-aware.
     */
    public AuthenticationFailedException(LocalizedMessage msg, Exception e) {
        super(msg, e);
        userAware = false;
    }
    public AuthenticationFailedException(LocalizedMessage msg, boolean canceled) {
        super(msg);
        userAware = canceled;
    }    
    
    public boolean isUserAware() {
        return userAware;
    }
}
