package net.talvomex.rssp.licensing;

import java.rmi.Remote;

import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;

/**
 * Arguments and results of these methods cross the RMI boundary, so the returned documents and
 * message holders reach callers as copies. Changing them has no effect on the server until they
 * are sent back, for example through updateTokens.
 */
public interface TokenManagerBroker extends Remote
{
	/**
	 * This method takes a token document in byte[] format and applies it as the current set of
	 * tokens.
	 * 
	 * @param tokensDocument
	 *            byte[] containing a tokens document to import
	 * @throws Exception
	 * @throws PermissionSecurityException
	 * @throws InvalidTokensFileException
	 */
	void importTokensDocument(byte[] tokensDocument) throws Exception,
			PermissionSecurityException, InvalidTokensFileException;

	/**
	 * Builds a byte[] encoded version of the current token set.
	 * 
	 * @return byte[] representing the current token set
	 * @throws net.talvomex.rssp.security.PermissionSecurityException
	 * @throws Exception
	 */
	byte[] exportTokensDocument() throws Exception, PermissionSecurityException;

	/**
	 * Builds a serializable TokensDocument representing the current token set.
	 * 
	 * @return TokensDocument representing the current token set
	 * @throws net.talvomex.rssp.remote.interfaces.ServiceException
	 * @throws Exception
	 */
	TokensDocument getTokens() throws ServiceException, Exception;

	/**
	 * Updates the tokens document.
	 * 
	 * @param tokens
	 * @return TokensDocument
	 * @throws Exception
	 */
	TokensDocument updateTokens(TokensDocument tokens) throws Exception;

	/**
	 * Method to add a token and update token document.
	 * 
	 * @param token
	 * @param name
	 *            token friendly name.
	 * @param removable
	 * @return TokensDocument
	 * @throws net.talvomex.rssp.remote.interfaces.ServiceException
	 * @throws Exception
	 * @throws LicenseRequesterJNIException
	 * @throws CommsRetryLimitExceededException
	 */
	TokensDocument addTokens(String token, String name, Boolean removable) throws ServiceException, Exception,
			LicenseRequesterJNIException, CommsRetryLimitExceededException;

	/**
	 * Method to add a token. Overload that does not require a name.
	 * 
	 * @param token
	 * @param removable
	 * @return TokensDocument
	 * @throws ServiceException
	 * @throws Exception
	 * @throws LicenseRequesterJNIException
	 */
	TokensDocument addTokens(String token, Boolean removable) throws ServiceException, Exception,
			LicenseRequesterJNIException;

	/**
	 * Method to add a token. This method only requires a token.
	 * 
	 * @param token
	 * @throws ServiceException
	 * @throws Exception
	 */
	Boolean addToken(String token) throws ServiceException, Exception;

	/**
	 * Method to remove a token from the token document.
	 * 
	 * @param token
	 * @throws ServiceException
	 * @throws Exception
	 */
	Boolean removeToken(String token) throws ServiceException, Exception;

	/**
	 * Method to edit a token.
	 * 
	 * @param token
	 * @param code
	 * @throws ServiceException
	 * @throws Exception
	 */
	String editToken(String token, Integer code) throws ServiceException, Exception;

	/**
	 * The result may hold no messages, so callers should check hasMessages before reading the
	 * list.
	 */
	TokenComplianceMessages getTokenComplianceMessages() throws OperationFailedException, ServiceException, Exception;

	/**
	 * Method to get the tokens document. This method retrieves the token doc without any
	 * validation.
	 * 
	 * @throws Exception
	 */
	TokensDocument getTokensUnchecked() throws Exception;

	/**
	 * Method to shutdown the token manager.
	 */
	void shutdown();
}
