/*
 * Java side of a native component. Each public method passes the stored native handle,
 * m_ControllerInstance, to a matching private native method and returns its result, often an int
 * status. createComponent must run first to store the handle, and cleanupNativeInstance deletes
 * the native object and resets the handle to 0; those two and the handle getter are synchronized
 * on the instance. A few methods add Java logic: they turn native ints into booleans, chain
 * property load and apply, or build a Vector for a native call to fill. The JNICallbackInterface
 * handlers print native log messages and component events to standard output.
 */
package net.talvomex.rssp.issdk;

import java.util.Vector;

/**
 * Because the class implements the callback interface, an instance can register itself through
 * setJNICallback and receive the handler calls below.
 */
public class IssdkComponent implements JNICallbackInterface
{
	// --- IssdkComponent Instance Data Members --------------------------------------

	public String m_sensorName;
	/**
	 * Holds the last values given to openControlChannel or to the setters.
	 */
	public String m_sensorIP;
	public int m_nType;

	public int m_LicenseState;
	public String m_LicenseStateDescription;
	public int m_XPUState;
	/**
	 * Stays 0 until openControlChannel records a port.
	 */
	public int m_iDaemonPort = 0;
	public String m_XPUName;
	public String m_XPUDescription;
	/**
	 * Returned as stored by getStateDescription; no Java method in this class assigns it.
	 */
	public String m_StateDescription;
	public int m_PropertiesChecksum;

	/**
	 * Returns the stored field with no native call; genPropertiesChecksum asks the native side for
	 * a fresh value instead.
	 */
	public int getPropertiesChecksum()
	{
		return m_PropertiesChecksum;
	}

	/**
	 * Passes obj and the on/off flag along with the current handle, so it should follow
	 * createComponent to send a nonzero handle.
	 */
	public int setJNICallback(JNICallbackInterface obj, boolean CallbackOnOff)
	{
    return SetJNICallback(GetControllerInstance(), obj, CallbackOnOff);
	}

	/**
	 * Native handle; 0 means no native component, and IssdkDeploymentManager treats 0 after
	 * creation as failure.
	 */
	public long m_ControllerInstance = 0;

	/**
	 * The handle is stored before CreateComponent runs, so the native call and later wrappers see
	 * the same value; the native result is returned unchanged.
	 */
	public synchronized long createComponent(long ControllerInstance)
	{
		//--- Set our controller instance value.
		m_ControllerInstance = ControllerInstance;
    return CreateComponent(m_ControllerInstance);
	}

	/**
	 * Resetting to 0 after DeleteComponent leaves a value callers can test for, instead of the
	 * deleted component's handle.
	 */
	public synchronized void cleanupNativeInstance() 
	{
		DeleteComponent(m_ControllerInstance);
		m_ControllerInstance = 0;
	}

	/**
	 * Synchronized with create and cleanup so a reader sees either the old handle or the new one;
	 * most wrappers read it through here.
	 */
	public synchronized long GetControllerInstance()
	{
		return m_ControllerInstance;
	}
	
  public long getSensorState()
	{
    return GetSensorState(GetControllerInstance());
	}

  public String getStateDescription()
	{
    return m_StateDescription;
	}

	//--- Check if we currently have an active control channel to the sensor.
	public boolean IsConnected()
	{
    // Native 0 means connected, so 0 gives true and any other value false, unlike getNeedsGigabit
    // and supportsECStatus, where a nonzero value means true.
    if (0 == ControlChannelConnected(GetControllerInstance()))
		{
    	return true;
		}
    return false;
	}

	//--------------------------------------------------------------------------
	//--- Opens the control channel with an empty job ID.
	public int openControlChannel(String sensorName, String sensorIP, boolean WaitForResult, int daemonPort)
	{
    // Delegates with an empty string as the job ID.
    return openControlChannel(sensorName, sensorIP, WaitForResult, daemonPort, "");
	}

	//--------------------------------------------------------------------------
	//--- Remembers the sensor name, IP and daemon port, then opens the control channel.
	public int openControlChannel(String sensorName, String sensorIP, boolean WaitForResult, int daemonPort, String JobID)
	{
		// The fields are updated before the native call, so they hold these values even when the
		// open fails.
		m_sensorIP = sensorIP;
		m_sensorName = sensorName;
		m_iDaemonPort = daemonPort;
    return OpenControlChannel(GetControllerInstance(), sensorName, sensorIP, WaitForResult, daemonPort, JobID);
	}

  public int closeControlChannel()
	{
    return CloseControlChannel(GetControllerInstance());
	}

