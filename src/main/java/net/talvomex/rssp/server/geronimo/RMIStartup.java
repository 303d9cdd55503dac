/*
 * Starts and stops the server's remote services inside a Geronimo GBean lifecycle. start checks
 * the keystore and creates two RMI registries on the ports from ServerConfig, one plain and one
 * SSL. setupRmiObjects then builds each broker and binds it, recording every binding in one of two
 * name-to-object maps. Most SSL services are wrapped in a secure adaptor that carries the
 * keystore, passphrase and shared UserSecurityManager. The same maps back lookup and the typed
 * getters, so in-process code, and brokers given this object, can reach services without RMI. stop
 * shuts down selected brokers, unbinds and unexports everything recorded, and closes the helpers
 * start created, so it expects start to have completed.
 */
package net.talvomex.rssp.server.geronimo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.ccengine.remote.SPCoreVersionBrokerImpl;
import net.talvomex.rssp.ccengine.remote.SensorControllerServiceImpl;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.console.config.ConfigXMLBundle;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.ServerConfigBuilder;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.EntitlementManagerBrokerImpl;
import net.talvomex.rssp.licensing.TokenManagerBroker;
import net.talvomex.rssp.licensing.TokenManagerBrokerImpl;
import net.talvomex.rssp.licensing.TokenManagerBrokerMemberFactory;
import net.talvomex.rssp.licensing.TokenManagerBrokerMemberFactoryImpl;
import net.talvomex.rssp.remote.impl.AclServiceImpl;
import net.talvomex.rssp.remote.impl.AgentBrokerImpl;
import net.talvomex.rssp.remote.impl.AnalysisBrokerImpl;
import net.talvomex.rssp.remote.impl.AssetOwnerBrokerImpl;
import net.talvomex.rssp.remote.impl.AuditBrokerImpl;
import net.talvomex.rssp.remote.impl.CommandBrokerImpl;
import net.talvomex.rssp.remote.impl.GroupBrokerImpl;
import net.talvomex.rssp.remote.impl.JobBrokerImpl;
import net.talvomex.rssp.remote.impl.OnDemandServicesBrokerImpl;
import net.talvomex.rssp.remote.impl.PolicyBrokerImpl;
import net.talvomex.rssp.remote.impl.PortletBrokerImpl;
import net.talvomex.rssp.remote.impl.PrincipalServiceImpl;
import net.talvomex.rssp.remote.impl.ReportBrokerImpl;
import net.talvomex.rssp.remote.impl.SensorControllerRemoteProxy;
import net.talvomex.rssp.remote.impl.SensorControllerSecureProxy;
import net.talvomex.rssp.remote.impl.ServerConfigBrokerImpl;
import net.talvomex.rssp.remote.impl.ServerPropertyServiceImpl;
import net.talvomex.rssp.remote.impl.SimpleAuthBrokerImpl;
import net.talvomex.rssp.remote.impl.SiteNotificationBrokerImpl;
import net.talvomex.rssp.remote.impl.TicketingBrokerImpl;
import net.talvomex.rssp.remote.impl.UpdateBrokerImpl;
import net.talvomex.rssp.remote.impl.VersionBrokerImpl;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.SPFIPS;
import net.talvomex.rssp.security.SecureProxy;
import net.talvomex.rssp.security.SslClientSocketFactory;
import net.talvomex.rssp.security.auth.AuthenticationConfigurationStore;
import net.talvomex.rssp.security.server.DefaultUserSecurityManagerFactory;
import net.talvomex.rssp.security.server.LoginHandlerImpl;
import net.talvomex.rssp.security.server.SSLRemoteObject;
import net.talvomex.rssp.security.server.SecureAdaptorImpl;
import net.talvomex.rssp.security.server.SecureAdaptorProxy;
import net.talvomex.rssp.security.server.SslServerSocketFactory;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.security.trust.ExplicitTrustManager;
import net.talvomex.rssp.server.DynamicSessionProxy;
import net.talvomex.rssp.server.KeyStoreUtil;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.RMIStartupMBean;
import net.talvomex.rssp.server.SQLServerAgentReplacement;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.ShutdownException;
import net.talvomex.rssp.server.TransactionControl;
import net.talvomex.rssp.server.UserInfoManager;
import net.talvomex.rssp.server.UserInfoManagerDefaultImpl;
import net.talvomex.rssp.server.health.HealthCheckerScheduler;
import net.talvomex.rssp.server.health.ServerOverrideThresholds;
import net.talvomex.rssp.server.notification.StacktraceNotificationLogger;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.JMSSender;
import net.talvomex.util.BundleException;

