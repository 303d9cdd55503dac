/*
 * Builds a JKS key store holding a self-signed RSA certificate and private key under both a given
 * alias and its "-rsa" form, and writes it to a file. generate drives this through
 * generateSSLKeyStore, which calls generateCertificate, generateKeyStore and saveKeyStore in that
 * order and logs each stage with localized bundle messages. generateApacheCerts works on a store
 * that already holds both aliases under one password, exporting each alias's certificate and key
 * to separate files through GenerateWebCert. isPrivateKeyEncrypted reads the "-rsa" key file and
 * looks for the PEM encryption header.
 */
package net.talvomex.rssp.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import net.talvomex.rssp.security.cert.CertificateCredentials;
import net.talvomex.rssp.security.cert.CertificateGenerator;
import net.talvomex.util.BundleMessage;

import org.apache.log4j.Logger;

public class GenerateSSLKeyStore {

	/**
	 * Builds and saves the store, then logs a completion message; the store returned by
	 * generateSSLKeyStore is not kept here.
	 */
	public void generate(String keyStoreFile, String cn, String alias, String password,
							String webSSLCert, String webSSLCertKey) throws Exception {
		
		generateSSLKeyStore(keyStoreFile, password, alias, cn);
		
		BundleMessage bmsg = new BundleMessage( EXTERNAL_TEXT, 
		"Common.Done" );
		trace.info( bmsg.toString() );
	}

