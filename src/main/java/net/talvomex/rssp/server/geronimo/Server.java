/*
 * Geronimo kernel GBean that starts the server's base services and exposes a Quartz scheduler to
 * other code through static getters. The static block declares one reference named Scheduler and
 * binds it to the constructor, so the kernel injects either a QuartzScheduler or a plain Quartz
 * Scheduler depending on the Geronimo version. doStart calls start, which fetches the
 * ServiceModule and runs preliminaryStartup. That method sets up logging, config lookup, version
 * and host address properties, the BouncyCastle provider and native libraries, and checks for a
 * shutdown request between steps. The Spring context is loaded only if all of that succeeds.
 * doStop releases the native interfaces that startup created, and the static fields are shared by
 * every instance and static caller.
 */
package net.talvomex.rssp.server.geronimo;

import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.Date;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.AppControllerVersion;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.IssdkInterface;
import net.talvomex.rssp.net.ADInterface;
import net.talvomex.rssp.server.GeronimoAdapter;
import net.talvomex.rssp.server.ServerMBean;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.server.ServiceModule;
import net.talvomex.rssp.server.ShutdownException;
import net.talvomex.rssp.spring.SpringUtils;
import net.talvomex.rssp.utils.JarFileUtil;

import org.apache.geronimo.gbean.GBeanInfo;
import org.apache.geronimo.gbean.GBeanInfoBuilder;
import org.apache.geronimo.gbean.GBeanLifecycle;
import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.gplugins.quartz.QuartzScheduler;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class Server implements GBeanLifecycle, ServerMBean {
    //  environment properties that are needed by server
    public static final String  INSTALL_BASE = "iss.install.base";
    /**
     * System property key under which preliminaryStartup stores the jar's implementation version.
     */
    public static final String  VERSION_KEY = "SP-Server-Version";
    /**
     * System property key holding the jar's timestamp, formatted through
     * AppControllerVersion.localizeDate.
     */
    public static final String  VERSION_DATE = "SP-Server-Date";

    /**
     * Static, so checkShutdownState and stop reach the module that start fetched; it is null until
     * start runs.
     */
    private static ServiceModule    theService = null;
    /**
     * Assigned by setupLogging at the start of preliminaryStartup and used by both instance and
     * static methods after that.
     */
    private static Logger logCategory = null;
    /**
     * Set only when loadNativeLibraries builds the native interface without an IssdkException;
     * stop cleans it up only when non-null.
     */
    private IssdkInterface   issdk = null;
    private ADInterface         adInterface = null;
    private PrintStream tracePrinter = null;
    public static final String  AUDIT_SETTINGS_PROPERTY = "iss.server.auditsettings";
    boolean startServer = false;

    // GBean part
    private static final GBeanInfo GBEAN_INFO;
    /**
     * Filled by the QuartzScheduler constructor when the kernel uses the Geronimo-one reference
     * type; getScheduler returns it as is.
     */
    private static QuartzScheduler theScheduler;
    /**
     * Filled by the Scheduler constructor, or lazily by getScheduler2 when nothing was injected.
     */
    private static Scheduler theScheduler2;

    static {
        // Only one reference is declared, and it is named as the sole constructor argument, so the
        // kernel calls the constructor whose parameter type matches the reference type chosen
        // below.
        GBeanInfoBuilder    infoFactory =
                GBeanInfoBuilder.createStatic(Server.class);
        infoFactory.addInterface(ServerMBean.class);
        if (GeronimoAdapter.isGeronimoOne()) {
            infoFactory.addReference("Scheduler", QuartzScheduler.class, "GBean");
        } else {
            infoFactory.addReference("Scheduler", Scheduler.class, "GBean");
        }
        infoFactory.setConstructor(new String[]{"Scheduler"});

        GBEAN_INFO = infoFactory.getBeanInfo();
    }

    /**
     * Geronimo reads this static method to learn the bean's interface, its Scheduler reference and
     * which constructor to call.
     */
    public static GBeanInfo getGBeanInfo() {
        return GBEAN_INFO;
    }

    public Server() {}

    /**
     * Stores the injected scheduler in a static field, so callers of getScheduler need no Server
     * reference.
     */
    public Server( QuartzScheduler aSch ) {
        theScheduler = aSch;
    }

    public Server( Scheduler aSch ) {
        theScheduler2 = aSch;
    }

    public static QuartzScheduler getScheduler() {
        return theScheduler;
    }

    public static Scheduler getScheduler2() {
        // Falls back to Quartz's default scheduler and starts it when none was injected. A
        // SchedulerException is logged at info level and the field is returned as it stands: null
        // if getDefaultScheduler failed, or set but not started if start failed.
        try {
            if (theScheduler2 == null) {
                theScheduler2 = StdSchedulerFactory.getDefaultScheduler();
                theScheduler2.start();
            }
        } catch(SchedulerException e) {
            logCategory.info(e.getMessage());
        }
        return theScheduler2;
    }

    /*
     * known startup failures are logged here and passed on to start()
     */
    public void runServer() throws LocalizedException {
        // UnsatisfiedLinkError, ConfigBundleException and LocalizedException are logged as a
        // failed start; a ShutdownException is logged as a requested stop. Each ends startup and
        // is rethrown, as is anything else.
        try {
            preliminaryStartup();
        } catch(UnsatisfiedLinkError ule) {
            logException(ule, "Server.NTLoginLoadFailure");
            throw ule;
        } catch(ConfigBundleException cbe) {
            logException(cbe, "Server.FailInitConfigBundles");
            cbe.printStackTrace();
            throw cbe;
        } catch(LocalizedException be) {
            logException(be, null);
            throw be;
        } catch(ShutdownException e) {
            if(logCategory.isInfoEnabled())
                logCategory.info(new LocalizedMessage("Server.ShutdownRequested"));
            throw e;
        }
    }

    /**
     * Logs the throwable as fatal with its stack trace, then logs the localized start-failed
     * message at info level.
     */
    private void logException(Throwable ouch, String bundleKey) {
        logCategory.fatal(ouch.getMessage(), ouch);

        logServerFailed();
    }

    private void preliminaryStartup() throws ConfigBundleException {
        // Logging must come first because every later step writes to logCategory.
        setupLogging();
        //
        //  set the ConfigFinderFactory static to our implementation
        //
        ConfigFinderFactory.setConfigFinder(new ConfigBundleFinderImpl());
        //
        //  now that the factory is installed, check to see if the user wants shutdown 
        //
        checkShutdownState();
        //
        //  read the version from the jar file and save it in the system properties
        //
        try {
            // Any exception while reading the version or the jar timestamp is logged, and startup
            // continues without these properties.
            String version = JarFileUtil.getImplementationVersion( getClass() );
            System.setProperty( VERSION_KEY, version );
            //
            //  now set the jar file's timestamp as well
            //
            long versionDate = JarFileUtil.getJarFilestamp( getClass() );
            System.setProperty( VERSION_DATE, AppControllerVersion.localizeDate(new Date(versionDate)) );
            logCategory.info("Server version is " + version + " - " + System.getProperty( VERSION_DATE ));
        } catch ( Exception ex ) {
            logCategory.error("Could not set the server version or date System property", ex);
        }
        //
        //  save the IPs
        //
        try {
            // Each address is stored under its own key in the order returned. For example, two
            // addresses give java.net.InetAddress.0 and java.net.InetAddress.1. If the host name
            // cannot be resolved, the bare key java.net.InetAddress holds the exception's class
            // name instead.
            InetAddress[]   addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

            for( int ndx = 0; ndx < addresses.length; ndx++ ) {
                System.setProperty(InetAddress.class.getName() + "." + ndx, addresses[ndx].toString());
            }//for
        } catch(UnknownHostException e) {
            System.setProperty(InetAddress.class.getName(), e.getClass().getName());
        }
        //
        //  install the security providers
        //
        installSecurityProviders();
        //
        //  shutdown?
        //
        checkShutdownState();
        //
        //  shutdown?
        //
        checkShutdownState();
        //
        //  load the libraries here
        //
        loadNativeLibraries();
        //
        //  shutdown?
        //
        checkShutdownState();
    }

    private void setupLogging() {
        logCategory = Logger.getLogger(Server.class.getName());
        if(logCategory != null && logCategory.isInfoEnabled())
            logCategory.info(new LocalizedMessage("Server.LoggingInitialized"));
    }

    /**
     * Security.addProvider appends BouncyCastle at the end of the provider list and does nothing
     * if a provider with the same name is already installed.
     */
    private void installSecurityProviders() {
        if(logCategory.isInfoEnabled())
            logCategory.info(new LocalizedMessage("Server.Initializing"));

        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Requires theService to be set by start(); a requested shutdown aborts startup by throwing,
     * which runServer logs and rethrows.
     */
    private void checkShutdownState() {
        if(theService.wasShutownSignaled())
            throw new ShutdownException();
    }

    private void logServerFailed() {
        if(logCategory.isInfoEnabled())
            logCategory.info(new LocalizedMessage("Server.StartFailed"));
    }


    /**
     * Normalizes the install base and then tries two native components. Each failure is logged as
     * a warning and leaves its field null, so startup continues without it. For example, on
     * Windows "C:/sp/base" becomes "C:\sp\base\", and on Unix "/opt/sp" becomes "/opt/sp/".
     */
    private void loadNativeLibraries() throws ConfigBundleException {
        String  strInstallBaseDir = ServerUtils.getConfigurationProperty(INSTALL_BASE);
        //
        //  replace all forward slashes with the platform separator
        //
        if( strInstallBaseDir.indexOf('/') >= 0 ) {
            strInstallBaseDir = strInstallBaseDir.replace('/', File.separatorChar);
        }
        //
        //  add the trailing separator if not there
        //
        if( !strInstallBaseDir.endsWith(File.separator) ) {
            strInstallBaseDir += File.separator;
        }

        try {
            // The trailing separator added above lets the interface join file names directly onto
            // the base directory string.
            issdk = new IssdkInterface(strInstallBaseDir, "AppServer", true);
        } catch(IssdkException e) {
            logCategory.warn(new LocalizedMessage("Server.IssdkLoadFailure"));
        }

        try {
            // Only UnsatisfiedLinkError is caught here, so any other error from getInstance ends
            // startup through runServer.
            adInterface = ADInterface.getInstance();

            if(logCategory.isInfoEnabled())
                logCategory.info(new LocalizedMessage("Server.ADInterfaceInitialized"));
        } catch(UnsatisfiedLinkError  linkError) {
            logCategory.warn("Active Directory Lib Initialize failed", linkError);
        }
    }

    /*
     * GBeanLifeCycle implementation
     */
    public void start() throws Exception {
        try {
            // theService must be set before runServer, because every checkShutdownState call reads
            // it.
            theService = ServiceModule.getInstance();
            runServer();
        } catch(Exception e) {
            // Stack traces go to standard error on top of the logging done in runServer, and are
            // then rethrown so the kernel sees the start as failed.
            e.printStackTrace();
            throw e;
        } catch(Error e) {
            e.printStackTrace();
            throw e;
        }

        // The Spring context loads only after runServer returns normally; a failed start or a
        // requested shutdown has already left start() by throwing.
        SpringUtils.loadSpringContext();
    }

    public void doFail() {}

    // GBeanLifeCycle
    public void doStart() throws Exception {
        start();
    }

    // GBeanLifeCycle
    public void doStop() throws Exception {
        stop();
    }

    /**
     * An exception from issdk cleanup is handled on its own, so the AD interface and trace printer
     * are still released. Any other exception skips the remaining steps and is logged as fatal
     * through logException.
     */
    public void stop() {
        try {
            if(issdk != null)
                try {
                    issdk.cleanupNativeInstance();
                } catch(Exception e) {
                    Object[]    args = new Object[] {e.toString()};
                    LocalizedMessage msg = new LocalizedMessage("Common.IssdkUninitFailure", args);
                    logCategory.error(msg);
                    // This call reads theService, so stop expects start to have run first.
                    theService.reportFailureMessage(msg.toString());
                    logCategory.debug(new LocalizedMessage("Common.StackTrace"), e);
                }
            if(adInterface != null)
                adInterface.unInitialize();

            if(tracePrinter != null) {
                tracePrinter.close();
                tracePrinter = null;
            }
        } catch(Exception e) {
            logException(e, "Common.UnknownShutdownFailure");
        }
    }

}//Server
