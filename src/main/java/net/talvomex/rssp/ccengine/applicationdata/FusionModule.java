/*
 * Drives one fusion module through its native SDK component. It builds that component, reacts to
 * control-channel open and close events, and runs the job types it accepts. Policy and response
 * jobs load the item from the database and write it into a per-job temp directory. The file is
 * then sent to the event collectors, each of which is asked to reload its fusion plugin, and
 * finally applied to the module itself; a failed collector send turns a module success into code
 * 2. Public keys fetched from the module live in a static vector and a static loaded flag shared
 * by every instance, and a change in them flags each collector as needing keys.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.db.RepositoryItemDAO;
import net.talvomex.rssp.db.ResponseDAO;
import net.talvomex.rssp.issdk.EncrKey;
import net.talvomex.rssp.issdk.EventSource;
import net.talvomex.rssp.issdk.IssdkEngine;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

/**
 * This is an class extends IssEngine to implement Fusion Module specific feature
 * @see IssEngine
 */
public class FusionModule extends IssEngine
{
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.ccengine.applicationdata.IssEngine#createIssdkComponent()
	 */
	public void createIssdkComponent()
	{
		// The SDK component is only built for a managed module with an IP address; otherwise
		// issdkComponent is left as it was and the first-connect flag is untouched.
		if (isNotManaged())
		{
			return;
		}
		if (checkEmptyIpAddress())
		{
			return;
		}
		try
		{
			// The engine name comes from the role manager entry for role id 16, and the component
			// id ties the SDK object to this database record.
			issdkComponent = new IssdkEngine(ServerSideRoleManager.getInstance().getEngineNameByRoleId(16), getComponentID());
			issdkComponent.setTraceLevel(getLoggingLevel());
			// Registers this object for JNI callbacks, which is how control-channel events such as
			// onOpenControlChannelComplete reach this class.
			issdkComponent.setJNICallback(this, true);
			issdkComponent.echoMessageToJava(true);
			// XPU content date is passed in seconds
			if (componentDAO.getXPUDateCalendar() != null)
			{
				// Milliseconds are divided by 1000 with truncation, so a calendar at 90,500 ms is
				// sent as 90 seconds.
				issdkComponent.setXpuContentDate(componentDAO.getXPUDateCalendar().getTimeInMillis() / 1000L);
			}
			else
			{
				// With no XPU date on record the SDK is given 0 seconds.
				issdkComponent.setXpuContentDate(0L);
			}
			// Reached only if every SDK call above succeeded; an IssdkException skips this and
			// only displays its message.
			setIsFirstConnect(false);
		}
		catch (IssdkException e)
		{
			CCEngine.display(e.getMessage());
		}
	}

	/**
	 * Default constructor, calling IssEngine.IssEngine()
	 * @throws DBSException
	 */
	public FusionModule() throws DBSException
	{
		super();
	}

	/**
	 * Constructor to build a Fusion Module from database
	 * @param lComponentID Fusion module id
	 * @throws DBSException
	 */
	public FusionModule(int lComponentID) throws DBSException
	{
		super(lComponentID);
	}

	/**
	 * Constructor to build a Fusion Module from DAO
	 * @param iComponentDAO DAO of an IssComponent, which is probaly a FusionModule
	 * @throws DBSException
	 */
	public FusionModule(IssComponentDAO iComponentDAO) throws DBSException
	{
		super(iComponentDAO);
	}

