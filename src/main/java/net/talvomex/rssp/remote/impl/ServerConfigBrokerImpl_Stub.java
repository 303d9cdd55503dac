/*
 * Client-side proxy for the server config broker: getServerConfig sends the call through the
 * inherited RemoteRef and casts the reply to ServerConfig. The method handle is resolved once in
 * the static initializer. Runtime and remote exceptions pass through, while any other checked
 * exception is wrapped in UnexpectedException.
 */
package net.talvomex.rssp.remote.impl;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.remote.interfaces.ServerConfigBroker;

public final class ServerConfigBrokerImpl_Stub extends RemoteStub implements ServerConfigBroker, Remote {
    private static final long serialVersionUID = 2L;
    private static Method $method_getServerConfig_0;
    static Class serverConfigBrokerClass;

    static {
        try {
            // Looked up by name with no parameter types; if the interface lacks this method, class
            // initialization fails with NoSuchMethodError.
            $method_getServerConfig_0 = (serverConfigBrokerClass != null?serverConfigBrokerClass :(serverConfigBrokerClass = loadClass("net.talvomex.rssp.remote.interfaces.ServerConfigBroker"))).getMethod("getServerConfig", new Class[0]);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    public ServerConfigBrokerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public ServerConfig getServerConfig() throws RemoteException {
        try {
            // With no arguments, null is sent; the cast is inside the try, so a reply of the wrong
            // type surfaces as a ClassCastException through the RuntimeException branch.
            Object result = this.ref.invoke(this, $method_getServerConfig_0, (Object[])null, -3408937376561853529L);
            return (ServerConfig)result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
