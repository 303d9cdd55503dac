/*
 * An authentication error whose first two constructors share one static message built from the
 * SILIENT_LOGIN_INIT_FAILED key. The third constructor takes a message from the caller.
 */
package net.talvomex.rssp.security;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class AuthenticationCommunicationException extends AuthenticationException {
    private static final LocalizedMessage message = new LocalizedMessage(SILIENT_LOGIN_INIT_FAILED);

    public AuthenticationCommunicationException() {
        super(message);
    }
    public AuthenticationCommunicationException(Exception e) {
        super(message, e);
    }
    public AuthenticationCommunicationException(LocalizedMessage aMessage, Exception e) {
        super(aMessage, e);
    }

}
