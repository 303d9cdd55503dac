/*
 * main registers the BouncyCastle provider, sets up logging and calls renewCertificates. That
 * method loads the JKS keystore from the config directory using the passphrase from
 * add.properties. It renews the DSA and RSA aliases, updates the dashboard keystore on its own,
 * and puts the new entries into the main keystore in memory. The Apache certificate and key files
 * are written, and the keystore saved, only when the web server key is not encrypted. Every
 * renewal keeps the existing key pair and issues only a new certificate.
 */
package net.talvomex.rssp.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigBundleFinderImpl;
import net.talvomex.rssp.security.cert.CertificateCredentials;
import net.talvomex.rssp.security.cert.CertificateGenerator;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Renews the local certificates in the keystore, then renews the private key
 * entries of the dashboard keystore and removes its expired certificates.
 */
public class CertificateRenewer {
	public static final Logger log = Logger.getLogger( CertificateRenewer.class );
	/**
	 * Set by renewCertificates before getKeyStore reads it, so that order is required.
	 */
	File keystoreFile;

    public static void main( String[] args ) {
    	// The log file and the home directory are required, and the output directory is optional.
    	if( args.length < 2 ) {
    		System.out.println( "Usage: CertificateRenewer <log file> <SiteProtector home directory> [<output directory>]" );
    		return;
    	}

        try {
        	String logFile = args[0];
        	String siteProtectorHome = args[1];
        	String outputDir = null;
        	// With an output directory, the web certificate, the key and a copy of the keystore
        	// are written there instead of to the configured locations.
        	if( args.length > 2 )
        		outputDir = args[2];

            // Registered before any certificate is generated.
            Security.addProvider( new BouncyCastleProvider() );
            InstallUtil.setupLogging( logFile );
            
            CertificateRenewer renewer = new CertificateRenewer();
            renewer.renewCertificates( siteProtectorHome, outputDir );
            log.info( "Done." );
        } catch ( Exception e ) {
        	log.fatal( e.getMessage(), e );
            e.printStackTrace();
        }
    }
    
	private void renewCertificates( String siteProtectorHome, String outputDir ) throws Exception {
		File configDirectory = new File( siteProtectorHome, "config" );
		keystoreFile = new File( configDirectory, "spsslkeys.ks" );

		ConfigBundleFinder finder = new ConfigBundleFinderImpl();
    	ConfigBundle config = finder.find( "config.properties" );
    	ConfigBundle properties = finder.find( "add.properties" );
    	// One passphrase unlocks both the keystore and its key entries, and is reused when they
    	// are stored back.
    	String passphrase = properties.getConfigProperty( "keystore.passphrase" );

    	log.info( "Loading the keystore..." );
    	KeyStore keystore = getKeyStore( passphrase.toCharArray() );
    	
    	log.info( "Renewing the DSA certificate..." );
    	CertificateCredentials credentials = renewCertificate(keystore, "siteprotectorkeys", passphrase );

    	log.info( "Renewing the RSA certificate..." );
    	CertificateCredentials rsaCredentials = renewCertificate( keystore, "siteprotectorkeys-rsa", passphrase );
    	
    	log.info( "Renewing dashboard certificates..." );
    	// Handles a separate keystore file, which is saved inside that call whatever happens
    	// below.
    	renewDashboardCerts( configDirectory );
    	
    	// Each alias gets a new one-element chain holding the renewed certificate. This changes
    	// only the in-memory keystore until saveKeystore runs.
    	keystore.setKeyEntry( "siteprotectorkeys", credentials.getKey(), passphrase.toCharArray(), new Certificate[]{
    			credentials.getCertificate()
    	} );

    	keystore.setKeyEntry( "siteprotectorkeys-rsa", rsaCredentials.getKey(), passphrase.toCharArray(), new Certificate[]{
    			rsaCredentials.getCertificate()
    	} );

    	GenerateSSLKeyStore sslGenerator = new GenerateSSLKeyStore();
    	log.info( "Converting to Apache certificates..." );
    	String webCert = null;
    	String webKey = null;
    	if( outputDir == null ) {
    		// Without an output directory, the file paths come from config.properties.
    		webCert = config.getConfigProperty( "iss.webserver.cert" );
    		webKey = config.getConfigProperty( "iss.webserver.key" );
    	} else {
    		webCert = new File( outputDir, "server.crt" ).getAbsolutePath();
    		webKey = new File( outputDir, "server.key" ).getAbsolutePath();
    	}
    	// When the key file is encrypted, nothing is written, so the renewed main-keystore entries
    	// are discarded.
    	if( !sslGenerator.isPrivateKeyEncrypted( webKey ) ) {
    		sslGenerator.generateApacheCerts( keystore, "siteprotectorkeys", passphrase, webCert, webKey );

    		// With an output directory, the saved copy keeps the original file name and the
    		// original keystore is left unchanged.
    		if( outputDir == null )
    			saveKeystore( keystore, passphrase, keystoreFile );
    		else
    			saveKeystore( keystore, passphrase, new File( outputDir, keystoreFile.getName() ) );
    	} else {
    		log.info( "Apache certificates are encrypted.  Skipping renewing.");
    	}
	}

