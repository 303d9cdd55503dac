/*
 * Server-side RMI gateway that lets a client call methods of a wrapped remote object by name once
 * its lease token is accepted. invoke checks and renews the lease, binds the token (and in the
 * longer overload a tab id and query id) to the calling thread through the shared
 * UserSecurityManager, resolves the method against the delegate's Remote interfaces, and runs it
 * through PersistenceContextAction and SecureAdaptorAction. Once the try block is entered, the
 * finally clears all three thread bindings whether the call succeeded or failed. Failures reach
 * the client as localized exceptions keyed by the constants here.
 */
package net.talvomex.rssp.security.server;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.PrivilegedExceptionAction;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.DynamicSecureProxy;
import net.talvomex.rssp.security.LeaseExpiredException;
import net.talvomex.rssp.security.LocalizedSecurityException;
import net.talvomex.rssp.security.SecureAdaptor;
import net.talvomex.rssp.security.SecureProxy;
import net.talvomex.rssp.security.TokenLease;
import net.talvomex.rssp.utils.techsupport.AppServer2ConsoleLogger;

import org.apache.log4j.Logger;

public class SecureAdaptorImpl extends SSLRemoteObject implements SecureAdaptor
{

    static final String ILLEGAL_ARGUMENT_EXCEPTION  = "SecureAdaptorImpl.IllegalArgumentException";
    static final String UNEXPECTED_EXCEPTION        = "SecureAdaptorImpl.UnexpectedException";
    static final String CLASS_NOT_FOUND_EXCEPTION   = "SecureAdaptorImpl.ClassNotFoundException";
    static final String NO_SUCH_METHOD_EXCEPTION    = "SecureAdaptorImpl.NoSuchMethodException";

    /**
     * The delegate every call is forwarded to; its runtime class, not a declared type, drives
     * method lookup.
     */
    Remote        remoteObject;
    /**
     * Shared authority for leases and thread bindings; every public method except getDelegate goes
     * through it.
     */
    UserSecurityManager    userSecurityManager;
    Logger        log     = Logger.getLogger(this.getClass().getName());

    public SecureAdaptorImpl(Remote remoteObj, KeyStore ks, char[] passphrase, UserSecurityManager aManager) throws RemoteException
        {
        super(ks, passphrase);
        remoteObject = remoteObj;
        userSecurityManager = aManager;
        }

    public SecureAdaptorImpl(int port, Remote remoteObj, KeyStore ks, char[] passphrase, UserSecurityManager aManager) throws RemoteException
        {
        super(port, ks,  passphrase);
        remoteObject = remoteObj;
        userSecurityManager = aManager;
        }

