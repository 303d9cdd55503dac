package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.XpuDefinition;

import org.jdom.Namespace;

/*
 *	This object serves
 *	as the link between the the CCEngine and the list
 *	or uncontrolled components.
 *
 */
public class UncontrolledComponent extends IssComponent {


    /**
     * true if this component is not under ISS management,
     * otherwise false
     * @return true if this component is not under ISS management,
     * 		otherwise false
     */
    public boolean isNotManaged(){
    	// Always true: this type is never under management.
    	return(true);
    }

	protected boolean safeToCleanup(){
		return(true);
	}

	/**
	 * Leaves issdkComponent unset. Code that uses it must not run for this type.
	 */
	public void createIssdkComponent(){
		//Nothing to create for an uncontrolled component
	}

	/**
	* Uncontrolled components have no control channel to wait for.
	*
	* @param iActionJobID Action ID
	* @return always true
	*/
	public boolean waitForOpenControlChannelComplete(int iActionJobID){
		return(true);
	}

	/**
	*  Uncontrolled components have no control channel; always treated as opened.
	*
	* @return always true
	*/
	public boolean isControlChannelOpened(){
		return(true);
	}

	/**
	 * Implicitly calls the no-argument super constructor.
	 */
	public UncontrolledComponent() throws DBSException{
	}

	public UncontrolledComponent(int id) throws DBSException{
		super(id);
	}

	public UncontrolledComponent(IssComponentDAO dao) throws DBSException{
		super(dao);
	}

	/** 
	 *  Empty definition of the updateInfo method.
	 *  
	 * @param bForce force update
	 */
	public void updateInfo(boolean bForce){}

	
	/**
	 *	Release Master scenario.
	 *	@return 0
	 */
	public int releaseMaster()
	{
		//do nothing, return 0
		return 0;
	}	
	
	/**
	 *	This sets the status in the engine.
	 *
	 *	@param 	iStatus		status enum
	*/
	public void setStatus(int iStatus){

		int status = iStatus;

		// A status of 0 is stored as 7. Every other value passes through unchanged.
		if(status == 0){
			status = 7;
		}
		super.setStatus(status);
	}

	/**
	 * Define a temp directory used during an action job.
	 *
	 * @param jobID
	 * @return
	 */
	public String getTempDirectory(int jobID) {
		// If getTempDirectory() returns "T/" and jobID is 42, the result is "T/Job_42/" followed
		// by the platform separator.
		return getTempDirectory() + "Job_" + jobID + File.separator;
	}	
	
	/**
	 * Apply property file to the sensor
	 * @param propertyFileID property file ID
	 * @param actionJobID 	 active job ID
	 * @return 0
	 * @throws DBSException
	 * @throws IOException 
	 */	
	public int applyPropertyFile(final int propertyFileID, final int actionJobID) throws DBSException, IOException {
		
		// Always 0. The property file is not read or applied.
		return 0;
	}
	
	/**
	 * Default is 30 seconds, stored in milliseconds (30000).
	 */
	private static long m_lUpdateStatusInterval = 30 * 1000;
	
	/**
	 * Valid update status intervals are between 10 - 290 seconds
	 * Smaller and large intervals are set to the nearer limit. 
	 * @param iSeconds update status interval in seconds
	 */
	public static void setUpdateStatusInterval(int iSeconds){
		// Clamped to 10..290 seconds. For example, 5 becomes 10000 ms and 500 becomes 290000 ms.
		if(iSeconds > 290) iSeconds = 290;
		if(iSeconds < 10) iSeconds = 10;
		
		m_lUpdateStatusInterval = iSeconds * 1000;
	}
	
	/**
	 * This method will return the status update interval in
	 * milliseconds.
	 * @return status update interval in milliseconds.
	 */
	public static long getUpdateStatusInterval(){
		return(m_lUpdateStatusInterval);
	}
	
	
	/**
	 * Default is 30 minutes, stored in milliseconds (1,800,000).
	 */
	private static long m_lCheckLicenseServiceStatusInterval = 30 * 60 * 1000;   
	
	/**
	 * Valid check License Service status intervals are at least 5 minutes.
	 * Smaller intervals are set to the limit. 

	 * @param iSeconds Check License Service status interval in seconds
	 */
	public static void setCheckLicenseServiceStatusInterval(int iSeconds){
		// Values below 300 seconds are raised to 300. There is no upper limit.
		if(iSeconds < 5 * 60) iSeconds = 5 * 60;

		// The product is computed as an int before widening, so inputs above 2,147,483 seconds
		// overflow.
		m_lCheckLicenseServiceStatusInterval = iSeconds * 1000;
	}
	
