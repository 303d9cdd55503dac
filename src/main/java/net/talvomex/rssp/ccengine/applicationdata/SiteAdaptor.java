/*
 * Encrypts or decrypts byte arrays shorter than 512 bytes with a key loaded from the "config.key"
 * classpath resource. It uses the key's own algorithm with ECB and PKCS5 padding. transform checks
 * the size, gets a cipher set to the requested mode, and streams the bytes through a
 * CipherOutputStream.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import net.talvomex.rssp.config.EncryptionFile;

/**
 * Performs transform using an "ECB/PKCS5" Cipher with the key read from
 * the "config.key" resource.
 */
class SiteAdaptor {
	
	private static final int MAX_BYTES = 512;
	private static final String KEY = "config.key";
	private static final String SUFFIX = "/ECB/PKCS5Padding";
	
	static final byte[] transform(final byte[] bytes, final int mode)
			throws IOException, GeneralSecurityException {
		if (bytes.length >= MAX_BYTES) {
			// The exception message is just the rejected length.
			throw new GeneralSecurityException(Integer.toString(bytes.length));
		}
		final Cipher cipher = getSiteSecretCipher(mode);
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		final CipherOutputStream cos = new CipherOutputStream(os, cipher);
		cos.write(bytes);
		// Closing finishes the cipher, writing the final padded block.
		cos.close();
		return os.toByteArray();
	}

	private static final Cipher getSiteSecretCipher(final int mode)
			throws IOException, GeneralSecurityException {
		final ClassLoader classLoader = Thread.currentThread()
				.getContextClassLoader();
		Key key = null;
		try {
			key = EncryptionFile.readEncodedKey(classLoader
					.getResourceAsStream(KEY));
		} catch (final Exception e) {
			// Any failure while reading the key is rewrapped as a GeneralSecurityException.
			throw new GeneralSecurityException(e);
		}
		// An "AES" key, for example, yields "AES/ECB/PKCS5Padding".
		final Cipher cipher = Cipher.getInstance(key.getAlgorithm() + SUFFIX);
		cipher.init(mode, key);
		return cipher;
	}

}
