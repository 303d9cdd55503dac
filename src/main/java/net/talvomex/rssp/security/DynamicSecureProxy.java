/*
 * Builds a java.lang.reflect.Proxy that implements a remote class's interfaces plus SecureProxy,
 * with this object as the handler for every call. The four SecureProxy setters configure this
 * handler directly. Every other call is sent to the secure adaptor by method name and parameter
 * type names, with a leased token. Lost tokens, expired leases and vanished remote objects clear
 * the matching state and retry the call. Any other RemoteException becomes a RemoteSiteException.
 */
package net.talvomex.rssp.security;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.utils.LocalizedExceptionUtil;
import net.talvomex.rssp.utils.techsupport.AppServer2ConsoleLogger;

/** This is the reflection implementation of the SecureProxy interface.
 * Could be used to construct the real application specific proxy classes.
 * 
 */
public class DynamicSecureProxy extends AbstractSecureProxy implements InvocationHandler {
    
    public static SecureProxy newInstance(String remoteObjectName, Remote remote) {
        // The instance version proxies remote.getClass(), so only the interfaces that class itself
        // declares are used.
        return (SecureProxy) new DynamicSecureProxy(remoteObjectName).initialize(remote);
    }
    
    public static SecureProxy newInstance(String remoteObjectName, Class<? extends java.rmi.Remote> remote) {
        return (SecureProxy) new DynamicSecureProxy(remoteObjectName).initialize(remote);
    }

    protected DynamicSecureProxy(String aRemoteName) {
        super(aRemoteName);
    }

    // dynamic proxy implementation
    private Object initialize(Remote remote) {
        return initialize(remote.getClass());
    }
    
    private Object initialize(Class remote) {
        // getInterfaces returns only the interfaces the class declares directly, not those
        // inherited from superclasses.
        Class [] allInterfaces = remote.getInterfaces();
        int length = allInterfaces.length;
        Class [] interfaces = new Class [length+1];
        for(int i = 0; i < length; i++)
            interfaces[i] = allInterfaces[i];
        // SecureProxy is added last so that callers can cast the proxy and configure it; a class
        // with one interface yields an array of two.
        interfaces[length] = SecureProxy.class;
        return Proxy.newProxyInstance(getClass().getClassLoader(), interfaces, this);
    }
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        // SecureProxy configuration methods are handled by this object itself
        if( methodName.equals("setTokenPurse")
            || methodName.equals("setSecureAdaptor")
            || methodName.equals("setRemoteManager")
            || methodName.equals("addRemoteExceptionHandler")) {
            // This works because the handler itself implements SecureProxy through
            // AbstractSecureProxy.
            return method.invoke(this, args);
        }
        // The adaptor gets type names from Class.getName; for a method taking (int, String) the
        // array is "int", "java.lang.String".
        String [] formalArgs = null;
        Class [] parameterTypes = method.getParameterTypes();
        if(parameterTypes != null) {
            formalArgs = new String[parameterTypes.length];
            for(int i = 0; i < parameterTypes.length; i++) {
                formalArgs[i] = parameterTypes[i].getName();
            }
        }
        // done is never set to true, so the loop ends only by a return or a thrown exception.
        boolean done = false;
        do {
            try {
                if(AppServer2ConsoleLogger.isDebugEnabled())
                    AppServer2ConsoleLogger.debug(MessageFormat.format("{0}.{1}(), BEGIN", getName(), methodName));
                return getSecureAdaptor().invoke(methodName, formalArgs, args, getValidToken());
            } 
            
            catch(NoTokenForThreadException e) {
                // Clears the lease, then the loop calls again, with getValidToken fetching the
                // next token.
                getTokenPurse().setLease(null);     // empty Token: get new one
                e.printStackTrace();
            }
            catch(LeaseExpiredException e) {
                getTokenPurse().setLease(null);     // empty Token: get new one
                e.printStackTrace();
            }
            catch(NoSuchObjectException e) {
                // Clearing the adaptor makes getSecureAdaptor look the remote object up again on
                // the retry. This catch must come before RemoteException, which
                // NoSuchObjectException extends.
                setSecureAdaptor(null);                                         // inactive remote object:try to reconnect
                getTokenPurse().setLease(null);     // empty Token: try to get new token
            }
            catch(RemoteException e) {
                // The first two entries of the returned array become the two messages of the
                // RemoteSiteException, which keeps the original as its cause.
                LocalizedMessage [] msg = LocalizedExceptionUtil.getBundleMessageFor(e);
                throw new RemoteSiteException(msg [0], msg[1], e);
            }
            finally {
                // This runs on every attempt, so a retried call logs several BEGIN and END pairs.
                if(AppServer2ConsoleLogger.isDebugEnabled())
                    AppServer2ConsoleLogger.debug(MessageFormat.format("{0}.{1}(), END", getName(), methodName));
            }
        } while(!done);
        throw new IllegalStateException(I18n.getInstance().getI18n("SecureProxy.IllegalState"));
    }
    
    public void setQueryId(String queryId) {
    }
}