	private void renewDashboardCerts( File configDir ) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException {
		String keystoreFilename = "sites.keystore";
		String keystorePassword = "XXX need to change this!";

		File file = new File( configDir, keystoreFilename );
		// Does nothing if the dashboard keystore file does not exist.
		if( file.exists() ) {
			KeyStore dashKeyStore = KeyStore.getInstance( KeyStore.getDefaultType() );
			InputStream stream = new FileInputStream( file );
			try {
				dashKeyStore.load( stream, keystorePassword.toCharArray() );
			} finally {
				stream.close();
			}

			Enumeration e = dashKeyStore.aliases();
			while( e.hasMoreElements() ) {
				String alias = (String)e.nextElement();
				// Private key entries are renewed in place with the same password.
				if( dashKeyStore.isKeyEntry( alias ) ) {
					log.info( "Renewing " + alias );
					CertificateCredentials cred = renewCertificate( dashKeyStore, alias, keystorePassword );
			    	dashKeyStore.setKeyEntry( alias, cred.getKey(), keystorePassword.toCharArray(), new Certificate[]{
			    			cred.getCertificate()
			    	} );
				} else {
					X509Certificate cert = (X509Certificate)dashKeyStore.getCertificate( alias );
					// A non-key entry is deleted only if its certificate's expiry date is already
					// past.
					if( cert.getNotAfter().before( new Date() ) ) {
						log.info( "Alias " + alias + " is expired.  Removing the certificate from the keystore.  You'll need to renew this key on the other dashboard, and re-exchange the keys with this site." );
						dashKeyStore.deleteEntry( alias );
					}
					// Logged for every non-key alias, including one just deleted.
					log.info( "Alias " + alias + " is not a private key entry.  Skipping it." );
				}
			}

			saveKeystore( dashKeyStore, keystorePassword, file );
		}
	}

	private void saveKeystore(KeyStore keystore, String passphrase, File keystoreFile) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		log.info("Saving keystore");
    	
    	// The FileOutputStream below truncates the file anyway, and the finally block always
    	// closes it.
    	if(!keystoreFile.exists()) {
    		log.info("Creating a new file: " + keystoreFile.getAbsolutePath());
    		keystoreFile.createNewFile();
    	}
    	
    	FileOutputStream ostream = new FileOutputStream( keystoreFile );
		try {
			keystore.store( ostream, passphrase.toCharArray() );
		} finally {
			ostream.close();
		}
	}

	/**
	 * Builds a new certificate for the alias's existing public and private keys. The subject keeps
	 * only the old common name.
	 */
	private CertificateCredentials renewCertificate( KeyStore ks, String alias, String passphrase ) throws CertificateException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		X509Certificate cert = (X509Certificate)ks.getCertificate( alias );
		PublicKey publicKey = cert.getPublicKey();
		PrivateKey privateKey = (PrivateKey)ks.getKey( alias, passphrase.toCharArray() );
		
		// An alias without a private key gets no renewal.
		if( privateKey == null )
			return null;

		CertificateGenerator cg = new CertificateGenerator( new KeyPair( publicKey, privateKey ) );
		// The start date is one day in the past (24*60*60*1000 = 86,400,000 ms). The validity is
		// 3600L*24*30*12*1000*10 = 311,040,000,000 ms, which is 3600 days. The leading long
		// literal keeps that product from overflowing int.
		CertificateCredentials dsaCert = cg.generateCertificate(
				"US",
				"Example Corp",
				"Springfield",
				"Example State",
				null,
				getCommonName( cert ),
				new Date( new Date().getTime() - 24 * 60 * 60 * 1000 ),
				3600L * 24 * 30 * 12 * 1000 * 10,
				1,
				privateKey.getAlgorithm() );
		
		return dsaCert;
	}

	/**
	 * For example, "CN=server1,O=Org" gives "server1". The match ignores case, and a DN with no CN
	 * is returned whole.
	 */
	private String getCommonName( X509Certificate cert ) {
		String dn = cert.getSubjectX500Principal().getName();
		Pattern pattern = Pattern.compile( "CN=([^,]+)", Pattern.CASE_INSENSITIVE );
		Matcher matcher = pattern.matcher( dn );
		if( matcher.find() ) {
			return matcher.group( 1 );
		} else {
			return dn;
		}
	}

	private KeyStore getKeyStore( char[] passphrase ) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
		// Reads keystoreFile as JKS, so renewCertificates must set that field first.
		KeyStore ks = KeyStore.getInstance( "JKS" );
		ks.load( new FileInputStream( keystoreFile ), passphrase );
		return ks;
	}
}
