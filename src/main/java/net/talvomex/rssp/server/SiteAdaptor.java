package net.talvomex.rssp.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import net.talvomex.rssp.config.EncryptionFile;

/**
 * SiteAdaptor manages the encryption/decryption of site secrets.
 * 
 *
 */
class SiteAdaptor {

	/**
	 * Maximum number of bytes that can be transformed.
	 */
	private static final int MAX_BYTES = 512;
	
	/**
	 * Location of key file used in encryption/decryption.
	 */
	private static final String KEY = "config.key";
	/**
	 * Appended to the key's algorithm name to form the transformation. For example, an AES key
	 * gives "AES/ECB/PKCS5Padding".
	 */
	private static final String SUFFIX = "/ECB/PKCS5Padding";	
	
	
	/**
	 * Encrypts or decrypts bytes, depending on the mode.
	 * 
	 * @param bytes bytes to be transformed
	 * @param mode Cipher mode, e.g. Cipher.ENCRYPT_MODE
	 * @return the transformed byte array
	 * @throws IOException error occurs
	 * @throws GeneralSecurityException GeneralSecurityException
	 */
	static final byte[] transform(byte[] bytes, int mode) throws IOException, GeneralSecurityException {
		
		// Rejects 512 bytes or more in both modes. The exception message carries only the length.
		if (bytes.length >= MAX_BYTES) throw new GeneralSecurityException(Integer.toString(bytes.length));
		
		// A new cipher is built, and the key reread, on every call.
		Cipher cipher = getSiteSecretCipher(mode);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		CipherOutputStream cos = new CipherOutputStream(os, cipher);
		cos.write(bytes);
		// Closing runs the cipher's final step, which writes the last block and handles the
		// padding. Reading os before close would return incomplete output.
		cos.close();
		
		return os.toByteArray();
	}
	
	
	/**
	 * Creates a Cipher for the current DM site and mode.
	 * 
	 * @param mode Cipher mode, e.g. Cipher.ENCRYPT_MODE
	 * @return cipher for current DM site
	 * @throws IOException IOException
	 * @throws GeneralSecurityException GeneralSecurityException
	 */
	private static final Cipher getSiteSecretCipher(int mode) throws IOException, GeneralSecurityException {
	
		
		// The key is looked up through the current thread's context class loader, so the result
		// depends on which loader that thread has.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		
		// get the key
        Key key = null;
        try {
        	// Any exception while reading the key is rethrown as GeneralSecurityException, keeping
        	// the original as its cause.
        	key = EncryptionFile.readEncodedKey(classLoader.getResourceAsStream(KEY));
        }
        catch (Exception e) {
        	throw new GeneralSecurityException(e);
        }
	
		// create the cipher
		Cipher cipher = Cipher.getInstance(key.getAlgorithm()+SUFFIX);
	
		// initialize
		cipher.init(mode, key);
		
		return cipher;
	}
}
