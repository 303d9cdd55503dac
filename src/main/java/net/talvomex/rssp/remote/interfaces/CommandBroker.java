/*
 * Remote contract for the server's command and administration operations: sensor lookup and
 * registration, issuing commands and querying command jobs and subtasks, component settings,
 * repository items, policies and responses, binary data, licenses, logs, server time and trace
 * levels, secondary-site status, and pending job cancellation. Most methods throw
 * ServiceException; a few declare none or DBSException instead. Many parameters and results use
 * raw List, Map, ArrayList and Vector types, so their element types are fixed by the
 * implementation, not by this contract.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.CommandJob;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.IssComponent;
import net.talvomex.rssp.entity.IssLicense;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SPCoreEnum;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.report.ReportSchedule;

public interface CommandBroker extends Remote {

	/**
	 * Looks up sensors by a host string and returns a typed List of SensorInfo, unlike most list
	 * results here.
	 */
	public List<SensorInfo> queryHostForSensors(String aHost) throws ServiceException;
    
	public Map autoRegisterSoftware(List entries, SensorInfo forSensor) throws ServiceException;
	
	public SensorInfo getSensorInfo(Integer anOID) throws ServiceException;
	
	/**
	 * Returns a plain Object for an identity string, so callers must know the runtime type and
	 * cast to it.
	 */
	public Object getSensorIdentityObject(String identity) throws ServiceException;
	
	/**
	 * getSensorInfoList and getSensorInfoListByRole both take an Integer role argument and return
	 * raw lists; their signatures alone do not tell them apart.
	 */
	public List getSensorInfoList(Integer ofRole) throws ServiceException;
	public List getSensorInfoListByRole(Integer ofRole) throws ServiceException;
	
	public List getSensorsForEventCollector(Integer oid) throws ServiceException;
	
	public SensorInfo setSensorInfo(SensorInfo anAdapter) throws ServiceException;
	
	public void deleteSensorInfos(List<SensorInfo> aInfo) throws ServiceException;

	public void updatePolicyGroup(List policies, Group aGroup) throws ServiceException; 
	
	/**
	 * Commands are submitted as AbstractCommand objects; getCommand takes a CommandJob and returns
	 * an AbstractCommand.
	 */
	public void issueCommand(AbstractCommand anObject) throws ServiceException;	
	
	public AbstractCommand getCommand(CommandJob aObject) throws ServiceException;

	/**
	 * Every command job query takes a start Date: the asset query adds raw lists of agents, groups
	 * and items, the agent and group queries add their own list, the report query adds recurrence
	 * and failure lists, and the site query takes only the date.
	 */
	public List getAssetCommandJobs(Date aStart, List agents, List groups, List items) throws ServiceException;

	public List getAgentCommandJobs(Date aStart, List agents) throws ServiceException;
	public List getGroupCommandJobs(Date aStart, List groups) throws ServiceException;
	public List getSiteCommandJobs(Date aStart) throws ServiceException;
	public List getReportCommandJobs(Date aStart, List recurrences, List failures) throws ServiceException;
	/**
	 * Unlike the date-based queries above, this one takes a RepositoryItem and no start date.
	 */
	public List getRepositoryItemCommands(RepositoryItem anItem) throws ServiceException;

	/**
	 * The action job id is an untyped Object, so the accepted runtime type is decided by the
	 * implementation.
	 */
	public AbstractCommand getCommandJobForActionJobID(Object anActionID) throws ServiceException;

	/**
	 * Subtasks are found by parent task id and agent version, with Integer codes for sort field
	 * and direction; rerunTask takes the same two strings in the opposite order, agent version
	 * first.
	 */
	public List getSubtasks(String aParentTaskID, String anAgentVersion, Integer aSortField, Integer aSortDirection) throws ServiceException;
	
	public void rerunTask(String aAgentVersion, String aParentTaskID) throws ServiceException;
	
	public void setStatusTask(TaskCommand component, Integer status) throws ServiceException;
	
	/**
	 * Request and response are raw byte arrays, so their encoding is agreed between caller and
	 * implementation, not by this interface.
	 */
	public byte[] submitSiteServicesRequest(byte[] request) throws ServiceException;
	
	/**
	 * Ids arrive as a raw List, so their element type is not checked at compile time.
	 */
	public void deleteCommandJobs(List anIDs) throws ServiceException;
	
	// ISS Components
	public Vector<IssComponentDAO> getAllComponents() throws ServiceException;
	public IssComponent getComponent(Integer aName) throws ServiceException;
	/**
	 * The two component update methods declare no checked exception, unlike getComponent.
	 */
	public void updateComponentOptionFlag(Integer id, Integer optionFlag);
	public void updateComponentLoggingLevel(Integer id, Integer loggingLevel);

	// Repository

	public ByteArray getRepositoryItemContents(RepositoryItem anItem) throws ServiceException;

	/**
	 * Repository items can be updated with or without new ByteArray content, while create requires
	 * content; each of the three returns a RepositoryItem.
	 */
	public RepositoryItem updateRepositoryItem(RepositoryItem anItem) throws ServiceException;	
	public RepositoryItem updateRepositoryItem(RepositoryItem anItem, ByteArray content) throws ServiceException;	
	public RepositoryItem createRepositoryItem(RepositoryItem anItem, ByteArray content) throws ServiceException;
	
	public void deleteRepositoryItem(RepositoryItem anItem) throws ServiceException;
	
	public RepositoryItem getMatchingItem(RepositoryItem anItem) throws ServiceException;
	
	// Policy
	public ArrayList getPoliciesForRole(Role aRole) throws ServiceException;
	/**
	 * Policy and response lookups mirror each other: by Role, all of them, or by Integer id.
	 */
	public ArrayList getAllPolicies() throws ServiceException;
	
	public Policy getPolicyFromID(Integer anID) throws ServiceException;
	
	// Responses

	public ArrayList getResponsesForRole(Role aRole) throws ServiceException;
	public ArrayList getAllResponses() throws ServiceException;
	
	public Response getResponseFromID(Integer anID) throws ServiceException;

	// Binary Data
	
	public int createBinaryData(BinaryData aBinary) throws ServiceException;
	/**
	 * Binary data create and delete return an int while update returns nothing;
	 * getBinaryDataByType filters by an Integer type, a Date and a Boolean flag.
	 */
	public int deleteBinaryData(BinaryData aBinary) throws ServiceException;
	public BinaryData getBinaryData(Integer theId) throws ServiceException;
	public List getBinaryDataByType(Integer aType, Date date, Boolean flag) throws ServiceException;
	public void updateBinaryData(BinaryData aBinary) throws ServiceException;
	
	
	/**
	 * Builds a license from a message type, raw ByteArray license data, a client id and a domain
	 * key string.
	 */
	public IssLicense createLicense(String aMsgType,
										ByteArray aLicenseData,
										Integer clientId,
										String aDomainKey) throws ServiceException;

	public List getAllLicenses() throws ServiceException;
	/**
	 * Deletion takes an array of licenses and a domain key, the same kind of key
	 * getAllLicensesByIdentity filters by.
	 */
	public void deleteLicense(IssLicense[] licences, String domainKey) throws ServiceException;
	public LicenseComplianceMessages getLicenseWarningMessages() throws ServiceException;
	public BinaryData getProperties(SensorInfo aSensor)	throws ServiceException;
	public List getLicenseStats() throws ServiceException;
	public List getAllLicensesByProdNameId(Integer aProductId) throws ServiceException;
	public List getAllLicensesByIdentity(String domainKey) throws ServiceException;
	public List getLicenseContactInfo() throws ServiceException;
	
	/**
	 * Returns the log contents as a StringBuffer, chosen by sensor id string and log file name.
	 */
	public StringBuffer getSensorLogFile(String sensorID, String logFileName) throws ServiceException;
	

	public Vector getAllDesktopLicenses() throws ServiceException;
	public void updateDesktopLicenseProperty(Integer OID, Integer sensorID,	String prop) throws ServiceException;	
	public ByteArray getLicenseContents(Integer licenseOID) throws ServiceException;
	public ByteArray getAllLicensesContents() throws ServiceException;	
    
	
	/**
	 * Sends a raw Map message for an Integer oid and returns a raw Map, so message keys and values
	 * are not typed by this contract.
	 */
	public Map sendMessage(Integer oid, Map msg) throws ServiceException;	
	public String getWebAuthTokenIdForUser(User user) throws ServiceException;
	
	public Date getServerTime() throws ServiceException;
	public String getCommaDelimitedServerIPs() throws ServiceException;	
	
	/**
	 * Two overloads count scans in progress: by group with an autoStopEnabledAt flag, or by a
	 * single site range item.
	 */
	public Integer getScansInProgress(Group group, Boolean autoStopEnabledAt) throws ServiceException;
	public Integer getScansInProgress(SiteRangeItem anItem) throws ServiceException;
	
	/**
	 * Takes an ArrayList of ids and the target event collector SensorInfo, and returns a raw List.
	 */
	public List reassignEventCollector(ArrayList ids,SensorInfo eventCollector) throws ServiceException;
	public void setServerTraceLevel(Integer level, Integer component, SPCoreEnum enm) throws ServiceException;	
	public Map getSensorCountByRole() throws ServiceException;
	public void addAudit(AuditConstant auditConstant, Integer contextOID) throws ServiceException;
	public void auditPatchManagement(AuditConstant auditConstant, String fileName) throws ServiceException;
	
	//secondary site
	public Boolean isSecondarySite() throws ServiceException;
	public void setAsSecondarySite(Boolean secSite, String sName) throws ServiceException;
	public ArrayList downloadDatabaseLog(String fileName,String folderkey) throws ServiceException;
	
	public boolean foundAgentVersion(Integer aid, String type) throws ServiceException;
	public ArrayList getDefaultServerTraceLevel() throws ServiceException;
	
	/**
	 * Declares DBSException instead of the ServiceException used by most methods here.
	 */
	public void cancelQuery(Integer oid, String proc) throws DBSException;
	
	public List deleteUserSpecificCommandJobs(Integer userId, Integer agentId) throws ServiceException;
    public Integer alreadyExistAgent(Integer agentId) throws ServiceException;
    
    public void downloadAppServerWindowsEventLog() throws ServiceException;
    public void downloadAgentPropertiesLog() throws ServiceException;
    public void downloadComponentHealthLog() throws ServiceException;
    /**
     * Declares no checked exception, unlike the three download methods above.
     */
    public void deleteDBSIFilesOnServer();
   
    public List getAllPendingJobs(User user) throws ServiceException;
    /**
     * Takes typed lists of deployment jobs and report schedules for the user, while
     * getAllPendingJobs returns a raw List.
     */
    public void cancelAllPendingJobs(User user,List<DeploymentJob> deployments, List<ReportSchedule> jobs) throws ServiceException;
}
