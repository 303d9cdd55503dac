/*
 * Command-line installer tool that rewrites stored credentials or fetches a key, chosen by the
 * first argument in main. The two password updates read config.properties to find the directory
 * named by iss.config.dir and open config.key there. That key stream is used to load the secure
 * properties bundle; one property is set and the bundle is saved under the same name. The web
 * certificate and IDS key commands pass their argument on to WebCertKey and IDSKeyFinder. Each
 * command method calls setupLogging first, because trace stays null until then.
 */
package net.talvomex.rssp.install;

import java.io.File;
import java.io.FileInputStream;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.config.SecurePropertyConfigBundleFinder;
import net.talvomex.rssp.config.VariableInterpreterBundle;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.util.BundleMessage;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * This class contains methods used for performing RSSP Platform related installation tasks.
 */
public class InstallUtilities {

	/**
	 * Resource bundle base name for every localized message this class logs or prints.
	 */
	public static final String	EXTERNAL_TEXT	= "net.talvomex.rssp.install.i18n.externalized";
	/**
	 * Set only by setupLogging, so any method that logs must call that first.
	 */
	private Logger				trace			= null;

	/**
	 * Update the SSL passphrase in the encrypted secure properties file.
	 *
	 * @param passphrase The new SSL passphrase.
	 */
	public void updateSSLPassPhrase( String passphrase ) {
		setupLogging();
		try {
			ConfigBundleFinder configFinder = new PropertiesBundleFinder();
			ConfigBundle config = new VariableInterpreterBundle( configFinder.find( "config.properties" ) );

			// Key file location: an iss.config.dir of /opt/rssp/conf gives
			// /opt/rssp/conf/config.key on a Unix file system.
			String path = config.getConfigProperty( "iss.config.dir" ) + File.separator + "config.key";
			// The stream over config.key goes to the secure finder, and that same finder both
			// reads and saves the secure bundle.
			ConfigBundleFinder finder = new SecurePropertyConfigBundleFinder( new FileInputStream( new File( path ) ) );
			ConfigBundle secureBundle = finder.find( PropertyBundleConstants.getSecurePropertiesFileName() );
			secureBundle.setConfigProperty( "keystore.passphrase", passphrase );

			// Saved under the same file name that was read, so the bundle loaded above is written
			// back carrying the new keystore.passphrase value.
			finder.save( PropertyBundleConstants.getSecurePropertiesFileName(), secureBundle );
			trace.info( new BundleMessage( EXTERNAL_TEXT, "Common.Done" ).safeRenderMessage() );
		} catch( Exception ex ) {
			trace.error( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.UnexpectedException" ).safeRenderMessage(), ex );
			// Any exception in the steps above is logged and then ends the JVM with status 501.
			System.exit( 501 );
		}
	}

	/**
	 * Update the password of the web certificate key.
	 * 
	 * @param password The new password for the certificate key.
	 */
	public void updateWebCertPassword( String password ) {
		setupLogging();
		WebCertKey wck = new WebCertKey();
		// WebCertKey receives a "write" command followed by the password as its argument array.
		String[] args = new String[] { "write", password };
		wck.run( args );
	}

	/**
	 * Update the database password in the encrypted secure properties file.
	 *
	 * @param password The new datasource password.
	 */
	public void updateDbPassword( String password ) {
		setupLogging();
		try {
			ConfigBundleFinder configFinder = new PropertiesBundleFinder();
			ConfigBundle config = new VariableInterpreterBundle( configFinder.find( "config.properties" ) );
			String path = config.getConfigProperty( "iss.config.dir" ) + File.separator + "config.key";
			ConfigBundleFinder finder = new SecurePropertyConfigBundleFinder( new FileInputStream( new File( path ) ) );
			ConfigBundle secureBundle = finder.find( PropertyBundleConstants.getSecurePropertiesFileName() );
			// Same load and save path as updateSSLPassPhrase, but the secure property changed here
			// is db.password.
			secureBundle.setConfigProperty( "db.password", password );

			finder.save( PropertyBundleConstants.getSecurePropertiesFileName(), secureBundle );
			trace.info( new BundleMessage( EXTERNAL_TEXT, "Common.Done" ).safeRenderMessage() );
		} catch( Exception ex ) {
			trace.error( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.UnexpectedException" ).safeRenderMessage(), ex );
			System.exit( 501 );
		}
	}

	/**
	 * Retrieve the IDS public key.
	 *
	 * @param keyFile The argument handed to the IDS key finder.
	 */
	public void retrieveIDSPublicKey( String keyFile ) {
		setupLogging();
		IDSKeyFinder keyFinder = new IDSKeyFinder( trace );
		// The first slot is an empty string and the key file argument goes second, the order in
		// which IDSKeyFinder.run receives them.
		String[] args = new String[] { "", keyFile };
		keyFinder.run( args );
	}

	/**
	 * Print out usage.
	 */
	public void usage() {
		// Prints seven usage lines and never touches trace, so it works before setupLogging has
		// run.
		System.out.println( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.Usage1" ).safeRenderMessage() );
		System.out.println( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.Usage2" ).safeRenderMessage() );
		System.out.println( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.Usage3" ).safeRenderMessage() );
		System.out.println( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.Usage4" ).safeRenderMessage() );
		System.out.println( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.Usage5" ).safeRenderMessage() );
		System.out.println( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.Usage6" ).safeRenderMessage() );
		System.out.println( new BundleMessage( EXTERNAL_TEXT, "InstallUtilities.Usage7" ).safeRenderMessage() );
	}

	/**
	 * A utility class containing installation related commands.
	 *
	 * @param args command line arguments (see usage)
	 */
	public static void main( String[] args ) {
		InstallUtilities install = new InstallUtilities();

		// Exit codes: 100 with no arguments, and 101 to 103 when a recognized option lacks its
		// value; -w also exits 103, the same as -p.
		if( args.length < 1 ) {
			install.usage();
			System.exit( 100 );
		}

		// Options match case-insensitively, so -U works like -u; only args[0] and args[1] are
		// read, and any further arguments are ignored.
		if( args[ 0 ].compareToIgnoreCase( "-u" ) == 0 ) {
			if( args.length < 2 ) {
				install.usage();
				System.exit( 101 );
			}
			install.updateSSLPassPhrase( args[ 1 ] );
		} else if( args[ 0 ].compareToIgnoreCase( "-i" ) == 0 ) {
			if( args.length < 2 ) {
				install.usage();
				System.exit( 102 );
			}
			install.retrieveIDSPublicKey( args[ 1 ] );
		} else if( args[ 0 ].compareToIgnoreCase( "-p" ) == 0 ) {
			if( args.length < 2 ) {
				install.usage();
				System.exit( 103 );
			}
			install.updateDbPassword( args[ 1 ] );
		} else if( args[ 0 ].compareToIgnoreCase( "-w" ) == 0 ) {
			if( args.length < 2 ) {
				install.usage();
				System.exit( 103 );
			}
			install.updateWebCertPassword( args[ 1 ] );
		}

		// An unrecognized option runs nothing and still reaches exit 0; the password updates exit
		// earlier with 501 if they fail.
		System.exit( 0 );
	}

	/**
	 * Setup log4j logging.
	 */
	protected void setupLogging() {
		try {
			// configure sets up log4j's default console logging; the finally block still creates
			// the logger even if configure throws.
			BasicConfigurator.configure();
		} finally {
			trace = Logger.getLogger( getClass().getName() );
		}
	}
}
