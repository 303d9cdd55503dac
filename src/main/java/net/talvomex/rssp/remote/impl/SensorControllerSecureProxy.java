package net.talvomex.rssp.remote.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.security.AbstractSecureProxy;
import net.talvomex.rssp.security.AuthenticationCommunicationException;
import net.talvomex.rssp.security.Authenticator;
import net.talvomex.rssp.security.LeaseExpiredException;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.SecureProxy;
import net.talvomex.rssp.security.SharedKeyLoginRetrievalStrategy;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.client.PasswordAuthenticator;
import net.talvomex.rssp.security.server.ServerRemoteManager;
import net.talvomex.rssp.utils.techsupport.AppServer2ConsoleLogger;

/**
 * All requests to the remote object on ILM Controller are tunneled thru the
 * Secure Proxy "semi-transparently".
 *
 */
public class SensorControllerSecureProxy extends AbstractSecureProxy implements InvocationHandler {

    /**
     * Creates a secure proxy for the given remote interface type that
     * talks to the local host on the given port.
     *
     *
     * @param name
     * @param clazz
     * @param port
     *
     * @return
     *
     */
    public static Remote getInstance(String name, Class<? extends Remote> clazz, int port) {
		// The proxy implements the remote interfaces plus SecureProxy, which allows this cast.
		SecureProxy proxy = (SecureProxy)new SensorControllerSecureProxy(name).initialize(clazz);
		// Always targets the loopback address. Only the port varies.
		ServerRemoteManager remoteManager = createRemoteManager("127.0.0.1", port);

		proxy.setRemoteManager(remoteManager);
		// The proxy shares the token purse owned by its remote manager.
		proxy.setTokenPurse(remoteManager.getTokenPurse());
        return (Remote)proxy;
    }

    /**
     * Constructor SensorControllerSecureProxy
     *
     *
     * @param name
     *
     */
    protected SensorControllerSecureProxy(String name)
            {
        super(name);
    }

    /**
     * Creates a new instance for the given SecureProxy implementation.
     * The built-in java proxy takes care of all the magic needed to
     * make the new proxy object is of the implementing type for the
     * remote object specified.
     *
     * @param remoteObjectName
     *            identifies this object in the SecurityTokenPurse
     * @param remote
     *            object to be returned by the RemoteManager.
     * @return an instance of the original remote object implementing all of its interfaces.
     */
    public static SecureProxy newInstance(String remoteObjectName, Remote remote) {
        return (SecureProxy)new SensorControllerSecureProxy(remoteObjectName).initialize(remote);
    }

        /**
     * Creates a new instance for the given SecureProxy implementation.
     * The built-in java proxy takes care of all the magic needed to
     * make the new proxy object is of the implementing type for the
     * remote object specified.
     *
     * @param remoteObjectName
     *            identifies this object in the SecurityTokenPurse
     * @param remote
     *            object to be returned by the RemoteManager.
     * @return an instance of the original remote object implementing all of its interfaces.
     */
    public static SecureProxy newInstance(String remoteObjectName, Class<? extends Remote> remote) {
        return (SecureProxy)new SensorControllerSecureProxy(remoteObjectName).initialize(remote);
    }

    /**
     * Method initialize
     *
     *
     * @param remote
     *
     * @return
     *
     */
    private Object initialize(Remote remote) {
        return initialize(remote.getClass());
    }

    /**
     * Method initialize
     *
     *
     * @param remote
     *
     * @return
     *
     */
    private Object initialize(Class <?> remote) {
        // Class.getInterfaces lists only directly declared interfaces. For a class declaring A and
        // B the proxy gets [A, B, SecureProxy].
        Class[] allInterfaces = remote.getInterfaces();
        int length = allInterfaces.length;
        Class[] interfaces = new Class[length + 1];

        for (int i = 0; i < length; i++) {
            interfaces[i] = allInterfaces[i];
        }

        // SecureProxy is appended so callers can cast the proxy to configure it. invoke handles
        // those configuration calls locally.
        interfaces[length] = SecureProxy.class;

        // Uses this class's loader, so every interface must be visible to it.
        return Proxy.newProxyInstance(getClass().getClassLoader(), interfaces, this);
    }

