package net.talvomex.rssp.ccengine.remote;

import java.io.File;
import java.rmi.Remote;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.ccengine.applicationdata.UpdateDescription;
import net.talvomex.rssp.ccengine.applicationdata.XpuStatus;
import net.talvomex.rssp.ccengine.applicationdata.XpuType;
import net.talvomex.rssp.entity.IssComponent;
import net.talvomex.rssp.failover.FailoverException;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.ScanLog;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * The remote interface for Sensor Controller service on the Sensor Controller
 * machine.
 */
public interface SensorControllerService extends Remote {
    /**
     * These are the fallback ports when the config properties "iss.sc.server.port" and
     * "iss.sc.registry.port" are missing or unreadable.
     */
    public static final int DEFAULT_SC_SERVER_PORT = 3997;
    public static final int DEFAULT_SC_REGISTRY_PORT = 3996;

    /**
     * Sends a file containing information that the Sensor Controller will use to 
     * find information about the component and initiate auto-registration
     * 
     * @param incomingFile The File containing information to initiate auto-registration
     * 
     * @return The id of the component in the Sensor Controller database
     * @throws ServiceException If anything goes wrong.
     */
    public Integer sendAutoRegisterInfoFile(File incomingFile) throws ServiceException;
    
    /**
     * Gets a component object given its id in the Sensor Controller database
     * 
     * @param component The id of the component in the Sensor Controller database
     * 
     * @return The <code>net.talvomex.rssp.entity.IssComponent</code> for the component if it exists
     *         null if it does not exist.
     * @throws ServiceException If anything goes wrong.
     */
    public IssComponent getComponent(Integer component) throws ServiceException;
    
    /**
     * Gets a flag indicating whether there is an update available for the component
     * 
     * @param iComponentID The id of the component in the Sensor Controller database
     * 
     * @return The boolean indicating an update is available.
     * @throws ServiceException If anyting goes wrong.
     */
    public boolean hasUpdateAvailable(Integer iComponentID) throws ServiceException;
    
    /**
     * Gets a flag indicating whether there is an update available for the component
     * 
     * @param strHostName The host name of the computer on which the componet resides.
     * @param strComponentName The name of the component.
     * 
     * @return The boolean indicating an update is available.
     * @throws ServiceException If anyting goes wrong.
     */
    public boolean hasUpdateAvailable(String strHostName, String strComponentName) throws ServiceException;
    
    /**
     * Gets a list of available update types for a component
     * 
     * @param iComponentID The id of the component in the Sensor Controller database
     * 
     * @return The List of available update types
     * @throws ServiceException If anyting goes wrong.
     */
    public List getAvailableUpdateTypes(Integer iComponentID) throws ServiceException;

    /**
     * Gets a list of available update types for a component
     * 
     * @param strHostName The host name of the computer on which the componet resides.
     * @param strComponentName The name of the component.
     * 
     * @return The List of available update types
     * @throws ServiceException If anyting goes wrong.
     */
    public List getAvailableUpdateTypes(String strHostName, String strComponentName) throws ServiceException;
    
    /**
     * Get the list of XPU's 
     * @param iComponentID  The component in question
     * @param aXpuType  Indicates which packs to get
     * 
     * @return The <code>net.talvomex.rssp.ccengine.applicationdata.UpdateDescription</code>
     * @throws ServiceException If anyting goes wrong.
     */
    public UpdateDescription getXpuList(Integer iComponentID, XpuType aXpuType) throws ServiceException ;
    
    /**
     * Get the list of XPU's 
     * @param strHostName The name of the host on which the component resides.
     * @param strComponentName The name of the component for which to get the Xpu List
     * @param aXpuType  Indicates which packs to get
     * 
     * @return The <code>net.talvomex.rssp.ccengine.applicationdata.UpdateDescription</code>
     * @throws ServiceException If anyting goes wrong.
     */
    public UpdateDescription getXpuList(String strHostName, String strComponentName, XpuType aXpuType) throws ServiceException ;
    
