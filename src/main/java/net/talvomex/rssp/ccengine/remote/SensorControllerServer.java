package net.talvomex.rssp.ccengine.remote;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;

import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.security.LoginHandler;
import net.talvomex.rssp.security.SPFIPS;
import net.talvomex.rssp.security.SecureAdaptor;
import net.talvomex.rssp.security.server.AppServerLoginHandlerImpl;
import net.talvomex.rssp.security.server.DefaultUserSecurityManagerFactory;
import net.talvomex.rssp.security.server.SSLRemoteObject;
import net.talvomex.rssp.security.server.SecureAdaptorImpl;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.KeyStoreUtil;

/**
 * The class that contains information needed to identify the Sensor Controller
 * as a valid service in RMI registry. <br>
 * <br>
 * Service URLs are formed using the registryHost, registryPort, and service
 * name. <br>
 * <br>
 * The host is fixed to 'localhost'. The registry and server ports are read
 * from the config properties, with defaults if not available.
 * 
 * It also sets up the SPCore version broker.
 */
public class SensorControllerServer {

    // Registry host; only local calls are used.
    protected static final String registryHost = "localhost";

    protected static SecureAdaptor sensorControllerServiceAdaptor;
    protected static LoginHandler loginHandler;
    protected static SPCoreVersionBroker versionBroker;

    static {
        // Setup FIPS objects
        SPFIPS.testAndSetup();
    }

    /**
     * These hold the defaults until setupRMIService reads the config, so the URLs built before
     * that use the default ports.
     */
    protected static int SensorControllerRegistryPort = SensorControllerService.DEFAULT_SC_REGISTRY_PORT;
    protected static int SensorControllerServerPort = SensorControllerService.DEFAULT_SC_SERVER_PORT;

    public static void debug(String debugText) {
        CCEngine.debug(debugText);
    }

    public static int getRegistryPort() {
        return SensorControllerRegistryPort;
    }

    public static int getServerPort() {
        return SensorControllerServerPort;
    }

    protected static String getBaseUrl() {
        return "rmi://" + registryHost + ":" + SensorControllerRegistryPort;
    }

    public static String getSPVersionBrokerURL() {
        return getBaseUrl() + "/SPVersionBroker";
    }

    protected static String getSensorControllerServiceUrl() {
        return getBaseUrl() + "/" + "SensorControllerService";
    }

    protected static String getLoginHandlerUrl() {
        return getBaseUrl() + "/" + "LoginHandler";
    }

    /**
     * Get the given config property. If not available, returns the defaultvalue
     * specified. If an error is encountered, an exception is thrown.
     * 
     * @param key
     *            String the property key.
     * @param defaultValue
     *            String default value that will be used if the property does
     *            not exist.
     * @throws ConfigBundleException
     */
    protected String getConfigProperty(String key, String defaultValue) throws ConfigBundleException {
        ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
        ConfigBundle bundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
        return bundle.getConfigProperty(key, defaultValue);
    }

