/*
 * Creates SignatureValidationManager instances over one keystore, either given to init or loaded
 * from the Java runtime. Call init before getSignatureValidationManager. Without init, or when no
 * runtime keystore file exists, the manager has no trusted certificates. Each getInstance call
 * returns a fresh factory with its own keystore.
 */
package net.talvomex.rssp.security.trust;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import net.talvomex.rssp.i18n.LocalizedMessage;


public class SignatureValidationManagerFactory 
{
	private KeyStore certsKs = null;

	protected SignatureValidationManagerFactory() 
	{
    }
    
	public static SignatureValidationManagerFactory getInstance() 
	{
		return new SignatureValidationManagerFactory();
	}

	public void init(KeyStore ks) throws TrustManagerException {
		if (ks == null)
			internalInit();
		else
			certsKs = ks;
	}

	public SignatureValidationManager getSignatureValidationManager() throws KeyStoreException {
		return new SignatureValidationManager(certsKs);
	}

	protected void internalInit() throws TrustManagerException {
		
		certsKs = null;
		String cacertsFile = null;
		String jssecacertsFile = null;
		FileInputStream fis = null;
		
		LocalizedMessage bmsg = null;

		// Prefers lib/security/jssecacerts under java.home and falls back to cacerts only when
		// jssecacerts is absent. A jssecacerts file that exists but fails to load throws
		// TrustManagerException without trying cacerts.
		cacertsFile = System.getProperty("java.home");
		cacertsFile = cacertsFile + File.separator + "lib" + File.separator
				+ "security" + File.separator;

		jssecacertsFile = cacertsFile;

		cacertsFile += "cacerts";
		jssecacertsFile += "jssecacerts";

		File fileJssecacerts = new File(jssecacertsFile);

		try {
			fis = new FileInputStream(fileJssecacerts);

			certsKs = KeyStore.getInstance(KeyStore.getDefaultType());

			// A null password loads the entries without the keystore integrity check.
			certsKs.load(fis, null);

			fis.close();

		} catch (FileNotFoundException fnfe)
		{
			File fileCacerts = new File(cacertsFile);

			try {
				fis = new FileInputStream(fileCacerts);

				certsKs = KeyStore.getInstance(KeyStore.getDefaultType());

				certsKs.load(fis, null);

				fis.close();

			} catch (FileNotFoundException fnfe1) {
				certsKs = null;
			} catch (Exception e) 
			{
				certsKs = null;
				bmsg = new LocalizedMessage(
						"SignatureValidationManagerFactory.init");
				throw new TrustManagerException(
						bmsg, e);
			}

		} catch (Exception e) {
			certsKs = null;
			bmsg = new LocalizedMessage(
					"SignatureValidationManagerFactory.init");
			throw new TrustManagerException(
					bmsg, e);
		}

	}


}