import org.apache.geronimo.gbean.GBeanInfo;
import org.apache.geronimo.gbean.GBeanInfoBuilder;
import org.apache.geronimo.gbean.GBeanLifecycle;
import org.apache.log4j.Logger;

/**
 * GBean that creates the RMI registries and binds the server's remote services.
 */
public class RMIStartup implements RMIStartupMBean, ServiceFacade, GBeanLifecycle
{
	/**
	 * Registry names that each service is bound under; remote clients and lookup must use the same
	 * strings. LOGIN_SERVICE is bound in both registries.
	 */
	private static final String SERVER_CONFIG = "ServerConfig";
	private static final String REPORT_SERVICE = "ReportBroker";
	private static final String TICKETING_SERVICE = "TicketingBroker";
	private static final String GROUP_SERVICE = "GroupBroker";
	private static final String ANALYSIS_SERVICE = "AnalysisBroker";
	private static final String COMMAND_SERVICE = "CommandBroker";
	private static final String SIMPLE_AUTH_SERVICE = "SimpleAuthBroker";
	private static final String LOGIN_SERVICE    = "LoginHandler";
	private static final String UPDATE_SERVICE   = "UpdateBroker";
	private static final String PRINCIPAL_SERVICE= "PrincipalService";
	private static final String ACL_SERVICE      = "AclService";
	private static final String VERSION_SERVICE  = "VersionBroker";
	private static final String POLICY_BROKER    = "PolicyBroker";
	private static final String ODS_BROKER       = "OnDemandServicesBroker";
	private static final String AUDIT_SERVICE    = "AuditBroker";
	private static final String JOB_SERVICE    = "JobBroker";
	private static final String TOKEN_MANAGER_SERVICE    = "TokenManagerBroker";
	private static final String ENTITLEMENT_MANAGER_SERVICE    = "EntitlementManagerBroker";
	private static final String PORTLET_BROKER = "PortletBroker";
	private static final String SITE_NOTIFICATION_BROKER = "SiteNotificationBroker";
	private static final String AGENT_BROKER = "AgentBroker";
	private static final String SERVER_PROPERTY_SERVICE  = "ServerPropertyService";
	private static final String ASSET_OWNER_BROKER  = "AssetOwnerBroker";
	private static final String SENSOR_CONTROLLER_SERVICE = "SensorControllerService";
	private static final String SENSOR_CONTROLLER_VERSION_BROKER = "SPVersionBroker";
	
	private static final org.apache.log4j.Logger logCategory = org.apache.log4j.Logger.getLogger(RMIStartup.class);
	
	/**
	 * Configuration property holding the install directory; createTokenManagerBrokerMemberFactory
	 * appends "/bin/" to its value.
	 */
	public final static String INSTALL_BASE_KEY = "iss.install.base";
	
	//--------------------------------------------------------------------
	// Member Data
	//--------------------------------------------------------------------
	private JMSSender jmsSender;
	
	/**
	 * Health timers started at the end of start and stopped in stop.
	 */
	private HealthCheckerScheduler scheduler;
	
	/**
	 * Created and started in setupRmiObjects, given to the login handler, and stopped last in
	 * stop.
	 */
	private AuthenticationConfigurationStore authConfigStore;
	
	/**
	 * Held so stop can end its jobs.
	 */
	private SQLServerAgentReplacement sqlServerAgentReplacement;
	
