/*
 * Registers sensors for a deployment-manager component by pulling register requests through the
 * native SDK wrapper, pairing each with a register-sensor action job, and adding the sensors to
 * the database once a request reports success. Two hashtables hold the shared state: htRegRequest
 * keys unfulfilled requests by request ID, and htRequestJobs keys waiting jobs by job ID. A job's
 * argument string is the request ID that links the two. When auto-configured, construction
 * restores unfinished jobs from the database and a config change fetches and matches requests. An
 * opened control channel leads to a policy file with site info and key names, which is sent with
 * the key files to the remote auto-reg directory.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.ActionJobDAO;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.IssdkDaemon;
import net.talvomex.rssp.issdk.IssdkDeploymentManager;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.issdk.RegRequest;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.IPUtils;
import net.talvomex.util.StringUtil;

public class DeploymentManager extends IssComponent {

	/**
	 * Constructor.
	 */
	public DeploymentManager() throws DBSException {
	}

	/**
	 * Constructor.
	 */
	public DeploymentManager(int iComponentID) throws DBSException {
		// Only auto-configured components restore unfinished register jobs; field initializers
		// such as htRequestJobs have run by this point because super has returned.
		super(iComponentID);
		if (isAutoConfiged()) {
			findRegisterJobsFromDatabase();
		}
	}

	/**
	 * Builds the component from a DAO. Pending register jobs are loaded when
	 * the component is auto-configured.
	 */
	public DeploymentManager(IssComponentDAO dao) throws DBSException {
		// Same restore step as the ID constructor, done after the DAO-based base setup.
		super(dao);
		if (isAutoConfiged()) {
			findRegisterJobsFromDatabase();
		}
	}

	/**
	 * 
	 * @return boolean
	 * @param iActionJobType
	 *            int
	 */
	public boolean canProcessJob(int iActionJobType) {
		// A DeploymentManager can process the following types of jobs.
		return (iActionJobType == 13)
				|| (iActionJobType == 8)
				|| (iActionJobType == 7);
	}

	/**
	 * Loads the register requests when the component is auto-configured.
	 */
	protected void onConfigChanged() {
		// Base config handling runs first. Requests are then fetched and matched only when
		// auto-configured, and loadRegRequest casts issdkComponent to the deployment-manager
		// wrapper.
		super.onConfigChanged();
		if (isAutoConfiged()) {
			loadRegRequest();
		}
	}

	/**
	 * Processes DeploymentManager action jobs. Common actions are handled by
	 * the base class, all other jobs register sensors.
	 * 
	 * @return int
	 * @param job
	 *            ActionJob
	 */
	public int processJob(ActionJob job) {
		// A job this component cannot handle gets return code 2, and a localized message naming
		// the sensor and action type is logged and stored as the job result.
		if (!canProcessJob(job)) {
			Object[] errors = { ServerSideRoleManager.getInstance().getSensor(
					getRoleID()).getName(),
					CommandConstants.getName(job.getActionType()) };
			BundleMessage message = new BundleMessage(CCEngine
					.getBundleFileName(), "IssComponent.InvalidActionType",
					errors);
			CCEngine.error(this, message.renderMessage());
			setActionJobResult(message.renderMessage());
			return 2;
		}

		int iReturn = 2;
		// Common actions go to the base class; any Throwable it raises leaves iReturn at 2, so the
		// job counts as failed.
		if (isCommonAction(job.getActionType())) {
			try {
				iReturn = processCommonActionJob(job);

			} catch (Throwable t) {
			}
			return iReturn;
		}

		// Every other accepted job is handled as a register-sensor job whose arguments hold a
		// request ID.
		return registerSensors(job);

	}

	/**
	 * Returns how many components were inserted: 0 if the first insert throws, 1 for an ordinary
	 * sensor, and 2 for a databridge, which also adds a scanner component and a tracking job. An
	 * invalid IP or unknown type throws before anything is written; later errors are logged and
	 * only leave the count where it stopped.
	 */
	private int registerSensors(RegRequest request, int iActionDetailsID)
			throws IssdkException, DBSException {
		int iNumberOfSensorRegistered = 0;
		String strIpAddress = request.getSensorIP();
		if (!IPUtils.isValid(strIpAddress)) {
			throw new IssdkException("Invalid IP:'" + strIpAddress + "'.");
		}
		int iRoleID = ServerSideRoleManager.getInstance()
				.getRoleIdByEngineTypeName(request.getSensorType());
		// The role is looked up from the request's type name, and a role ID of 4 is rejected as an
		// unknown sensor type.
		if (iRoleID == 4) {
			throw new IssdkException("Unknown sensor type:'"
					+ request.getSensorType() + "'.");
		}
		String strSensorName = request.getSensorName();
		String strGUID = request.getSensorUUID();

		// If we're registering a data bridge, try to open control channel to
		// the daemon first.
		if (strSensorName
				.equalsIgnoreCase("Internet_Scanner_Databridge")) {
			tryOpenControlChannleToDaemon(strIpAddress);
		}

		try {
			// register Engine
			IssComponentDAO.registerComponent(iRoleID, strIpAddress,
					strSensorName, strGUID);
			iNumberOfSensorRegistered++;

			// Keys are pushed after the insert; trySendPublicKeys logs its own errors, so a failed
			// key push never undoes the registration.
			trySendPublicKeys(strIpAddress, strSensorName);

			// Manually register Internet Scanner along with databridge
			if (strSensorName
					.equalsIgnoreCase("Internet_Scanner_Databridge")) {
				boolean bAddSuccess = false;
				String strErrorMessage = "";
				// A second component with role 6 and the name Internet_Scanner is added at the
				// same IP with no GUID.
				IssComponentDAO.registerComponent(6, strIpAddress,
						"Internet_Scanner", null);
				iNumberOfSensorRegistered++;
				bAddSuccess = true;

				trySendPublicKeys(strIpAddress, "Internet_Scanner");

				//
				// After the register operation we would like to track it, so
				// add a job to track it.
				//

				try {
					// The tracking job is written under this component and the caller's action
					// details ID, stamped with the current GMT time; a DBSException here is only
					// logged and does not change the count.
					ActionJob aJob = new ActionJob();
					aJob.setComponentID(getComponentID());
					aJob
							.setActionType(CommandConstants.REGISTER_SENSOR);
					aJob.setActionDetailsID(iActionDetailsID);
					aJob.setJobStartTime(DateTime.getGMTCurrentDateTime());
					if (bAddSuccess) {
						aJob.setJobState(ActionJobConstants.STATUS_COMPLETED);
						aJob
								.setResult(CCEngine.getResourceBundle().getString(
										"DeploymentManager.InternetScannerIsRegistered"));
					} else {
						aJob.setJobState(ActionJobConstants.STATUS_FAILED);
						aJob.setResult(strErrorMessage);
					}
					aJob.add();
				} catch (DBSException dbse) {
					CCEngine.error(this,
							"Failed to add a job for registering Internet Scanner.");
				}
			}
		} catch (Throwable t) {
			// The Throwable is logged and not rethrown, so the caller still marks the job
			// completed with the count reached so far, e.g. 1 if the scanner insert threw.
			CCEngine.error(this, "Exception registering sensor.", t);
		}

		return iNumberOfSensorRegistered;
	}

	/**
	 * Process a job of action type REGISTER_SENSOR. Jobs are kept in
	 * htRequestJobs until the register request with the matching ID got from
	 * the DeploymentManager has succeeded or failed.
	 * 
	 * @param job
	 * @return the result code of the job
	 */
	private int registerSensors(ActionJob job) {
		// Return codes are 0 for completed, 2 for failed and 3 for still pending; the default of 2
		// covers any Throwable caught by the outer handler.
		int returnCode = 2;
		RegRequest request = null;
		try {
			// The job is stored before the lookup so it keeps waiting even if its request is
			// unknown. The arguments are parsed with new Long, so a non-numeric or padded value
			// throws and ends in the outer catch.
			htRequestJobs.put(new Integer(job.getActionJobID()), job);
			String strArguments = job.getArguments();
			request = (RegRequest) htRegRequest.get(new Long(strArguments));

			// always check the request's status first
			String status = request.getStatus();
			// Status text is compared ignoring case: Success registers, Failed fails the job, and
			// any other value keeps it waiting.
			if (status.equalsIgnoreCase("Success")) {
				// do the actual register work
				try {
					int iNumberOfSensors = registerSensors(request, job
							.getActionDetailsID());

					Object[] bmObjects = { new Integer(iNumberOfSensors) };
					BundleMessage message = new BundleMessage(CCEngine
							.getBundleFileName(),
							"DeploymentManager.SensorsRegistered", bmObjects);
					// The message carries the count returned above, e.g. 2 for a databridge
					// request.
					job.setResult(message.safeRenderMessage());
					job.updateJobState(ActionJobConstants.STATUS_COMPLETED);
					returnCode = 0;
				} catch (DBSException dbse) {
					String message = dbse.getMessage();
					CCEngine.error(this, message, dbse);
					job.setResult(message);
					job.updateJobState(ActionJobConstants.STATUS_FAILED);
					returnCode = 2;
				} catch (IssdkException issdke) {
					String message = issdke.getMessage();
					CCEngine.error(this, message, issdke);
					job.setResult(message);
					job.updateJobState(ActionJobConstants.STATUS_FAILED);
					returnCode = 2;
					issdke.printStackTrace();
				} catch (Throwable e) {
					String message = e.getMessage();
					CCEngine.error(this, message);
					job.setResult(message);
					job.updateJobState(ActionJobConstants.STATUS_FAILED);
					returnCode = 2;
					e.printStackTrace();
				} finally {
					// Both maps drop the pair whether registration succeeded or threw, so a later
					// status for the same request no longer finds this job.
					htRequestJobs.remove(new Integer(job.getActionJobID()));
					htRegRequest.remove(new Long(request.getRequestID()));
				}
			} else if (status.equalsIgnoreCase("Failed")) {
				job.setResult(CCEngine.getResourceBundle().getString(
						"DeploymentManager.AutoRegisterSensorFailed"));
				job.updateJobState(ActionJobConstants.STATUS_FAILED);
				returnCode = 2;

				// A failed request is also removed from both maps; only the job's result and state
				// are written.
				htRequestJobs.remove(new Integer(job.getActionJobID()));
				htRegRequest.remove(new Long(request.getRequestID()));

			} else {
				// Neither success nor failure: the request is still pending,
				// so keep the job and wait for the next status.
				job.setResult(request.getMessage());
				// update persists the latest progress message from the request; the job goes back
				// under the same key and the caller gets 3.
				job.update();
				htRequestJobs.put(new Integer(job.getActionJobID()), job);
				returnCode = 3;
			}
		} catch (Throwable t) {
			CCEngine.error("Exception processing register-sensor job.", t);
		}

		return returnCode;
	}

	/**
	 * Holds the requests from the latest load; the same Vector is cleared and refilled on each
	 * reload, so a reference obtained from getRegRequest changes with it.
	 */
	private Vector vecRegRequest = null;

	/**
	 * A convenient method to get the current register requests read from
	 * DeploymentManager.
	 * 
	 * @return java.util.Vector
	 */
	public Vector getRegRequest() {
		return vecRegRequest;
	}

	/**
	 * Read register requests from DeploymentManager, and create action details
	 * for each register request fetched.
	 */
	private void loadRegRequest() {
		if (vecRegRequest == null) {
			vecRegRequest = new Vector();
		} else {
			vecRegRequest.removeAllElements();
		}
		// The wrapper fills vecRegRequest in place for this site's name and IP; 0 means success,
		// and any other code is turned into text by getErrorMessage.
		int iReturnCode = ((IssdkDeploymentManager) issdkComponent)
				.getRegRequests(getSiteName(), getSiteIpAddress(),
						vecRegRequest);
		if (iReturnCode == 0) {// Success
			CCEngine.debug(this, vecRegRequest.size()
					+ " register request(s) got from DeploymentManager "
					+ getSensorNameWithID());
			// Each fetched request is either matched to a waiting job and processed at once, or
			// cached with new action details created for it.
			for (int i = 0; i < vecRegRequest.size(); i++) {
				RegRequest request = (RegRequest) vecRegRequest.elementAt(i);
				createActionDetails(request);
				CCEngine.debug(this, request.toString());
			}
		} else {
			CCEngine.error(this,
					"Failed to get register request from DeploymentManager "
							+ getSensorNameWithID() + "."
							+ issdkComponent.getErrorMessage(iReturnCode));
		}
	}

	public void updateInfo(boolean bForce) {
		super.updateInfo(bForce);
	}

	public void createIssdkComponent() {
		// Only the first DeploymentManager to reach this line becomes the static instance;
		// unmanaged components and those with an empty IP then get no SDK wrapper.
		if (getInstance() == null) {
			setInstance(this);
		}
		if (isNotManaged()) {
			return;
		}
		// If the IP Address is null, then don't create an IssdkComponent for
		// this
		if (checkEmptyIpAddress()) {
			return;
		}

		try {
			// The wrapper gets this object as its callback and the component's logging level. The
			// XPU date is passed in seconds, e.g. 1,000,000,000,000 ms becomes 1,000,000,000, or 0
			// when no date is set.
			issdkComponent = new IssdkDeploymentManager(getComponentID());
			issdkComponent.setTraceLevel(getLoggingLevel());
			issdkComponent.setJNICallback(this, true);
			issdkComponent.echoMessageToJava(true);

			if (componentDAO.getXPUDateCalendar() != null) {

				issdkComponent.setXpuContentDate(componentDAO
						.getXPUDateCalendar().getTimeInMillis() / 1000);
			} else {
				issdkComponent.setXpuContentDate(0);
			}
		} catch (IssdkException e) {
			// An IssdkException from any step above is logged and not rethrown.
			CCEngine.error(this, e.getMessage(), e);
		}
	}

	/**
	 * Temp policy file we create for DM automatic registration.
	 */
	private String m_strTempPolicyFileName = null;

	public String getTempPolicyFileName() {
		return m_strTempPolicyFileName;
	}

	public void setTempPolicyFileName(String name) {
		m_strTempPolicyFileName = name;
	}

	/**
	 * 
	 * The site name is retrieved from SP
	 * 
	 * @return the site name, or the site IP with "(No Name)" if it is empty
	 */
	public String getSiteName() {
		// Get Site info from SP
		String strSiteName = SPDatabase.getSiteName();
		if (StringUtil.isNullOrEmpty(strSiteName)) {
			strSiteName = getSiteIpAddress() + "(No Name)";
		}
		return strSiteName;
	}
	
	public void writeProperties() {
		// Site info is loaded once until refresh or refreshStatus clears the flag.
		if (!m_bSiteInfoLoaded.getValue()) {
			loadSiteInfo();
		}
		// Name/value lines end with a semicolon and CRLF, while key lines below end with a bare
		// CRLF. The separator between name and value is a tab, =S, then a tab.
		String strNewLine = ";\r\n";
		setTempPolicyFileName("SP_" + getSiteName()
				+ "@" + getSiteIpAddress() + ".info");
		String strString = "\t=S\t"; // separator between name and value
		// write the properties file.
		try {
			// The path is built by plain concatenation, so the temp base directory needs a
			// trailing separator.
			File tempFile = new File(getTempBaseDirectory()
					+ getTempPolicyFileName());
			// DataOutputStream.writeBytes keeps only the low byte of each char, so site names
			// outside ASCII are not written as they are.
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(
					tempFile));
			// [\]
			dos.writeBytes("--SPRegisterPolicy 1.0--\r\n");
			dos.writeBytes("[\\]" + strNewLine);
			dos.writeBytes("SiteName" + strString + getSiteName() + strNewLine);
			dos
					.writeBytes("SiteIP" + strString + getSiteIpAddress()
							+ strNewLine);
			dos.writeBytes("KeyAdminName" + strString + CCEngine.getMasterName()
					+ strNewLine);
			// [\Keys\]
			dos.writeBytes("[\\Keys\\]" + strNewLine);
			// Key names are numbered from key1 in list order; a null list leaves the Keys section
			// with only its header.
			Vector vecKeys = CCEngine.getPublicKeys();
			if (vecKeys != null) {
				String key;
				for (int i = 0; i < vecKeys.size(); i++) {
					key = (String) vecKeys.elementAt(i);
					dos.writeBytes("key" + (i + 1) + strString + key
							+ "\r\n");
				}
			}
			dos.close();
		} catch (IOException ioe) {
			CCEngine.error(this,
					"IOException while writing properties for DeploymentManager."
							+ ioe.getMessage(), ioe);
		} catch (Exception e) {
			CCEngine.error(this,
					"Exception while writing properties for DeploymentManager."
							+ e.getMessage(), e);
		}
	}

	/**
	 * Matches a register request with a pending job, or creates the action
	 * details for a new request.
	 * 
	 * @param request
	 */
	private void createActionDetails(RegRequest request) {
		boolean bNeedCreateNewRecord = true;
		String strRequestID = String.valueOf(request.getRequestID());
		// A job matches when its trimmed arguments equal the request ID as text; the request is
		// cached and the job processed at once.
		for (Iterator it = htRequestJobs.values().iterator(); it.hasNext();) {
			ActionJob aJob = (ActionJob) it.next();
			if (aJob.getArguments().trim().equals(strRequestID)) {
				// Request found in the current job list, do register work
				bNeedCreateNewRecord = false;
				aJob.setResult(request.getMessage());
				aJob.update(); 
				htRegRequest.put(new Long(request.getRequestID()), request);
				// register Sensors immediately
				registerSensors(aJob);
				break;
			}
		}

		// With no waiting job, a request already in htRegRequest only has its cached copy
		// replaced, so repeated loads create no duplicate action details.
		if (bNeedCreateNewRecord) {
			bNeedCreateNewRecord = !htRegRequest.containsKey(new Long(request
					.getRequestID()));
			if (!bNeedCreateNewRecord) {
				htRegRequest.put(new Long(request.getRequestID()), request);
			}
		}

		// A new request gets a REGISTER_SENSOR action details row scheduled for now, with the
		// request ID as its argument; the finally block caches the request even if the insert
		// fails.
		if (bNeedCreateNewRecord) {
			try {
				ActionDetailsDAO add = new ActionDetailsDAO();
				add.setComponentID(getComponentID());
				add.setNextRunDate((GregorianCalendar) GregorianCalendar
						.getInstance());
				add.setActionType(CommandConstants.REGISTER_SENSOR);
				add.setRoleID(getRoleID());
				add.setScheduledBy("Deployment Manager");
				add.setLastModifiedBy(CCEngine.getEngineUserName());
				add.setArguments(String.valueOf(request.getRequestID()));
				add.add();
			} catch (DBSException dbse) {
				CCEngine.error(dbse.getMessage(), dbse);
			} finally {
				htRegRequest.put(new Long(request.getRequestID()), request);
			}
		}
	}

	/**
	 * Load the pending jobs of the action type REGISTER_SENSOR of this
	 * DeploymentManager into htRequestJobs.
	 */
	private void findRegisterJobsFromDatabase() {
		// Restores this component's register jobs whose state is not completed, failed, deleted or
		// pending, keyed by job ID with their arguments; the start time is left null.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		DBSException error = null;

		try {
			conn = DBSManager.getConnection();
			StringBuffer query = new StringBuffer(
				"SELECT AJ.ActionJobID, AJ.ActionDetailsID, AJ.ActionState, AD.Arguments\n");
			query.append("FROM   ActionJob AJ, ActionDetails AD\n");
			query.append("WHERE  AJ.ActionDetailsID = AD.ActionDetailsID\n");
			query.append("AND    AJ.ComponentID = ?\n");
			query.append("AND    AD.ActionType = ?\n");
			// The four placeholders are bound below to the excluded states, in the order given.
			query.append("AND    AJ.ActionState NOT IN (?,?,?,?)\n"); 
			pstmt = conn.prepareStatement(query.toString());
			pstmt.setInt(1,getComponentID());
			pstmt.setInt(2,CommandConstants.REGISTER_SENSOR);
			pstmt.setInt(3, ActionJobConstants.STATUS_COMPLETED);
			pstmt.setInt(4, ActionJobConstants.STATUS_FAILED);
			pstmt.setInt(5, ActionJobConstants.STATUS_DELETED);
			pstmt.setInt(6, ActionJobConstants.STATUS_PENDING);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Columns are read by position: job ID, details ID, state, then arguments.
				ActionJob aJob = new ActionJob(new ActionJobDAO(rs.getInt(1),
						rs.getInt(2), getComponentID(), (Calendar) null, rs
								.getInt(3)));
				aJob.setArguments(rs.getString(4));
				htRequestJobs.put(new Integer(aJob.getActionJobID()), aJob);
			}
		} catch (SQLException sqle) {
			CCEngine.error(this,
					"SQLException while getting register jobs from database."
							+ sqle.getMessage(), sqle);
		} catch (DBSException dbse) {
			CCEngine.error(this,
					"DBSException while getting register jobs from database."
							+ dbse.getMessage(), dbse);
		} catch (Exception e) {
			CCEngine.error(this,
					"Exception while getting register jobs from database."
							+ e.getMessage(), e);
		} finally {
			// Result set, statement and connection are handed to DAOCommon.close on every path.
			DAOCommon.close(rs, pstmt, conn);
		}
	}

	/**
	 * Prepare the files for automatic registration.
	 * 
	 * @param nStatus
	 *            int, open control channel status
	 * @param nChange
	 *            int
	 */
	protected void onOpenControlChannelComplete(int nStatus, int nChange) {
		// Base handling runs first; with status 0 and auto-configuration, the auto-reg directory
		// is read from the wrapper, since sendFiles builds its destinations from it.
		super.onOpenControlChannelComplete(nStatus, nChange);

		if (nStatus == 0) {
			if (isAutoConfiged()) {

				// now the DM has been connected, so we can finally create the
				// policy file with the site information and public keys.

				// first get auto reg directory from DM
				setAutoRegDir(((IssdkDeploymentManager) issdkComponent)
						.getAutoRegDir());
				// writeProperties runs before sendFiles so the policy file name is set and the
				// file exists when it is sent.
				writeProperties();
				sendFiles();
			}
		}
	}

	/**
	 * Send 1)public key and 2)policy files to DeploymentManager.
	 */
	public void sendFiles() {
		try {
			// Key files go from the local install Keys folder to the remote auto-reg Keys folder;
			// both paths are joined by concatenation, so the auto-reg directory needs a trailing
			// separator.
			String strDestinationDir = getAutoRegDir() + "Keys"
					+ File.separator;
			String strSourceDir = CCEngine.getInstallBaseDir() + "Keys"
					+ File.separator;
			// Sending happens only when acquireMaster returns 0, and releaseMaster follows. A
			// failed key send is logged and the loop goes on with the next key.
			int iReturnCode = acquireMaster();
			if (iReturnCode == 0) {
				Vector vecKeys = CCEngine.getPublicKeys();
				if (vecKeys != null) {
					String keyName;
					for (int i = 0; i < vecKeys.size(); i++) {
						keyName = (String) vecKeys.elementAt(i);
						iReturnCode = issdkComponent.sendFile(strSourceDir,
								keyName, strDestinationDir, keyName, true);
						if (iReturnCode != 0) {
							CCEngine.error(this,
									"Failed to send key file " + keyName
											+ " to DeploymentManager "
											+ getSensorNameWithID() + "."
											+ issdkComponent
													.getErrorMessage(iReturnCode));
						} else {
							CCEngine.debug(this, "Send key file " + keyName
									+ " to DeploymentManager "
									+ getSensorNameWithID() + " completed.");
						}
					}
				}
				// The policy file is sent from the temp directory to the auto-reg directory root
				// under the same name.
				iReturnCode = issdkComponent.sendFile(getTempDirectory(),
						getTempPolicyFileName(), getAutoRegDir(),
						getTempPolicyFileName(), true);
				if (iReturnCode != 0) {
					CCEngine.error(this, "Failed to send policy file"
							+ " to DeploymentManager " + getSensorNameWithID()
							+ "." + issdkComponent.getErrorMessage(iReturnCode));
				} else {
					CCEngine.debug(this, "Send policy file"
							+ " to DeploymentManager " + getSensorNameWithID()
							+ " completed.");
				}
				releaseMaster();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void Offline(int iActionJobId) {

	}

	protected boolean safeToCleanup() {
		return true;
	}

	/**
	 * Auto reg directory got from the DeploymentManager.
	 */
	private String m_strAutoRegDir = null;

	public void setAutoRegDir(String dir) {
		m_strAutoRegDir = dir;
	}

	public String getAutoRegDir() {
		return m_strAutoRegDir;
	}

	/**
	 * htRegRequest contains the register requests got from the
	 * DeploymentManager that are not yet fulfilled. Key: RequestID (Long)
	 * Value: a RegRequest. htRequestJobs contains the register-sensor jobs
	 * waiting for their request. Key: ActionJobID (Integer) Value: an
	 * ActionJob.
	 */
	private Hashtable htRegRequest = new Hashtable();
	private Hashtable htRequestJobs = new Hashtable();

	public void refresh() {
		// Clearing the flag makes the next writeProperties reload site info. Here only
		// loadSiteInfo and sendFiles run, so the policy file resent is the one named by the last
		// writeProperties call.
		m_bSiteInfoLoaded.setValue(false);
		super.refresh();
		if (isAutoConfiged()) {
			loadSiteInfo();
			sendFiles();
		}
	}

	public int refreshStatus(ActionJob job) {
		// Same reload and resend as refresh, done before the base status refresh whose result is
		// returned.
		m_bSiteInfoLoaded.setValue(false);
		if (isAutoConfiged()) {
			loadSiteInfo();
			sendFiles();
		}
		return super.refreshStatus(job);
	}

	/**
	 * getDetailedInfo
	 * 
	 * @return java.util.Vector
	 */
	public Vector getDetailedInfo() {
		Vector vecData = new Vector();
		String strStatus = ComponentConstants
				.getSensorStatusString(getStatus());
		// The status gains up to two suffixes, giving <status> - <waiting message> - <state
		// description> when both apply.
		if (isWaitForUserInteraction()) {
			strStatus += " - " + m_strWaitingMessage;
		}
		if (!StringUtil.isNullOrEmpty(getStateDescription())) {
			strStatus += " - " + getStateDescription();
		}
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"), strStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getVersion());
		addXpuStatusToDetailInfo(vecData);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastInstalledXPU"), getLastInstalledXPU());
		addRowToVector(vecData, DETAILS_INFO_SITE_NAME, getSiteName());
		addRowToVector(vecData, DETAILS_INFO_SITE_IP, getSiteIpAddress());
		// The XPU date row appears only when the date text is non-empty.
		if (!StringUtil.isNullOrEmpty(getXpuDateString())) {
			addRowToVector(vecData, DETAILS_INFO_XPU_DATE, getXpuDateString());
		}
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"), OptionFlag
				.getShortDescriptionByOption(getOptionFlag()));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.ControlPort"), getDaemonPort(), engineRes.getString("OtherInfoDialog.Default"));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.MasterConsole"), getMasterConsole());
		addRowToVector(vecData, DETAILS_INFO_CONTROL_CHANNEL,
				getControlChannelStatusString());
		// A null or empty GUID is normalized to an empty string before its row is added.
		if (StringUtil.isNullOrEmpty(getGUID())) {
			setGUID("");
		}
		addRowToVector(vecData, DETAILS_INFO_ENGINE_UUID, getGUID());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"),
				getLastModifiedBy() + " at " + getLastModifiedAt() + "(GMT)");
		return vecData;
	}

	/**
	 * The Site IP address, loaded from the database.
	 */
	private static String m_strSiteIpAddress = "";

	/**
	 * The IP is static, so setting it on any instance changes it for every DeploymentManager.
	 */
	public void setSiteIpAddress(String ip) {
		m_strSiteIpAddress = ip;
	}

	public String getSiteIpAddress() {
		// An empty cache triggers a database load. If it is still empty, the engine host's own IP
		// is returned without being cached, so the next call queries again.
		if (StringUtil.isNullOrEmpty(m_strSiteIpAddress)) {
			loadSiteInfo();
		}
		if (StringUtil.isNullOrEmpty(m_strSiteIpAddress)) {
			return CCEngine.getHostIpAddrees();
		}
		return m_strSiteIpAddress;
	}

	/**
	 * Check to see if the Site IP address is already loaded success or not.
	 */
	private SynchronizedBoolean m_bSiteInfoLoaded = new SynchronizedBoolean(
			false);

	/**
	 * Get site information from database.
	 */
	private void loadSiteInfo() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			// Site 1 in Sites is tried first; with no such row, the DM_IP attribute in Version is
			// used, and the loaded flag is set only when one of them yields a row.
			String query = "SELECT SiteID,IpAddress FROM Sites WHERE SiteID = 1";
			rs = stmt.executeQuery(query);
			if (rs.next()) {
				setSiteIpAddress(rs.getString(2));
				m_bSiteInfoLoaded.setValue(true);
			} else {
				rs = stmt
						.executeQuery("SELECT  AttributeName,AttributeValue FROM Version WHERE AttributeName = 'DM_IP'");
				if (rs.next()) {
					setSiteIpAddress(rs.getString(2));
					m_bSiteInfoLoaded.setValue(true);
				} else {
					CCEngine.error(this, "Failed to find Site IP Address");
				}
			}
		} catch (SQLException sqle) {
			CCEngine.error(this,
					"SQLException while getting site information from database."
							+ sqle.getMessage(), sqle);
		} catch (Exception e) {
			CCEngine.error(this,
					"Exception while getting site information from database."
							+ e.getClass().getName() + ":" + e.getMessage(), e);
		} finally {
			DAOCommon.close(rs, stmt, conn);
		}
	}

	/**
	 * Marks the engine busy unless it is already busy and either the new job
	 * or the current job is of action type 8.
	 */
	public boolean setBusy1(ActionJob job) {
		// m_bBusy serves as the lock, so the check and the set happen as one step. The call
		// refuses only when already busy and either job is an XPRESSUPDATE; otherwise it marks
		// busy and returns true, even if already busy.
		synchronized (m_bBusy) {
			if (isBusy()) {
				if (job.getActionType() == CommandConstants.XPRESSUPDATE
						|| (getCurrentJob() != null && getCurrentJob()
								.getActionType() == CommandConstants.XPRESSUPDATE)) {
					return false;
				}
			}
			m_bBusy.setValue(true);
			return true;
		}
	}

	/**
	 * Set by the first createIssdkComponent call across all instances and never reset in this
	 * class.
	 */
	private static IssComponent instance = null;

	private static void setInstance(IssComponent component) {
		instance = component;
	}

	public static IssComponent getInstance() {
		return instance;
	}

	/**
	 * Opens a separate daemon channel at strIP and finds which of the CerticomNRA and RSA folders
	 * exist under the engine's Keys path. Each local key whose name starts with a supported
	 * prefix, ignoring case, is then pushed.
	 */
	public static void trySendPublicKeys(String strIP, String strSensorName) {
		String strSensor = strSensorName + "@" + strIP;
		try {
			IssdkDaemon daemon = new IssdkDaemon();
			// The open result is cast to int and only 0 counts as connected; the channel is closed
			// and the native instance released in both cases unless something throws.
			int iConnectToDeamon = (int) daemon.openControlChannel(strIP);

			if (iConnectToDeamon == 0) {

				boolean bSupportCerticom = false;
				boolean bSupportRSA = false;

				String strCeritcomNRA = "CerticomNRA";
				String strRSA = "RSA";

				// The engine path and Keys are concatenated directly to name the folder whose
				// children are listed.
				String[] strKeysSubDirs = daemon
						.getChildDirs(daemon.getEnginePath(strSensorName)
								+ "Keys");

				if (strKeysSubDirs != null) {
					for (int i = 0; i < strKeysSubDirs.length; i++) {
						if (strKeysSubDirs[i].equalsIgnoreCase(strCeritcomNRA)) {
							bSupportCerticom = true;
						}
						if (strKeysSubDirs[i].equalsIgnoreCase(strRSA)) {
							bSupportRSA = true;
						}
					}
				}

				if (bSupportCerticom || bSupportRSA) {
					String[] KeyNames = daemon.getLocalEncKeyNames();
					for (int i = 0; i < KeyNames.length; i++) {
						String strKeyName = KeyNames[i];
						boolean bIsCerticomKey = strKeyName.toLowerCase()
								.startsWith(strCeritcomNRA.toLowerCase());
						boolean bIsRsaKey = strKeyName.toLowerCase()
								.startsWith(strRSA.toLowerCase());

						if ((bIsCerticomKey && bSupportCerticom)
								|| (bIsRsaKey && bSupportRSA)) {
							int iPutKey = daemon
									.putEncKey(strSensorName, strKeyName);

							// After a failed push, that key type is switched off, so later keys
							// with the same prefix are skipped.
							if (iPutKey != 0) {

								CCEngine.error("Failed to send public key "
										+ strKeyName + " to " + strSensor + ","
										+ daemon.getErrorMessage(iPutKey));

								if (bIsCerticomKey) {
									bSupportCerticom = false;
								}

								if (bIsRsaKey) {
									bSupportRSA = false;
								}

							}
						}
					}
				}
			}

			daemon.closeControlChannel();
			daemon.cleanupNativeInstance();

			daemon = null;

		} catch (Throwable t) {
			CCEngine.error("Exception trying to send public keys to "
					+ strSensorName + "@" + strIP + ","
					+ t.getClass().getName() + ":" + t.getMessage(), t);
		}
	}

	/**
	 * Opens and immediately closes a channel; the open result is ignored and any Throwable is
	 * swallowed.
	 */
	public static void tryOpenControlChannleToDaemon(String strIp) {
		try {
			IssdkDaemon daemon = new IssdkDaemon();
			daemon.openControlChannel(strIp);
			daemon.closeControlChannel();
			daemon.cleanupNativeInstance();
		} catch (Throwable t) {

		}
	}

	private boolean isOldDM() {
		boolean bIsOldMD = false;
		String version = this.getIssdkComponent().getVersion();
		// Only the wrapper version 2.0 (SP 2.1), compared ignoring case, counts as the old DM.
		if ("2.0 (SP 2.1)".equalsIgnoreCase(version)) {
			bIsOldMD = true;
		}
		return bIsOldMD;
	}

	public int getUpdateAvailableTypes(Vector vecTypes) {
		int iGetTypesReturn = this.getIssdkComponent().getUpdateAvailableTypes(
				vecTypes);
		// For the old DM the type list is emptied, but the wrapper's return code is still passed
		// through.
		if (isOldDM())
			vecTypes.removeAllElements();
		return iGetTypesReturn;
	}

	public String getIssdkXpuState(Integer nResult, Integer nXpuState) {
		String strErrorMessage = issdkComponent.getXpuState(nResult, nXpuState);
		// an old DM never reports an available update
		int iXpuState = nXpuState.intValue();
		if (iXpuState == 1
				&& isOldDM())
			iXpuState = 0;
		// The stored value is the adjusted state, e.g. 1 from an old DM becomes 0 and other states
		// pass unchanged, while the wrapper's error text is returned as is.
		setXpuUpdatedValue(iXpuState);

		return strErrorMessage;
	}
}
