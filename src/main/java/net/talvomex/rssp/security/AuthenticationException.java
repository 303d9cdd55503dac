/*
 * The base of the authentication errors; each constructor passes a LocalizedMessage, and
 * optionally a cause, up to RemoteSiteException.
 */
package net.talvomex.rssp.security;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;

/** The base exception of the security authentication package
 * 
 */
public class AuthenticationException extends RemoteSiteException {
    /**
     * These strings are message keys for LocalizedMessage; for example,
     * AuthenticationCommunicationException builds its default message from
     * SILIENT_LOGIN_INIT_FAILED.
     */
    public static  String ACCOUNT_EXPIRED = "AuthenticationException.AccountExpired";
    public static  String CREDENTIAL_EXPIRED = "AuthenticationException.CredentialExpired";
    public static  String LOGIN_FAILED = "AuthenticationException.LoginFailed";
    public static  String LOGIN_EXCEPTION = "AuthenticationException.LoginException";
    public static  String MALFORMED_CODEBASE = "AuthenticationException.MalformedUrl";
    public static  String SILIENT_LOGIN_INIT_FAILED = "AuthenticationException.SilentLoginInitFailed";
    public static  String SILIENT_LOGIN_CONMMUNICAITON_FAILE = "AuthenticationException.SilentLoginConmunicationFailed";
    public static String NO_VALID_CERTIFICATE = "AuthenticationException.SilentLoginNoCertificate";

    public AuthenticationException(LocalizedMessage bundleMessage) {
        super(bundleMessage);
    }
    public AuthenticationException(LocalizedMessage bundleMessage, Throwable t) {
        super(bundleMessage, t);
    }
}