	/**
	 * Status 0 means the channel opened. For an auto-configured module it then loads public keys
	 * if they are still needed, caches a changed FCP version, and polls fusion status unless the
	 * module is busy. Any exception in that work is logged and swallowed, so the base handler
	 * below still runs.
	 */
	protected void onOpenControlChannelComplete(int iStatus, int reason) {
		if (iStatus == 0) {
			if (isAutoConfiged()) {
				try {
					if (needLoadPublicKeys()) {
						loadPublicKeys();
					}
					// The cached version starts as "None", so the first successful open normally
					// replaces it with the module's reported value.
					if (!issdkComponent.getFCPVersion().equals(getFcpVersion())) {
						setFcpVersion(issdkComponent.getFCPVersion());
					}
					if (!isBusy()) {
						checkFusionStatus();
					}
				} catch (Exception e) {
					CCEngine.error(this, "Exception in FusionModule.onOpenControlChannelCompleted() " + e.getClass().getName() + ":" + e.getMessage(), e);
					e.printStackTrace();
				}
			}
		}
		// The base handler runs for every status, whether or not the fusion-specific steps above
		// succeeded.
		super.onOpenControlChannelComplete(iStatus, reason);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.ccengine.applicationdata.IssEngine#canProcessJob(net.talvomex.rssp.ccengine.applicationdata.ActionJob)
	 */
	public boolean canProcessJob(ActionJob job)
	{
		// Common actions plus action types 6, 10 and 26 are accepted; processJob uses this as its
		// gate before dispatching.
		return (isCommonAction(job.getActionType()) ||
				(job.getActionType() == 6) || 
						(job.getActionType() == 10) || 
						(job.getActionType() == 26) );
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.ccengine.applicationdata.IssEngine#processJob(net.talvomex.rssp.ccengine.applicationdata.ActionJob)
	 */
	public int processJob(ActionJob job) throws DBSException
	{	
		int iReturnCode = -1;

		int iActionType = job.getActionType();

		// A rejected job gets a FAILED result naming the sensor and the action, and returns -1
		// without the normalisation at the end.
		if (!canProcessJob(job))
		{
			Object[] errors = {ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(), CommandConstants.getName(iActionType)};
			BundleMessage message = new BundleMessage(
					CCEngine.getBundleFileName(), "IssComponent.InvalidActionType", errors);
			setActionJobResult(FAILED + message.renderMessage());
			return -1;
		}

		if (isCommonAction(iActionType))
		{
			// Common actions return the base result as it is, also bypassing the 0/1/2
			// normalisation below.
			return processCommonActionJob(job);
		}
		else if (iActionType == 6)
		{
			// A direct (non-group) policy push detaches the module from its policy group, except
			// when the job was scheduled by iss_ReconcileAD.
			if(!job.isGroupCommand() && getPolicyGroupID() > 0 &&
					!"iss_ReconcileAD".equalsIgnoreCase(job.getActionDetails().getScheduledBy()))
				updatePolicyGroupId(0);
			int iPolicyID = job.getActionDetails().getItemID();
			// The policy is sent to the event collectors as well, with the "update_" prefix; only
			// on 0 is it recorded as the last pushed policy and saved.
			iReturnCode = applyPolicy(iPolicyID, job.getActionJobID(), "update_", true);
			if (iReturnCode == 0)
			{
				setLastPushedPolicyID(iPolicyID);
				update();
			}
		}
		else if (job.getActionType() == CommandConstants.APPLY_RESPONSE_FILE)
		{
			int responseFileID = job.getActionDetails().getItemID();
			// On success the response id is stored on the DAO and saved through update().
			iReturnCode = applyResponseFile(responseFileID, job.getActionJobID());
			if (iReturnCode == 0)
			{
				getComponentDAO().setLastResponseID(responseFileID);
				update();
			}
		}
		else if (job.getActionType() == CommandConstants.APPLY__CENTRAL_ALERTING_RESPONSE_FILE)
		{
			int iPolicyID = job.getActionDetails().getItemID();
			// This file goes to the module only, with the "cac_update_" prefix, and nothing is
			// recorded about it afterwards.
			iReturnCode = applyPolicy(iPolicyID, job.getActionJobID(), "cac_update_", false);
		}

		// Any code other than 0 or 1 becomes 2; for example -1 left over when no branch matched,
		// or a 5 from the apply call, is returned as 2.
		if ((iReturnCode != 0) && 
				(iReturnCode != 1)) iReturnCode = 2;

		return iReturnCode;
	}

	/**
	 * Returns the module's apply code, except that a deleted policy, any exception, or a failed
	 * collector send when bSendToEC is true gives 2.
	 */
	public int applyPolicy(int iPolicyID, int iActionJobID, String prefix, boolean bSendToEC)
	{
		int iReturnCode = 2;

		try {
			LegacyPolicyDAO policy = new LegacyPolicyDAO(iPolicyID);

			// A non-zero deleted flag stops the push; the result text carries no FAILED prefix
			// here.
			if (policy.getDeleted() != 0)
			{
				setActionJobResult(CCEngine.getResourceBundle().getString("IssComponent.PolicyWasDeleted"));
				return 2;
			}

			String tempDir = getTempDirectory(iActionJobID);
			File fileTempDir = new File(tempDir);
			// The per-job path must be a directory: it is created when absent, and a plain file
			// with that name is deleted and replaced by a directory.
			if (fileTempDir.exists() == false)
			{
				fileTempDir.mkdir();
			}
			else if (fileTempDir.isFile())
			{
				boolean success = fileTempDir.delete();
				if (success) fileTempDir.mkdir();
			}

			String tempFileName = getTempFilename(policy);
			// The file name is appended with no separator added, so the directory string is
			// expected to end with one.
			String tempFullFileName = tempDir + tempFileName;
			// Write out to temp file
			policy.writeToFile(tempFullFileName);

			// One failed send marks the whole push as failed, but the loop still offers the file
			// to the remaining collectors.
			boolean bApplyPolicyToFusionSuccess = true;
			if (bSendToEC) {
				String strSendError = "";
				Iterator<EventCollector> it = CCEngine.getEventCollectorList().iterator();
				while (it.hasNext()) {
					EventCollector ec = it.next();
					// The plugin reload is tried only after a successful send; a reload failure is
					// logged but does not change the job result.
					int iSendFileReturned = ec.sendFusionPolicyFile(tempDir, tempFileName);
					if (iSendFileReturned == 0) {
						CCEngine.debug(this, "Send Fusion policy file to EC " + ec.getSensorNameWithID() + " successfully.");
						int iReloadPluginReturned = ec.reloadFusionPlugin();
						if (iReloadPluginReturned == 0) {
							CCEngine.debug(this, "EC " + ec.getSensorNameWithID() + " reload plugin successfully.");
						}
						else {
							CCEngine.error(this, "EC " + ec.getSensorNameWithID() + " failed to load plugin." + issdkComponent.getErrorMessage(iReloadPluginReturned));
						}
					}
					else {
						if (bApplyPolicyToFusionSuccess) {
							bApplyPolicyToFusionSuccess = false;
						}
						String strErrorMessage = "Failed to send Fusion policy to EC " + ec.getSensorNameWithID() + "." + issdkComponent.getErrorMessage(iSendFileReturned);
						CCEngine.error(this, strErrorMessage);
						// Messages are concatenated, so two failed collectors yield both texts in
						// one result string.
						strSendError += strErrorMessage;
					}
				}
				if (!StringUtil.isNullOrEmpty(strSendError)) {
					setActionJobResult(strSendError);
				}
				// Overwritten even with an empty string, so a fully successful push clears an
				// earlier send error.
				strPreviousError = strSendError;
			}

			// The module itself receives the file only after the collectors have been handled,
			// through the base class overload taking a path and prefix.
			iReturnCode = applyPolicy(tempFullFileName, prefix);
			// Only a module success is downgraded; a non-zero module code passes through
			// unchanged.
			if ((iReturnCode == 0) && !bApplyPolicyToFusionSuccess) {
				iReturnCode = 2;
			}

		} catch (IOException ioe) {
			Object[] errors = {ioe.getMessage()};
			BundleMessage message = new BundleMessage(
					CCEngine.getBundleFileName(), "IssComponent.IOExceptionWhileApplyPolicyFile", errors);
			CCEngine.display(message.renderMessage());
			setActionJobResult(FAILED + message.renderMessage());
			iReturnCode = 2;
		} catch (Throwable t) {
			CCEngine.error(this, t.getMessage());
			setActionJobResult(FAILED + t.getMessage());
			iReturnCode = 2;
		}

		return iReturnCode;
	}

	/**
	 * Mirrors applyPolicy but always pushes to the collectors, skips those that are not
	 * auto-configured, and reports a database failure as a missing response id.
	 */
	public int applyResponseFile(int responseFileID, int jobID)
	{
		int iReturnCode = 2;

		try
		{
			ResponseDAO response = new ResponseDAO(responseFileID);
			// Skip deleted responses
			if (response.getDeleted() != 0)
			{
				setActionJobResult(CCEngine.getResourceBundle().getString("IssComponent.ResponseWasDeleted"));
				return 2;
			}

			// The name uses the getTempFilename fallback, such as Response_7.xml for an unnamed
			// response with id 7.
			String strResponseName = getTempFilename(response);

			String tempDir = getTempDirectory(jobID);
			File fileTempDir = new File(tempDir);
			if (fileTempDir.exists() == false)
			{
				fileTempDir.mkdir();
			}
			else if (fileTempDir.isFile())
			{
				boolean success = fileTempDir.delete();
				if (success) fileTempDir.mkdir();
			}

			String tempFileName = tempDir + strResponseName;
			// Write out to temp file
			response.writeToFile(tempFileName);

			String strSendError = "";
			boolean bApplyResponseToFusionSuccess = true;
			Iterator<EventCollector> it = CCEngine.getEventCollectorList().iterator();
			while (it.hasNext()) {
				EventCollector ec = it.next();
				// Skipped collectors neither receive the file nor count as failures.
				if (ec.isNotAutoConfiged()) continue;
				int iSendFileReturned = ec.sendFusionResponseFile(tempDir, strResponseName);
				if (iSendFileReturned == 0) {
					CCEngine.debug(this, "Send Fusion response file to EC " + ec.getSensorNameWithID() + " successfully.");
					int iReloadPluginReturned = ec.reloadFusionPlugin();
					if (iReloadPluginReturned == 0) {
						CCEngine.debug(this, "EC " + ec.getSensorNameWithID() + " reload plugin successfully.");
					}
					else {
						CCEngine.error(this, "EC " + ec.getSensorNameWithID() + " failed to reload plugin." + issdkComponent.getErrorMessage(iReloadPluginReturned));
					}
				}
				else {
					if (bApplyResponseToFusionSuccess) {
						bApplyResponseToFusionSuccess = false;
					}
					String strErrorMessage = "Failed to send Fusion response to EC " + ec.getSensorNameWithID() + "." + issdkComponent.getErrorMessage(iSendFileReturned);
					CCEngine.error(this, strErrorMessage);
					strSendError += strErrorMessage;
				}
			}
			if (!StringUtil.isNullOrEmpty(strSendError)) {
				setActionJobResult(strSendError);
			}
			strPreviousError = strSendError;

			// The response reaches the module only after all collectors were tried.
			iReturnCode = applyResponseFile(tempFileName);
			if ((iReturnCode == 0) && !bApplyResponseToFusionSuccess) {
				iReturnCode = 2;
			}

		} catch (IOException ioe) {
			Object[] errors = {ioe.getMessage()};
			BundleMessage message = new BundleMessage(
					CCEngine.getBundleFileName(), "IssComponent.IOExceptionWhileApplyResponseFile", errors);
			CCEngine.display(message.renderMessage());
			// Unlike applyPolicy's handler, this result text has no FAILED prefix.
			setActionJobResult(message.renderMessage());
			iReturnCode = 2;
		} catch (DBSException dbse) {
			Object[] errors = {getSensorNameWithID()};
			BundleMessage message = new BundleMessage(
					CCEngine.getBundleFileName(), "IssEngine.ResponseFileIDNotFound", errors);
			CCEngine.display(message.renderMessage());
			setActionJobResult(message.renderMessage());
			iReturnCode = 2;
		} catch (Throwable t) {
			// iReturnCode is not reset here; it keeps the value it held when the throwable arose.
			CCEngine.error(this, t.getMessage(), t);
			setActionJobResult(FAILED + t.getMessage());
		}

		return iReturnCode;
	}

	/**
	 * Caches the module's FCP version; "None" until the first open control channel reports a
	 * different value.
	 */
	private String m_strFcpVersion = "None";
	public String getFcpVersion()
	{
		return m_strFcpVersion;
	}
	public void setFcpVersion(String version)
	{
		m_strFcpVersion = version;	
	}

	/**
	 * Shared by every FusionModule instance and null until a key load succeeds. getPublicKeys
	 * hands out a copy taken while holding the vector's own lock; loadPublicKeys swaps in a new
	 * vector rather than changing the old one.
	 */
	private static Vector vecEncryptedKeys = null;
	public static Vector getPublicKeys()
	{
		if (vecEncryptedKeys != null) {
			synchronized (vecEncryptedKeys) {
				return (Vector) vecEncryptedKeys.clone();
			}
		}
		return null;
	}

	/**
	 * Load public encrypted keys from this fusion module and save it to static vecEncryptedKeys
	 */
	private void loadPublicKeys()
	{
		boolean bPublicKeysChanged = false;
		Vector vecCurrentKeys = null;
		if (vecEncryptedKeys != null) {
			// A snapshot of the previous keys is kept so the new set can be compared with it
			// below.
			vecCurrentKeys = (Vector) vecEncryptedKeys.clone();
		}
		
		int myID = getComponentID();

		Vector vecTemp = new Vector();
		CCEngine.debug(this, "Getting public keys from Fusion Module #" + myID);
		// getPubKeys fills vecTemp. On a non-zero code the error is recorded for the details
		// dialog, the shared loaded flag is cleared, and the need-load flag stays set so a later
		// open retries.
		int returnCode = issdkComponent.getPubKeys(vecTemp);
		if (returnCode != 0)
		{
			String errorMessage = "Failed to get public keys from Fusion Module #" + myID + "." + issdkComponent.getErrorMessage(returnCode);
			setLoadPublicKeyError(errorMessage);
			m_bPublicKeysLoaded.setValue(false);
			CCEngine.error(this, errorMessage);
		}
		else
		{
			// The need-load flag is cleared only on a successful fetch.
			setNeedLoadPublicKeys(false);
			vecEncryptedKeys = vecTemp;
			setLoadPublicKeyError("");
			if (vecEncryptedKeys != null)
			{
				CCEngine.debug(this, vecEncryptedKeys.size() + " keys found on Fusion Module #" + myID);
				for (int i = 0; i < vecEncryptedKeys.size(); ++i)
				{
					EncrKey key = (EncrKey)vecEncryptedKeys.elementAt(i);
					CCEngine.debug(this, "Fusion Module #" + myID + " - Public Key(" + i + ") - " + key.getName());
				}
				// Right after a failed load the shared flag is false, so any successful load
				// counts as a change. Otherwise the old and new keys are compared by name and
				// position: previous [A, B] against new [A, C] differ at index 1 and count as
				// changed.
				if (m_bPublicKeysLoaded.getValue() == false) {
					m_bPublicKeysLoaded.setValue(true);
					bPublicKeysChanged = true;
				}
				else {
					boolean bSame = true;
					if (vecCurrentKeys == null) {
						// With no earlier snapshot, only an empty new key set counts as unchanged.
						bSame = vecEncryptedKeys.isEmpty();
					}
					else if (vecCurrentKeys.size() == vecEncryptedKeys.size()) {
						for (int i = 0; i < vecCurrentKeys.size(); ++i) {
							EncrKey key1 = (EncrKey) vecCurrentKeys.elementAt(i);
							EncrKey key2 = (EncrKey) vecEncryptedKeys.elementAt(i);
							if (!key1.getName().equals(key2.getName())) {
								bSame = false;
								break;
							}
						}
					}
					else {
						bSame = false;
					}
					bPublicKeysChanged = !bSame;
				}

				if (bPublicKeysChanged) {
					// Collectors are only ever flagged true from here; nothing in this method
					// clears their need-key flag.
					setECsNeedKeys(true);
				}
			}
		}
	}

	private void setECsNeedKeys(boolean trueOrFalse) {
		Iterator<EventCollector> it = CCEngine.getEventCollectorList().iterator();
		while (it.hasNext()) {
			EventCollector ec = it.next();
			ec.setNeedFusionKey(trueOrFalse);
		}
	}

	/**
	 * Shown after "No" in the public-keys row of the details dialog; it starts as the
	 * waiting-for-connection text and is emptied after a successful load.
	 */
	private String m_strLoadPublicKeyError = WAIT_FOR_VALID_CONNECTION;
	/**
	 * To check if public encrypted keys has been loaded on this Fusion Module
	 */
	private static SynchronizedBoolean m_bPublicKeysLoaded = new SynchronizedBoolean(true);

	/**
	 * Reads the static flag shared by all instances; it starts true before any load has been
	 * tried.
	 */
	public static boolean publicKeysLoaded() {
		return m_bPublicKeysLoaded.getValue();
	}

	/**
	 * @return error message while loading public keys
	 */
	public String getLoadPublicKeyError()
	{
		return m_strLoadPublicKeyError;
	}

	public void setLoadPublicKeyError(String error)
	{
		m_strLoadPublicKeyError = error;
	}

	/**
	 * Starts true so the first successful open of the control channel fetches the keys.
	 */
	private SynchronizedBoolean m_bNeedLoadPublicKeys = new SynchronizedBoolean(true);
	/**
	 * @param trueOrFalse if it needs to load public encrypted keys from this Fusion Module
	 */
	public void setNeedLoadPublicKeys(boolean trueOrFalse)
	{
		m_bNeedLoadPublicKeys.setValue(trueOrFalse);
	}

	/**
	 * @return if it needs to load public encrypted keys from this Fusion Module
	 */
	public boolean needLoadPublicKeys()
	{
		return m_bNeedLoadPublicKeys.getValue();
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.ccengine.applicationdata.IssEngine#refreshStatus(net.talvomex.rssp.ccengine.applicationdata.ActionJob)
	 */
	public int refreshStatus(ActionJob job)
	{
		// For an auto-configured module the keys are fetched again on the next successful channel
		// open.
		if (isAutoConfiged()) {
			setNeedLoadPublicKeys(true);
		}
		return super.refreshStatus(job);
	}

	public void refresh()
	{
		// Besides requesting a key reload, each collector's last-tried fusion XPU is emptied and
		// its need-key flag set before the base refresh runs.
		if (isAutoConfiged()) {
			// Tell fusion module that it needs fusion key.
			setNeedLoadPublicKeys(true);
			Iterator<EventCollector> it = CCEngine.getEventCollectorList().iterator();
			while (it.hasNext()) {
				EventCollector ec = it.next();
				// Tell EC that it needs fusion key.
				ec.setLastTriedFusionXPU("");
				ec.setNeedFusionKey(true);
			}
		}
		super.refresh();
	}

	// For storing EC connection info to this module
	private Vector m_vecECStatusList = new Vector();
	/**
	 * Holds the module's description of a failed fusion status check; it is appended to the status
	 * row while the status is OFFLINE.
	 */
	private String m_strGetECStatusError = WAIT_FOR_VALID_CONNECTION;

	public void setGetECStatusError(String error)
	{
		m_strGetECStatusError = error;
	}

	public String getGetStatusError()
	{
		return m_strGetECStatusError;
	}

	/**
	 * Asks the SDK component for fusion status and the list of connected collectors. With return
	 * code 0 and status 0 it clears the error, restores an OFFLINE status to the SDK sensor state
	 * and caches a copy of the list. A non-zero status stores the description, demotes an ACTIVE
	 * state to OFFLINE, saves, and refreshes the table row. A non-zero return code only empties
	 * the cached list.
	 */
	public void checkFusionStatus()
	{
		Vector sensorVector = new Vector();
		Integer nStatus = new Integer(0);
		Integer nReturnCode = new Integer(0);
		String strDescription = ((IssdkEngine)issdkComponent).getFusionStatus(nReturnCode, nStatus, sensorVector);
		if (nReturnCode.intValue() == 0)
		{
			// Only process status when Fusion Module return no error status
			if (nStatus.intValue() == 0) {
				setGetECStatusError("");
				// The database record and the table row are written only when the status actually
				// changes from OFFLINE.
				if (getStatus() == ComponentConstants.STATUS_OFFLINE) {
					// When Fusion Module reports no error while the fusion key status is displayed,
					// change status to the actual matched status
					setStatus((int)issdkComponent.getSensorState());
					update();
					CCEngine.updateOneComponentInTable(this);
				}
				// Update displayed EC status of info dialog
				m_vecECStatusList = (Vector) sensorVector.clone();
			}
			else {
				// Keep the error description reported by the Fusion Module
				setGetECStatusError(strDescription);
				// Change status to the fusion key status when Fusion Module reports error on Fusion status
				if (issdkComponent.getSensorState() == ComponentConstants.STATUS_ACTIVE) {
					setStatus(ComponentConstants.STATUS_OFFLINE);
				}
				// Saved and redrawn even when the state was not ACTIVE, so the new error text
				// reaches the record and the table.
				update();
				CCEngine.updateOneComponentInTable(this);
			}
		}
		else {
			// An empty cache removes the per-collector connection rows from the details dialog.
			if (m_vecECStatusList.isEmpty() == false)
				m_vecECStatusList.clear();
		}
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.ccengine.applicationdata.IssEngine#getDetailedInfo()
	 */
	public Vector getDetailedInfo()
	{
		// Builds label and value rows for the details dialog in the order they are appended here.
		Vector vecData = new Vector();
		String strLicenseState = LicenseConstants.getLicenserStatusString(getLicenseState());
		if (!StringUtil.isNullOrEmpty(getCheckLicenseError()))
		{
			strLicenseState += " - " + getCheckLicenseError();
		}
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LicenseState"), strLicenseState);
		String strStatus = ComponentConstants.getSensorStatusString(getStatus());
		// Status parts are joined with " - ". When the status is OFFLINE the fusion status error
		// follows with " , " if a state description is present, giving for example "Offline - desc
		// , err".
		if (isWaitForUserInteraction())
		{
			strStatus += " - " + m_strWaitingMessage;
		}
		if (!StringUtil.isNullOrEmpty(getStateDescription()))
		{
			strStatus += " - " + getStateDescription();
		}
		if (getStatus() == ComponentConstants.STATUS_OFFLINE)
		{
			// When the fusion key status is displayed, show message from status of Fusion Module connections
			if (!StringUtil.isNullOrEmpty(getStateDescription())) {
				strStatus += " , " + getGetStatusError();
			}
			else {
				strStatus += " - " + getGetStatusError();
			}
		}
		// The no-collector note uses " - " only when nothing else was appended to the status text;
		// otherwise it uses " , ".
		if (getEventCollectorID() <= 0) {
			if (StringUtil.isNullOrEmpty(getStateDescription())
					&& (getStatus() != ComponentConstants.STATUS_OFFLINE))
				strStatus += " - " + engineRes.getString("OtherInfoDialog.NoECassigned");
			else
				strStatus += " , " + engineRes.getString("OtherInfoDialog.NoECassigned");
		}
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"), strStatus);

		if (getEventCollectorID() > 0)
		{
			String eventCollectorStatus = ComponentConstants.getECStatusStringByID(getECStatus());
			String ecStateDescription = getECStateDescription();
			// "Not managed" takes precedence over "not auto-configured", and either one replaces
			// the collector's own state description.
			if (!isAssignedECManaged())
			{
				ecStateDescription = DETAILS_INFO_ASSIGNED_EC_NOT_MANAGED;
			}
			else if (!isAssignedECAutoConfigured())
			{
				ecStateDescription = DETAILS_INFO_ASSIGNED_EC_NOT_AUTO_CONFIGURED;
			}
			if (!StringUtil.isNullOrEmpty(ecStateDescription))
			{
				eventCollectorStatus += " - " + ecStateDescription;
			}
			addRowToVector(vecData, engineRes.getString("OtherInfoDialog.EventCollectorStatus"), eventCollectorStatus);
		}

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getVersion());
		addXpuStatusToDetailInfo(vecData);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastInstalledXPU"), getLastInstalledXPU());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.PolicyFilename"), getPolicyFileName());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.ResponseFilename"), getResponseFileName());
		if (isAutoConfiged())
		{
			// The row shows the static flag shared by all fusion modules, with the load error
			// appended when it is false.
			String strPublicKeysLoaded = m_bPublicKeysLoaded.getValue() ? DETAILS_INFO_YES : DETAILS_INFO_NO;
			if (m_bPublicKeysLoaded.getValue() == false) {
				strPublicKeysLoaded += " - " + getLoadPublicKeyError();
			}
			addRowToVector(vecData, DETAILS_INFO_PUBLIC_KEYS_READY, strPublicKeysLoaded);
		}
		addRowToVector(vecData, DETAILS_INFO_FCP_VERSION, getFcpVersion());
		String strFcpXpuLoaded = DETAILS_INFO_YES;
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.EventCollectorAssigned"), getEventCollectorID() > 0 ? getEventCollectorName() : engineRes.getString("OtherInfoDialog.NoECassigned"));
		if (getEventCollectorID() > 0) {
			// The send error is shown only when the collector's keys are missing and an error text
			// is on record.
			String strECKeysReady = hasEventCollectorEncryptedKeys() ? DETAILS_INFO_YES : DETAILS_INFO_NO;
			if ((hasEventCollectorEncryptedKeys() == false) && !StringUtil.isNullOrEmpty(getSendECKeyError())) {
				strECKeysReady += " - " + getSendECKeyError();
			}
			addRowToVector(vecData, DETAILS_INFO_EC_KEYS_INSTALLED, strECKeysReady);
		}
		if (!StringUtil.isNullOrEmpty(getXpuDateString()))
		{
			addRowToVector(vecData, DETAILS_INFO_XPU_DATE, getXpuDateString());
		}
		// One row per cached collector, labelled "name@ip Connection", with the value Online or
		// "Offline - " plus the reported status.
		for (int i = 0; i < m_vecECStatusList.size(); ++i) {
			EventSource es = (EventSource) m_vecECStatusList.get(i);
			String strAttribute = es.getSensorName() + "@" + es.getSensorIP() + " Connection";
			String strValue = "Online";
			if (es.getConnected() == false) {
				strValue = "Offline" + " - " + es.getStatus();
			}
			addRowToVector(vecData, strAttribute, strValue);
		}
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"), OptionFlag.getShortDescriptionByOption(getOptionFlag()));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.EventPort"), getEventPort() , engineRes.getString("OtherInfoDialog.Null"));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.ControlPort"), getDaemonPort() , engineRes.getString("OtherInfoDialog.Default"));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.MasterConsole"), getMasterConsole());
		addRowToVector(vecData, DETAILS_INFO_CONTROL_CHANNEL, getControlChannelStatusString());
		// A null or empty GUID is stored back as an empty string on this object before its row is
		// added.
		if (StringUtil.isNullOrEmpty(getGUID())) {
			setGUID("");
		}
		addRowToVector(vecData, DETAILS_INFO_ENGINE_UUID, getGUID());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"), getLastModifiedBy() + " at " + getLastModifiedAt() + "(GMT)");
		return vecData;
	}

	@Override
	public String getTempFilename(RepositoryItemDAO dao) {
		// A null DAO gives the literal name "NullPointerException" instead of throwing.
		if (dao == null) {
			return "NullPointerException";
		}
		
		String strItemName = dao.getName();
		// Unnamed items get an id-based name: a policy with id 42 becomes Policy_42.xml; types
		// other than policy and response get a .policy suffix.
		if (StringUtil.isNullOrEmpty(strItemName)) {
			if (dao instanceof LegacyPolicyDAO) {
				return "Policy_" + dao.getItemID() + ".xml";
			}
			else if (dao instanceof ResponseDAO) {
				return "Response_" + dao.getItemID() + ".xml";
			}
			else {
				return "FileName_" + dao.getItemID() + ".policy";
			}
		}
		return strItemName;
	}

	protected void onCloseControlChannelComplete(int nStatus) {
		super.onCloseControlChannelComplete(nStatus);
		// cleanupTempRoot runs only after the base close handler has finished.
		cleanupTempRoot();
	}

}
