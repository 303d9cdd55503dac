package net.talvomex.rssp.security.auth;

import java.security.Key;
import java.security.cert.Certificate;
import java.util.List;

/**
 * Interface for classes which can access smartcards or cater for different keystore types 
 */
public interface SmartCardAccessor
{
	
	/**
	 * This method should return true if querying the certificates does not require a smartcard pin 
	 * 
	 * @return True => certificates are public, otherwise false
	 */
	public abstract boolean areCertificatesPublic();
	
	/**
	 * This method is called to set the pin for subsequent operations 
	 * 
	 * @param pin
	 *            The pin for the smartcard
	 */
	public abstract void setPIN(String pin);
	
	/**
	 * Name of the security provider that the signature must be created with.
	 */
	public abstract String getProviderName();

	/**
	 * @return List of certificate aliases
	 */
	public abstract List<String> getCertificateAliases();

	/**
	 * @return Certificate represented by alias
	 */
	public abstract Certificate getCertificate(String alias) throws Exception;
	
	/**
	 * @return Private key represented by alias
	 */
	public abstract Key getKey(String alias) throws Exception;
}
