/*
 * Client-side RMI stub for SecureAdaptor: each method sends its arguments over the stub's
 * RemoteRef to the remote object behind it and casts the returned value. The static block resolves
 * one java.lang.reflect.Method per remote operation from the SecureAdaptor interface when the
 * class first initializes, caching the Class objects it needs in static fields; a missing class or
 * method fails initialization with an Error. Every method rethrows runtime exceptions,
 * RemoteException and its declared checked exception unchanged, and wraps any other checked
 * exception in UnexpectedException.
 */
package net.talvomex.rssp.security.server;

import java.rmi.Remote;
import java.rmi.server.RemoteStub;

import net.talvomex.rssp.security.SecureAdaptor;
import net.talvomex.rssp.security.SecureProxy;
import net.talvomex.rssp.security.TokenLease;

public final class SecureAdaptorImpl_Stub extends RemoteStub implements SecureAdaptor, Remote 
{
    /**
     * Fixed so that serialized stubs keep matching this class; changing it breaks deserialization
     * of stubs written with the old value.
     */
    private static final long serialVersionUID = 2;
    
    private static java.lang.reflect.Method $method_getInterfaces_0;
    private static java.lang.reflect.Method $method_invoke_1;
    private static java.lang.reflect.Method $method_invoke_1a;
    private static java.lang.reflect.Method $method_toProxy_2;

    /**
     * Each field is loaded on first use inside the static block and reused for later signatures.
     */
    static Class secureAdaptorClass;
    static Class tokenLeaseClass;
    static Class stringClass;
    static Class stringArrayClass;
    static Class objectArrayClass;
    static Class integerClass;

    static {
        try {
        	// The conditional loads a class only while its field is still null: stringClass is
        	// loaded for invoke's first parameter and reused for toProxy's.
        	$method_getInterfaces_0 = (secureAdaptorClass != null ? secureAdaptorClass : (secureAdaptorClass = loadClass("net.talvomex.rssp.security.SecureAdaptor"))).getMethod("getInterfaces", new java.lang.Class[] {(tokenLeaseClass != null ? tokenLeaseClass : (tokenLeaseClass = loadClass("net.talvomex.rssp.security.TokenLease")))});
        	$method_invoke_1 = (secureAdaptorClass != null ? secureAdaptorClass : (secureAdaptorClass = loadClass("net.talvomex.rssp.security.SecureAdaptor"))).getMethod("invoke", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), (tokenLeaseClass != null ? tokenLeaseClass : (tokenLeaseClass = loadClass("net.talvomex.rssp.security.TokenLease")))});
        	// The six-parameter overload; its parameter order must match the SecureAdaptor
        	// declaration exactly for getMethod to find it.
        	$method_invoke_1a = (secureAdaptorClass != null ? secureAdaptorClass : (secureAdaptorClass = loadClass("net.talvomex.rssp.security.SecureAdaptor"))).getMethod("invoke", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass("[Ljava.lang.Object;"))), (tokenLeaseClass != null ? tokenLeaseClass : (tokenLeaseClass = loadClass("net.talvomex.rssp.security.TokenLease"))), (integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer"))), (stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))});
        	$method_toProxy_2 = (secureAdaptorClass != null ? secureAdaptorClass : (secureAdaptorClass = loadClass("net.talvomex.rssp.security.SecureAdaptor"))).getMethod("toProxy", new java.lang.Class[] {(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), (tokenLeaseClass != null ? tokenLeaseClass : (tokenLeaseClass = loadClass("net.talvomex.rssp.security.TokenLease")))});
        } catch (NoSuchMethodException e) {
            // An Error here aborts class initialization, so the stub cannot be used at all.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public SecureAdaptorImpl_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the static block
     * needs no ClassNotFoundException handling.
     */
    static Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public Class[] getInterfaces(TokenLease lease) throws java.rmi.RemoteException, net.talvomex.rssp.security.LeaseExpiredException {
        try {
            // The lease is sent as the only argument; the long constant is passed as the
            // method-hash argument of RemoteRef.invoke.
            Object result = ref.invoke(this, $method_getInterfaces_0, new java.lang.Object[] {lease}, -3228210633075606854L);
            return ((java.lang.Class[]) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.talvomex.rssp.security.LeaseExpiredException e) {
            throw e;
        } catch (Exception e) {
            // UnexpectedException is a RemoteException, so callers see it as a remote failure.
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public Object invoke(String method, String[] formalArgs, Object[] args, TokenLease lease) throws java.rmi.RemoteException, net.talvomex.rssp.i18n.LocalizedException, net.talvomex.rssp.security.LeaseExpiredException {
        try {
            // Arguments go in declared order, and the result is returned uncast since its type
            // depends on the target method.
            Object result = ref.invoke(this, $method_invoke_1, new java.lang.Object[] {method, formalArgs, args, lease}, -3134274230672946287L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.talvomex.rssp.i18n.LocalizedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public Object invoke(String method, String[] formalArgs, Object[] args, TokenLease lease, Integer tabId, String queryId) throws java.rmi.RemoteException, net.talvomex.rssp.i18n.LocalizedException, net.talvomex.rssp.security.LeaseExpiredException {
        try {
            // tabId and queryId travel as the fifth and sixth arguments, and a null tabId reaches
            // the server as null.
            Object result = ref.invoke(this, $method_invoke_1a, new java.lang.Object[] {method, formalArgs, args, lease, tabId, queryId}, 4462221279907497041L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.talvomex.rssp.i18n.LocalizedException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }

    public SecureProxy toProxy(String name, TokenLease lease) throws java.rmi.RemoteException, net.talvomex.rssp.security.LeaseExpiredException {
        try {
            Object result = ref.invoke(this, $method_toProxy_2, new java.lang.Object[] {name, lease}, -2761704490980455507L);
            // The cast sits inside the try, so a result of another type raises ClassCastException,
            // which the RuntimeException catch rethrows unchanged.
            return ((net.talvomex.rssp.security.SecureProxy) result);
        } catch (RuntimeException e) {
            throw e;
        } catch (java.rmi.RemoteException e) {
            throw e;
        } catch (net.talvomex.rssp.security.LeaseExpiredException e) {
            throw e;
        } catch (Exception e) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", e);
        }
    }
}
