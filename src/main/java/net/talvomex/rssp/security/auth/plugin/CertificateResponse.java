package net.talvomex.rssp.security.auth.plugin;

import java.io.Serializable;
import java.security.cert.Certificate;

/**
 * @see AuthenticationPlugin
 */
public interface CertificateResponse extends Serializable {
	
	/**
	 * Certificate whose key signed the challenge.
	 */
	public Certificate getCertificate();
	
	/**
	 * Certificates to be validated as a whole, starting with the certificate returned by getCertificate.
	 * May be null or empty, in which case only getCertificate is validated.
	 */
	public Certificate[] getCertificateChain();
	
	/**
	 * Byte array containing the result of signing the provided challenge using the certificate returned via getCertificate()
	 */
	public byte[] getSignature();

}
