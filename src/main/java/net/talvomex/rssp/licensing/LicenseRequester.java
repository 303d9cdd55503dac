package net.talvomex.rssp.licensing;

/**
 * A class for invoking licensing services.
 * <p>
 * This class is a singleton.  To instantiate it, call
 * LicenseRequester.getInstance()
 */
public class LicenseRequester
{
	// the following are the JNI return values
	public final static long SUCCESS = 0;  // ok
	/**
	 * Error codes returned from native code. All except SUCCESS and RETRY_COUNT_EXCEEDED have the
	 * high bit set.
	 */
	public final static long FILE_NOT_FOUND_ERR = 0xC721000AL;
	public final static long DECRYPT_ERR = 0xC72100B6L;
	public final static long INVALID_PARAMETER = 0xC7210003L;
	public final static long ENTITLEMENT_EXPIRED_USAGE = 0xC7550009L;
	public final static long ENTITLEMENT_EXPIRED_SUBSCRIPTION = 0xC755000AL;
	public final static long LICENSES_FORBIDDEN = 0xC755000BL;
	public final static long NO_ENTITLEMENTS = 0xC755000DL;
	public final static long INVALID_TOKEN = 0xC7550010L;
	public final static long TOKEN_MISSING = 0xC7550020L;
	public final static long INVALID_CREDENTIALS = 0xC755001FL;
	public final static long SEND_COMMS_FAILURE = 0xC7590009L;
	public final static long SCSVCS_NOT_FOUND = 0xC7590011L;
	public final static long HTTP_FAIL = 0xC759000BL;
	public final static long UNAUTHORIZED = 0xC759000FL;
	public final static long UNSUPPORTED = 0xC7590012L;
	public final static long SECERR = 0xC7590014L;
	public final static long BAD_REQUEST = 0xC7590018L;
	public final static long NOT_FOUND = 0xC7590019L;
	public final static long EXPORT_CHECK_UNAVAILABLE = 0xC7590022L;
	/**
	 * Unlike the other codes, the high bit is clear here.
	 */
	public final static long RETRY_COUNT_EXCEEDED = 0x47590025L;  // retry count exceeded
	private static LicenseRequester theLicenseRequester = null;

	/**
	 * Allocates a new LicenseRequester if necessary and returns it.
	 * @return LicenseRequester
	 */
	public static LicenseRequester getInstance() throws LicenseRequesterJNIException
	{
		if (theLicenseRequester == null)
			theLicenseRequester = new LicenseRequester();
		return theLicenseRequester;
	}

	/**
	 * Sets the locale for all messages to be returned from this library.
	 * 
	 * @param language A language specifier, optionally followed by "-" and a country.
	 * 
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */    
	public synchronized void setLanguage(String language) throws LicenseRequesterJNIException
	{
		SetLanguage(language);
	}
	    
	/**
	 * Downloads new tokens.
	 * @param schemaVersion Specifies the XML schema version for the text document returned.
	 * @param user Specifies the customer's registration id
	 * @param password Specifies the password associated with the customer's registration id
	 * @param ocnid Specifies the customer's operating company id.
	 * @param clientDiagnosticTag1 Client diagnostic data.
	 * @param clientDiagnosticTag2 Client diagnostic data.
	 * @return TokensDocument The document containing the tokens.
	 *   
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */    
	public synchronized TokensDocument downloadTokens( 
		String schemaVersion, 
		String user, 
		String password, 
		String ocnid,
		String clientDiagnosticTag1, 
		String clientDiagnosticTag2) throws LicenseRequesterJNIException
   {
		return DownloadTokens(
			schemaVersion,
			user,
			password,
			ocnid,
			clientDiagnosticTag1, 
			clientDiagnosticTag2);
   }