    /**
     * Installs a list of updates for a component.
     * 
     * @param iComponentID The id of the component to update.
     * @param aUpdateTypeList The <code>java.util.List</code> of update types
     * @param strUpdatePath The update path
     * 
     */
    public void installUpdateList(Integer iComponentID, List aUpdateTypeList, String strUpdatePath) throws ServiceException;
    
    /**
     * Installs a list of updates for a component.
     * 
     * @param strHostName The host name of the computer on which the componet resides.
     * @param strComponentName The name of the component to update.
     * @param aUpdateTypeList The <code>java.util.List</code> of update types
     * @param strUpdatePath The update path
     * 
     */
    public void installUpdateList(String strHostName, String strComponentName, List aUpdateTypeList, String strUpdatePath) throws ServiceException;
    
    /**
     * Load an array of bytes from the specified file
     * @param fileName The file to load.
     * @return <code>byte[]</code> The bytes in a byte array
     * 
     * @throws ServiceException If anything goes wrong.
     */
    public byte[] loadBytesFromFile( String fileName) throws ServiceException;
    
        
    /**
     * Tests credentials.
     * @param name <code>String</code>
     * @param password <code>char[]</code>
     * @param bPromptOnFail <code>Boolean</code>
     * 
     * @return <code>boolean</code> True if successful.
     * 
     * @throws ServiceException If anything goes wrong.
     */
	public boolean testCredentials(String name, char[] password, Boolean bPromptOnFail) throws ServiceException ;

    /**
     * Create the Action Details
     * @param  iSensorID   Indicates which Sensor to update
     * @param xpuType - the <code>XpuType </code> indicating those XPU's to be created 
     * @throws ServiceException If anything goes wrong.
     *
     */
    public void createActionDetails(Integer iSensorID
                                  , net.talvomex.rssp.ccengine.applicationdata.XpuType xpuType
                                  ) throws ServiceException;

    /**
     * Get the <code>net.talvomex.rssp.ccengine.applicationdata.XpuStatus</code> for this component.
     * @param componentId The id of the component
     * @return The <code>net.talvomex.rssp.ccengine.applicationdata.XpuStatus</code>
     * @throws ServiceException If anything goes wrong.
     *
     */
    public XpuStatus getXpuStatus(Integer componentId) throws ServiceException;

    /**
     * Get the <code>net.talvomex.rssp.ccengine.applicationdata.XpuStatus</code> for this component.
     * @param  strHostName - <code>String</code>  The host name of the computer on which the componet resides.
     * @param strComponentName - <code>String</code> The name of the component
     * @return The <code>net.talvomex.rssp.ccengine.applicationdata.XpuStatus</code>
     * @throws ServiceException If anything goes wrong.
     */
    public XpuStatus getXpuStatus(String strHostName, String strComponentName) throws ServiceException;

        
    /**
     * Upload an XPU file
     * @param iComponentID Indicates which component to update
     * @param bytes  The byte array to write to the server's file system
     * @param fileName  The path of the Xpu
     */  
public void uploadXpuFile(Integer iComponentID, byte[] bytes, String fileName) throws ServiceException;
    
    /**
     * Notify the service that the upload is complete
     * @param  strHostName - <code>String</code>  The host name of the computer on which the componet resides.
     * @param strComponentName - <code>String</code> The name of the component to update
     * 
     * @throws ServiceException If anything goes wrong.
     */
    public void uploadCompleted(String strHostName, String strComponentName) throws ServiceException ;

    /**
     * Clear the status record
     * @param componentId indicates which component
     * @throws ServiceException if anything goes wrong
     */
    
    public void clearXpuStatus(Integer componentId) throws ServiceException ;