  public int openEventChannel()
	{
    return OpenEventChannel( GetControllerInstance() );
	}

  public int closeEventChannel()
	{
    return CloseEventChannel( GetControllerInstance() );
	}
	
  /**
   * Changes only the Java field; the native side receives an IP only through openControlChannel.
   */
  public void setSensorIP(String IP)
	{
		m_sensorIP = IP;
	}

	public void setSensorName(String Name)
	{
		m_sensorName = Name;
	}

	public int startSensor()
	{
		return Start( GetControllerInstance() );
	}

	public int stopSensor()
	{
    return Stop( GetControllerInstance() );
	}

  public int putEncKey( String KeyName, String SourceFileName )
	{
    return PutEncKey(GetControllerInstance(), KeyName, SourceFileName);
	}

  public String[] getEncKeyNames()
  {
    return GetEncKeyNames(GetControllerInstance());
  }

  public int getEncKey( String KeyName, String DestFileName )
	{
    return GetEncKey(GetControllerInstance(), KeyName, DestFileName);
	}

  /**
   * The caller's vector is passed straight through, with a freshly built EncrKey as an extra
   * argument, and the native int status is returned.
   */
  public int getPubKeys( Vector keysVector )
	{
	  EncrKey sample = new EncrKey();
    return GetPubKeys(GetControllerInstance(), keysVector, sample);
	}

  public int checkRole( String RoleName )
	{
    return CheckRole(GetControllerInstance(), RoleName);
	}

  public int deleteEncKey( String KeyName )
	{
    return DeleteEncKey(GetControllerInstance(), KeyName);
	}

	public String getVersion()
	{
    return GetVersion( GetControllerInstance() );
	}

  public String getVRMFVersion()
	{
    return GetVRMFVersion( GetControllerInstance() );
	}

	public String getPolicyName()
	{
		return GetPolicyName( GetControllerInstance() );
	}

	public String getResponseName()
	{
		return GetResponseName( GetControllerInstance() );
	}

	public String getMasterName()
	{
		return GetMasterName( GetControllerInstance() );
	}

	public int getMasterState()
	{
		return GetMasterState( GetControllerInstance() );
	}

	public int overrideMasterStatus()
	{
		return OverrideMasterStatus( GetControllerInstance() );
	}

	public int releaseMasterStatus()
	{
		return ReleaseMasterStatus( GetControllerInstance() );
	}

	public int acquireMasterStatus()
	{
		return AcquireMasterStatus( GetControllerInstance() );
	}

	public long getEngineStatus()
	{
		return GetEngineStatus( GetControllerInstance() );
	}
	
	public long getEventChannelDestPort()
	{
		return GetEventChannelDestPort( GetControllerInstance() );
	}

	/**
	 * The timeout is in milliseconds and is tied to the current handle.
	 */
	public void setTimeOutForNativeOperation( long milliSec )
	{
    SetWaitTimeOut( GetControllerInstance(), milliSec );
	}

	public int installXPU( String Version, String UserName, String Password, String DSN, String ComputerName, String DBName )
	{
    return InstallXPU(GetControllerInstance(), Version, UserName, Password, DSN, ComputerName, DBName);
	}

	public int uninstallXPU( String Version, String UserName, String Password, String DSN, String ComputerName, String DBName )
	{
    return UninstallXPU(GetControllerInstance(), Version, UserName, Password, DSN, ComputerName, DBName);
	}

  public int installXPUUpdate( String sID, String UserName, String Password, String DSN, String ComputerName, String DBName )
	{
    return InstallXPUUpdate(GetControllerInstance(), sID, UserName, Password, DSN, ComputerName, DBName);
	}

  public int installXPUFile( String FileName, String UserName, String Password, String DSN, String ComputerName, String DBName )
	{
    return InstallXPUFile(GetControllerInstance(), FileName, UserName, Password, DSN, ComputerName, DBName);
	}

  /**
   * nLicenseType is unboxed for the native int parameter, so a null value throws
   * NullPointerException before the native call.
   */
  public int installXPUList(Integer nLicenseType, String sTokens, Vector xpuIdList, String UserName, String Password, String DSN, String ComputerName, String DBName )
	{
    return InstallXPUList(GetControllerInstance(), nLicenseType, sTokens, xpuIdList, UserName, Password, DSN, ComputerName, DBName);
	}

  public int getXPUInstallList( Vector xpuList )
	{
	  // A fresh XpuDefinition goes along with the vector; getXpuUpdateChoice passes an empty
	  // vector here and then wraps whatever it holds.
	  XpuDefinition sample = new XpuDefinition();
    return GetXPUInstallList(GetControllerInstance(), xpuList, sample);
	}

