/*
 * Client-side proxy for LoginHandler that forwards each call through the RemoteRef inherited from
 * RemoteStub. It uses a Method object looked up once in the static block and casts the returned
 * object to the declared type. Runtime, remote and declared authentication exceptions pass through
 * as they are, and any other checked exception is wrapped in UnexpectedException.
 */
package net.talvomex.rssp.security.server;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.Map;

import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.security.LoginHandler;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.auth.LoginConfigData;

public final class LoginHandlerImpl_Stub
	extends java.rmi.server.RemoteStub
	implements LoginHandler, Remote {

	private static final long serialVersionUID = 2;
	
	private static java.lang.reflect.Method getDataMethod;
	private static java.lang.reflect.Method loginByConfigMethod;
	private static java.lang.reflect.Method loginByPasswordMethod;
	private static java.lang.reflect.Method logoutMethod;
    private static java.lang.reflect.Method requestChallengeMethod;

	static {
		// The two login overloads are told apart only by their parameter-type arrays; if either
		// signature in LoginHandler changes, getMethod throws here and the class fails to
		// initialize with NoSuchMethodError.
		try {
			getDataMethod = LoginHandler.class.getMethod("getData");
			loginByConfigMethod = LoginHandler.class.getMethod("login", 
					new Class[] {int.class, Map.class, ConsoleConfig.class});
            loginByPasswordMethod = LoginHandler.class.getMethod("login", 
                    new Class[] {String.class, String.class, char[].class, ConsoleConfig.class});
			logoutMethod = LoginHandler.class.getMethod("logout",
					new Class[] {RemoteContext.class});
			requestChallengeMethod = LoginHandler.class.getMethod("requestChallenge",
					new Class[] {int.class, String.class});

		} catch (java.lang.NoSuchMethodException e) {
			throw new java.lang.NoSuchMethodError(
				"stub class initialization failed");
		}
	}

	public LoginHandlerImpl_Stub(java.rmi.server.RemoteRef ref) {
		super(ref);
	}

	public LoginConfigData getData(
	)
		throws java.rmi.RemoteException {
		try {
			// There are no parameters, so null is passed in place of the argument array; a null
			// result casts to null.
			Object result =
				ref.invoke(this, getDataMethod, null, 1271713002154047122L);
			return ((LoginConfigData)result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			// Only checked exceptions that the interface method does not declare reach this
			// wrapper.
			throw new java.rmi.UnexpectedException(
				"undeclared checked exception",
				e);
		}
	}

	public  RemoteContext login(
		int authConfigID,
		Map fields,
		ConsoleConfig consoleConfig)
		throws java.rmi.RemoteException, net.talvomex.rssp.security.AuthenticationException {
		try {
			// The int is boxed into an Integer because invoke takes an Object array; the map and
			// config are sent as given, so their contents must be serializable for the call to go
			// through.
			Object result = ref.invoke(this, loginByConfigMethod, new java.lang.Object[] {
                    new java.lang.Integer(authConfigID), fields, consoleConfig }, -3229381656997718688L);
			return ((RemoteContext)result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (net.talvomex.rssp.security.AuthenticationException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException(
			"undeclared checked exception",
			e);
		}
	}

	public RemoteContext login(
		String domain,
		String userName,
		char[] crPassword,
		ConsoleConfig consoleConfig)
		throws java.rmi.RemoteException, net.talvomex.rssp.security.AuthenticationException {
		try {
			Object result =
				ref.invoke(this, loginByPasswordMethod, new java.lang.Object[] {
					domain, userName, crPassword, consoleConfig }, 2128724865288318611L);
			return ((RemoteContext)result);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (net.talvomex.rssp.security.AuthenticationException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException(
				"undeclared checked exception",
				e);
		}
	}

	public void logout(
		RemoteContext remoteContext)
		throws java.rmi.RemoteException {
		try {
			// The invoke result is ignored; only exceptions from the remote side reach the caller.
			ref.invoke(this, logoutMethod, new java.lang.Object[] {
					remoteContext }, -5358493869278263991L);
		} catch (java.lang.RuntimeException e) {
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw e;
		} catch (java.lang.Exception e) {
			throw new java.rmi.UnexpectedException(
				"undeclared checked exception",
				e);
		}
	}

    public Serializable requestChallenge(int authConfigID, String username)
            throws java.rmi.RemoteException {
        try {
            // As in the config-based login, authConfigID is boxed; this method declares no
            // AuthenticationException, so any such exception is wrapped in UnexpectedException.
            Object result =
                ref.invoke(this, requestChallengeMethod,
                        new java.lang.Object[] {
                    new java.lang.Integer(authConfigID), username}, -2171619455501679365L);
            // The result may be null, which the server-side handler returns when a plugin's
            // getChallenge throws.
            return ((Serializable)result);
        } catch (java.lang.RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (java.lang.Exception e) {
            throw new java.rmi.UnexpectedException(
                    "undeclared checked exception",
                    e);
        }
    }
}
