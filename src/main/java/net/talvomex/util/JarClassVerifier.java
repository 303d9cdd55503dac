package net.talvomex.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.JProgressBar;

/**
 * A Class that can be used to verify classes, or resources as being signed
 * with SiteProtector keystore certificates.
 * <p> This is implemented by loading an index of all entries in a jar file, and then verifying each of the entries 
 * certificate as is needed.
 * @see net.talvomex.util.JarClassLoaderAndVerifier
 */
public class JarClassVerifier {

	/** Class to hold mapping of jarEntry to its respective data bytes. */
	protected class SavedJarEntry extends JarEntry
	{
		private byte[] data;
		private ProtectionDomain pd;
		/** Construct a saved entry based on the known entry and data */
		public SavedJarEntry(JarEntry anEntry, byte[] aData)
		{
			// Copies the entry's fields, including its certificates. JarInputStream fills those in
			// only after the entry's data has been read to the end, so the data must be read
			// before this wrapper is built.
			super(anEntry);
			this.data = aData;
			// Uses the outer instance's jarUrl and allPermissions, so init must set both before
			// any entry is loaded. The certificates are null for an unsigned entry.
			CodeSource cs = new CodeSource(jarUrl, getCertificates());
			// Every entry's domain is given AllPermission, whatever its certificates.
			pd = new ProtectionDomain(cs, allPermissions);
		}
		/** Get the associated data bytes */
		public byte[] getData()
		{
			return data;
		}
		/** Get the protection domain*/
		public ProtectionDomain getProtectionDomain()
		{
			return pd;
		}
	}

    /** mapping of jar entry names to their respective entry */
    protected Map entryMap = new HashMap();
    /**  basic permissions  */
    protected PermissionCollection allPermissions;
    /** The url of the jar that we are verifying */
	protected URL jarUrl;
	/** The name of the keystoreName being used */
	protected String keystoreName;
	/** KeyStore representing the console keystoreName */
	protected KeyStore siteProtectorKeystore;
    protected static final Class[] parameters = new Class[]{URL.class};

	/**
	 * Collects warnings from every check. It is cleared only when an entry verifies; otherwise it
	 * becomes the SignatureException message.
	 */
	private StringBuffer verificationMessages = new StringBuffer();

	protected void init(URL aJarUrl) throws GeneralSecurityException, IOException {
		init(aJarUrl, null);
	}
	
	/**
	 * The order matters: SavedJarEntry reads jarUrl and allPermissions, so these are set before
	 * the entries are loaded. keystoreName must already be set, because the keystore lookup uses
	 * it.
	 */
	protected void init(URL aJarUrl, JProgressBar progressMonitor) throws GeneralSecurityException, IOException {
		this.jarUrl = aJarUrl;
		this.allPermissions = new Permissions();
        allPermissions.add( new AllPermission());  
		siteProtectorKeystore = loadSiteProtectorKeyStore();
		loadEntries(jarUrl, progressMonitor);
	}
	
	/** Load and store all entries for use later 
	 * @param progressMonitor optional progress bar to update
	 * @param aJarUrl the jar to read
	 * @throws IOException */
	private void loadEntries(URL aJarUrl, JProgressBar progressMonitor) throws IOException {
		int total = 0;
		int current = 1;
		
		JarInputStream jarInputStream = new JarInputStream(aJarUrl.openStream());
		
		// look up manifest and get entries size before looping
		total = jarInputStream.getManifest().getEntries().size();

		// Load all entries into map for quick lookup later
		for(JarEntry anEntry=jarInputStream.getNextJarEntry(); anEntry!=null;anEntry=jarInputStream.getNextJarEntry()){
			// The bytes must be read before the entry is wrapped, so that its certificates are
			// available to the SavedJarEntry constructor.
			byte[] classBytes = getEntryBytes(jarInputStream);
			SavedJarEntry savedEntry = new SavedJarEntry(anEntry, classBytes);
			entryMap.put(anEntry.getName(), savedEntry);
			// current starts at 1, so the first entry already reports progress.
			updateProgressMonitor(progressMonitor, current++, total); // update progress monitor if one was provided
		}
	}
	
	private void updateProgressMonitor(JProgressBar progressMonitor, int current, int total) {
		if (progressMonitor != null && total > 0){
			// For example, current 3 of total 12 gives 25.0, which rounds to 25.
			float progress = ((float)current/total)*100f;
			progressMonitor.setValue(Math.round(progress));
		}
	}
	