	/**
	 * Registries created by start and kept so stop can unexport them; binding and unbinding go
	 * through the stubs from getCleartextRegistry and getSslRegistry instead.
	 */
	private Registry cleartextRegistry;
	private Registry  sslRegistry;
	/**
	 * Loaded once in start; supplies every host and port used here.
	 */
	private ServerConfig serverConfig;
	/**
	 * Created in setupRmiObjects and passed to each secure adaptor, the login handler and every
	 * JMSReceiver, so it is null until then.
	 */
	private UserSecurityManager securityManager;
	
	/**
	 * Record of each binding made through registerCleartext and register; stop unbinds and
	 * unexports from these, and lookup reads them. The login handler bound directly into the
	 * cleartext registry is not in the cleartext map.
	 */
	private Map<String, Remote> cleartextRemoteObjects = new HashMap<String, Remote>();
	private Map<String, Remote> sslRemoteObjects = new HashMap<String, Remote>();

    private static final GBeanInfo GBEAN_INFO;
	
	// Initialize FIPS
	static
	{
		// Runs when the class loads, before GBEAN_INFO is built and before any instance exists.
		SPFIPS.testAndSetup();
	}
	
	static
	{
        // Describes the GBean to Geronimo, exposing RMIStartupMBean as its management interface.
        GBeanInfoBuilder infoFactory = GBeanInfoBuilder.createStatic(RMIStartup.class);
        infoFactory.addInterface(RMIStartupMBean.class);
        GBEAN_INFO = infoFactory.getBeanInfo();
    }
	
    public static GBeanInfo getGBeanInfo() {
        return GBEAN_INFO;
    }
	
	/**
	 * Creates the RMI registries and binds the remote services
	 */
	public void start() throws Exception
	{
		//Setup the keystore
		KeyStore ks = KeyStoreUtil.getKeyStore();
		char[] passphrase = KeyStoreUtil.getPassPhrase();
		// The SSL registry and every secure adaptor need both the keystore and its passphrase, so
		// a missing one aborts startup.
		if( ks == null || passphrase == null )
		{
			throw new ShutdownException();
		}
		
		//Create the registries
		serverConfig = ServerConfigBuilder.getServerConfig();
		// createRegistry exports a new registry in this JVM and fails if the port is already
		// taken. The SSL registry serves through SslServerSocketFactory using the keystore's key,
		// and its client factory trusts the explicitly named key entry.
		cleartextRegistry = LocateRegistry.createRegistry(serverConfig.getCleartextRegistryPort().intValue());
		sslRegistry = LocateRegistry.createRegistry(serverConfig.getSSLRegistryPort().intValue(),
				new SslClientSocketFactory(new ExplicitTrustManager(ks, "siteprotectorkeys-rsa"), SSLRemoteObject.cipherSuites),
				new SslServerSocketFactory(ks, passphrase, SSLRemoteObject.cipherSuites));
		
		// Publishes this object as the local service facade before the brokers are built, since
		// several of them are constructed with it.
		LocalServiceFacade.init(this);
		
		// Created before the brokers so getJMSSender returns a sender while they start.
		jmsSender = new JMSSender();
		
		//Setup the rmi objects
		int numTries = 5;
		// Up to five attempts with 1.5 seconds between them. A false result retries, while an
		// exception thrown by setupRmiObjects leaves start at once. If all five attempts return
		// false, startup ends with ShutdownException.
		boolean success = false;
		while( numTries > 0 && !success )
		{
			success = setupRmiObjects(ks, passphrase);
			if( success )
			{
				break;
			}
			
			--numTries;
			// An interrupt only cuts the pause short; the attempt count has already gone down.
			try { Thread.sleep(1500); } catch( InterruptedException e ) { }
		}
		if( !success )
		{
			//shutdown
			throw new ShutdownException();
		}
		
		// Audit entries can be written only from here on, because setupRmiObjects has handed
		// AuditManager its settings bundle.
		AuditManager.addAuditEntry(AuditConstant.START, new HashMap());
		
		// The getter goes through lookup, so it is null only if the broker was never registered.
		SiteNotificationBroker snBroker = getSiteNotificationBroker();
		if (snBroker != null)
		{
			snBroker.startup();
		}
		
		// The appender is given the command and site-notification brokers, so it can be added only
		// after both are bound.
		if (useStacktraceNotifcationLogger())
		{
			Logger.getRootLogger().addAppender(new StacktraceNotificationLogger(getCommandBroker(), getSiteNotificationBroker()));
		}
		
		ServerOverrideThresholds.overrideThresholds();
		
		// Started after every service is bound, as the last step before the SQL job helper is
		// created.
		scheduler = new HealthCheckerScheduler();
		scheduler.startTimers();

		sqlServerAgentReplacement = new SQLServerAgentReplacement();
	}
	
