/*
 * Holds the state shared by secure proxies: an adaptor for the remote object, a token purse, a
 * remote manager, the remote object's name and a list of exception handlers. The setters fill this
 * state in. getSecureAdaptor looks the adaptor up by name through the remote manager on first use
 * and caches it. getValidToken logs in through the manager when the purse is empty, then leases a
 * token. The remote manager and token purse must be set before either getter runs.
 */
package net.talvomex.rssp.security;

import java.util.Iterator;
import java.util.LinkedList;

import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.security.client.TokenPurse;
import net.talvomex.rssp.utils.ExceptionHandler;

/** This abstract class provides the functional part of SecureProxy implementations:
 *  token purse, secure adaptor lookup and remote manager access.
 */
public abstract class AbstractSecureProxy implements SecureProxy {
    SecureAdaptor adaptor;
    TokenPurse tokenPurse;
    RemoteManager remoteManager;
    String remoteObjectName;
    LinkedList remoteExceptionHandlers = new LinkedList();
    
    public AbstractSecureProxy(String remoteObjectName) {
        super();
        this.remoteObjectName = remoteObjectName;
    }
    public void setTokenPurse(TokenPurse aPurse) {
        tokenPurse = aPurse;
    }
    public void setSecureAdaptor(SecureAdaptor anAdaptor) {
        adaptor = anAdaptor;
    }
    public void setRemoteManager(RemoteManager aManager) {
        remoteManager = aManager;
    }
    public void addRemoteExceptionHandler(ExceptionHandler aHandler) {
        remoteExceptionHandlers.add(aHandler);
    }
    
    protected Iterator getExceptionHandlerIterator() {
        return remoteExceptionHandlers.iterator();
    }
    
    protected SecureAdaptor getSecureAdaptor() throws RemoteSiteException {
        // The lookup runs only while the adaptor is null, so setSecureAdaptor(null) forces a fresh
        // lookup on the next call.
        if(adaptor == null)
            adaptor = getRemoteManager().lookupRemoteObject(remoteObjectName);
        return adaptor;
    }
    protected TokenPurse getTokenPurse() {
        return tokenPurse;
    }
    /**
     * Synchronized on the proxy, so concurrent callers on one proxy cannot both find the purse
     * empty and each start a login.
     */
    protected synchronized TokenLease getValidToken() throws RemoteSiteException {
        if(tokenPurse.isEmpty())
            remoteManager.login();
        // The lease is taken straight after login, without checking the purse again.
        return tokenPurse.getLease();
    }
    protected String getName() {
        return remoteObjectName;
    }
    protected RemoteManager getRemoteManager() {
        return remoteManager;
    }
}