    /**
     * Calls method on the delegate with args, where formalArgs[i] names the class of the i-th
     * declared parameter: invoke("find", {"java.lang.String"}, {"x"}, lease) looks up find(String)
     * in a Remote interface of the delegate and returns its result. If args is null, formalArgs is
     * ignored and a no-argument method is sought.
     */
    public Object invoke(String method, String[] formalArgs, Object[] args, TokenLease lease) throws RemoteException, LocalizedException, LeaseExpiredException
        {
        // Done before the try, so a rejected lease throws LeaseExpiredException before anything is
        // bound to the thread and the finally never runs.
        validateToken(lease);
        matchThreadToToken(lease);
        // A local declared inside the try would be out of scope in the finally, where logCall
        // needs the class.
        Class remoteClass = remoteObject.getClass();        // DO OUTSIDE FINALLY!

        try {
            if (AppServer2ConsoleLogger.isDebugEnabled())
                logCall(lease, remoteClass, method, "BEGIN");

            Class parameterClass[] = null;
            // formalArgs must hold at least args.length names, each loadable by Class.forName
            // (arrays in JVM form such as [Ljava.lang.String;); a name that cannot be loaded ends
            // in CLASS_NOT_FOUND_EXCEPTION.
            if (args != null) {
                parameterClass = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    parameterClass[i] = Class.forName(formalArgs[i]);
                    }
                }

            // A null parameterClass is treated by Class.getMethod as an empty list, so it matches
            // a no-argument method.
            Method remoteMethod = findRemoteMethod(remoteClass, method, parameterClass);
            // The action is run directly on this thread, not through AccessController; the
            // reflective call happens inside the SessionContext that PersistenceContextAction
            // opens.
            PrivilegedExceptionAction action = new PersistenceContextAction(new SecureAdaptorAction(remoteObject, remoteMethod, args));            
            return action.run();
            }
        catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            LocalizedMessage msg = new LocalizedMessage(CLASS_NOT_FOUND_EXCEPTION);
            throw new LocalizedSecurityException(msg, e);
            }
        catch (NoSuchMethodException nsme) {
            log.error(nsme.getMessage(), nsme);
            Object[] errArgs = {remoteObject.getClass().getName(), nsme.getMessage()};
            LocalizedMessage msg = new LocalizedMessage(NO_SUCH_METHOD_EXCEPTION, errArgs);
            throw new LocalizedSecurityException(msg, nsme);
            }
        catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            throw e;
            }
        catch (LocalizedException be) {
            throw be;
            }
        catch (Exception ee) {
            LocalizedMessage msg = new LocalizedMessage(UNEXPECTED_EXCEPTION);
            throw new LocalizedSecurityException(msg, ee);
            }
        finally {
            if (AppServer2ConsoleLogger.isDebugEnabled())
                logCall(lease, remoteClass, method, "END");
            unmatchThreadToToken();
            unmatchThreadToTabId();
            unmatchThreadToQueryId();
            }
        }

    /**
     * Same flow as the four-argument invoke, plus tabId and queryId bound to the thread for the
     * call; tabId is unboxed to int for matchThreadToTabId, so a null tabId throws
     * NullPointerException before the try is entered.
     */
    public Object invoke(String method, String[] formalArgs, Object[] args, TokenLease lease, Integer tabId, String queryId) throws RemoteException, LocalizedException, LeaseExpiredException
        {
        validateToken(lease);
        matchThreadToToken(lease);
        matchThreadToTabId(tabId);
        matchThreadToQueryId(queryId);
        Class remoteClass = remoteObject.getClass();        // DO OUTSIDE FINALLY!

        try {
            if (AppServer2ConsoleLogger.isDebugEnabled())
                logCall(lease, remoteClass, method, "BEGIN");

            Class parameterClass [] = null;
            if (args != null) {
                parameterClass = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    parameterClass[i] = Class.forName(formalArgs[i]);
                    }
                }

            Method remoteMethod = findRemoteMethod(remoteClass, method, parameterClass);
            PrivilegedExceptionAction action = new PersistenceContextAction(new SecureAdaptorAction(remoteObject, remoteMethod, args));
            return action.run();
            }
        catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
            LocalizedMessage msg = new LocalizedMessage(CLASS_NOT_FOUND_EXCEPTION);
            throw new LocalizedSecurityException(msg, e);
            }
        catch (NoSuchMethodException nsme) {
            log.error(nsme.getMessage(), nsme);
            Object[] errArgs = {remoteObject.getClass().getName(), nsme.getMessage()};
            LocalizedMessage msg = new LocalizedMessage(NO_SUCH_METHOD_EXCEPTION, errArgs);
            throw new LocalizedSecurityException(msg, nsme);
            }
        catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            throw e;
            }
        catch (LocalizedException be) {
            throw be;
            }
        catch (Exception ee) {
            LocalizedMessage msg = new LocalizedMessage(UNEXPECTED_EXCEPTION);
            throw new LocalizedSecurityException(msg, ee);
            }
        finally {
            if (AppServer2ConsoleLogger.isDebugEnabled())
                logCall(lease, remoteClass, method, "END");
            unmatchThreadToToken();
            unmatchThreadToTabId();
            unmatchThreadToQueryId();
            }
        }
    
    // Resolves the method only if it is declared by a remote interface of the delegate
    private Method findRemoteMethod(Class remoteClass, String method, Class[] parameterClass) throws NoSuchMethodException {
        // Walks the delegate's class and each superclass, checking only interfaces declared
        // directly at that level that extend Remote; the first one with a matching public method,
        // its own or inherited, wins. If the delegate's superclass implements a Remote interface
        // with ping(), ping is found at that level, while a public method in no Remote interface
        // ends in NoSuchMethodException.
        for (Class c = remoteClass; c != null; c = c.getSuperclass()) {
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (!Remote.class.isAssignableFrom(interfaces[i]))
                    continue;
                try {
                    interfaces[i].getMethod(method, parameterClass);
                    // The Method is taken from the delegate's class rather than from the interface
                    // that matched.
                    return remoteClass.getMethod(method, parameterClass);
                }
                catch (NoSuchMethodException e) {
                    // not declared by this interface
                }
            }
        }
        // The message reads Class.method, and invoke passes it as the second parameter of
        // NO_SUCH_METHOD_EXCEPTION.
        throw new NoSuchMethodException(remoteClass.getName() + "." + method);
    }

    /**
     * Writes tokenName[tokenId] calling method: Class.method(), BEGIN (or END); one fixed class
     * and method are skipped entirely, for both markers.
     */
    private void logCall(TokenLease lease, Class remoteClass, String method, String message) {
    		String classMethod = remoteClass.getName() + "." + method;
    		if (classMethod.equals("net.talvomex.rssp.remote.impl.CommandBrokerImpl.sendMessage")) {
    			return;
    		}
        AppServer2ConsoleLogger.debug(lease.getTokenId().getName()
                                    + "["
                                    + lease.getTokenId()
                                    + "] calling method: "
                                    + remoteClass.getName()
                                    + "."
                                    + method
                                    + "(), "
                                    + message);
    }

    // Returns a proxy handle to the remote object
    public SecureProxy toProxy( String name, TokenLease lease ) throws RemoteException, LeaseExpiredException
        {
        // Checks and renews the lease like invoke but binds nothing to the thread, then returns
        // what DynamicSecureProxy.newInstance builds from the name and the delegate.
        validateToken(lease);
        return DynamicSecureProxy.newInstance(name, remoteObject);
        }

    public Class[] getInterfaces(TokenLease lease) throws RemoteException, LeaseExpiredException
        {
        validateToken(lease);
        // Lists only interfaces declared directly by the delegate's class, not those of its
        // superclasses, unlike the wider search in findRemoteMethod.
        return remoteObject.getClass().getInterfaces();
        }

    /**
     * No lease check here, and the stub has no remote counterpart for it.
     */
    public Remote getDelegate()
        {
        return remoteObject;
        }

    /**
     * Every accepted call renews the lease; the returned User is ignored by every caller in this
     * class.
     */
    private User validateToken(TokenLease lease) throws LeaseExpiredException {
        if (userSecurityManager.isValidToken(lease)) {
            userSecurityManager.renewLease(lease);
            return userSecurityManager.getUser(lease);
        }
        throw new LeaseExpiredException("LeaseExpiredException.TokenIsNotRecognized", lease);
    }


    private void matchThreadToToken(TokenLease lease) throws LeaseExpiredException {
        userSecurityManager.matchThreadToToken(lease);
    }

    private void matchThreadToTabId(int tabId) {
        userSecurityManager.matchThreadToTabId(tabId);
    }

    private void matchThreadToQueryId(String queryId) {
        userSecurityManager.matchThreadToQueryId(queryId);
    }

    /**
     * An exception from these unbinding calls, run in invoke's finally, replaces whatever result
     * or exception the call itself produced.
     */
    private void unmatchThreadToToken() throws AuthenticationException {
            userSecurityManager.unmatchThreadToToken();
    }
    
    private void unmatchThreadToTabId() throws AuthenticationException {
        userSecurityManager.unmatchThreadToTabId();
}

    private void unmatchThreadToQueryId() throws AuthenticationException {
        userSecurityManager.unmatchThreadToQueryId();
}

}