  public int getUnitListVectors(Vector FUxpuList, Vector SRxpuList, Vector MUxpuList)
	{
	  XpuDefinition sample = new XpuDefinition();
    return GetUnitListVectors(GetControllerInstance(), FUxpuList, SRxpuList, MUxpuList, sample);
	}

	public int getUnitListVector(String sType, Vector dependList, Vector xpuList)
	{
		XpuDefinition sample = new XpuDefinition();
		return GetUnitListVector(GetControllerInstance(), sType, dependList, xpuList, sample);
	}

	public String getEnginePath()
	{
		return GetEnginePath( GetControllerInstance() );
	}

	public String getNewVersion()
	{
		return GetNewVersion( GetControllerInstance() );
	}

	public String getLastXPUInstalled()
	{
		return GetLastXPUInstalled( GetControllerInstance() );
	}

	/**
	 * The only wrapper that sends no handle, so it works before createComponent.
	 */
	public String getErrorMessage(long ErrorNumber)
	{
		return GetErrorMessage(ErrorNumber);
	}

	public void setTraceLevel(long TraceLevel)
	{
    SetTraceLevel( GetControllerInstance(), TraceLevel );
	}

	public String getStorePropertiesFilename()
	{
		return GetStorePropertiesFilename( GetControllerInstance() );
	}

	public String getLoadPropertiesFilename()
	{
		return GetLoadPropertiesFilename( GetControllerInstance() );
	}

  public int storeProperties(String Filename)
	{
    return StoreProperties(GetControllerInstance(), Filename);
	}
	
  public int applyPropertiesFile(String Filename)
	{
    // Load comes first and apply runs only when load returns 0. Example: load 0 and apply 7 gives
    // 7; load 4 gives 4 and apply is never called.
    int nRtn = LoadProperties( GetControllerInstance(), Filename );
    if ( 0 == nRtn )
    {
    	nRtn = ApplyPropertyChanges( GetControllerInstance() );
    }
    return nRtn;
	}

	public int getLicenseState()
	{
    return GetLicenseState(GetControllerInstance());
	}

  /**
   * nState is passed to the native side as an Integer object, not unboxed.
   */
  public int setLicenseState(Integer nState, String sDesc)
	{
    return SetLicenseState(GetControllerInstance(), nState, sDesc);
	}

  public boolean getNeedsGigabit()
	{
    // Any nonzero native result means true.
    if (0 != GetNeedsGigabit(GetControllerInstance()))
		{
    	return true;
		}
    return false;
	}

  public int getNewXpuState(Integer nState)
	{
    return GetNewXpuState(GetControllerInstance(), nState);
	}

  /**
   * Both Integer arguments are passed as objects, as in getNewXpuState and getUpdateAvailable.
   */
  public String getXpuState(Integer nResult, Integer nState)
	{
    return GetXpuState(GetControllerInstance(), nResult, nState);
	}

	public String getTmpDirectoy()
	{
		return GetTmpDirectoy(GetControllerInstance());
	}

	//---------------- Callbacks handlers -----------------

	public void JNILogMessage(String sMessage)
	{
		// Callback handler: writes each native log message to standard output with a JNI prefix.
		System.out.println( "JNI==> " + sMessage );
	}

	public void JNICompEvent(String sEvent, int nEventType, int nStatus, int nChange, String sMessage, String jobID)
	{
		// Status and change are widened to long before hex formatting, so a negative int prints
		// sixteen hex digits, e.g. -1 prints ffffffffffffffff.
		String sOut = "JNICompEvent==> " + sEvent + ", Type=" + nEventType + ", Status=" + Long.toHexString(nStatus) + ", Change=" + Long.toHexString(nChange) + ",Message=" + sMessage;
		System.out.println( sOut );
	}

	public int echoMessageToJava(boolean bOnOff)
	{
		// Sends the flag to the native side with the current handle and returns its status
		// unchanged.
		int nRtn = EchoMessageToJava( GetControllerInstance(), bOnOff );
		return nRtn;
	}

	public int refresh()
	{
		int nRtn = Refresh( GetControllerInstance() );
		return nRtn;
	}

	/**
	 * Queries the native side on every call and does not update m_PropertiesChecksum.
	 */
	public int genPropertiesChecksum()
	{
		return GetPropertiesChecksum( GetControllerInstance() );
	}

	public String getSensorPathSeperator()
	{
		return GetSensorPathSeperator( GetControllerInstance() );
	}
	
