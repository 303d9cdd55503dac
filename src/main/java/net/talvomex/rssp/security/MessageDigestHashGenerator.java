package net.talvomex.rssp.security;

import java.security.MessageDigest;

/**
 * A hash generator that uses MessageDigest as its hash algorithm.
 */
public class MessageDigestHashGenerator extends SecureObject
{
	/**
	 * Return a string representation of the hash of the given MessageDigest. No calls to
	 * <code>digest()</code> will be made on the given instance. This method will not verify whether
	 * digest() has already been called on the given instance, and the return value will not
	 * properly reflect the MessageDigest.
	 * @param digest MessageDigest with updates.
	 * @return Hash value as a string
	 * @throws CloneNotSupportedException
	 */
	public static String getHash(MessageDigest digest) throws CloneNotSupportedException
	{
		StringBuffer strbf = new StringBuffer();
		// The digest is computed on a clone so the caller's instance keeps its state and can still
		// be updated.
		MessageDigest clonedDigest = (MessageDigest)digest.clone();
		byte[] byteDigest = clonedDigest.digest();
		for(int i = 0; i < byteDigest.length; i++)
		{
			// Masking makes the byte non-negative, so a byte of -1 becomes 255 and is written as
			// "ff".
			int intValue = (int)(byteDigest[i]) & 255;
			strbf.append(String.format("%02x", intValue));
		}
		return strbf.toString();
	}

}