	/**
	 * Get all bytes of jar entry that we are reading.
	 */
	private byte[] getEntryBytes(JarInputStream jarInputStream) throws IOException {
		ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
		// A new buffer is made per entry. JarInputStream returns -1 at the end of the current
		// entry, so buffered reads never cross into the next one.
		BufferedInputStream inStream = new BufferedInputStream(jarInputStream);
		int b;
		while ((b = inStream.read()) != -1){
			entryBytes.write(b);
		}
		return entryBytes.toByteArray();
	}
	
	/**
	 * Verifies the signature of the resource if it is contained in this jar.
	 * @throws SignatureException if verification fails for this resource
	 */
	protected void verifyResourceSigned(String name) throws SignatureException {
		findAndVerifyEntry(name); // returns null if the jar has no such entry
	}
	
	/**
	 * Verifies the signature of the class if it is contained in this jar.
	 * @throws SignatureException if verification fails for this resource
	 */
	protected void verifyClassSigned(String name) throws SignatureException {
		// The returned entry is discarded; only the exception matters here.
		getClassEntry(name);
	}
	
	/**
	 * Returns an input stream for reading the specified resource.
	 * @throws SignatureException 
	 */
	protected InputStream getResourceAsStream(String name) throws SignatureException {
		SavedJarEntry savedEntry = (SavedJarEntry) entryMap.get(name);
		if (savedEntry == null) return null;
		// Verification runs on every access, not once at load time.
		verifyEntry(savedEntry);
		return new ByteArrayInputStream(savedEntry.getData());
	}
	
	protected SavedJarEntry getEntry(String name) throws SignatureException
	{
		// Every dot becomes a slash, so "img/logo.png" is looked up as "img/logo/png".
		String entryName = name.replace('.','/');
		return findAndVerifyEntry(entryName);
	}
	protected SavedJarEntry getClassEntry(String name) throws SignatureException {
		// For example, "net.talvomex.Foo" becomes "net/talvomex/Foo.class".
		String entryName = name.replace('.','/') + ".class";
		return findAndVerifyEntry(entryName);
	}
	
	/**
	 * Find the requested entry and verify its signature.  This method will return
	 * null if the entry does not exist (however if the signature verification fails
	 * as opposed to just not existing, a signature exception will be thrown.
	 * @throws SignatureException 
	 */
	private SavedJarEntry findAndVerifyEntry(String entryName) throws SignatureException {
		// The lookup is by exact name. A missing entry returns null without any verification.
		SavedJarEntry savedEntry = (SavedJarEntry) entryMap.get(entryName);
		if (savedEntry == null) return null;
		verifyEntry(savedEntry);
		return savedEntry;
	}
	
	/** Verify that there is a valid signature in this jarentry.
	*  <p> This will pass verification if the entry certificates are verified as 
	*  being signed by an authority with the same publickey as that of the keyStore
	 * @throws SignatureException 
	*/
	private void verifyEntry(JarEntry anEntry) throws SignatureException {
		// The entry is accepted as soon as one of its certificates passes all checks
		Certificate[] entryCerts = getSigners(anEntry);
		for (int i=0; i<entryCerts.length;i++)	{
			X509Certificate pluginCert = getX509Certificate(entryCerts[i]);
			if (pluginCert == null) continue;
			// && short-circuits, so for each certificate only the warning of the first failing
			// check is recorded. The index is passed so the chain check can walk back to that
			// certificate's signer.
			if (verifyCertificate(pluginCert) && verifyIssCertificate(pluginCert) && verifyCertificateRangeAndSignature(pluginCert)
					&& verifyChainToSigner(entryCerts, i)) {
				//reset verificationMessages to prevent false warnings in the log
				verificationMessages = new StringBuffer();
				return;
			} 
		} // if no certificate passes, we reject verification
		// The message holds the warnings from every certificate tried.
		throw new SignatureException(getErrorMsg(verificationMessages));
	}

	
	/** Verify that there is a valid signature in this jarentry.
	 *  <p> This will pass verification if the entry certificates are verified as 
	 *  being signed by an authority with the same publickey as that of the keyStore
	  */
	private boolean verifyCertificate(X509Certificate pluginCert) {
		// true if plugin certificate is in the JRE cacert truststoreName
		if (verifyCertificateRootCA(pluginCert)) {
			// A certificate found in the CA store is accepted without the public key comparison.
			return true;
		};
		// true if this plugin (or one of its signers certificate) has the same pubickey as our console jar
		return verifyCertificatePublicKey(pluginCert);
	}
	