	/**
	 * This method will return the Check License Service status interval 
	 * in milliseconds.
	 * @return Check License Service status interval in milliseconds.
	 */
	public static long getCheckLicenseServiceStatusInterval(){
		return(m_lCheckLicenseServiceStatusInterval);
	}
	
	private static Object updateThreadLock = new Object();
	//License status
	private static int m_iLicenseServiceStatus = 5;
	/**
	 * Read when the class first loads, so the CCEngine resource bundle must already be available
	 * then.
	 */
	private static String m_strLicenseServiceError = CCEngine.getResourceBundle().getString("CCEngine.LicenseServiceNotAttempted");
	
	public static void setLicenseServiceStatus(int status){
		// License status and error are static and shared by all instances, with no locking.
		m_iLicenseServiceStatus = status;
	}
	public static void setLicenseServiceErrorMessage(String error){
		m_strLicenseServiceError = error;
	}
	
	public static int getLicenseServiceStatus(){
		return(m_iLicenseServiceStatus);
	}
	public static String getLicenseServiceError(){
		return(m_strLicenseServiceError);
	}
	
	public int processActiveDirectoryGroup(ActionJob job){
		return(0);
	}
	//////////////////////  constants for Active Directory Module  ////////////
	
	public static String FORCE_POLICY = "ForcePolicy";
	public static String RESTRICT_DUPLICATION= "RestrictDuplication";
			
	// Generic Command Name Space for property file
	protected static final Namespace NAME_SPACE = 
		Namespace.getNamespace("http://www.talvomex.net/rssp/entity/GenericCommand");

	protected static final String VALUE = "Value";

	
	// Key names
	public static final String GROW_ENTIRE_FOREST = "GrowEntireForest";
	public static final String ROL_LOGIN = "ROLLogin";
	public static final String ROL_PASSWORD = "ROLPswd";
	public static final String AD_RECONCILER = "ADReconciler";
	
	/////////////////////// end of constants for Active Directory Module////
	
		
	
	/**
	 * This  method returns a vector of XpuDefinitions
	 * that meet specified criteria.
	 * <p>
	 * 
	 * @param strXpuType XPU type, or NULL
	 * @param vecDependency Available PUDs and Updates
	 * @param vecXpuList Vector<XpuDefination>
	 * @return 0 if XpuDefinitions are recieved.
	 */
	public int getUnitListVector(String strXpuType,
						Vector vecDependency,
						Vector vecXpuList){

		// Cleared first, so the caller gets an empty list when the engine call fails.
		vecXpuList.clear();
		
		Vector<XpuDefinition>  unfilteredXpuList = new Vector<XpuDefinition>();
		// Requires issdkComponent to be set. This class never creates one.
		int result = issdkComponent.getUnitListVector(strXpuType, vecDependency, unfilteredXpuList); 
        if ( result == 0 ) { 
        	// Only the filtered and reordered definitions are added, and only on a 0 result.
        	vecXpuList.addAll( SPDatabase.m_xpuFilterManager.filter( unfilteredXpuList, XpuFilter.FilterReorderType.SECOND)) ;
        }
        return result;			
	}


	/**
	* This method gets vector of Types available for Update
	*
	* @param vecTypes vector to be filled with xpu types
	* @return OL_SUCCESS if at least one update is recieved
	*/
	public int getUpdateAvailableTypes(Vector vecTypes){  
		// filter IAVA updates
		return(filterIavaUpdateType(vecTypes));
	}
	public String getIssdkXpuState(Integer nResult, Integer nXpuState) {
		return(getIssdkXpuStateWithIavaFilter( nResult, nXpuState));	
	}		

	/**
	 * One refresh flag shared by all components. Access goes through the synchronized wrapper.
	 */
	private static SynchronizedBoolean m_bNotifiedToRefresh = new SynchronizedBoolean(false);
	
	public static void notifyToRefresh(boolean trueOrFalse){
		m_bNotifiedToRefresh.setValue(trueOrFalse);
	}
	
	public static boolean isNotified(){
		return(m_bNotifiedToRefresh.getValue());
	}
	

	public void JNICompEvent(String sEvent,int nEventType,int nStatus,int nChange,String sMessage, String sJobId) {
		//not used
	}

	public void JNILogMessage(String sMessage) {
		//not used
	}

	public void update() {
		//not used
	}

	public void UpdateInfoComplete() {
		//not used
	}

	protected void updateConnectionStatus() {
		//not used
	}
	/**
	 * update policy group id
	 * @param policyGroupId policy group id
	 */
	public void updatePolicyGroupId(int policyGroupId){
		//do nothing
	}
}
