package net.talvomex.rssp.issdk;

import java.io.File;

public class IssdkInterface {

	private boolean m_bIssdkInterfaceLoaded = false;

	/**
	 * Runs at most once per instance once loading succeeds. If loading fails, the error is only
	 * printed and the flag stays false, so a later constructor call tries again.
	 */
	private synchronized void loadIssdkInterfaceDLL() {
		// Check whether DLL is loaded or not
		if (m_bIssdkInterfaceLoaded == true) {
			return;
		}

		try {
			System.loadLibrary("issdkinterface");
			m_bIssdkInterfaceLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the "bin" folder under the base path as the library path, for example base/bin with the
	 * platform separator.
	 */
	public IssdkInterface(String strBasePath, String strAppPrefix,
			boolean ConsoleMode) throws IssdkException {
		this(strBasePath, strAppPrefix, ConsoleMode, strBasePath
				+ File.separator + "bin");
	}

	/**
	 * Loads the native library before the first native call, then registers the exception class
	 * and initializes the native side. A nonzero return code from either call fails construction.
	 */
	public IssdkInterface(String strBasePath, String strAppPrefix,
			boolean ConsoleMode, String strLibPath) throws IssdkException {
		loadIssdkInterfaceDLL();

		int m_retCode = 0;
		// Initilize the native object
		try {
			// The native side is given the class name of IssdkException, taken from a live
			// instance rather than a literal, so renaming the class keeps the two in step.
			IssdkException e = new IssdkException();
			m_retCode = InitializeException(e.getClass().getName());

			// Overwrites the code from InitializeException, so only a failure from Initialize
			// reaches the check below.
			m_retCode = Initialize(strBasePath, strAppPrefix, ConsoleMode,
					strLibPath);
		} catch (UnsatisfiedLinkError linkError) {
			linkError.printStackTrace();
		}

		// The message shows the code in hex plus the native text. Getting that text is itself a
		// native call, so it can throw UnsatisfiedLinkError instead of IssdkException.
		if (0 != m_retCode) {
			String strer = "Init shared library Error "
					+ Integer.toHexString(m_retCode) + " - "
					+ getErrorMessage(m_retCode);
			throw new IssdkException(strer);
		}
	}

	/**
	 * Not reachable from outside the class, so every outside instance goes through native
	 * initialization.
	 */
	private IssdkInterface() {
	}

	/**
	 * Returns the native Uninitialize code, or 0 if the native method is missing.
	 */
	public int cleanupNativeInstance() {
		// Clean up the native object
		int ret = 0;
		try {
			ret = Uninitialize();
		} catch (UnsatisfiedLinkError linkError) {
			linkError.printStackTrace();
		}
		return ret;
	}

	/**
	 * Application uses this method to assign a trace level to the IssdkInterface object.
	 * @param TraceLevel the trace level
	 */
	public void setIssdkInterfaceTraceLevel(long TraceLevel) {
		SetIssdkInterfaceTraceLevel(TraceLevel);
	}

	/**
	 * Application uses this method to assign a trace level to the
	 * ISS Essentials comm team and sdk team.
	 * @param CommTraceLevel the comm trace level
	 * @param SDKTraceLevel the sdk trace level
	 */
	public void setIssdkTraceLevel(long CommTraceLevel, long SDKTraceLevel) {
		SetIssdkTraceLevel(CommTraceLevel, SDKTraceLevel);
	}

	/**
	 * Retrieves a descriptive message for a given error number
	 * @param ErrorNumber the error number
	 */
	public String getErrorMessage(long ErrorNumber) {
		return GetErrorMessage(ErrorNumber);
	}

	/**
	 * Returns the max concurrent connections
	 */
	public int getMaxConcurrentConnections() {
		return GetMaxConcurrentConnections();
	}

	/**
	 * Returns the Keep MasterConsole setting
	 */
	public boolean getKeepMasterConsole() {
		return GetKeepMasterConsole();
	}

	/**
	 * Returns the auto enable Rsa1536
	 */
	public boolean getAutoEnableRSA1536() {
		return GetAutoEnableRSA1536();
	}
	
	/**
	 * Returns the master name
	 */
	public String getMasterName() {
		return GetMasterName();
	}

	/**
	 * Returns the current trace level of the IssdkInterface object
	 */
	public int getIssdkInterfaceTraceLevel() {
		return GetIssdkInterfaceTraceLevel();
	}

	/**
	 * Returns Scanner7PollInterval from SDK
	 */
	public int getScanner7PollInterval() {
		return GetScanner7PollInterval();
	}
	
	/**
	 * Returns SlowPollInterval from SDK
	 */
	public int getSlowPollInterval() {
		return GetSlowPollInterval();
	}

	/**
	 * Returns FirmwareRefreshInterval from SDK
	 */
	public int getFirmwareRefreshInterval() {
		return GetFirmwareRefreshInterval();
	}

	/**
	 * This method returns the dns name for the given IP Address of the host
	 * 
	 * @return dns name
	 */
	public String lookupDNS(String sDNS) throws IssdkException,
			IllegalArgumentException {
		return LookupDNS(sDNS);
	}

	/**
	 * This method returns schema file location from the SDK
	 */
	public String getSchemaLocation() {
		return GetSchemaLocation();
	}

	/**
	 * This method returns the default timeout
	 */
	public int getDefaultTimeout() {
		return GetDefaultTimeout();
	}

	/**
	 * This method returns the XPU timeout
	 */
	public int getXpuTimeout() {
		return GetXpuTimeout();
	}
	
	/**
	 * This method returns the value of MaxQueuedJobNumber.
	 */
	public int getMaxQueuedJobNumber() {
		return GetMaxQueuedJobNumber();
	}
	
	/**
	 * This method returns the interval for checking the license service status
	 */
	public int getCheckLicenseServiceStatusInterval(){
		return GetCheckLicenseServiceStatusInterval();
	}
	
	/**
	 * This method returns the Job Timeout value for the Scanner 6 Job.
	 */
	public int getScanJobTimeoutForScanner6() {
		return GetScanJobTimeoutForScanner6();
	}
	
	/**
	 * This method returns the Job Timeout value for the Scanner 7 Job.
	 */
	public int getScanJobTimeoutForScanner7() {
		return GetScanJobTimeoutForScanner7();
	}

	/**
	 * This method returns whether ipindependent is set.
	 * @return ipindependent as true or false 
	 */
	public boolean getIpIndependent() {
		return (GetIpIndependent() != 0);
		
	}
	
	/**
	 * This method returns the installation path of SP
	 * @return The installation path of SP 
	 */
	public String getSiteProtectorInstallHome() {
		return GetSPInstallHome();
	}

	/**
     * Start the given service.
     */
    public void startService( String strServiceName,Boolean isRunning,Boolean isInstalled) {
    	StartService( strServiceName, isRunning, isInstalled); 
    }

    /**
     * Stop the given service.
     */
    public void stopService( String strServiceName,Boolean isStopped,Boolean isInstalled, long timeoutInMillis){
    	StopService( strServiceName, isStopped, isInstalled, timeoutInMillis);
    }
    
	 // Native interface calls
	private native int Initialize(String strBasePath, String strAppPrefix,
			boolean consoleMode, String strLibPath);

	private native int InitializeException(String exceptionName);

	private native int Uninitialize();

	private native String GetErrorMessage(long errorNumber);

	private native String GetIssdkInterfaceVersion();

	private native String GetJNIIssdkInterfaceVersion();

	private native int SetIssdkInterfaceTraceLevel(long traceLevel);

	private native int GetIssdkInterfaceTraceLevel();

	private native int SetIssdkTraceLevel(long commTraceLevel, long sdkTraceLevel);

	private native int GetMaxConcurrentConnections();
	
	private native boolean GetKeepMasterConsole();
	
	private native boolean GetAutoEnableRSA1536();
	
	private native String GetMasterName();
	
	private native String GetSchemaLocation();

	private native String LookupDNS(String sDNS) throws IssdkException,
			IllegalArgumentException;

	private native int GetScanner7PollInterval();

	private native int GetDefaultTimeout();

	private native int GetXpuTimeout();

	private native int GetSlowPollInterval();

	private native int GetFirmwareRefreshInterval();
	
	private native int GetMaxQueuedJobNumber();
	
	private native int GetCheckLicenseServiceStatusInterval();
	
	private native int GetScanJobTimeoutForScanner6(); 
	
	private native int GetScanJobTimeoutForScanner7(); 

	private native int GetIpIndependent();
	
	private native String GetSPInstallHome();
	
	private native String StartService(String strServiceName, Boolean isRunning, Boolean isInstalled);
	
	private native String StopService(String strServiceName, Boolean isStopped, Boolean isInstalled, long timeoutInMillis);

}
