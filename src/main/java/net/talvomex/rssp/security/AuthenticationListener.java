package net.talvomex.rssp.security;

/** Bean that connects application and authentication process.
 * 
 */
public interface AuthenticationListener {
    /**
     * Called with the login event to join the application and the authentication process.
     */
    public void login(LoginEvent e);
}
