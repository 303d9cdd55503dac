/*
 * A callback with one no-argument method, used to signal that authentication has finished.
 */
package net.talvomex.rssp.security;

public interface AuthenticationCompletedListener {
    public void authenticationComplete();
}
