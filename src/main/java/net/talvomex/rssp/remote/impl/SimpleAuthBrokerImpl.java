package net.talvomex.rssp.remote.impl;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.KeyStore;

import net.talvomex.rssp.remote.interfaces.SimpleAuthBroker;
import net.talvomex.rssp.security.server.NTLoginModule;
import net.talvomex.rssp.security.server.NTUser;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;
import net.talvomex.rssp.security.server.SSLRemoteObject;

import org.apache.log4j.Logger;

/**
 * The SimpleAuthBrokerImpl Class is an SSL remote object that
 * checks a user name and password against the NT login module.
 *
 */

public class SimpleAuthBrokerImpl extends SSLRemoteObject implements SimpleAuthBroker {

    /*
     * Put Logging Info Here
     */
    private Logger logCategory = null;

    /**
     * Creates the broker on the given port using the given key store.
     * 
     * @exception java.rmi.RemoteException
     * @exception java.io.IOException
     */
    public SimpleAuthBrokerImpl(int port, KeyStore ks, char[] passphrase) throws RemoteException, IOException {
        // Field initializers run after super(), so the logger is assigned here, after the SSL
        // object is set up.
        super(port,ks, passphrase);
        if (logCategory == null) {
            logCategory = Logger.getLogger(getClass().getName());
        }
        
    }

    /**
     * This method performs a simple authentication request.  If the 
     * authentication request succeeds, it returns a Boolean TRUE object
     * if, however, it fails, it returns a Boolean FALSE object.
     * 
     * @param domain
     * @param userName
     * @param password
     * @return true if authentication succeeds, false if not.
     * @exception java.rmi.RemoteException describing failure messages for any
     * internal component that could not process the request for any abnormal reason.
     */
    public Boolean simpleAuthentication (String domain, String userName, char[] password)
        throws RemoteException {
        
        NTUser user = null;
        try {        
		    // Only userName and password reach the login module. Domain is used only in log
		    // messages.
		    user = NTLoginModule.userLogin(userName, password, password.length);
        } catch (SPLoginInterfaceException spEx) {
           	logCategory.debug("SimpleAuth request for user: " + userName + ", domain " + domain +" failed.");
            logCategory.error(spEx.getMessage(), spEx);
            // A login-module exception is logged and reported as FALSE, not thrown.
            return Boolean.FALSE;
        }
        // A null user without an exception also counts as a failed login.
        if (user != null) {           
           	logCategory.debug("SimpleAuth request for user: " + userName + ", domain " + domain +" succeeded.");
           	logCategory.debug("NTUser object: "+user.getDomain()+"\\"+user.getName()+" SID="+user.getSID());
           	return Boolean.TRUE;
        } else {
           	logCategory.debug("SimpleAuth request for user: " + userName + ", domain " + domain +" failed.");
            return Boolean.FALSE;
        }        
    }
}