  /**
   * Returns the native status; bOverwrite is passed through as given.
   */
  public int sendFile(String SrcPath, String SrcFileName, String DestPath, String DestFileName, boolean bOverwrite)
	{
    return SendFile(GetControllerInstance(), SrcPath, SrcFileName, DestPath, DestFileName, bOverwrite);
	}

  public int getFile(String RemotePath, String RemoteFileName, String LocalPath, String LocalFileName, boolean bOverwrite)
	{
    return GetFile(GetControllerInstance(), RemotePath, RemoteFileName, LocalPath, LocalFileName, bOverwrite);
	}

  public int getRemoteFileList(String Path, Vector filesVector)
	{
    return GetRemoteFileList(GetControllerInstance(), Path, filesVector);
	}

  public int sensorLogMessage(int Level, String Location, String Message)
	{
    return SensorLogMessage(GetControllerInstance(), Level, Location, Message);
	}


	/**
	 * Builds a new empty vector, lets getXPUInstallList fill it, and wraps the vector as it stands
	 * after that call, whatever status the call returned.
	 */
	public XpuUpdateChoice getXpuUpdateChoice()
	{
		Vector vector = new Vector();
		getXPUInstallList( vector );
		return new XpuUpdateChoice( vector );
	}

	public int logProperties()
	{
		return LogProperties(GetControllerInstance());
	}

	public String getFCPXpuFileLocation()
	{
		return GetFCPXpuFileLocation(GetControllerInstance());
	}

	public String getFCPVersion()
	{
		return GetFCPVersion(GetControllerInstance());
	}



	public int getUpdateAvailable(Integer lUpdateAvailable)
	{
		return GetUpdateAvailable(GetControllerInstance(), lUpdateAvailable);
	}


	public int getUpdateAvailableTypes( Vector vTypes )
	{
		return GetUpdateAvailableTypes( GetControllerInstance(), vTypes );
	}


	/**
	 * Applies pending changes without loading a file first, unlike applyPropertiesFile.
	 */
	public int applyPropertyChanges()
	{
		return ApplyPropertyChanges(GetControllerInstance());
	}

	public long getXpuContentDate()
	{
		return GetXpuContentDate( GetControllerInstance() );
	}

	public long setXpuContentDate(long lXpuContentDate)
	{
		return SetXpuContentDate( GetControllerInstance(), lXpuContentDate );
	}

	/**
	 * Reads the field directly instead of through the synchronized getter, as getOSType, setJobID
	 * and supportsECStatus also do.
	 */
	public String getEngineUUID()
	{
		return GetEngineUUID( m_ControllerInstance );
	}

	public String getOSType()
	{
		return GetOSType( m_ControllerInstance );
	}

	public void setJobID(String JobID)
	{
		SetJobID(m_ControllerInstance, JobID);
	}

	public boolean supportsECStatus()
	{
		// Native 0 means unsupported; any nonzero value gives true.
		int nStatus = SupportsECStatus(m_ControllerInstance); 
		if (0 == nStatus)
		{
    	return false;
		}
    return true;
	}
	
	// ----------------- IssdkComponent Native Methods ---------------------------

	private native long CreateComponent(long controllerInstance);
	/**
	 * Native declarations: each takes the handle first except GetErrorMessage. If no loaded
	 * library supplies them, a call throws UnsatisfiedLinkError, which IssdkDeploymentManager
	 * catches around creation.
	 */
	private native void DeleteComponent(long controllerInstance);
	private native int SetJNICallback(long controllerInstance, JNICallbackInterface obj, boolean CallbackOnOff);

	private native int EchoMessageToJava(long controllerInstance, boolean bOnOff);
  private native void SetWaitTimeOut(long controllerInstance, long milliSec);
  private native String GetErrorMessage(long ErrorNumber);
  private native int OpenControlChannel(long controllerInstance, String sensorName, String sensorIP, boolean WaitForResult, int daemonPort, String jobId);
  private native int CloseControlChannel(long controllerInstance);
  private native int Start(long controllerInstance);
  private native int Stop(long controllerInstance);

  private native int LogProperties(long controllerInstance);

  private native String GetVersion(long controllerInstance);
  private native String GetVRMFVersion(long controllerInstance);
	private native String GetPolicyName(long controllerInstance);
	private native String GetResponseName(long controllerInstance);
	private native long GetEventChannelPort(long controllerInstance);

