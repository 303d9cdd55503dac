package net.talvomex.rssp.remote.impl;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 *
 * The SensorControllerRemoteProxy is used by Remote Connection callers
 * to invoke methods on the object that is bound in the RMI registry
 * on the remote port
 *
 */
public class SensorControllerRemoteProxy implements InvocationHandler, Remote, Serializable {

    /**
     * This method creates and exports a new RemoteProxy
     * @param name
     * @param clazz
     * @param localPort
     * @param remotePort
     * @return a Remote proxy
     */

    public static Remote getInstance(String name, Class<? extends Remote> clazz, int localPort, int remotePort) throws RemoteException {
        // The proxy implements only the interfaces clazz declares directly. Class.getInterfaces
        // does not include interfaces of superclasses.
        Remote remote = (Remote) Proxy.newProxyInstance(clazz.getClassLoader(),
		        						clazz.getInterfaces(),
							new SensorControllerRemoteProxy(name, remotePort));
        // Exporting on localPort lets the proxy itself be handed to remote callers.
        UnicastRemoteObject.exportObject(remote, localPort);

        return remote;
    }

    /**
     * Constructs a SensorControllerRemoteProxy.
     * @param name
     * @param remotePort
     */

    private SensorControllerRemoteProxy(String name, int remotePort) throws RemoteException {
        super();
        this.remotePort = remotePort;        
        this.name = name;
        cachedRemoteObject = null;  
    }

    /*
     * (non-Javadoc)
     * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;

        // The first attempt uses the cached reference if there is one.
        try {
            Remote remoteObject = getRemoteObject();

            result = method.invoke(remoteObject, args);

        } catch (Exception e) {
            // On any failure the cache is dropped and the call is repeated exactly once with a
            // freshly looked-up reference. A failure on the repeat propagates to the caller.
            cachedRemoteObject = null;
            Remote remoteObject = getRemoteObject();
            result = method.invoke(remoteObject, args);
        }

        return result;
    }

    /**
     * Looks up the remote object in the registry when no reference
     * is cached, so that a failed call can clear the cache and the
     * next call obtains a fresh reference.
     * @return Remote
     * @throws MalformedURLException
     * @throws NotBoundException
     * @throws RemoteException
     */
    private Remote getRemoteObject() throws MalformedURLException, NotBoundException, RemoteException{
        if(cachedRemoteObject == null) {
            // getRegistry(int) addresses the registry on the local host at remotePort.
            Registry reg = LocateRegistry.getRegistry(remotePort);
            cachedRemoteObject = reg.lookup(name);
        }

        return cachedRemoteObject;
    }

    private int remotePort;
    private Remote cachedRemoteObject = null;
    private String name = null;
}