    /**
     * Set up the RMI registry and register the SensorControllerService. Sets up
     * the SPCoreVersionBroker and registers it.
     * 
     * Go through the steps to set up the secure adaptor.
     */
    public SensorControllerService setupRMIService() {

        try {
            // If the first property reads fine but the second fails, the first keeps the value
            // read and the second keeps its default. A non-numeric value throws
            // NumberFormatException, which is not caught here.
            SensorControllerRegistryPort = Integer.parseInt(getConfigProperty("iss.sc.registry.port", Integer.toString(SensorControllerService.DEFAULT_SC_REGISTRY_PORT)));
            SensorControllerServerPort = Integer.parseInt(getConfigProperty("iss.sc.server.port", Integer.toString(SensorControllerService.DEFAULT_SC_SERVER_PORT)));
        }
        catch (ConfigBundleException cfe) {
            // use defaults, no error
        }

        debug("Setup RMI Service ...");

        boolean bServiceReady = false;
        SensorControllerService sensorControllerService = null;
        try {
            KeyStore ks = KeyStoreUtil.getKeyStore();
            char[] passphrase = KeyStoreUtil.getPassPhrase();
            // A null keystore or passphrase stops setup before anything is bound, and the method
            // returns null.
            if ((ks == null) || (passphrase == null)) {
                CCEngine.error("Can't initialize keystore");
                return null;
            }

            // The registry is created in this process, so a second call in the same JVM fails and
            // the method returns null. It is looked up in the clear and over TLS.
            RegistryServerSocketFactory registrySocketFactory =
                new RegistryServerSocketFactory(ks, passphrase, SSLRemoteObject.cipherSuites);
            LocateRegistry.createRegistry(SensorControllerRegistryPort, null, registrySocketFactory);
            sensorControllerService = new SensorControllerServiceImpl();

            debug("Registering " + getSensorControllerServiceUrl());

            debug("Creating UserSecurityManager ...");
            // The login handler and the secure adaptor share this one security manager.
            UserSecurityManager userSecurityManager = createUserSecurityManager();

            debug("Creating LoginHandler ...");
            loginHandler = new AppServerLoginHandlerImpl(SensorControllerServerPort,
                                                     ks,
                                                     passphrase,
                                                     userSecurityManager);
            
            debug("Binding LoginHandler ...");
            // Rebind replaces any object already bound under the name instead of failing.
            Naming.rebind(getLoginHandlerUrl(), loginHandler);

            debug("Creating SecureAdaptor...");
            // The client reaches the service only through this adaptor, which wraps the plain
            // service object.
            sensorControllerServiceAdaptor = new SecureAdaptorImpl(SensorControllerServerPort,
                                                                   sensorControllerService,
                                                                   ks,
                                                                   passphrase,
                                                                   userSecurityManager);

            debug("Binding SecureAdaptor...");
            Naming.rebind(getSensorControllerServiceUrl(), sensorControllerServiceAdaptor);
            debug("Registered with RMI registry ... RMI service ready");

            // create the version broker.
            debug("Bindng SPCore version broker");
            // The broker is exported on the registry port, not on the server port.
            versionBroker = new SPCoreVersionBrokerImpl(SensorControllerRegistryPort, registrySocketFactory);
            Naming.rebind(getSPVersionBrokerURL(), versionBroker);
            debug("SPCore Version broker is ready. ");

            bServiceReady = true;

        }
        catch (RemoteException e) {
            CCEngine.error("Error: " + e.getMessage(), e);
        }
        catch (Throwable t) {
            CCEngine.error("Error in set up RMI service:" + t.getClass().getName() + ":" + t.getMessage(), t);
        }
        // A null return means setup failed part way; objects bound before the failure stay bound.
        if (bServiceReady) {
            return sensorControllerService;
        }
        else {
            return null;
        }
    }

    protected UserSecurityManager createUserSecurityManager() throws ConfigBundleException, IOException {
        //get UserSecurityManager instance to be used by LoginHandler
        return DefaultUserSecurityManagerFactory.createInstance();
    }

    /**
     * Removes a server object from the local RMI registry and unexports it.
     * 
     * @param rmiObject
     *            The remote object.
     * @param url
     *            The url of the remote object.
     * @param msgKey
     */
    protected static void rmiShutdownObject(Remote rmiObject, String url, String msgKey) {
        try {
            if (rmiObject != null) {
                // Unbind runs before unexport; if unbind throws, the object stays exported.
                Naming.unbind(url);
                // The true argument forces unexport even while calls are still in progress.
                UnicastRemoteObject.unexportObject(rmiObject, true);
            }
        }
        catch (Exception e) {
            CCEngine.error(e.getMessage(), e);
        }
    }

    /**
     * Unbinds and unexports the remote objects.
     */
    public static void shutDownRMIService() {
        debug("Shutting down RMI ...");
        // The msgKey argument is not used by rmiShutdownObject.
        rmiShutdownObject(sensorControllerServiceAdaptor, getSensorControllerServiceUrl(), "CCEngine.SensorControllerService");
        rmiShutdownObject(loginHandler, getLoginHandlerUrl(), "CCEngine.LoginHandler");
        // The broker is unbound but never unexported, unlike the other two objects.
        if (versionBroker != null) {
            try {
                Naming.unbind(getSPVersionBrokerURL());
            }
            catch (Exception e) {
                CCEngine.error(e.getMessage(), e);
            }
        }
    }
}