	/**
	 * Downloads new entitlements.
	 * @param schemaVersion Specifies the XML schema version for the text document returned.
	 * @param tokens Specifies the tokens available to the calling client application.
	 * @param checksum Specifies the validity check for the calling client application
	 * @param clientDiagnosticTag1 Client diagnostic data.
	 * @param clientDiagnosticTag2 Client diagnostic data.
	 * @param filename Specifies the file name into which the downloaded entitlements file is saved.
	 * @param prototypeMgr Supplies the unit counter prototypes.
	 * @param getUnitCounterKeyStrategy Determines the unit counter key of an entitlement.
	 * 
	 * @return EntitlementsDocument The document containing the entitlements.
	 *   
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */    
	public synchronized EntitlementsDocument downloadEntitlements( 	
		String schemaVersion, 
		String tokens,
		String checksum,
		String clientDiagnosticTag1, 
		String clientDiagnosticTag2,
		String filename,
		UnitCounterPrototypeMgr prototypeMgr,
		GetUnitCounterKeyStrategy getUnitCounterKeyStrategy) throws LicenseRequesterJNIException
   {
		return DownloadEntitlements(
			schemaVersion,
			tokens,
			checksum,
			clientDiagnosticTag1, 
			clientDiagnosticTag2,
			filename,
			prototypeMgr,
			getUnitCounterKeyStrategy);
   }

	/**
	 * Load a saved entitlements blob
	 * @param tokens Specifies the tokens available to the calling client application.
	 * @param filename Specifies the file name that is preserved on the client computer
	 * @return EntitlementsDocument The document containing the entitlements information.
	 * 
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */    
	public synchronized EntitlementsDocument loadEntitlements( 	
		String tokens,
		String filename,
		UnitCounterPrototypeMgr prototypeMgr,
		GetUnitCounterKeyStrategy getUnitCounterKeyStrategy) throws LicenseRequesterJNIException
   {
		return LoadEntitlements(
			tokens,
			filename,
			prototypeMgr,
			getUnitCounterKeyStrategy);
   }

	/**
	 * Constructs and returns a new LicenseRequester.
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */
	private LicenseRequester() throws LicenseRequesterJNIException
	{
		loadIssdkInterfaceDLL(); 
		initializeLanguage();
	}

	/**
	 * Loads the dynamic link library.
	 */
	private void loadIssdkInterfaceDLL()
	{
		// Resolves the platform name from "issdkinterface", for example issdkinterface.dll or
		// libissdkinterface.so. If it cannot be found this throws UnsatisfiedLinkError, which is
		// not a LicenseRequesterJNIException.
		System.loadLibrary("issdkinterface");
	}

	/**
	 * Releases any threads that are waiting.
	 * 
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */    
	public void releaseWaiters() throws LicenseRequesterJNIException
	{
		ReleaseRequestWaiters();
	}

	/*
	 Get the language information and call setLanguage()
	*/
	private void initializeLanguage() throws LicenseRequesterJNIException
	{
		java.util.Locale l = java.util.Locale.getDefault();
		
		String languageSpecifier = l.getLanguage();
		if (!languageSpecifier.equals(""))
		{
			if (!l.getCountry().equals(""))
			{
				languageSpecifier += "-";
				languageSpecifier += l.getCountry();
			}
			
			setLanguage(languageSpecifier);
		}
	}

	/**
	 * Sets the language specified for this JNI instantiation
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */
	private native void SetLanguage(String language) throws LicenseRequesterJNIException;
	
	/**
	 * Requests tokens from the server
	 * @return Tokens for this OCNId
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */
	private native TokensDocument DownloadTokens(String schemaVersion, String user, String password, String ocnId, 
		String clientDiagnosticTag1, String clientDiagnosticTag2) throws LicenseRequesterJNIException;

	/**
	 * Requests entitlements from the server
	 * @return licensing file
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */
	private native EntitlementsDocument DownloadEntitlements(String schemaVersion, 
		String tokens, String checksum, 
		String clientDiagnosticTag1, String clientDiagnosticTag2, String entitlementsFileName,
		UnitCounterPrototypeMgr prototypeMgr,
		GetUnitCounterKeyStrategy getUnitCounterKeyStrategy) 
		throws LicenseRequesterJNIException;

	/**
	 * Loads entitlements from disk
	 * @return licensing file
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */
	private native EntitlementsDocument LoadEntitlements(String tokens, String entitlementsFileName,
		UnitCounterPrototypeMgr prototypeMgr,
		GetUnitCounterKeyStrategy getUnitCounterKeyStrategy) throws LicenseRequesterJNIException;

	/**
	 * Releases any threads waiting on requests.
	 * @throws LicenseRequesterJNIException if Java was not able
	 * to format a request for the native code
	 */
	private native void ReleaseRequestWaiters() throws LicenseRequesterJNIException;
}