	/**
	 * Exports twice, once for the given alias and file names and once for their "-rsa" forms, e.g.
	 * alias ssl with server.crt and server.key also yields ssl-rsa, server-rsa.crt and
	 * server-rsa.key.
	 */
	public void generateApacheCerts(KeyStore ks, String alias, String password,
				String webSSLCert,	String webSSLCertKey)
				throws IOException, CertificateEncodingException,
						KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		saveApacheCert(ks, alias, password, webSSLCert, webSSLCertKey);
		saveApacheCert(ks, addRSAName(alias), password, addRSAName(webSSLCert),
				addRSAName(webSSLCertKey));
	}

	// Inserts "-rsa" before the last extension, or appends it if there is none.
	private String addRSAName(String name){
		StringBuffer filename = new StringBuffer(name);
		// Only the last dot counts, so "a.b.key" becomes "a.b-rsa.key" while "server" becomes
		// "server-rsa".
		int index = filename.lastIndexOf(".");
		if(index < 0){
			filename.append("-rsa");
		} else {
			filename.insert(index, "-rsa");
		}
		return filename.toString();
	}

	private void saveApacheCert(KeyStore ks, String alias, String password,
			String webSSLCert,	String webSSLCertKey)
			throws IOException, CertificateEncodingException,
					KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException{
		// The file name is wrapped in an argument array so the bundle message can name the file
		// just written.
		Object[] webCertArgs = { webSSLCert };
		GenerateWebCert.generateWebServerCert(
				ks.getCertificate(alias),
				webSSLCert
			);
		BundleMessage bmsg = new BundleMessage( EXTERNAL_TEXT,
				"GenerateSSLKeyStore.CreatedWebSSLCert",
				webCertArgs );
		trace.info( bmsg.toString() );
		Object[] webCertKeyArgs = { webSSLCertKey };
		// The key is recovered with the store password; a wrong password makes getKey throw
		// UnrecoverableKeyException.
		GenerateWebCert.generateWebServerKey(ks.getKey(alias, password.toCharArray()),
				webSSLCertKey);
		bmsg = new BundleMessage( EXTERNAL_TEXT,
				"GenerateSSLKeyStore.CreatedWebSSLCertPrivKey",
				webCertKeyArgs );
		trace.info( bmsg.toString() );
	}

	private KeyStore generateSSLKeyStore(String keyStoreFile, String password, String alias, String cn)
			throws Exception {
		try {
			BundleMessage bmsg = new BundleMessage( EXTERNAL_TEXT,
					"GenerateSSLKeyStore.CreatingCertificate" );
			trace.info( bmsg.toString() );
			CertificateCredentials rsaCert = generateCertificate(cn, "RSA");
			// The chain holds only the self-signed certificate, since there is no issuing CA.
			X509Certificate[] rsaChain = new X509Certificate[] { (X509Certificate) rsaCert.getCertificate() };

			bmsg = new BundleMessage( EXTERNAL_TEXT,
								"GenerateSSLKeyStore.CreatingKeyStore" );
			trace.info( bmsg.toString() );

			// The RSA entry is also kept under the "-rsa" alias, the one the SSL registry's clients
			// trust and CertificateRenewer renews.
			KeyStore ks = generateKeyStore(alias, rsaCert.getKey(), password.toCharArray(), rsaChain);
			ks.setKeyEntry(addRSAName(alias), rsaCert.getKey(), password.toCharArray(), rsaChain);

			saveKeyStore(ks, keyStoreFile, password.toCharArray());
			Object[] ksArgs = { keyStoreFile, alias };
			bmsg = new BundleMessage( EXTERNAL_TEXT,
					"GenerateSSLKeyStore.CreatedKeyStore",
					ksArgs );
			trace.info( bmsg.toString() );

			return ks;
		} catch ( IOException ioe ) {
			// Rewraps I/O failures so the message names the key store file while the original
			// exception stays as the cause.
			throw ( IOException ) new IOException( keyStoreFile ).initCause( ioe );
		}
	}

	private CertificateCredentials generateCertificate(String cn, String algorithm) throws CertificateException {
		CertificateGenerator cg = new CertificateGenerator();
		// Only the common name varies; the start date is set one day back (1000 × 60 × 60 × 24 =
		// 86,400,000 ms before now), so the certificate is already valid on a clock running
		// slightly behind.
		CertificateCredentials dsaCert = cg.generateCertificate("US",
				"Example Organization", "Anytown", "Anystate", null, cn,
				new Date(new Date().getTime() - 1000L *60 * 60 * 24),
				311040000000L,
				1,
				algorithm
				);
		return dsaCert;
	}

	public KeyStore generateKeyStore(
		String alias,
		PrivateKey privKey,
		char[] password,
		X509Certificate[] chain
	) throws Exception {
		KeyStore ks = KeyStore.getInstance( "JKS" );
		// Loading with nulls initializes an empty store; setKeyEntry on a store never loaded
		// throws KeyStoreException.
		ks.load(null, null);
		ks.setKeyEntry(alias, privKey, password, chain);
		return ks;
	}

	private void saveKeyStore(KeyStore ks, String fileName, char[] password)
			throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		File file = new File(fileName);
		// An existing file is deleted and recreated, so the whole previous store at this path is
		// replaced, not merged.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		ks.store(fos, password);
		fos.close();
	}
	
	public boolean isPrivateKeyEncrypted(String webKey) throws IOException {
		trace.info("Checking for encrypted keys." );
		String rsaKey = addRSAName(webKey);
		StringBuffer buffer = readFile(rsaKey);
		// PEM private keys protected by a passphrase carry this Proc-Type header, so finding it
		// anywhere in the text counts as encrypted; only the "-rsa" file is read, e.g. server.key
		// leads to server-rsa.key.
		return buffer.toString().contains("Proc-Type: 4,ENCRYPTED");
	}

	private StringBuffer readFile(String rsaKey) throws IOException {
		Reader reader = new BufferedReader( new FileReader (rsaKey));  
		StringBuffer buffer = new StringBuffer ();  
		int ch = -1;
		try {
			// read returns -1 at end of stream, ending the loop; the finally block closes the
			// reader even if a read fails.
			while( ( ch = reader.read()) >= 0 ) {  
			  buffer.append((char)ch);  
			}
		} finally {
			reader.close();
		}
		return buffer;
	}
	
	public static void main(String[] args) throws IOException {
		GenerateSSLKeyStore generator = new GenerateSSLKeyStore();
		System.out.println(generator.isPrivateKeyEncrypted("backup server.key"));
		System.out.println(generator.isPrivateKeyEncrypted("server.key"));
	}


	/**
	 * Base name of the resource bundle that every BundleMessage in this class looks up its keys
	 * in.
	 */
	public static final String	EXTERNAL_TEXT = "net.talvomex.rssp.install.i18n.externalized";

	private final static Logger trace
		= Logger.getLogger( GenerateSSLKeyStore.class.getName() );
}