	/**
	 * Verify that the certificate subject names the expected organization.
	 */
	private boolean verifyIssCertificate(X509Certificate pluginCert) {
		String certSubject = pluginCert.getSubjectDN().toString();
		// This is a substring search over the whole subject text, not a parse of the O attribute.
		int index = certSubject.indexOf("O=Internet Security Systems");
		boolean isIssCertificate = index > -1;
		if (!isIssCertificate) {
			verificationMessages.append("WARNING: The plugin jar:  " + jarUrl.getPath() + 
				" contains a certificate not signed by Example Vendor.  Certificate subject: " + certSubject + "\n");
		}
		return isIssCertificate;
	}

	/**
	 * Checks that the certificate at the given index is linked to the signer
	 * certificate of its chain: every certificate between them must be signed
	 * by the key of the certificate that follows it.
	 */
	private boolean verifyChainToSigner(Certificate[] certs, int index) {
		// The certificates of several signers are concatenated, each chain ordered signer first,
		// so certs[i - 1] is the subject of certs[i]. An index of 0 skips the loop and passes.
		for (int i = index; i > 0; i--) {
			if (!(certs[i] instanceof X509Certificate) || !(certs[i - 1] instanceof X509Certificate)) {
				return false;
			}
			X509Certificate issuerCert = (X509Certificate) certs[i];
			X509Certificate subjectCert = (X509Certificate) certs[i - 1];
			if (!subjectCert.getIssuerX500Principal().equals(issuerCert.getSubjectX500Principal())
					|| subjectCert.getIssuerX500Principal().equals(subjectCert.getSubjectX500Principal())) {
				// certs[i] is the signer certificate of its own chain
				return true;
			}
			try {
				// Throws unless the issuer's key signed the subject certificate.
				subjectCert.verify(issuerCert.getPublicKey());
			} catch (GeneralSecurityException e) {
				verificationMessages.append("WARNING: The plugin jar:  " + jarUrl.getPath() +
					" contains a certificate chain with an invalid signature: " + e.toString() + "\n");
				return false;
			}
		}
		return true;
	}

	/**
	 * Always passes; no date range or signature checks are performed here.
	 * @return true
	 * @throws SignatureException
	 */
	private boolean verifyCertificateRangeAndSignature(X509Certificate pluginCert)
	throws SignatureException
	{
		return true;
	}
	
	/**
	 * Checks whether the plugin certificate is one of the certificates of the JRE
	 * CA store, or of the console keystore when the JRE store cannot be loaded.
	 */
	private boolean verifyCertificateRootCA(X509Certificate pluginCert) {
		KeyStore javaKeyStore = getJavaKeyStore();
		if (javaKeyStore == null) {
			// Without a JRE store, the plugin certificate is matched against the console keystore
			// instead.
			javaKeyStore = siteProtectorKeystore;
		}
		// TrustAnchor rejects a null certificate; callers pass only non-null ones.
		TrustAnchor pluginTrust = new TrustAnchor(pluginCert, null);
		Certificate pluginCACert = pluginTrust.getTrustedCert();
		try {
			for (Enumeration e = javaKeyStore.aliases(); e.hasMoreElements();) {
				String alias = (String) e.nextElement();
				X509Certificate caCert = getX509Certificate(javaKeyStore.getCertificate(alias));
				// X509Certificate.equals compares the encoded forms.
				if (caCert != null && caCert.equals(pluginCACert)) {
					return true;
				}
			}
		} catch (KeyStoreException kse) {
			verificationMessages.append(kse.toString());
		}
		// This warning is also appended after a KeyStoreException.
		verificationMessages.append("WARNING: Unknown CertificateAuthority.  Failed attempting to load plugin jar: " + jarUrl.getPath() + "\n");
		return false;
	}
	