	/**
	 * Returns true only when the property is set to true in any letter case, for example "TRUE". A
	 * value such as "yes", an absent property or a configuration read error all give false.
	 */
	protected boolean useStacktraceNotifcationLogger()
	{
		try
		{
			String useNotificationLogger = ServerUtils.getConfigurationProperty("iss.server.notification.stacktrace.logger");

			if (useNotificationLogger == null)
			{
				return false; //if no property is set don't waste cycles
			}
			else if ( useNotificationLogger.equalsIgnoreCase("true") )
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(ConfigBundleException ce)
		{
			return false;
		}
	}

	/**
	 * Reverses start. It writes the STOP audit entry first, shuts down the brokers, then removes
	 * every binding and closes the helpers. Each broker is fetched through lookup, so one wrapped
	 * by SecureAdaptorImpl is reached through a session proxy to its delegate.
	 */
	public void stop() throws Exception
	{
		AuditManager.addAuditEntry(AuditConstant.STOP, new HashMap());
		
		//Shut down the analysis broker
		AnalysisBroker aBroker = getAnalysisBroker();
		// Brokers are shut down while their bindings still exist.
		if( aBroker != null )
		{
			aBroker.shutdown();
		}
		
		TicketingBroker tBroker = getTicketingBroker();
		if (tBroker != null)
		{
			tBroker.shutdown();
		}
		
		TokenManagerBroker tmBroker = getTokenManagerBroker();
		if (tmBroker != null)
		{
			tmBroker.shutdown();
		}
		
		EntitlementManagerBroker emBroker = getEntitlementManagerBroker();
		if (emBroker != null)
		{
			emBroker.shutdown();
		}
		
		SiteNotificationBroker snBroker = getSiteNotificationBroker();
		if (snBroker != null)
		{
			snBroker.shutdown();
		}
		
		ReportBroker reportBroker = getReportBroker();
		if( reportBroker != null )
		{
			reportBroker.shutdown();
		}
		
		// Unbinds each recorded cleartext name and force-unexports its object, so calls in
		// progress do not hold shutdown back.
		Registry clearReg = getCleartextRegistry();
		for( Map.Entry<String, Remote> entry : cleartextRemoteObjects.entrySet() )
		{
			clearReg.unbind(entry.getKey());
			UnicastRemoteObject.unexportObject(entry.getValue(), true);
		}
		// The login handler was bound here by a direct rebind, not through registerCleartext, so
		// it is unbound separately. It is unexported by the SSL loop, where register recorded it.
		clearReg.unbind(LOGIN_SERVICE);
		// Unexporting the registry object itself releases its port.
		UnicastRemoteObject.unexportObject(cleartextRegistry, true);
		
		Registry sslReg = getSslRegistry();
		// Covers the login handler, simple auth and every adaptor built by registerWrapped; the
		// adaptor objects stored in the map are what get unexported.
		for( Map.Entry<String, Remote> entry : sslRemoteObjects.entrySet() )
		{
			sslReg.unbind(entry.getKey());
			UnicastRemoteObject.unexportObject(entry.getValue(), true);
		}
		UnicastRemoteObject.unexportObject(sslRegistry, true);
		
		// The remaining helpers are stopped after both registries are unexported.
		jmsSender.close();
		
		scheduler.stopTimers();
		//stops the SQL Server agents.
		sqlServerAgentReplacement.stopJobs();
		authConfigStore.stopAll();
	}
	
	/**
	 * Builds, wraps and binds every service and returns true once all are bound; any failure is
	 * thrown instead. Order matters: the audit bundle, security manager and auth store must exist
	 * before the objects that use them. UserInfoManager is initialised before the wrapped brokers,
	 * and PolicyBroker is registered before the token manager, whose factory looks it up.
	 */
	private boolean setupRmiObjects(KeyStore ks, char[] passphrase) throws IOException, RemoteException, BundleException, Exception
	{
		File file;
		ConfigBundle bundle;

		//archive settings
		file = new File(ServerUtils.getConfigurationProperty("iss.server.auditsettings"));
		bundle = new ConfigXMLBundle();
		bundle.load(new BufferedInputStream(new FileInputStream(file)));
		// pass to manager
		AuditManager.setAuditBundle(bundle);		
	
		if(logCategory.isInfoEnabled()) logCategory.info(new LocalizedMessage("Server.KeyStoreLoaded"));
		
		securityManager = DefaultUserSecurityManagerFactory.createInstance();
		
		authConfigStore = new AuthenticationConfigurationStore(); 
		
		// Started before the login handler, which receives the store.
		authConfigStore.startAll();
		
		if( logCategory.isInfoEnabled() )
		{
			logCategory.info( new LocalizedMessage("Server.InstantiatingRMIObjects") );
		}
		
		//Create objects and bind them
		LoginHandlerImpl loginHandler = new LoginHandlerImpl( serverConfig.getSSLRMIPort(), ks, passphrase, securityManager, serverConfig, authConfigStore );
		
		//cleartext objects
		registerCleartext( VERSION_SERVICE, new VersionBrokerImpl( serverConfig.getCleartextRMIPort() ) );
		// The cleartext registry holds only the version and configuration services plus the login
		// handler. The sensor controller version broker is reached through a proxy that also takes
		// the sensor controller port.
		registerCleartext( SENSOR_CONTROLLER_VERSION_BROKER, SensorControllerRemoteProxy.getInstance(SENSOR_CONTROLLER_VERSION_BROKER, SPCoreVersionBrokerImpl.class, serverConfig.getCleartextRMIPort(), serverConfig.getSensorControllerPort()) );
		registerCleartext( SERVER_CONFIG, new ServerConfigBrokerImpl( serverConfig.getCleartextRMIPort(), serverConfig ) );
		// Same login handler instance as the SSL binding below. It is bound directly, so it stays
		// out of the cleartext map, and stop relies on this when it unbinds it separately.
		getCleartextRegistry().rebind( LOGIN_SERVICE, loginHandler );
		
		//SSL server objects
		register( LOGIN_SERVICE, loginHandler );
		// Simple auth and login are bound unwrapped. Every other SSL service goes through
		// registerWrapped with the keystore, passphrase and security manager.
		register( SIMPLE_AUTH_SERVICE, new SimpleAuthBrokerImpl( serverConfig.getSSLRMIPort(), ks, passphrase ) );
		UserInfoManager.initInstance(new UserInfoManagerDefaultImpl());
		registerWrapped( GROUP_SERVICE, new GroupBrokerImpl( this ), ks, passphrase, securityManager );
		registerWrapped( JOB_SERVICE, new JobBrokerImpl( this, securityManager ), ks, passphrase, securityManager );
		registerWrapped( POLICY_BROKER, new PolicyBrokerImpl( this ), ks, passphrase, securityManager );
		registerWrapped( TICKETING_SERVICE, new TicketingBrokerImpl( ), ks, passphrase, securityManager );
		registerWrapped( REPORT_SERVICE, new ReportBrokerImpl( this ), ks, passphrase, securityManager );
		registerWrapped( ANALYSIS_SERVICE, new AnalysisBrokerImpl(securityManager, this), ks, passphrase, securityManager );
		registerWrapped( COMMAND_SERVICE, new CommandBrokerImpl( this ), ks, passphrase, securityManager );
		registerWrapped( UPDATE_SERVICE, new UpdateBrokerImpl(  ), ks, passphrase, securityManager );
		registerWrapped( PRINCIPAL_SERVICE, new PrincipalServiceImpl( ), ks, passphrase, securityManager );
		// createJMSReceiver needs securityManager, which is set earlier in this method.
		registerWrapped( ACL_SERVICE, new AclServiceImpl( createJMSReceiver() ), ks, passphrase, securityManager ); 
		registerWrapped( SERVER_PROPERTY_SERVICE, new ServerPropertyServiceImpl(), ks, passphrase, securityManager );
		// Its member factory calls getPolicyBroker, so PolicyBroker must already be bound above.
		registerWrapped( TOKEN_MANAGER_SERVICE, new TokenManagerBrokerImpl(this, createTokenManagerBrokerMemberFactory(), ServerUtils.isAppliance()), ks, passphrase, securityManager );
		registerWrapped( ENTITLEMENT_MANAGER_SERVICE, new EntitlementManagerBrokerImpl(this), ks, passphrase, securityManager );
		registerWrapped( PORTLET_BROKER, new PortletBrokerImpl(), ks, passphrase, securityManager );
		registerWrapped( SITE_NOTIFICATION_BROKER, new SiteNotificationBrokerImpl(this), ks, passphrase, securityManager );
		registerWrapped( AGENT_BROKER, new AgentBrokerImpl(this), ks, passphrase, securityManager );
		registerWrapped( ASSET_OWNER_BROKER, new AssetOwnerBrokerImpl(), ks, passphrase, securityManager );
		registerWrapped( SENSOR_CONTROLLER_SERVICE, SensorControllerSecureProxy.getInstance(SENSOR_CONTROLLER_SERVICE, SensorControllerServiceImpl.class, serverConfig.getSensorControllerPort()), ks, passphrase, securityManager);
		registerWrapped( AUDIT_SERVICE, new AuditBrokerImpl(), ks, passphrase, securityManager);
		registerWrapped( ODS_BROKER, new OnDemandServicesBrokerImpl(this), ks, passphrase, securityManager );
		
		return true;
	}   	

	/**
	 * Gets PolicyBroker through lookup and turns its auto-commit off if it implements
	 * TransactionControl. It then builds the factory on the install bin directory; an install base
	 * of /opt/sp gives /opt/sp/bin/.
	 */
	private TokenManagerBrokerMemberFactory createTokenManagerBrokerMemberFactory() throws ConfigBundleException
	{
		 PolicyBroker policyBroker = getPolicyBroker();
		 if( policyBroker != null && policyBroker instanceof TransactionControl )
		 {
			 ((TransactionControl)policyBroker).autoCommit(Boolean.FALSE);
		 }
		 
		return  new TokenManagerBrokerMemberFactoryImpl(ServerUtils.getConfigurationProperty(INSTALL_BASE_KEY) + "/bin/", policyBroker);
		
	}
	
	/**
	 * Each typed getter casts the result of lookup, so it returns null until setupRmiObjects has
	 * bound that name.
	 */
	public GroupBroker getGroupBroker()
	{
		return (GroupBroker) lookup(GROUP_SERVICE);
	}
	
	public PolicyBroker getPolicyBroker()
	{
		return (PolicyBroker) lookup(POLICY_BROKER);
	}
	
	public SiteNotificationBroker getSiteNotificationBroker()
	{
		return (SiteNotificationBroker) lookup(SITE_NOTIFICATION_BROKER);
	}
	
	public AgentBroker getAgentBroker()
	{
		return (AgentBroker) lookup(AGENT_BROKER);
	}

	public CommandBroker getCommandBroker()
	{
		return (CommandBroker) lookup(COMMAND_SERVICE);
	}
	
	public AnalysisBroker getAnalysisBroker()
	{
		return (AnalysisBroker) lookup(ANALYSIS_SERVICE);
	}
	
	public ReportBroker getReportBroker()
	{
		return (ReportBroker) lookup(REPORT_SERVICE);
	}
	
	public TokenManagerBroker getTokenManagerBroker()
	{
		return (TokenManagerBroker) lookup(TOKEN_MANAGER_SERVICE);
	}
	
	public EntitlementManagerBroker getEntitlementManagerBroker()
	{
		return (EntitlementManagerBroker) lookup(ENTITLEMENT_MANAGER_SERVICE);
	}

	public JobBroker getJobBroker()
	{
		return (JobBroker) lookup(JOB_SERVICE);
	}
	
	public TicketingBroker getTicketingBroker()
	{
		return (TicketingBroker) lookup(TICKETING_SERVICE);
	}
	
	/**
	 * Set in start before the brokers are built.
	 */
	public JMSSender getJMSSender()
	{
		return jmsSender;
	}
	
	/**
	 * rebind replaces any existing binding of the name. Recording the object lets stop unbind and
	 * unexport it and lets lookup find it.
	 */
	private void registerCleartext( String serviceName, Remote obj ) throws RemoteException
	{
		getCleartextRegistry().rebind( serviceName, obj );
		cleartextRemoteObjects.put(serviceName, obj);
	}
	
	private void register( String serviceName, Remote obj ) throws RemoteException
	{
		getSslRegistry().rebind( serviceName, obj );
		sslRemoteObjects.put(serviceName, obj);
	}
	
	/**
	 * Objects that already implement SecureProxy get a SecureAdaptorProxy; all others get a
	 * SecureAdaptorImpl. Both are built on the SSL RMI port with the keystore, passphrase and
	 * security manager.
	 */
	private void registerWrapped(String serviceName, Remote obj, KeyStore ks, char[] passphrase, UserSecurityManager securityManager) throws RemoteException {
		if(obj instanceof SecureProxy) {
			registerWrappedProxy( serviceName, obj, ks, passphrase, securityManager );
		} else {
			register( serviceName, new SecureAdaptorImpl(serverConfig.getSSLRMIPort(), obj, ks, passphrase, securityManager) );
		}
	}
	
	private void registerWrappedProxy( String serviceName, Remote obj, KeyStore ks, char[] passphrase, UserSecurityManager securityManager ) throws RemoteException
	{
		register( serviceName, new SecureAdaptorProxy(serverConfig.getSSLRMIPort(), obj, ks, passphrase, securityManager) );
	}
	
	/**
	 * Returns a new stub to the registry at the configured host and port on each call, not the
	 * exported cleartextRegistry object.
	 */
	private Registry getCleartextRegistry() throws RemoteException
	{
		return LocateRegistry.getRegistry(serverConfig.getHostname(), serverConfig.getCleartextRegistryPort().intValue());
	}
	
	private Registry getSslRegistry() throws RemoteException
	{
		// Uses the SslClientSocketFactory default constructor, unlike the factory given to the SSL
		// registry when it was created.
		return LocateRegistry.getRegistry(serverConfig.getHostname(), serverConfig.getSSLRegistryPort().intValue(), new SslClientSocketFactory());
	}
	
	/**
	 * Looks in the cleartext map first, then the SSL map, and returns null when neither has the
	 * name; LOGIN_SERVICE is found only in the SSL map. SecureAdaptorProxy entries and unwrapped
	 * objects are returned as stored.
	 */
	public Remote lookup( String name )
	{
		Remote ret = cleartextRemoteObjects.get(name);
		if (ret == null) {
			ret = sslRemoteObjects.get(name);
		}
		// Local callers get a session proxy around the wrapped service instead of the secure adaptor
		if (ret instanceof SecureAdaptorImpl) {
			ret = (Remote) DynamicSessionProxy.newInstance(((SecureAdaptorImpl) ret).getDelegate());
		}
		return ret;
	}        

	/**
	 * Each call builds a new receiver tied to securityManager, which is null before
	 * setupRmiObjects runs.
	 */
	public JMSReceiver createJMSReceiver() {
		return new JMSReceiver(securityManager);
	}
	
	/**
	 * Geronimo lifecycle callbacks; start and stop do all the work.
	 */
	public void doStart() throws Exception {
		start();
	}
	
	public void doStop() throws Exception {
		stop();
	}
	
	/**
	 * Does nothing when Geronimo reports a failure.
	 */
	public void doFail() {
	}
}
