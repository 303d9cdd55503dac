/*
 * Upgrade tool that connects to the database and reruns the stored policy and response update for
 * each sensor held by ServerSideRoleManager. run sets up logging from the first argument, then
 * calls initDb. initDb loads the configuration, sets up DBSManager, bootstraps JPA and creates the
 * role and user managers. run then walks every sensor twice, policies for all sensors first and
 * responses after. run ends the process itself with status 0, 1 or -1.
 */
package net.talvomex.rssp.install;

import java.util.Collection;
import java.util.Iterator;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DBProperties;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.server.PolicyDataStore;
import net.talvomex.rssp.server.PolicyDataStoreDbImpl;
import net.talvomex.rssp.server.ResponseDataStore;
import net.talvomex.rssp.server.ResponseDataStoreDbImpl;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.UserInfoManager;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

public class RepositoryItemUpgrade {
	public static final String	EXTERNAL_TEXT	= "net.talvomex.rssp.install.i18n.externalized";
	private Logger				trace			= null;

	/**
	 * Upgrades the stored policies and responses of every sensor.
	 *
	 * @param args log file, database url, driver and optionally user and password
	 */
	public void run( String[] args ) {
		// Cleared when any single policy or response update returns false; the loops keep going,
		// so every sensor is still attempted.
		boolean completeSuccess = true;
		try {
			// Setup logging
			setupLogging(StringUtil.removeCharsFromEnds(args[0], "\""));
			trace.info( "command line args = " + args.length );
			initDb( args );

			// Update policies
			BundleMessage bmsg = new BundleMessage( EXTERNAL_TEXT,
					"RepositoryItemUpgrade.UpgradingPoliciesStart" );
			trace.info( bmsg.toString() );
			PolicyDataStore dataStore = new PolicyDataStoreDbImpl();
			// The same collection serves both loops, so every sensor's policies are updated before
			// any sensor's responses.
			Collection roles = ServerSideRoleManager.getInstance()
					.getSensorsByName().values();
			for( Iterator it = roles.iterator(); it.hasNext(); ) {
				Sensor currentRole = (Sensor) it.next();
				Object[] args1 = { currentRole.toString() };
				bmsg = new BundleMessage(
						EXTERNAL_TEXT,
						"RepositoryItemUpgrade.UpgradingPoliciesForRole",
						args1 );
				trace.info( bmsg.toString() );
				// The true flag is passed for every sensor; a false result only marks the run as
				// partly failed and does not stop it.
				if( !dataStore.updatePoliciesForRole( currentRole, true ) ) {
					completeSuccess = false;
				}
			}

			// Update responses
			bmsg = new BundleMessage( EXTERNAL_TEXT,
					"RepositoryItemUpgrade.UpgradingResponsesStart" );
			trace.info( bmsg.toString() );
			ResponseDataStore responseDataStore = new ResponseDataStoreDbImpl();
			for( Iterator it = roles.iterator(); it.hasNext(); ) {
				Sensor currentRole = (Sensor) it.next();
				Object[] args1 = { currentRole.toString() };
				bmsg = new BundleMessage(
						EXTERNAL_TEXT,
						"RepositoryItemUpgrade.UpgradingResponsesForRole",
						args1 );
				trace.info( bmsg.toString() );
				if( !responseDataStore
						.updateResponsesForRole( currentRole, true ) ) {
					completeSuccess = false;
				}
			}

			// Log completion
			trace.info( new BundleMessage( EXTERNAL_TEXT, "Common.Done" )
					.toString() );
		} catch( Throwable e ) {
			// Any Throwable from logging setup, initDb or either loop lands here; exit -1 keeps it
			// apart from the status 1 of a run whose updates partly failed.
			e.printStackTrace();
			trace.fatal( new BundleMessage( EXTERNAL_TEXT,
					"Common.ExceptionInRun", new Object[] { e.toString() } )
					.toString() );
			if( trace.isDebugEnabled() ) {
				trace.debug( new BundleMessage( EXTERNAL_TEXT, "Common.Trace" ),
						e );
			}
			System.exit( -1 );
		}

		if( completeSuccess ) {
			System.exit( 0 );
		} else {
			System.exit( 1 );
		}
	}

	public static void main( String[] args ) {
		// At least the log file, database url and driver are required; initDb reads a user and
		// password only when five or more arguments are given.
		if( args.length < 3 ) {
			System.out.println( new BundleMessage( EXTERNAL_TEXT,
					"RepositoryItemUpgrade.Usage" ).toString() );
			System.exit( 1 );
		}
		new RepositoryItemUpgrade().run( args );
		System.exit( 0 );
	}

	/**
	 * Setup log4j logging.
	 */
	protected void setupLogging( String logFile ) {
		try {
			InstallUtil.setupLogging( logFile );
		} finally {
			trace = Logger.getLogger( getClass().getName() );
		}
	}

	private void initDb( String[] args ) throws Exception {
		// Load the config and secure properties
		ConfigBundleFinder finder = new ConfigBundleFinderImpl();
		// The finder is registered with the factory and then read back, so the rest of initDb uses
		// whatever the factory returns.
		ConfigFinderFactory.setConfigFinder( finder );
		finder = ConfigFinderFactory.getConfigFinder();

		finder.find( PropertyBundleConstants
				.getConfigPropertiesFileName() );
		ConfigBundle secureBundle = finder.find( PropertyBundleConstants
				.getSecurePropertiesFileName() );

		// If database username and password is specified, it will override what's in the config file
		String dbUrlArg = null;
		String dbDriverArg = null;
		String dbUserArg = null;
		String dbPasswdArg = null;
		boolean ntAuth = false;
		// Worked cases: three or four arguments give the url and driver with ntAuth true, and the
		// user and password come from the secure bundle (a fourth argument is not read). Five or
		// more arguments also take args[3] and args[4] as user and password and set ntAuth false.
		if( args.length > 2 ) {
			dbUrlArg = args[ 1 ];
			dbDriverArg = args[ 2 ];
			ntAuth = true;
		}
		// if username and password were specified (overrides ntauth=true)
		if( args.length > 4 ) {
			dbUserArg = args[ 3 ];
			dbPasswdArg = args[ 4 ];
			ntAuth = false;
		}

		String user = ( dbUserArg == null ) ? secureBundle
				.getConfigProperty( "db.user" ) : dbUserArg;
		String passwd = ( dbPasswdArg == null ) ? secureBundle
				.getConfigProperty( "db.password" )
				: dbPasswdArg;
		// Built from the command-line url and driver together with the resolved user and password.
		DBProperties dbProeprties = DBProperties.createFromExternalValues(
				dbUrlArg, user, passwd, dbDriverArg, new Boolean( ntAuth ) );

		// DBSManager is set up before JPA bootstraps, and both come before the managers below are
		// created.
		DBSManager.setup( dbProeprties );

		JpaSessionManager.bootstrap();

		// Bootstrap some managers
		ServerSideRoleManager.getInstance();
		UserInfoManager.initInstance( new InstallUserInfoManager() );
	}
}