	/** 
	 * Get the cacert store for this JRE 
	 * 
	 * The JRE's system-wide CA certificates are kept in JAVA_HOME\lib\security\cacerts.
	 * JAVA_HOME\lib\security\jssecacerts takes preference over cacerts; 
	 * if jssecacerts does not exist, cacerts is used instead.
	 * <p> This Java store takes no password to open
	 * 
	 * @see TrustAnchor
	 */
	private KeyStore getJavaKeyStore() {
		String cacertsFile = System.getProperty("java.home");
		cacertsFile += File.separator + "lib"+ File.separator + "security"+ File.separator;
		String jssecacertsFile = cacertsFile;
		cacertsFile += "cacerts";
		jssecacertsFile += "jssecacerts";
		try {
			// jssecacerts takes precedence. loadKeyStore returns null only for a missing file; an
			// unreadable store throws, and the catch below then skips cacerts.
			KeyStore certsKs = loadKeyStore(jssecacertsFile);
			if ( certsKs != null ) {
				return certsKs;
			}			
			certsKs = loadKeyStore(cacertsFile);
			if ( certsKs != null ) {
				return certsKs;
			}
		} catch (Exception e) {
			verificationMessages.append(e.toString() + "\n");
		}
		verificationMessages.append("WARNING: Invalid CertificateAuthority.  Failed attempting to load plugin jar: " + jarUrl.getPath() + "\n");
		return null;
	}
	/** Loads the key store file, or returns null if the file does not exist. */
	private KeyStore loadKeyStore(String keyStoreFilename) throws Exception {
		KeyStore certsKs = null;
		File fileJssecacerts = new File(keyStoreFilename);
		if (!fileJssecacerts.exists()) {
			return null;
		}
		FileInputStream fis;
		fis = new FileInputStream(fileJssecacerts);
		certsKs = KeyStore.getInstance(KeyStore.getDefaultType());
		// A null password loads the store without checking its integrity.
		certsKs.load(fis, null);
		fis.close();
		return certsKs;
	}
	
	/*
	 * Verifies that one of certificate's public key equals our keystoreName.
	 */
	private boolean verifyCertificatePublicKey(X509Certificate pluginCert) {
		try {
			// Any alias whose key matches is enough to pass.
			for (Enumeration e = siteProtectorKeystore.aliases(); e.hasMoreElements();) {
				String alias = (String) e.nextElement();
				Certificate trustedCert = siteProtectorKeystore.getCertificate(alias);
				PublicKey spKey = trustedCert.getPublicKey();
				PublicKey pluginKey = pluginCert.getPublicKey();
				if (publicKeysEquals(spKey, pluginKey)) {
					return true;
				}						
			}
		} catch (KeyStoreException e) {
			verificationMessages.append(e.toString());
			return false;
		}
		verificationMessages.append("WARNING: Failed attempting to load plugin jar: " + 
			jarUrl.getPath() + " due to an invalid certificate key.  Plugin signature algorithm: ");
		// Appends only the signature algorithm, with no line break.
		printCert(verificationMessages, pluginCert);
		return false;
	}
	
	/**
	 * This method will get the X509 certificate from a Certificate object.
	 * If the certificate is not an X509Certificate a warning is recorded and null is returned.
	 * @return X509Certificate or null
	 */
	private X509Certificate getX509Certificate(Certificate cert) {
		if (cert instanceof X509Certificate) {
			return (X509Certificate) cert;
		}
		verificationMessages.append("WARNGING: The plugin jar:  " + jarUrl.getPath() + " contains a certificate that is not an X509Certificate.\n");
		return null;
	}

	/**
	 * Appends the signature algorithms of the console keystore certificates
	 * to the buffer and returns its text.
	 * @return String
	 * @throws SignatureException
	 */
	private String getErrorMsg(StringBuffer buffer) throws SignatureException {
		try {
			for (Enumeration e = siteProtectorKeystore.aliases(); e.hasMoreElements();) {
				String alias = (String) e.nextElement();
				// A non-X509 certificate adds a warning to this same buffer and yields null, and
				// printCert then appends nothing for it.
				X509Certificate cert = getX509Certificate(siteProtectorKeystore.getCertificate(alias));
				buffer.append("\nINFO: The console jar certificate named ");
				buffer.append(alias);
				buffer.append(" is using signatuate algorithm: ");
				printCert(buffer, cert);
			}
			return buffer.toString();
		} catch(KeyStoreException e) {
			// The keystore error is kept as the cause; the collected messages are not part of this
			// exception.
			throw (SignatureException) new SignatureException().initCause(e);
		}
	} 
	
	/** Append the signature algorithm name of a certificate to the buffer.
	*/ 
	private void printCert(StringBuffer buffer, X509Certificate cert) {
		if (cert != null) {
			buffer.append(cert.getSigAlgName());
		}
	}
	
	/** Compares two keys and returns if they are the same or not  */
	private boolean publicKeysEquals(PublicKey key1, PublicKey key2) {
		if (key1 == null || key2 == null) return false;
		// Keys from different providers may not be equal() even when their encodings match.
		if (key1.equals(key2)) return true; // otherwise fall back to comparing the encoded forms
		if (Arrays.equals(key1.getEncoded(), key2.getEncoded())) return true;
		return false;
	}
	