    /**
     * Method createRemoteManager
     *
     *
     * @param host
     * @param port
     *
     * @return
     *
     */
    private static ServerRemoteManager createRemoteManager(String host, int port) {
        LoginRetrievalStrategy loginStrategy = new SharedKeyLoginRetrievalStrategy();
        Authenticator sensorControllerAuthenticator = new PasswordAuthenticator(loginStrategy);
        ServerRemoteManager remoteManager = new ServerRemoteManager(sensorControllerAuthenticator);

        try {
            remoteManager.setRemoteHost(host, port, new SslClientSocketFactory());
        } catch (UnknownHostException e) {
        }

        return remoteManager;
    }
	/**
	 * Reads from the configuration properties file and passes defaultValue through to the bundle
	 * lookup.
	 */
	protected static String getConfigProperty(String key, String defaultValue) throws ConfigBundleException {
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		
		return bundle.getConfigProperty(key, defaultValue);
	}

    /*
     * (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        String methodName = method.getName();

        // These SecureProxy setters configure this handler itself and must not be tunnelled to the
        // remote object.
        if (methodName.equals("setTokenPurse")
                || methodName.equals("setSecureAdaptor")
                || methodName.equals("setRemoteManager")
                || methodName.equals("addRemoteExceptionHandler")) {
            return method.invoke(this, args);
        }

        String[] formalArgs = null;
        Class[] parameterTypes = method.getParameterTypes();

        if (parameterTypes != null) {
            // Parameter types are sent by name, for example "java.lang.Integer", so the remote
            // side can resolve overloads.
            formalArgs = new String[parameterTypes.length];

            for (int i = 0; i < parameterTypes.length; i++) {
                formalArgs[i] = parameterTypes[i].getName();
            }
        }

        boolean done = false;
        // Token, lease and stale-object failures loop back and retry the call. The loop has no
        // retry limit.
        while (!done) {

            try {
				if (AppServer2ConsoleLogger.isDebugEnabled()) {
					AppServer2ConsoleLogger.debug(MessageFormat.format(
							"{0}.{1}(), BEGIN", getName(), methodName)); //$NON-NLS-1$
				}
                return getSecureAdaptor().invoke(methodName, formalArgs, args, getValidToken());
            } catch (NoTokenForThreadException e) {
                // Clearing the lease before retrying makes the next pass request a token again.
                getTokenPurse().setLease(null);
                e.printStackTrace();
                continue;
            } catch (LeaseExpiredException e) {
                getTokenPurse().setLease(null);
                e.printStackTrace();
                continue;
            } catch (NoSuchObjectException e) {
                // A NoSuchObjectException means the adaptor is stale, so both it and the lease are
                // dropped before retrying.
                setSecureAdaptor(null);
                getTokenPurse().setLease(null);
                continue;
            } catch (AuthenticationCommunicationException e) {
				// Communication failures are not retried. They are rethrown as
				// RemoteSiteException.
				throw new RemoteSiteException(new LocalizedMessage("SensorControllerSecureProxy.AuthenticationCommunication"), e);
            } catch (RemoteException e) {
				throw new RemoteSiteException(new LocalizedMessage("SensorControllerSecureProxy.AuthenticationCommunication"), e);
			} finally {
				// END is logged on every exit, including each retry pass.
				if (AppServer2ConsoleLogger.isDebugEnabled()) {
					AppServer2ConsoleLogger.debug(MessageFormat.format(
							"{0}.{1}(), END", getName(), methodName));
				}
			}
        }

        throw new IllegalStateException(I18n.getInstance().getI18n("SecureProxy.IllegalState"));
    }

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.security.SecureProxy#setQueryId(java.lang.String)
	 */
	public void setQueryId(String queryId) {
	}    
}
