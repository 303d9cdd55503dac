/*
 * Loads the platform's JKS key store. getKeyStore reads the key store path from the config
 * properties bundle and gets the passphrase through getPassPhrase, which reads the secure
 * properties bundle. It then loads the file. Each caught failure is logged at fatal level through
 * handleKeyStoreException and ends in a null return, so callers test for null instead of catching
 * exceptions.
 */
package net.talvomex.rssp.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * Utility class that loads a KeyStore from the file system and returns it
 *
 */
public class KeyStoreUtil
{

	private static Logger logCategory = Logger.getLogger(KeyStoreUtil.class.getName());

	/**
	 * Ctor
	 *
	 */
	private KeyStoreUtil()
	{
		//do nothing
	}

	/**
	 * Load up the KeyStore file
	 *
	 * @return the KeyStore for this platform
	 */
	public static KeyStore getKeyStore()
	{

		try
		{
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			ConfigBundle bundle =
				finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
			// A relative path is resolved against the process's working directory when the file is
			// opened.
			File keyStoreFile = new File(bundle.getConfigProperty("iss.security.keystore"));

			char[] passPhrase = getPassPhrase();


			// getPassPhrase has already logged the missing passphrase, so this returns null
			// without trying to load the file.
			if (passPhrase == null)
			{
				return null;
			}

			KeyStore ks = null;
			ks = KeyStore.getInstance("JKS");
			ks.load(new FileInputStream(keyStoreFile), passPhrase);
			if (logCategory.isDebugEnabled())
			{
				Object [] args = {keyStoreFile.getAbsolutePath()};
				LocalizedMessage msg =
					new LocalizedMessage("KeyStoreUtil.KeyStoreFile", args);
				logCategory.debug(msg.safeRenderMessage());
			}
			return ks;
		}
		catch (FileNotFoundException fnfe)
		{
			// Each catch logs under its own message key, with the exception text as an argument,
			// and then falls through to the final null return.
			Object [] args = {fnfe.toString()};
			handleKeyStoreException("KeyStoreUtil.KeyStoreFileNotFound", args, fnfe);
		}
		catch (IOException ioe)
		{
			Object [] args = {ioe.toString()};
			handleKeyStoreException("KeyStoreUtil.KeyStoreIOFail", args, ioe);
		}
		catch (CertificateException ce)
		{
			Object [] args = {ce.toString()};
			handleKeyStoreException("KeyStoreUtil.KeyStoreCertProblem", args, ce);
		}
		catch (KeyStoreException kse)
		{
			Object [] args = {kse.toString()};
			handleKeyStoreException("KeyStoreUtil.KeyStoreProblem", args, kse);
		}
		catch (NoSuchAlgorithmException nsae)
		{
			Object [] args = {nsae.toString()};
			handleKeyStoreException("KeyStoreUtil.KeyStoreNoAlg", args, nsae);
		}
		catch (ConfigBundleException cbe)
	        {
		         // Configuration bundle failures also pass the config file name as a second
		         // message argument.
		         Object [] args = {cbe.toString(), PropertyBundleConstants.getConfigPropertiesFileName()};
                         handleKeyStoreException("KeyStoreUtil.KeyStoreConfigBundle", args, cbe);
                }
		return null;
	}

	/**
	 * Return the passphrase to the keystore
	 *
	 * @return the passphrase, or null if it isn't available
	 */
	public static char[] getPassPhrase()
	{
	        // Reads keystore.passphrase from the secure properties bundle. An absent property and
	        // a failed bundle lookup both log and return null.
	        try
                {
		    ConfigBundleFinder finder =
				ConfigFinderFactory.getConfigFinder();
			ConfigBundle bundle =
				finder.find(PropertyBundleConstants.getSecurePropertiesFileName());
		String passPhrase = bundle.getConfigProperty("keystore.passphrase");
		if (passPhrase == null)
		{
			Object [] args = {PropertyBundleConstants.getConfigPropertiesFileName()};
			LocalizedMessage msg = new LocalizedMessage("KeyStoreUtil.NoPassphrase", args);
			logCategory.fatal(msg.toString());
			return null;
		}
		else
		{
			return passPhrase.toCharArray();
		}
                }
                catch (ConfigBundleException cbe)
                {
                         Object [] args = {cbe.toString(), PropertyBundleConstants.getConfigPropertiesFileName()};
                         handleKeyStoreException("KeyStoreUtil.KeyStoreConfigBundle", args, cbe);
                }
               return null; 
	}

	/**
	 * Handle a problem with loading keyring
	 *
	 * @param bundleKey bundle key for the message
	 * @param args	bundle key formatting parameters
	 * @param e		the exception thrown
	 */
	private static void handleKeyStoreException(String bundleKey, Object [] args, Exception e)
	{
		// Always logs the localized message at fatal level, and the stack trace only when debug is
		// enabled. It never rethrows, so each caller decides what to return.
		LocalizedMessage msg = new LocalizedMessage(bundleKey, args);
		logCategory.fatal(msg.toString());
		if (logCategory.isDebugEnabled())
		{
			logCategory.debug(new LocalizedMessage("Common.StackTrace"), e);
		}
	}
}