	/**
     * Returns the signing certificates of this jar entry, read in the way
     * that matches the running Java version.
     */
	private Certificate[] getSigners(JarEntry anEntry) throws SignatureException {
		// isJava5 is true only when the second version component is 5, as in "1.5.0_22". Every
		// other version takes the getCertificates path.
		if (JavaVersion.isJava5()){
			return getSigners1_5_0_Java(anEntry);
		} else {
			return getSigners1_4_0_Java(anEntry);
		}
	}

	/*
	 * Get signers method for java 4 (is different to Jar entry implementation
	 * in java5)
	 */
	private Certificate[] getSigners1_4_0_Java(JarEntry anEntry) throws SignatureException {
		// getCertificates returns null for an unsigned entry.
		Certificate[] entryCerts = anEntry.getCertificates();
		if (entryCerts == null){
			verificationMessages.append("WARNING: getSigners1_4_0_Java: " + anEntry.getName() + " contains no certificates.");
    		throw new SignatureException(getErrorMsg(verificationMessages));    
		}
		return entryCerts;
	}

	/*
	 * Get signers method for java 5: collects the certificates of all code signers of the entry.
	 */
	private Certificate[] getSigners1_5_0_Java(JarEntry anEntry) throws SignatureException {
		List entryCerts = new ArrayList();
		try {
			// methods are looked up by reflection rather than called directly
			Method getCodeSigners = anEntry.getClass().getMethod("getCodeSigners"); // throws SecurityException, NoSuchMethodException
			Object[] entrySigners = (Object[]) getCodeSigners.invoke(anEntry); // throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
			// An unsigned entry gives null here, and the method then returns an empty array.
			if (entrySigners != null){				
				for (int i = 0; i < entrySigners.length; i++) {						
					Class codeSigner = Class.forName("java.security.CodeSigner"); // throws ClassNotFoundException
					Method getSignerCertPath = codeSigner.getMethod("getSignerCertPath"); // throws SecurityException, NoSuchMethodException
					CertPath certPath = (CertPath) getSignerCertPath.invoke(Array.get(entrySigners,i)); // IllegalArgument, IllegalAccess, InvocationTarget
					// The chains of all signers are appended, each signer first;
					// verifyChainToSigner depends on this order.
					entryCerts.addAll(certPath.getCertificates());
				}
		    	if (entryCerts == null){
					verificationMessages.append("WARNING: getSigners1_5_0_Java: " + anEntry.getName() + " contains no certificates.");
		    		throw new SignatureException(verificationMessages.toString());    
		    	} // else the entry is signed and we will use the certs above
			}
			Certificate[] certs = new Certificate[entryCerts.size()];
			entryCerts.toArray(certs);
			return certs;
        } catch (SecurityException e) {
         } catch (NoSuchMethodException e) {
         } catch (IllegalArgumentException e) {
         } catch (IllegalAccessException e) {
         } catch (InvocationTargetException e) {
         } catch (ClassNotFoundException e) {
          }  
         // The certificates could not be read; we don't know whether it is unsigned or simply faulty 
 		verificationMessages.append("ERROR: getSigners1_5_0_Java: Failed loading certificates for entry: " + 
 				anEntry.getName());
     	throw new SignatureException(verificationMessages.toString());    
	}

	/**
	 * We will load the keystoreName file that will contain the trusted
	 * certificates. We will check the current working directory first, then
	 * the user home directory, finally look for it on the classpath.
	 * 
	 * @return KeyStore
	 */
	private KeyStore loadSiteProtectorKeyStore() throws GeneralSecurityException,IOException
	{
		URL keyStoreUrl = null;

		// SystemProperty "user.dir" == name of the directory where the job was invoked from
		try {
			// The first match wins: working directory, then user home, then the classpath.
			File file = new File(System.getProperty("user.dir"), keystoreName);
		    if (file.exists())	{
		    	keyStoreUrl = file.toURL();
		    } else { // check user home
		    	file = new File(System.getProperty("user.home"), keystoreName);
			    if (file.exists())	{
			    	keyStoreUrl = file.toURL();
			    }
		    }
		} catch (Exception e ) {} // fall back to the classpath below
		// Also reached when the file lookup above threw.
		if (keyStoreUrl == null){
	    	// If the classpath has no such resource, the URL stays null and openStream below
	    	// fails.
	    	keyStoreUrl = JarClassLoaderAndVerifier.class.getResource("/" + keystoreName);
	    }
		// The console store is always read as JKS, unlike the JRE store, which uses the default
		// type.
		KeyStore keyStore = KeyStore.getInstance("JKS");
	    keyStore.load(keyStoreUrl.openStream(), null);
		return keyStore;
	}
	
	
}
