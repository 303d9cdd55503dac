package net.talvomex.rssp.issdk;

/**
 * Needs the native library to be already loaded, for example by constructing IssdkInterface first,
 * because this class never loads it itself.
 */
public class IssdkXPUManager implements JNICallbackInterface {

	/**
	 * Fails with IssdkException on a nonzero native code; the message holds only the hex code. A
	 * missing native method is printed and construction still succeeds.
	 */
	public IssdkXPUManager(String strBasePath, long TraceLevel)
			throws IssdkException {
		int m_retCode = 0;
		// Initilize the native object
		try {
			m_retCode = Initialize(strBasePath, TraceLevel);
		} catch (UnsatisfiedLinkError linkError) {
			linkError.printStackTrace();
		}

		if (0 != m_retCode) {
			String strer = "XPU library Error " + Integer.toHexString(m_retCode);
			throw new IssdkException(strer);
		}
	}

	/**
	 * Sets the trace level for the native XPU manager
	 * 
	 * @param TraceLevel
	 *            the trace level
	 */
	public void setTraceLevel(long TraceLevel) {
		SetTraceLevel(TraceLevel);
	}

	/**
	 * Unlike IssdkInterface, a missing native method here throws UnsatisfiedLinkError to the
	 * caller.
	 */
	public void cleanupNativeInstance() {
		// Clean up the native object
		Uninitialize();
	}

	public int echoMessageToJava(boolean bOnOff) {
		return EchoMessageToJava(bOnOff);
	}

	/**
	 * Registers obj with the native side to receive JNILogMessage and JNICompEvent calls. This
	 * class's own implementations of both do nothing.
	 */
	public int setJNICallback(JNICallbackInterface obj, boolean CallbackOnOff) {
		return SetJNICallback(obj, CallbackOnOff);
	}

	public void JNICompEvent(String sEvent, int nEventType, int nStatus,
			int nChange, String sMessage, String jobId) {
	}

	public void JNILogMessage(String sMessage) {
	}

	/**
	 * nTrackingID is an Integer wrapper, not an int, so any value the native side writes back into
	 * it goes into that object.
	 */
	public int getXpuFile(int nLicenseType, String sTokens, String sID,
			Integer nTrackingID, boolean bWaitForDownload) {
		return GetXpuFile(nLicenseType, sTokens, sID, nTrackingID,
				bWaitForDownload);
	}

	public int getXpuSupportFile(int nLicenseType, String sTokens,
			String sFile, Integer nTrackingID, boolean bWaitForDownload) {
		return GetXpuSupportFile(nLicenseType, sTokens, sFile, nTrackingID,
				bWaitForDownload);
	}

	/**
	 * This function obtains the most recent download progress information.
	 * 
	 * @param nTrackingID
	 *            - ID returned by GetXpuFile
	 * @param lPercentDone
	 *            - current percent complete
	 */
	public int getXpuFileDownloadStatus(int nTrackingID, Integer lPercentDone) {
		// call the native method
		return GetXpuFileDownloadStatus(nTrackingID, lPercentDone);
	}

	/**
	 * This function obtains the express update status.
	 * 
	 * @param lStatus
	 *            - update status
	 * @param lCatalogDate
	 *            - catalog date
	 */
	public String getExpressUpdateStatus(Integer lStatus, Integer lCatalogDate) {
		// call the native method
		return GetExpressUpdateStatus(lStatus, lCatalogDate);
	}

	/**
	 * This function obtains the most recent download progress information.
	 * 
	 * @param nTrackingID
	 *            - ID returned by GetXpuFile
	 * @param lPercentDone
	 *            - current percent complete
	 * @param lStatus
	 *            - current status
	 */
	public String getXpuFileDownloadStatusExt(int nTrackingID,
			Integer lPercentDone, Integer lStatus) {
		// call the native method
		return GetXpuFileDownloadStatusExt(nTrackingID, lPercentDone, lStatus);
	}

	// Native method
	private native int SetJNICallback(JNICallbackInterface obj,
			boolean CallbackOnOff);

	private native int EchoMessageToJava(boolean m_bPrintMessages);

	private native int SetTraceLevel(long TraceLevel);

	private native int Initialize(String strBasePath, long TraceLevel);

	private native void Uninitialize();

	private native int GetXpuFile(int nLicenseType, String sTokens, String sID,
			Integer nTrackingID, boolean bWaitForDownload);

	private native int GetXpuSupportFile(int nLicenseType, String sTokens,
			String sFile, Integer nTrackingID, boolean bWaitForDownload);

	private native int GetXpuFileDownloadStatus(int nTrackingID,
			Integer lPercentDone);

	private native String GetXpuFileDownloadStatusExt(int nTrackingID,
			Integer lPercentDone, Integer lStatus);

	private native String GetExpressUpdateStatus(Integer lStatus,
			Integer lCatalogDate);
}