    /**
     * Asks the service to refresh the status of the component given by its id.
     */
    public void refreshStatus(Integer iComponentID) throws ServiceException;
	/**
	 * Same as the id form, but the component is found by host name and component name.
	 */
	public void refreshStatus(String strHostName, String strComponentName)  throws ServiceException;
	/**
	 * Returns the component's detailed information as a Vector.
	 */
	public Vector getDetailedInfo(Integer iComponentID)  throws ServiceException;
	public Vector getDetailedInfo(String strHostName, String strComponentName)  throws ServiceException;
	/**
	 * Cancels the component's active update job, with the given reason.
	 */
	public void cancelActiveUpdateJob(Integer iComponentID, String strCancelReason)  throws ServiceException;
    /**
     * Returns a String about another sensor running an XPU on the same host as this component.
     */
    public String otherSensorRunningXpuOnSameHostAsComponent(Integer iComponentID)  throws ServiceException;
    /**
     * Returns a String with the name of a sensor running an XPU on this component's host.
     */
    public String sensorNameRunningXpuOnHost(Integer iComponentID)  throws ServiceException;
    
    /**
     * Sends the CML text for the component with the given job type and returns the reply as a
     * String.
     */
    public String sendCML(Integer iComponentID, String strCML, Integer iJobType) throws ServiceException, OperationFailedException ;
    public ScanLog getScanLog(Integer iComponentID, Integer iJobID) throws ServiceException, OperationFailedException ;
    /**
     * Same as the two-argument form, with a verbosity flag added.
     */
    public ScanLog getScanLog(Integer iComponentID, Integer iJobID, Boolean bVerbose) throws ServiceException, OperationFailedException ;
    /**
     * Clears the scan log of the given job on the component.
     */
    public void clearScanLog(Integer iComponentID, Integer iJobID) throws ServiceException, OperationFailedException ;
    /**
     * Returns the scan status of the given job on the component.
     */
    public ScanStatus getScanStatus(Integer iComponentID, Integer iJobID) throws ServiceException, OperationFailedException ;

    /**
     * Cancels the given action job. Failure to cancel is reported through
     * CancelJobFailedException, separate from service errors.
     */
    public Boolean cancelActionJob(Integer iComponentID
                                , Integer jobId, Integer jobType)
                                      throws ServiceException
                                           , CancelJobFailedException;
    
	/**
	 * Acknowledges the post-install message for the component.
	 */
	public void acknowlegePostInstallMessage(Integer iComponentID) throws ServiceException;
    /**
     * Retrieves the refreshed sensor counts.
     *
     * @throws  ServiceException, IssdkException  If anything goes wrong.
     */
    public List getRefreshedSensorCounts()
        throws ServiceException, IssdkException;
    /**
     * Returns the post-install XPU messages for the component.
     */
    public List getPostInstallXpuMessages(Integer iComponentID) throws ServiceException;
    /**
     * Request that the given job be paused.
     * 
     * @throws  ServiceException, PauseJobFailedException  If anything goes wrong.
     */
    public Boolean pauseActionJob(Integer iComponentID, Integer iActionDetailsID, Integer iJobID, String reason) throws ServiceException, PauseJobFailedException;

    /**
     * Resume a paused job.
     *
     * @throws  ServiceException, ResumeJobFailedException  If anything goes wrong.
     */
    public Boolean resumeActionJob(Integer iComponentID, Integer iActionDetailsID, Integer iJobID, String reason) throws ServiceException, ResumeJobFailedException;

    /**
     * Resume the job identified and then cancel it.
     * @param iComponentID
     * @param iActionDetailsID
     * @param iJobID
     * @throws  ServiceException, CancelJobFailedException  If anything goes wrong.
     */
    public Boolean resumeAndCancel(Integer iComponentID, Integer iActionDetailsID, Integer iJobID ) throws ServiceException, CancelJobFailedException;
    
    /**
     * Check a user specified directory in the sensor in order to prepare for creation of a secure sync
     * @param iComponentID the component ID
     * @param directory the directory to check
     * @return the result as a String
     */
    public String checkDirectoryForSecureSync(Integer iComponentID, String directory) throws ServiceException, FailoverException;
    
    /**
     * Reports whether the primary site service is running.
     */
    public Boolean checkPrimarySiteServiceRunning () throws ServiceException ;

    /**
     * Reports whether the Sensor Controller is ready to take requests.
     */
    public Boolean isSensorControllerReady() throws ServiceException;

}
