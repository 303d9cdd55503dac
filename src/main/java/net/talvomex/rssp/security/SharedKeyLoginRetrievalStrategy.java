/*
 * Logs in without prompting by proving possession of a shared key. The constructor reads the key
 * from config.key in the directory named by iss.config.dir, and getLogin gets a challenge from the
 * server's LoginHandler over RMI and encrypts it with that key. Errors are logged, getLogin then
 * returns null, and askAgainOnFailure declines retries.
 */
package net.talvomex.rssp.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.Naming;
import java.security.Key;
import java.util.Hashtable;
import java.util.Map;

import javax.crypto.Cipher;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.EncryptionFile;

import org.apache.log4j.Logger;

public class SharedKeyLoginRetrievalStrategy implements LoginRetrievalStrategy {
	private static final Logger logger = Logger.getLogger(SharedKeyLoginRetrievalStrategy.class);

	/**
	 * Stays null if loading failed; getLogin then fails on key.getAlgorithm() inside its try block
	 * and returns null.
	 */
	Key key;

	public SharedKeyLoginRetrievalStrategy() {
		
		try {
			ConfigBundleFinder finder=ConfigFinderFactory.getConfigFinder();
			ConfigBundle bundle = finder.find("config.properties");
			String path = bundle.getConfigProperty("iss.config.dir")+File.separator+"config.key";
			key = EncryptionFile.readEncodedKey(new FileInputStream(path));
		} catch (Exception e) {
			logger.error("",e);
		}
	}
	
	public UserAuthentication getLogin(InetAddress hostAddress, int port,
			Object prompt) {
		Map<Integer,Serializable> fields = new Hashtable<Integer,Serializable>();
		byte[] challenge;
		byte[] response;
		try {
			LoginHandler loginHandler = (LoginHandler)Naming.lookup(
					"rmi://" + hostAddress.getHostAddress() + ":"
							+ Integer.toString(port) + "/LoginHandler");
			challenge = (byte[])loginHandler.requestChallenge(0, null);
			Cipher cipher = Cipher.getInstance(key.getAlgorithm()
					+ "/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			response = cipher.doFinal(challenge);
		} catch (Exception e) {
			logger.error("",e);
			return null;
		}
		// Field -1 holds the raw challenge and field 0 the encrypted response, under
		// authentication type 0, the same type used to request the challenge.
		fields.put(-1, challenge);
		fields.put(0, response);
		return new TwoFactorUserAuthentication(0, fields);
	}

	public boolean askAgainOnFailure() {
		return false;
	}
}
