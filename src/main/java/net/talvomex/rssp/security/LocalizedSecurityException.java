/*
 * Declares a runtime exception for security failures whose text comes from a LocalizedMessage; the
 * static strings are message keys that callers use to build that message.
 */
package net.talvomex.rssp.security;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.i18n.LocalizedRuntimeException;
import net.talvomex.util.RuntimeBundleException;

public class LocalizedSecurityException extends LocalizedRuntimeException
{
	/**
	 * Keys for the message bundle, each prefixed with the class name, meant to be passed into a
	 * LocalizedMessage for these constructors.
	 */
	public static String ACCOUNT_EXPIRED = "LocalizedSecurityException.AccountExpired";
	public static String CREDENTIAL_EXPIRED = "LocalizedSecurityException.CredentialExpired";
	public static String LOGIN_FAILED = "LocalizedSecurityException.LoginFailed";
	public static String LOGIN_EXCEPTION = "LocalizedSecurityException.LoginException";
	public static String MALFORMED_CODEBASE = "LocalizedSecurityException.MalformedUrl";
	public static String SILIENT_LOGIN_INIT_FAILED = "LocalizedSecurityException.SilentLoginInitFailed";
	public static String SILIENT_LOGIN_CONMMUNICAITON_FAILE = "LocalizedSecurityException.SilentLoginConmunicationFailed";

	public LocalizedSecurityException(LocalizedMessage bundleMessage)
	{
		super(bundleMessage);
	}
	public LocalizedSecurityException(LocalizedMessage bundleMessage, Throwable t)
	{
		super(bundleMessage, t);
	}
	/**
	 * This overload takes a RuntimeBundleException as its second argument, so the superclass
	 * receives it by that type rather than as a plain Throwable.
	 */
	public LocalizedSecurityException(LocalizedMessage bundleMessage, RuntimeBundleException bundleException)
	{
		super(bundleMessage, bundleException);
	}

}
