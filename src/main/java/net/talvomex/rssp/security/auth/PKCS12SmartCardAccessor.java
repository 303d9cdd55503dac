package net.talvomex.rssp.security.auth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class used to access certificates and keys stored in a PKCS12 file
 *  
 */
public class PKCS12SmartCardAccessor implements SmartCardAccessor
{
	/**
	 * Reads certificates and keys from a PKCS12 file. The keystore is opened with the PIN on first
	 * use and then cached.
	 */
	private Logger log = Logger.getLogger(IBMPKCS11SmartCardAccessor.class);
	private String pkcs12File;
	/**
	 * The constructor argument is never stored, so this stays false.
	 */
	private boolean useOnlySigningCertificates = false;
	
	private String pin;
	private java.security.KeyStore keystore;
	
	/**
	 * Constructor
	 * 
	 * @param pkcs12File
	 *            PKCS12 file name
	 * @param useOnlySigningCertificates
	 *            if true then return only certificates from credentials capable of signing
	 */
	public PKCS12SmartCardAccessor(String pkcs12File, boolean useOnlySigningCertificates)	{
		this.pkcs12File = pkcs12File;
		
	}
	
	/**
	 * This method should return true if querying the certificates does not require a smartcard pin 
	 * 
	 * @return false
	 */
	public boolean areCertificatesPublic() {
		// The file cannot be opened without a password, so certificates are never listed before a
		// PIN is given.
		return false;
	}

	/**
	 * This method is called to set the pin for subsequent operations 
	 * 
	 * @param pin
	 *            The pin for the smartcard
	 */
	public void setPIN(String pin) {
		this.pin = pin;
	}
	
	public String getProviderName() {
		return "IBMJCE";
	}

	/**
	 * Lists only entries that hold just a certificate, shown as "subject DN [serial]". Any
	 * failure, including a missing PIN, yields an empty list.
	 */
	public List<String> getCertificateAliases() {
		try
		{
			loadKS();
			ArrayList<String> aliasList = new ArrayList<String>(); 
			Enumeration<String> aliases = keystore.aliases();
			
			while( aliases.hasMoreElements() )
			{
				String alias = aliases.nextElement(); 
				if ( keystore.isCertificateEntry( alias ) )
				{
					aliasList.add( aliasToDisplayAlias( alias ) );
				}
			}
			return aliasList;
		} catch (Exception e) {
			log.error("Error loading certificates from keystore: " + keystore, e);
			return new ArrayList<String>();			
			// TODO: throw an exception here to let user know that smartCard/keyStore failed?
		}
	}
	
	public Certificate getCertificate(String alias) throws Exception {
		try {
			loadKS();
			return keystore.getCertificate(displayAliasToAlias(alias));
		}catch (Exception e) {
			log.error("Error loading certificate from keystore",e);
			throw e;
		} 
	}
	
	public java.security.Key getKey(String alias) throws Exception {
		try {
			loadKS();
			Enumeration<String> aliases = keystore.aliases();
			
			while( aliases.hasMoreElements() )
			{
				String ksAlias = aliases.nextElement(); 
				if ( keystore.isKeyEntry( ksAlias ) &&  
						aliasToDisplayAlias(ksAlias).equals(alias) )
				{
					// Key entries are matched by display name, and the same PIN serves as the key
					// password.
					return keystore.getKey(ksAlias, pin.toCharArray());
				}
			} 
		}catch (Exception e) {
			log.error("Error loading private key from keystore",e);
			throw e;
		} 
		throw new IndexOutOfBoundsException("Unknown display alias: " + alias);
	}

	/**
	 * Loaded once. After a successful load, a changed PIN does not reload the keystore. The PIN
	 * must be set first.
	 */
	private void loadKS() throws IOException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
		if(keystore==null){
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(new File(pkcs12File))) {
				ks.load(in, pin.toCharArray());
			}
			keystore = ks;
		}
	}

	private String aliasToDisplayAlias(String alias) {
		try {
			X509Certificate c = (X509Certificate)keystore.getCertificate(alias);
			return c.getSubjectDN().toString() + 
			" [" + c.getSerialNumber().toString() + "]";
		} catch (KeyStoreException e) {
			return alias;
		}
	}

	/**
	 * If two entries have the same display name, the first one found wins.
	 */
	private String displayAliasToAlias(String displayAlias) throws KeyStoreException {
		Enumeration<String> aliases = keystore.aliases();
		while( aliases.hasMoreElements() )
		{
			String alias = aliases.nextElement(); 
			if ( keystore.isCertificateEntry( alias ) )
			{
				if(aliasToDisplayAlias(alias).equals(displayAlias))
				{
					return alias;
				}
			}
		} 
		throw new IndexOutOfBoundsException("Unknown display alias: " + displayAlias);
	}
}