  private native int AcquireMasterStatus(long controllerInstance);
  private native int OverrideMasterStatus(long controllerInstance);
  private native int ReleaseMasterStatus(long controllerInstance);
  private native String GetMasterName(long controllerInstance);
  private native int GetMasterState(long controllerInstance);
  private native long GetEngineStatus(long controllerInstance);
  private native String GetEnginePath(long controllerInstance);

  private native String[] GetEncKeyNames(long controllerInstance);
  private native int GetPubKeys(long controllerInstance, Vector keysVector, EncrKey sample);
  private native int GetEncKey(long controllerInstance, String KeyName, String DestFileName);
  private native int PutEncKey(long controllerInstance, String KeyName, String SourceFileName);
  private native int DeleteEncKey(long controllerInstance, String KeyName);

  private native String GetNewVersion(long controllerInstance);
  /**
   * Integer parameters here and in GetNewXpuState, SetLicenseState and GetUpdateAvailable take
   * objects, while InstallXPUList takes a plain int.
   */
  private native String GetXpuState(long controllerInstance, Integer result, Integer status);
  private native String GetLastXPUInstalled(long controllerInstance);


  private native int InstallXPU(long controllerInstance, String version, String userName, String password, String dsn, String computerName, String dbName);
	private native int InstallXPUUpdate(long controllerInstance, String id, String userName, String password, String dsn, String computerName, String dbName);
	private native int InstallXPUFile(long controllerInstance, String fileName, String userName, String password, String dsn, String computerName, String dbName);
	private native int InstallXPUList(long controllerInstance, int licenseType, String tokens, Vector xpuIdList, String userName, String password, String dsn, String computerName, String dbName);
  private native int UninstallXPU(long controllerInstance, String version, String userName, String password, String dsn, String computerName, String dbName);
	private native int SetTraceLevel(long controllerInstance, long TraceLevel);
  /**
   * Each list-filling native receives a sample element object after its vectors.
   */
  private native int GetXPUInstallList(long controllerInstance, Vector xpuList, XpuDefinition sample);
  private native int GetUnitListVectors(long controllerInstance, Vector FUxpuList, Vector SRxpuList, Vector MUxpuList, XpuDefinition sample);
  private native int GetUnitListVector(long controllerInstance, String sType, Vector vDependencies, Vector xpuList, XpuDefinition sample);

  private native String GetStorePropertiesFilename(long controllerInstance);
	private native String GetLoadPropertiesFilename(long controllerInstance);
  private native int StoreProperties(long controllerInstance, String Filename);
  private native int LoadProperties(long controllerInstance, String Filename);
	private native int ApplyPropertyChanges( long controllerInstance );

  private native int ControlChannelConnected(long controllerInstance);

  private native int GetNeedsGigabit(long controllerInstance);
  private native int GetLicenseState(long controllerInstance);
  private native int GetNewXpuState(long controllerInstance, Integer state);
  private native long GetEventChannelDestPort(long controllerInstance);
  private native String GetTmpDirectoy(long controllerInstance);

  private native long GetSensorState(long controllerInstance);
  private native int SetLicenseState(long controllerInstance, Integer State, String StateDescription);

	private native int Refresh(long controllerInstance);
  private native int OpenEventChannel(long controllerInstance);
  private native int CloseEventChannel(long controllerInstance);

  private native int CheckRole(long controllerInstance, String RoleName);
  private native int GetPropertiesChecksum( long controllerInstance );
  private native String GetSensorPathSeperator( long controllerInstance );

  private native int SendFile(long controllerInstance, String SrcPath, String SrcFileName, String DestPath, String DestFileName, boolean bOverwrite);
  private native int GetFile(long controllerInstance, String RemotePath, String RemoteFileName, String LocalPath, String LocalFileName, boolean bOverwrite);
  private native int GetRemoteFileList(long controllerInstance, String Path, Vector filesVector);

  private native int SensorLogMessage(long controllerInstance, int Level, String Location, String Message);

	private native String GetFCPXpuFileLocation(long controllerInstance);
	private native String GetFCPVersion(long controllerInstance);
	private native int GetUpdateAvailable(long controllerInstance, Integer lUpdateAvailable);
	private native int GetUpdateAvailableTypes( long controllerInstance, Vector types );
	private native String GetEngineUUID( long controllerInstance );
	private native long GetXpuContentDate(long controllerInstance);
	/**
	 * Returns int, which setXpuContentDate widens to long.
	 */
	private native int SetXpuContentDate(long controllerInstance, long lXpuContentDate);
	private native String GetOSType(long controllerInstance);
	private native void SetJobID(long controllerInstance, String JobID);
	private native int SupportsECStatus(long controllerInstance);
}
