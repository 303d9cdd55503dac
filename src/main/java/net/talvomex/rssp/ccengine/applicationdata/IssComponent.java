package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.crypto.Cipher;

import net.talvomex.rssp.ccengine.remote.CancelJobFailedException;
import net.talvomex.rssp.ccengine.remote.PauseJobFailedException;
import net.talvomex.rssp.ccengine.remote.ResumeJobFailedException;
import net.talvomex.rssp.ccengine.remote.SensorControllerServiceImpl;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.RepositoryItemDAO;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.ComponentInfo;
import net.talvomex.rssp.entity.GenericCommandArguments;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.issdk.IssdkComponent;
import net.talvomex.rssp.issdk.JNICallbackInterface;
import net.talvomex.rssp.issdk.XpuDefinition;
import net.talvomex.rssp.issdk.XpuMessage;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.Base64;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

import org.jdom.Document;

/**
 * A component (sensor, agent or SiteProtector part) as the sensor controller sees it: the
 * database row (IssComponentDAO), the ISSDK object that talks to the device, the control
 * channel, the job running on it and the jobs queued for it.
 * <p>
 * Subclasses create their own ISSDK object in createIssdkComponent() and handle their own action
 * types in processJob(); the actions every component can do are handled here
 * (processCommonActionJob). The ISSDK calls back through JNICompEvent; the event names it sends
 * are the EVENT_* constants below.
 */
public abstract class IssComponent implements JNICallbackInterface, ComponentInfo
{
	// --- Events sent by the ISSDK through JNICompEvent ----------------------------------------

	public static final String EVENT_OPEN_CONTROL_CHANNEL_COMPLETE = "OpenControlChannelComplete";
	public static final String EVENT_CLOSE_CONTROL_CHANNEL_COMPLETE = "CloseControlChannelComplete";
	public static final String EVENT_UPDATE_INFO_COMPLETE = "UpdateInfoComplete";
	public static final String EVENT_STATUS_CHANGED = "StatusChanged";
	public static final String EVENT_CONFIG_CHANGED = "ConfigChanged";
	public static final String EVENT_OFFLINE = "Offline";
	public static final String EVENT_XPU_PROGRESS = "XpuProgress";

	// --- Control channel states; the index into controlChannelStatusesPropertyNames -----------

	public static final int CONTROL_CHANNEL_CLOSED = 0;
	public static final int CONTROL_CHANNEL_OPENING = 1;
	public static final int CONTROL_CHANNEL_OPENED = 2;
	public static final int CONTROL_CHANNEL_FAILED = 3;

	public static final String[] controlChannelStatusesPropertyNames = {
		"OtherInfoDialog.DetailsInfo.ControlChannelClosed",
		"OtherInfoDialog.DetailsInfo.ControlChannelOpening",
		"OtherInfoDialog.DetailsInfo.ControlChannelOpened",
		"OtherInfoDialog.DetailsInfo.ControlChannelFailed"
	};

	/**
	 * Prefix of the keys of the issdk bundle that hold the ISSDK error texts.
	 */
	protected static final String ISSDK_MSG_PROPERTY_PREFIX = "issdk.msg.";

	protected static ResourceBundle engineRes = CCEngine.getResourceBundle();

	// --- Prefixes of job results and texts of the detailed information -----------------------

	public static final String COMPLETED = detailsText("Completed") + " ";
	public static final String FAILED = detailsText("Failed") + " ";
	public static final String WAIT_FOR_VALID_CONNECTION = detailsText("WaitForValidConnection");

	public static final String XPU_AVAILABLE_NO_STRING =
		ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_UPTODATE);
	public static final String XPU_ERROR_STRING =
		ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_ERROR);

	public static final String DETAILS_INFO_YES = detailsText("Yes");
	public static final String DETAILS_INFO_NO = detailsText("No");
	public static final String DETAILS_INFO_XPU_DATE = detailsText("XpuDate");
	public static final String DETAILS_INFO_CONTROL_CHANNEL = detailsText("ControlChannel");
	public static final String DETAILS_INFO_ENGINE_UUID = detailsText("EngineUUID");
	public static final String DETAILS_INFO_EC_KEYS_INSTALLED = detailsText("ECKeysInstalled");
	public static final String DETAILS_INFO_ASSIGNED_EC_NOT_MANAGED = detailsText("AssignedECNotManaged");
	public static final String DETAILS_INFO_ASSIGNED_EC_NOT_AUTO_CONFIGURED = detailsText("AssignedECNotAutoConfigured");
	public static final String DETAILS_INFO_PUBLIC_KEYS_READY = detailsText("PublicKeysReady");
	public static final String DETAILS_INFO_FCP_VERSION = detailsText("FcpVersion");
	public static final String DETAILS_INFO_FCP_XPU_FILENAME = detailsText("FcpXpuFilename");
	public static final String DETAILS_INFO_FCP_XPU_INSTALLED = detailsText("FcpXpuInstalled");
	public static final String DETAILS_INFO_NO_FCP_INSTALLED = detailsText("NoFcpInstalled");
	public static final String DETAILS_INFO_NO_FCP_XPU_INSTALLED = detailsText("NoFcpXpuInstalled");
	public static final String DETAILS_INFO_FUSION_KEY_SENT = detailsText("FusionKeySent");
	public static final String DETAILS_INFO_IS_STACKED = detailsText("IsStacked");
	public static final String DETAILS_INFO_SITE_NAME = detailsText("SiteName");
	public static final String DETAILS_INFO_SITE_IP = detailsText("SiteIP");

	/**
	 * The text of OtherInfoDialog.DetailsInfo.&lt;name&gt;; the key itself when the bundle lacks it.
	 */
	private static String detailsText(String name)
	{
		String key = "OtherInfoDialog.DetailsInfo." + name;
		try
		{
			return engineRes.getString(key);
		}
		catch (java.util.MissingResourceException e)
		{
			return key;
		}
	}

	// --- Instance data -------------------------------------------------------------------------

	protected IssdkComponent issdkComponent = null;
	protected IssComponentDAO componentDAO = null;

	protected SynchronizedBoolean m_bBusy = new SynchronizedBoolean(false);
	protected boolean m_bIsUpdatingInfoFromSensor = false;
	protected SynchronizedBoolean m_bSupportRSA = new SynchronizedBoolean(false);
	protected SynchronizedBoolean m_bSupportCerticom = new SynchronizedBoolean(false);
	protected String m_strWaitingMessage = "";
	protected final Object checkHealthStatusLock = new Object();

	private ActionJob m_currentJob = null;
	private final Vector m_vecQueuedJobs = new Vector();
	private static int m_iMaxQueuedJobNumber = 10;

	private int m_iControlChannelStatus = CONTROL_CHANNEL_CLOSED;
	private long m_lOpenControlChannelStartAt = 0L;
	private long m_lLastContactAt = 0L;
	private final Object controlChannelLock = new Object();

	private SynchronizedBoolean m_bNeedConnect = new SynchronizedBoolean(true);
	private SynchronizedBoolean m_bNeedCleanup = new SynchronizedBoolean(false);
	private SynchronizedBoolean m_bHasTakenConnection = new SynchronizedBoolean(false);
	private SynchronizedBoolean m_bIsFirstConnect = new SynchronizedBoolean(true);
	private SynchronizedBoolean m_bCallbackDisabled = new SynchronizedBoolean(false);

	private int m_iPreviousState = 0;
	private int m_iLastPublishedStatus = -1;
	private boolean m_bIsGigabitSensor = false;

	private int m_iHealthStatus = ComponentConstants.STATUS_ACTIVE;
	private Hashtable m_htHealthStatus = new Hashtable();

	private String m_strCheckLicenseError = "";
	private String m_strXpuError = "";
	private String m_strECError = "";
	private SynchronizedBoolean m_bStatusUpdatedByEC = new SynchronizedBoolean(false);
	private int m_iEcAssignmentChangedTo = 0;

	private SynchronizedBoolean m_bNeedEventCollectorKeys = new SynchronizedBoolean(true);
	private SynchronizedBoolean m_bForceECKeysPush = new SynchronizedBoolean(false);
	private SynchronizedBoolean m_bEventCollectorEncryptedKeysSent = new SynchronizedBoolean(false);
	private SynchronizedBoolean m_bHasEventCollectorEncryptedKeys = new SynchronizedBoolean(false);
	private String m_strSendECKeyError = "";
	private String[] m_strEncryptedKeyNames = null;

	private String m_strMicroUpdate = "";
	private String m_strServiceReleaseVersion = "";

	private XpuStatus m_xpuStatus = new XpuStatus();
	private int m_iXpuUpdatedValue = 0;
	private Vector m_vecPostInstallMessages = new Vector();

	private JNILogDialog m_jniLogDialog = null;

	// --- Construction --------------------------------------------------------------------------

	public IssComponent() throws DBSException
	{
		componentDAO = new IssComponentDAO();
	}

	public IssComponent(int id) throws DBSException
	{
		componentDAO = new IssComponentDAO(id);
	}

	public IssComponent(IssComponentDAO dao) throws DBSException
	{
		componentDAO = dao;
	}

	/**
	 * Creates the ISSDK object of this component and stores it in issdkComponent; leaves it
	 * null when the component is not managed or has no address.
	 */
	public abstract void createIssdkComponent();

	/**
	 * Runs the given action job on this component.
	 *
	 * @return 0 completed, 1 cancelled, 2 failed
	 */
	public int processJob(ActionJob job) throws DBSException
	{
		if (isCommonAction(job.getActionType()))
		{
			return processCommonActionJob(job);
		}
		setInvalidActionTypeResult(job.getActionType());
		return 2;
	}

	public boolean canProcessJob(ActionJob job)
	{
		return canProcessJob(job.getActionType());
	}

	public boolean canProcessJob(int iActionType)
	{
		return isCommonAction(iActionType);
	}

	private void setInvalidActionTypeResult(int iActionType)
	{
		Object[] errors = {ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(),
			CommandConstants.getName(iActionType)};
		BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(),
			"IssComponent.InvalidActionType", errors);
		setActionJobResult(FAILED + message.renderMessage());
	}

	// --- Database values ----------------------------------------------------------------------

	public IssComponentDAO getComponentDAO()
	{
		return componentDAO;
	}

	public IssdkComponent getIssdkComponent()
	{
		return issdkComponent;
	}

	/**
	 * Writes the values of this component to the database and publishes a status change to the
	 * central alerting service.
	 */
	public void update()
	{
		try
		{
			componentDAO.setModifiedBySensorController(true);
			componentDAO.update();
		}
		catch (DBSException dbse)
		{
			CCEngine.error(this, "Exception updating sensor #" + getComponentID() + "." + dbse.getMessage(), dbse);
		}

		int iStatus = getStatusWithECStatus();
		if (m_iLastPublishedStatus != iStatus)
		{
			m_iLastPublishedStatus = iStatus;
			try
			{
				SensorControllerJMSAdapter.getInstance().publishCentralAlertMessage(this);
			}
			catch (Throwable t)
			{
				CCEngine.error(this, "Exception publishing status change." + t.getMessage(), t);
			}
		}
	}

	public static void updatePolicyGroupID(Vector vecComponentIDs, int iPolicyGroupID) throws DBSException
	{
		for (int i = 0; i < vecComponentIDs.size(); i++)
		{
			IssComponentDAO dao = new IssComponentDAO(((Integer)vecComponentIDs.get(i)).intValue());
			dao.setPolicyGroupID(iPolicyGroupID);
			dao.setModifiedBySensorController(true);
			dao.update();

			for (Iterator it = CCEngine.getIssComponentVector().iterator(); it.hasNext(); )
			{
				IssComponent component = (IssComponent)it.next();
				if (component.getComponentID() == dao.getComponentID())
					component.setPolicyGroupID(iPolicyGroupID);
			}
		}
	}

	public void updatePolicyGroupId(int policyGroupId)
	{
		setPolicyGroupID(policyGroupId);
		update();
	}

	public int getComponentID() { return componentDAO.getComponentID(); }
	public int getEventCollectorID() { return componentDAO.getEventCollectorID(); }
	public void setEventCollectorID(int id) { componentDAO.setEventCollectorID(id); }
	public String getEventCollectorName() { return componentDAO.getEventCollectorName(); }
	public void setEventCollectorName(String name) { componentDAO.setEventCollectorName(name); }
	public int getEventPort() { return componentDAO.getEventPort(); }
	public void setEventPort(int port) { componentDAO.setEventPort(port); }
	public int getEventSourcePort() { return componentDAO.getEventSourcePort(); }
	public int getDaemonPort() { return componentDAO.getDaemonPort(); }
	public void setDaemonPort(int port) { componentDAO.setDaemonPort(port); }
	public int getEventLogOption() { return componentDAO.getEventLogOption(); }
	public void setEventLogOption(int option) { componentDAO.setEventLogOption(option); }
	public String getLastInstalledXPU() { return componentDAO.getLastInstalledXPU(); }
	public void setLastInstalledXPU(String xpu) { componentDAO.setLastInstalledXPU(xpu); }
	public String getAvailableXPU() { return componentDAO.getAvailableXPU(); }
	public void setAvailableXPU(String xpu) { componentDAO.setAvailableXPU(xpu); }
	public int getLastPushedPolicyID() { return componentDAO.getLastPushedPolicyID(); }
	public void setLastPushedPolicyID(int policyID) { componentDAO.setLastPushedPolicyID(policyID); }
	public int getLastResponseID() { return componentDAO.getLastResponseID(); }
	public String getLastModifiedBy() { return componentDAO.getLastModifiedBy(); }
	public void setLastModifiedBy(String by) { componentDAO.setLastModifiedBy(by); }
	public String getLastModifiedAt() { return componentDAO.getLastModifiedAt(); }
	public void setLastModifiedAt(String at) { componentDAO.setLastModifiedAt(at); }
	public String getSensorName() { return componentDAO.getSensorName(); }
	public void setSensorName(String name) { componentDAO.setSensorName(name); }
	public String getVersion() { return componentDAO.getVersion(); }
	public void setVersion(String version) { componentDAO.setVersion(version); }
	public String getIPAddress() { return componentDAO.getIPAddress(); }
	public void setIPAddress(String ip) { componentDAO.setIPAddress(ip); }
	public int getSensorType() { return componentDAO.getSensorType(); }
	public String getMasterConsole() { return componentDAO.getMasterConsole(); }
	public void setMasterConsole(String master) { componentDAO.setMasterConsole(master); }
	public int getStatus() { return componentDAO.getStatus(); }
	public String getPolicyFileName() { return componentDAO.getPolicyFileName(); }
	public void setPolicyFileName(String name) { componentDAO.setPolicyFileName(name); }
	public String getResponseFileName() { return componentDAO.getResponseFileName(); }
	public int getLicenseState() { return componentDAO.getLicenseState(); }
	public void setLicenseState(int state) { componentDAO.setLicenseState(state); }
	public int getLoggingLevel() { return componentDAO.getLoggingLevel(); }
	public int getHostID() { return componentDAO.getHostID(); }
	public void setHostID(int hostID) { componentDAO.setHostID(hostID); }
	public int getRoleID() { return componentDAO.getRoleID(); }
	public void setRoleID(int roleID) { componentDAO.setRoleID(roleID); }
	public int getECStatus() { return componentDAO.getECStatus(); }
	public void setECStatus(int status) { componentDAO.setECStatus(status); }
	public String getECStateDescription() { return componentDAO.getECStateDescription(); }
	public void setECStateDescription(String desc) { componentDAO.setECStateDescription(desc); }
	public int getOptionFlag() { return componentDAO.getOptionFlag(); }
	public void setOptionFlag(int flag) { componentDAO.setOptionFlag(flag); }
	public int getPolicyGroupID() { return componentDAO.getPolicyGroupID(); }
	public void setPolicyGroupID(int groupID) { componentDAO.setPolicyGroupID(groupID); }
	public int getSiteID() { return componentDAO.getSiteID(); }
	public int getXPUState() { return componentDAO.getXPUState(); }
	public void setXPUState(int state) { componentDAO.setXPUState(state); }
	public String getXpuStateDescription() { return componentDAO.getXpuStateDescription(); }
	public long getXpuContentDate() { return componentDAO.getXpuContentDate(); }
	public String getGUID() { return componentDAO.getGUID(); }
	public void setGUID(String guid) { componentDAO.setGUID(guid); }
	public String getGuidOrComponentID() { return componentDAO.getGuidOrComponentID(); }
	public String getCoreGUID() { return componentDAO.getCoreGUID(); }
	public boolean isDeleted() { return componentDAO.isDeleted(); }
	public void setDeleted(boolean deleted) { componentDAO.setDeleted(deleted); }

	public Role getRole()
	{
		return componentDAO.getRole();
	}

	public String getStateDescription()
	{
		return componentDAO.getStateDescription();
	}

	/**
	 * Sets the state description; an error reported by the assigned event collector is kept in
	 * front of it.
	 */
	public void setStateDescriptionWithoutECError(String description)
	{
		if (!StringUtil.isNullOrEmpty(getECError()))
		{
			description = getECError() + (StringUtil.isNullOrEmpty(description) ? "" : " " + description);
		}
		componentDAO.setStateDescription(description);
	}

	public void setLoggingLevel(int level)
	{
		componentDAO.setLoggingLevel(level);
		if (issdkComponent != null)
		{
			issdkComponent.setTraceLevel(level);
		}
	}

	public void setStatus(int iStatus)
	{
		int iOldStatus = componentDAO.getStatus();
		if (iOldStatus != iStatus)
		{
			setPreviousState(iOldStatus);
		}
		componentDAO.setStatus(iStatus);
	}

	public void setStatusAsNotManaged()
	{
		setStatus(ComponentConstants.STATUS_NOT_MANAGED);
		setStateDescriptionWithoutECError("");
		update();
		CCEngine.updateOneComponentInTable(this);
	}

	public int getPreviousState()
	{
		return m_iPreviousState;
	}

	public void setPreviousState(int state)
	{
		m_iPreviousState = state;
	}

	/**
	 * The status as the console shows it: an active component that sends its events to no
	 * active event collector is offline.
	 */
	public int getStatusWithECStatus()
	{
		int roleId = getRoleID();
		if (OptionFlag.notManaged(getOptionFlag()))
		{
			return ComponentConstants.STATUS_NOT_MANAGED;
		}
		if (roleId == ComponentConstants.Roles.ROLE_INTERNET_SCANNER || roleId == ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER
			|| roleId == ComponentConstants.Roles.ROLE_SP_CORE || roleId == ComponentConstants.Roles.ROLE_SP_DATABASE)
		{
			return getStatus();
		}
		if (getStatus() == ComponentConstants.STATUS_ACTIVE)
		{
			if (getEventCollectorID() <= 0 && roleId != ComponentConstants.Roles.ROLE_EVENT_COLLECTOR)
				return ComponentConstants.STATUS_OFFLINE;
			if (roleId != ComponentConstants.Roles.ROLE_DESKTOP_PROTECTION && roleId != ComponentConstants.Roles.ROLE_SERVER_PROTECTION
				&& getECStatus() != ComponentConstants.EC_STATUS_ONLINE)
				return ComponentConstants.STATUS_OFFLINE;
		}
		return getStatus();
	}

	/**
	 * The status a component rests in once a running action (starting, stopping, applying...) is
	 * over: those statuses and the unused 0 count as active.
	 */
	protected int translateStatus(int iStatus)
	{
		if (iStatus == ComponentConstants.STATUS_UNUSED
			|| (iStatus >= ComponentConstants.STATUS_STARTING && iStatus <= ComponentConstants.STATUS_REVOKING_MASTER_STATUS))
			return ComponentConstants.STATUS_ACTIVE;
		return iStatus;
	}

	public String getSensorStatusString()
	{
		return ExtendedSensorInfoTable.getStatusString(this);
	}

	public String getSensorTypeString()
	{
		Role role = getRole();
		return (role == null) ? engineRes.getString("OtherInfoDialog.Unknown") : role.getName();
	}

	public String getSensorNameWithID()
	{
		return getSensorName() + "(#" + getComponentID() + ")";
	}

	public String getSensorIP()
	{
		return getIPAddress();
	}

	public long getLastContactAt()
	{
		return m_lLastContactAt;
	}

	public boolean isGigabitSensor()
	{
		return m_bIsGigabitSensor;
	}

	public void setIsGigabitSensor(boolean trueOrFalse)
	{
		m_bIsGigabitSensor = trueOrFalse;
	}

	public String getFullVersion()
	{
		return getVersion();
	}

	public String getMicroUpdate() { return m_strMicroUpdate; }
	public void setMicroUpdate(String microUpdate) { m_strMicroUpdate = microUpdate; }
	public boolean hasMicroUpdate() { return !StringUtil.isNullOrEmpty(m_strMicroUpdate); }
	public String getServiceReleaseVersion() { return m_strServiceReleaseVersion; }
	public void setServiceReleaseVersion(String version) { m_strServiceReleaseVersion = version; }
	public boolean hasServicePack() { return !StringUtil.isNullOrEmpty(m_strServiceReleaseVersion); }

	public String getXpuDateString()
	{
		if (componentDAO.getXPUDateCalendar() == null)
			return "";
		return CCEngine.getDateFormat().format(componentDAO.getXPUDateCalendar().getTime());
	}

	// --- Kind of component --------------------------------------------------------------------

	public boolean isCoreComponent()
	{
		Role role = getRole();
		return (role instanceof Sensor) && ((Sensor)role).isCoreComponent();
	}

	public boolean isEventCollector()
	{
		return false;
	}

	public boolean isInternetScanner()
	{
		return getRoleID() == ComponentConstants.Roles.ROLE_INTERNET_SCANNER
			|| getRoleID() == ComponentConstants.Roles.ROLE_INTERNET_SCANNER_CML;
	}

	public boolean isNotManaged()
	{
		return OptionFlag.notManaged(getOptionFlag());
	}

	public boolean isAutoConfiged()
	{
		return !isNotAutoConfiged();
	}

	public boolean isNotAutoConfiged()
	{
		return OptionFlag.notAutoConfig(getOptionFlag());
	}

	/**
	 * Turns management of this component off or on (the console's Disable/Enable item).
	 */
	public void setEnableDisable()
	{
		setOptionFlag(OptionFlag.setManaged(getOptionFlag(), isNotManaged()));
		update();
		if (isNotManaged())
		{
			closeControlChannel(-1);
			setStatusAsNotManaged();
		}
		else
		{
			setNeedConnect(true);
		}
	}

	/**
	 * A component without an address cannot be reached: it is shown as "Unknown" with a
	 * description that says so.
	 *
	 * @return true if the address is empty
	 */
	public boolean checkEmptyIpAddress()
	{
		if (!StringUtil.isNullOrEmpty(getIPAddress()))
			return false;
		if (getStatus() != ComponentConstants.STATUS_UNKNOWN)
		{
			setStatus(ComponentConstants.STATUS_UNKNOWN);
			setStateDescriptionWithoutECError(engineRes.getString("IssComponent.EmptyIPAddress"));
			update();
			CCEngine.updateOneComponentInTable(this);
		}
		return true;
	}

	// --- Assigned event collector ------------------------------------------------------------

	public String getECError() { return m_strECError == null ? "" : m_strECError; }
	public void setECError(String error) { m_strECError = error; }
	public void setStatusUpdatedByEC(boolean trueOrFalse) { m_bStatusUpdatedByEC.setValue(trueOrFalse); }

	public void setEcAssignementChangedTo(int iEventCollectorID)
	{
		m_iEcAssignmentChangedTo = iEventCollectorID;
	}

	public boolean hasNewEcAssigned()
	{
		return m_iEcAssignmentChangedTo > 0;
	}

	/**
	 * Assigns the event collector recorded by setEcAssignementChangedTo, once the old one has
	 * let this component go.
	 */
	public void clearNewEcAssignement()
	{
		IssComponent newEc = CCEngine.findEcWithId(m_iEcAssignmentChangedTo);
		setEventCollectorID(m_iEcAssignmentChangedTo);
		setEventCollectorName(newEc == null ? "" : newEc.getSensorName());
		setEventCollectorEncryptedKeysSent(false);
		setNeedEventCollectorKeys(true);
		setNeedConnect(true);
		m_iEcAssignmentChangedTo = 0;
	}

	public boolean isAssignedECManaged()
	{
		IssComponent ec = CCEngine.findEcWithId(getEventCollectorID());
		return ec != null && !ec.isNotManaged();
	}

	public boolean isAssignedECAutoConfigured()
	{
		IssComponent ec = CCEngine.findEcWithId(getEventCollectorID());
		return ec != null && ec.isAutoConfiged();
	}

	// --- Event collector keys -----------------------------------------------------------------

	public boolean needEventCollectorKeys() { return m_bNeedEventCollectorKeys.getValue(); }
	public void setNeedEventCollectorKeys(boolean trueOrFalse) { m_bNeedEventCollectorKeys.setValue(trueOrFalse); }
	public void setForceECKeysPush(boolean trueOrFalse) { m_bForceECKeysPush.setValue(trueOrFalse); }
	public boolean isEventCollectorEncryptedKeysSent() { return m_bEventCollectorEncryptedKeysSent.getValue(); }
	public void setEventCollectorEncryptedKeysSent(boolean trueOrFalse) { m_bEventCollectorEncryptedKeysSent.setValue(trueOrFalse); }
	public boolean hasEventCollectorEncryptedKeys() { return m_bHasEventCollectorEncryptedKeys.getValue(); }
	public void setHasEventCollectorEncryptedKeys(boolean trueOrFalse) { m_bHasEventCollectorEncryptedKeys.setValue(trueOrFalse); }
	public String getSendECKeyError() { return m_strSendECKeyError; }
	public void setSendECKeyError(String error) { m_strSendECKeyError = error; }
	public boolean supportRSA() { return m_bSupportRSA.getValue(); }
	public boolean supportCerticom() { return m_bSupportCerticom.getValue(); }

	/**
	 * The sensor controller may only put keys on a sensor where it holds the KeyAdministrator
	 * role.
	 */
	public boolean isKeyAdministrator()
	{
		return issdkComponent != null && issdkComponent.checkRole("KeyAdministrator") == 0;
	}

	/**
	 * Reads the names of the encryption keys on the sensor; the support flags of the key
	 * algorithms follow from them.
	 */
	public boolean hasEncryptedNamesLoaded()
	{
		if (issdkComponent == null)
			return false;
		m_strEncryptedKeyNames = issdkComponent.getEncKeyNames();
		if (m_strEncryptedKeyNames == null)
			return false;
		for (int i = 0; i < m_strEncryptedKeyNames.length; i++)
		{
			if (m_strEncryptedKeyNames[i].indexOf("RSA") >= 0)
				m_bSupportRSA.setValue(true);
			if (m_strEncryptedKeyNames[i].indexOf("CerticomNRA") >= 0)
				m_bSupportCerticom.setValue(true);
		}
		return true;
	}

	public String[] getEncryptedKeyNames()
	{
		return m_strEncryptedKeyNames;
	}

	public boolean hasEncryptedKey(String strKeyName)
	{
		return m_strEncryptedKeyNames != null && Arrays.asList(m_strEncryptedKeyNames).contains(strKeyName);
	}

	/**
	 * Puts the public keys of the assigned event collector on this sensor, when they are needed.
	 */
	public void sendEcKeys()
	{
		if (getEventCollectorID() <= 0 || isEventCollector() || isInternetScanner() || isCoreComponent())
			return;
		if (!needEventCollectorKeys() && !m_bForceECKeysPush.getValue())
			return;

		IssComponent ec = CCEngine.findEcWithId(getEventCollectorID());
		if (!(ec instanceof EventCollector))
		{
			setSendECKeyError(WAIT_FOR_VALID_CONNECTION);
			return;
		}
		if (((EventCollector)ec).putEncryptedKeysToSensor(this))
		{
			setEventCollectorEncryptedKeysSent(true);
			setNeedEventCollectorKeys(false);
			m_bForceECKeysPush.setValue(false);
		}
	}

	// --- Health -------------------------------------------------------------------------------

	public int getHealthStatus() { return m_iHealthStatus; }
	public void setHealthStatus(int status) { m_iHealthStatus = status; }
	public Hashtable getHealthStatusHashtable() { return m_htHealthStatus; }
	public void setHealthStatusHashtable(Hashtable ht) { m_htHealthStatus = ht; }

	/**
	 * Checks the health of the sensor beyond its state.
	 *
	 * @return a message when the health check found a problem (getHealthStatus() then holds the
	 *         status to show), otherwise an empty string
	 */
	protected String checkSensorHealthStatus()
	{
		return "";
	}

	// --- Licence and XPU state ----------------------------------------------------------------

	public String getCheckLicenseError() { return m_strCheckLicenseError; }
	public String getXpuError() { return m_strXpuError; }
	public void setXpuUpdatedValue(int value) { m_iXpuUpdatedValue = value; }

	/**
	 * Reads the licence state from the sensor; with no ISSDK part there is none to read, and the
	 * state is invalid.
	 */
	public int checkLicenseState()
	{
		m_strCheckLicenseError = "";
		if (issdkComponent == null)
			return ComponentConstants.LICENSE_STATE_INVALID_STATE;
		int iState = issdkComponent.getLicenseState();
		if (iState < 0)
		{
			m_strCheckLicenseError = issdkComponent.getErrorMessage(iState);
			return ComponentConstants.LICENSE_STATE_INVALID_STATE;
		}
		return iState;
	}

	/**
	 * Reads the XPU state of the sensor and keeps its description.
	 *
	 * @return one of the ComponentConstants.XPU_STATUS_* values
	 */
	public int checkXpuStatus()
	{
		m_strXpuError = "";
		if (issdkComponent == null)
			return ComponentConstants.XPU_STATUS_UNKNOWN;
		Integer nResult = new Integer(0);
		Integer nXpuState = new Integer(ComponentConstants.XPU_STATUS_UNKNOWN);
		String strDescription = getIssdkXpuState(nResult, nXpuState);
		if (nResult.intValue() != 0)
		{
			m_strXpuError = issdkComponent.getErrorMessage(nResult.intValue());
			componentDAO.setXpuStateDescription(m_strXpuError);
			return ComponentConstants.XPU_STATUS_ERROR;
		}
		componentDAO.setXpuStateDescription(strDescription);
		return nXpuState.intValue();
	}

	public String getIssdkXpuState(Integer nResult, Integer nXpuState)
	{
		return issdkComponent.getXpuState(nResult, nXpuState);
	}

	/**
	 * The XPU state as the ISSDK reports it, except that an update which the XPU filters (IAVA
	 * premium content) take out entirely is not reported as available.
	 */
	public String getIssdkXpuStateWithIavaFilter(Integer nResult, Integer nXpuState)
	{
		String strState = issdkComponent.getXpuState(nResult, nXpuState);
		if (nResult.intValue() == 0 && nXpuState.intValue() == ComponentConstants.XPU_STATUS_OUTOFDATE)
		{
			Vector vecTypes = new Vector();
			if (filterIavaUpdateType(vecTypes) == 0 && vecTypes.isEmpty())
			{
				return ComponentConstants.getXpuStatusString(ComponentConstants.XPU_STATUS_UPTODATE);
			}
		}
		return strState;
	}

	/**
	 * Fills vecTypes with the update types available on the sensor, leaving out the types whose
	 * updates are all filtered out.
	 */
	public int filterIavaUpdateType(Vector vecTypes)
	{
		vecTypes.clear();
		Vector vecAllTypes = new Vector();
		int result = issdkComponent.getUpdateAvailableTypes(vecAllTypes);
		if (result != 0)
			return result;
		for (Iterator it = vecAllTypes.iterator(); it.hasNext(); )
		{
			String strType = (String)it.next();
			Vector vecXpus = new Vector();
			if (getUnitListVector(strType, new Vector(), vecXpus) == 0 && !vecXpus.isEmpty())
				vecTypes.add(strType);
		}
		return 0;
	}

	public int getUnitListVector(String strXpuType, Vector vecDependency, Vector vecXpuList)
	{
		return issdkComponent.getUnitListVector(strXpuType, vecDependency, vecXpuList);
	}

	public int getUpdateAvailableTypes(Vector vecTypes)
	{
		return issdkComponent.getUpdateAvailableTypes(vecTypes);
	}

	public boolean hasUpdateAvailable()
	{
		if (issdkComponent == null)
			return false;
		Integer nAvailable = new Integer(0);
		return issdkComponent.getUpdateAvailable(nAvailable) == 0 && nAvailable.intValue() != 0;
	}

	public boolean hasXPUAvailable()
	{
		int iState = getXPUState();
		return iState == ComponentConstants.XPU_STATUS_OUTOFDATE
			|| (iState >= ComponentConstants.XPU_STATUS_OUTOFDATE_FEATURES_MAJOR
				&& iState <= ComponentConstants.XPU_STATUS_OUTOFDATE_MAINTENANCE)
			|| (iState & (ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR
				| ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR
				| ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL
				| ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT
				| ComponentConstants.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL)) != 0;
	}

	public boolean hasInstalledXPU()
	{
		String strXpu = getLastInstalledXPU();
		return !StringUtil.isNullOrEmpty(strXpu) && !strXpu.equalsIgnoreCase(IssComponentDAO.NONE);
	}

	public XpuStatus getXpuStatus()
	{
		return m_xpuStatus;
	}

	public void clearXpuStatus()
	{
		m_xpuStatus.clearStatus();
	}

	public void setFailedXpuStatus()
	{
		m_xpuStatus.setStatusCode(XpuStatus.STATUS_FAILED);
		m_xpuStatus.setTerminated(true);
	}

	/**
	 * Stops the running XPU job of this component, if any.
	 */
	public void cancelActiveUpdateJob(String reason)
	{
		ActionJob job = getCurrentJob();
		if (job != null && (job.getActionType() == CommandConstants.XPRESSUPDATE
			|| job.getActionType() == CommandConstants.UNINSTALL_XPRESSUPDATE) && job.cancel())
		{
			m_xpuStatus.setStatusCode(XpuStatus.STATUS_FAILED);
			m_xpuStatus.setOverallStatus(reason);
			m_xpuStatus.setTerminated(true);
			job.updateWithCancelled();
		}
	}

	public boolean isWaitForUserInteraction()
	{
		return !m_vecPostInstallMessages.isEmpty();
	}

	public List getPostInstallXpuMessages()
	{
		return (List)m_vecPostInstallMessages.clone();
	}

	public void acknowlegePostInstallMessage()
	{
		m_vecPostInstallMessages.clear();
		m_strWaitingMessage = "";
		CCEngine.updateOneComponentInTable(this);
	}

	/**
	 * Installs the given XPUs (XpuDefinition) on the sensor, with the database credentials the
	 * console gave (base64 of "user:password" for NT authentication, "user-password" for SQL
	 * authentication); progress goes to getXpuStatus().
	 */
	public void installXPUList(List xpuList, String authentication, SensorControllerServiceImpl service)
	{
		String strUser = CCEngine.getDatabaseUsername();
		String strPassword = CCEngine.getDatabasePassword();
		if (!StringUtil.isNullOrEmpty(authentication))
		{
			String strCredentials = new String(Base64.base64ToByteArray(authentication), java.nio.charset.StandardCharsets.UTF_8);
			int iSeparator = strCredentials.indexOf(':');
			if (iSeparator < 0)
				iSeparator = strCredentials.indexOf('-');
			if (iSeparator >= 0)
			{
				strUser = strCredentials.substring(0, iSeparator);
				strPassword = strCredentials.substring(iSeparator + 1);
			}
		}

		Vector vecIds = new Vector();
		Vector vecPostInstall = new Vector();
		for (Iterator it = xpuList.iterator(); it.hasNext(); )
		{
			XpuDefinition xpu = (XpuDefinition)it.next();
			vecIds.add(xpu.getID());
			for (Iterator itMsg = xpu.getMessageVector().iterator(); itMsg.hasNext(); )
			{
				XpuMessage msg = (XpuMessage)itMsg.next();
				if (msg.isPostInstallMessage())
					vecPostInstall.add(msg);
			}
		}

		m_xpuStatus.clearStatus();
		m_xpuStatus.updateStatus(XpuStatus.ZERO_PERCENT, engineRes.getString("IssComponent.InstallingXPU"));
		m_xpuStatus.setStatusCode(XpuStatus.STATUS_INSTALLING_XPU);

		int iReturn = issdkComponent.installXPUList(new Integer(0), "", vecIds, strUser, strPassword,
			CCEngine.getDatabaseDSN(), CCEngine.getDatabaseMachineName(), getDatabaseName());
		if (iReturn == 0)
		{
			m_xpuStatus.updateStatus(XpuStatus.ONE_HUNDRED_PERCENT, engineRes.getString("IssComponent.XPUInstalled"));
			m_xpuStatus.setStatusCode(XpuStatus.STATUS_COMPLETED);
			if (!vecPostInstall.isEmpty())
			{
				m_vecPostInstallMessages.addAll(vecPostInstall);
				m_strWaitingMessage = ((XpuMessage)vecPostInstall.get(0)).getText();
			}
		}
		else
		{
			m_xpuStatus.setOverallStatus(issdkComponent.getErrorMessage(iReturn));
			m_xpuStatus.setStatusCode(XpuStatus.STATUS_FAILED);
		}
		m_xpuStatus.setTerminated(true);
		setNeedConnect(true);
	}

	/**
	 * The name of the database, the last path part of the database URL.
	 */
	private static String getDatabaseName()
	{
		String strUrl = CCEngine.getDatabaseUrl();
		if (StringUtil.isNullOrEmpty(strUrl))
			return "";
		String strName = strUrl;
		int iParams = strName.indexOf('?');
		if (iParams >= 0)
			strName = strName.substring(0, iParams);
		int iSemi = strName.indexOf(';');
		if (iSemi >= 0)
			strName = strName.substring(0, iSemi);
		return strName.substring(strName.lastIndexOf('/') + 1);
	}

	/**
	 * Tests database credentials by opening a connection with them.
	 *
	 * @param ntAuth true for the operating system's own authentication (the password is not
	 *               passed then)
	 */
	public static boolean testCredentials(String name, char[] password, Boolean ntAuth) throws SQLException
	{
		Connection conn = null;
		try
		{
			if (ntAuth != null && ntAuth.booleanValue())
				conn = DriverManager.getConnection(CCEngine.getDatabaseUrl(), name, null);
			else
				conn = DriverManager.getConnection(CCEngine.getDatabaseUrl(), name, new String(password));
			return conn != null && conn.isValid(30);
		}
		finally
		{
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Adds the available XPU row to the detailed information, with the XPU error when there is
	 * one.
	 */
	protected void addXpuStatusToDetailInfo(Vector vecData)
	{
		String strXpuStatus = ComponentConstants.getXpuStatusString(getXPUState());
		if (!StringUtil.isNullOrEmpty(getXpuStateDescription()))
			strXpuStatus += " - " + getXpuStateDescription();
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.AvailableXPU"), strXpuStatus);
	}

	// --- Control channel ----------------------------------------------------------------------

	public boolean needConnect() { return m_bNeedConnect.getValue(); }
	public void setNeedConnect(boolean trueOrFalse) { m_bNeedConnect.setValue(trueOrFalse); }
	public boolean isFirstConnect() { return m_bIsFirstConnect.getValue(); }
	public void setIsFirstConnect(boolean trueOrFalse) { m_bIsFirstConnect.setValue(trueOrFalse); }
	public boolean hasTakenConnection() { return m_bHasTakenConnection.getValue(); }
	public void setHasTakenConnection(boolean trueOrFalse) { m_bHasTakenConnection.setValue(trueOrFalse); }

	public long getOpenControlChannelStartAt()
	{
		return m_lOpenControlChannelStartAt;
	}

	public boolean isControlChannelOpened()
	{
		return issdkComponent != null && issdkComponent.IsConnected();
	}

	public String getControlChannelStatusString()
	{
		int iStatus = m_iControlChannelStatus;
		if (iStatus == CONTROL_CHANNEL_OPENED && !isControlChannelOpened())
			iStatus = CONTROL_CHANNEL_CLOSED;
		return detailsText(controlChannelStatusesPropertyNames[iStatus].substring("OtherInfoDialog.DetailsInfo.".length()));
	}

	/**
	 * Opens the control channel to the sensor and waits for the result.
	 *
	 * @param iActionJobID the job the channel is opened for, -1 for none
	 * @return 0 on success, otherwise the ISSDK error code
	 */
	protected int openControlChannel(int iActionJobID)
	{
		if (issdkComponent == null)
			createIssdkComponent();
		if (issdkComponent == null)
			return -1;
		synchronized (controlChannelLock)
		{
			if (issdkComponent.IsConnected())
				return 0;
			m_iControlChannelStatus = CONTROL_CHANNEL_OPENING;
			m_lOpenControlChannelStartAt = System.currentTimeMillis();
			ConnectionPool.update(this);
			int iReturn = issdkComponent.openControlChannel(getSensorName(), getIPAddress(), true, getDaemonPort(),
				iActionJobID > 0 ? String.valueOf(iActionJobID) : "");
			m_lOpenControlChannelStartAt = 0L;
			onOpenControlChannelComplete(iReturn, 0);
			return iReturn;
		}
	}

	public boolean waitForOpenControlChannelComplete(int iActionJobID)
	{
		if (isControlChannelOpened())
			return true;
		int iReturn = openControlChannel(iActionJobID);
		if (iReturn != 0)
		{
			Object[] errors = {getSensorNameWithID(), issdkComponent == null ? "" : issdkComponent.getErrorMessage(iReturn)};
			setActionJobResult(FAILED + new BundleMessage(CCEngine.getBundleFileName(),
				"IssComponent.OpenControlChannelFailed", errors).safeRenderMessage());
			return false;
		}
		return true;
	}

	/**
	 * Handles the end of an open of the control channel: records the contact, or shows the sensor
	 * as not responding.
	 */
	protected void onOpenControlChannelComplete(int nStatus, int nChange)
	{
		m_lOpenControlChannelStartAt = 0L;
		if (nStatus == 0)
		{
			m_iControlChannelStatus = CONTROL_CHANNEL_OPENED;
			m_lLastContactAt = System.currentTimeMillis();
			setIsFirstConnect(false);
		}
		else
		{
			m_iControlChannelStatus = CONTROL_CHANNEL_FAILED;
			setStatus(ComponentConstants.STATUS_NOT_RESPONDING);
			setStateDescriptionWithoutECError(issdkComponent.getErrorMessage(nStatus));
			update();
			CCEngine.updateOneComponentInTable(this);
		}
		ConnectionPool.update(this);
	}

	protected void onCloseControlChannelComplete(int nStatus)
	{
		m_iControlChannelStatus = CONTROL_CHANNEL_CLOSED;
		ConnectionPool.update(this);
	}

	/**
	 * Closes the control channel, unless a job other than iActionJobID is still running on it;
	 * -1 closes it in any case.
	 */
	public int closeControlChannel(int iActionJobID)
	{
		if (iActionJobID != -1)
		{
			ActionJob job = getCurrentJob();
			if (job != null && job.getActionJobID() != iActionJobID)
				return 0;
		}
		int iReturn = 0;
		synchronized (controlChannelLock)
		{
			if (issdkComponent != null && issdkComponent.IsConnected())
				iReturn = issdkComponent.closeControlChannel();
			onCloseControlChannelComplete(iReturn);
		}
		if (hasTakenConnection() && !isCoreComponent() && !isEventCollector() && getRoleID() != ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER)
			ConnectionPool.getInstance().releaseConnection(this);
		return iReturn;
	}

	/**
	 * The sensor went offline: the channel is gone and the sensor does not respond.
	 */
	protected void Offline(int iActionJobId)
	{
		m_iControlChannelStatus = CONTROL_CHANNEL_CLOSED;
		setStatus(ComponentConstants.STATUS_NOT_RESPONDING);
		update();
		CCEngine.updateOneComponentInTable(this);
	}

	protected void UpdateInfoComplete()
	{
		m_lOpenControlChannelStartAt = 0L;
		CCEngine.updateOneComponentInTable(this);
	}

	protected void onStatusChanged()
	{
		setNeedConnect(true);
	}

	/**
	 * The sensor reports a change of its configuration: its values are read again on the next
	 * visit.
	 */
	protected void onConfigChanged()
	{
		setNeedConnect(true);
	}

	public void disableCallBack()
	{
		m_bCallbackDisabled.setValue(true);
		if (issdkComponent != null)
			issdkComponent.setJNICallback(this, false);
	}

	public void cleanupNativeInstance()
	{
		if (issdkComponent != null)
		{
			issdkComponent.cleanupNativeInstance();
			issdkComponent = null;
		}
	}

	// --- Callbacks from the ISSDK -------------------------------------------------------------

	public void JNILogMessage(String sMessage)
	{
		if (m_jniLogDialog != null)
			m_jniLogDialog.display(sMessage);
	}

	public void JNICompEvent(String sEvent, int nEventType, int nStatus, int nChange, String sMessage, String sJobId)
	{
		if (m_bCallbackDisabled.getValue())
			return;
		if (m_jniLogDialog != null)
			m_jniLogDialog.display(sEvent + " status=" + nStatus + " change=" + nChange + " " + sMessage);

		if (EVENT_OPEN_CONTROL_CHANNEL_COMPLETE.equals(sEvent))
			onOpenControlChannelComplete(nStatus, nChange);
		else if (EVENT_CLOSE_CONTROL_CHANNEL_COMPLETE.equals(sEvent))
			onCloseControlChannelComplete(nStatus);
		else if (EVENT_UPDATE_INFO_COMPLETE.equals(sEvent))
			UpdateInfoComplete();
		else if (EVENT_STATUS_CHANGED.equals(sEvent))
			onStatusChanged();
		else if (EVENT_CONFIG_CHANGED.equals(sEvent))
			onConfigChanged();
		else if (EVENT_OFFLINE.equals(sEvent))
			Offline(StringUtil.isNullOrEmpty(sJobId) ? -1 : Integer.parseInt(sJobId.trim()));
		else if (EVENT_XPU_PROGRESS.equals(sEvent))
		{
			m_xpuStatus.updateStatus(nStatus, sMessage);
			if (nChange == 0)
				m_xpuStatus.setStatusCode(XpuStatus.STATUS_PROCESSING);
			else
				m_xpuStatus.setStatusCode(nChange);
		}
	}

	public JNILogDialog getJNILogDialog()
	{
		return m_jniLogDialog;
	}

	public void setJNILogDialog(JNILogDialog dialog)
	{
		m_jniLogDialog = dialog;
	}

	// --- Polling ------------------------------------------------------------------------------

	/**
	 * One visit of the sensor controller: opens the control channel when needed, reads state,
	 * XPU, licence, version and master of the sensor and stores them.
	 *
	 * @param bForce open the channel even when the component does not ask for a connection
	 */
	public void updateInfo(boolean bForce)
	{
		if (needCleanup())
		{
			if (safeToCleanup())
				cleanup();
			return;
		}
		if (checkEmptyIpAddress() || isNotManaged() || CCEngine.isStopRequested())
			return;

		if (issdkComponent == null)
			createIssdkComponent();
		if (issdkComponent == null)
			return;

		boolean bTookConnection = false;
		if (!isControlChannelOpened())
		{
			if (!bForce && !needConnect())
				return;
			if (!hasTakenConnection())
			{
				if (!ConnectionPool.getInstance().hasConnectionAvailable())
					return;
				ConnectionPool.getInstance().takeOneConnection(this);
				bTookConnection = true;
			}
			if (openControlChannel(-1) != 0)
			{
				if (bTookConnection)
					ConnectionPool.getInstance().releaseConnection(this);
				return;
			}
		}
		setNeedConnect(false);
		componentDAO.setLastHeartBeatCalendar(new java.util.GregorianCalendar());

		m_bIsUpdatingInfoFromSensor = true;
		int iStatus = (int)issdkComponent.getSensorState();
		if (iStatus == 0 || iStatus == 23)
			iStatus = 7;
		int iXpuState = checkXpuStatus();
		if (iStatus == 10)
		{
			iStatus = 7;
			iXpuState = ComponentConstants.XPU_STATUS_INPROGRESS;
		}
		String strStateDescription = issdkComponent.getStateDescription();
		String strHealth = checkSensorHealthStatus();
		if (!StringUtil.isNullOrEmpty(strHealth))
		{
			iStatus = getHealthStatus();
			strStateDescription = strHealth + (StringUtil.isNullOrEmpty(strStateDescription) ? "" : strStateDescription);
		}

		setVersion(issdkComponent.getVersion());
		setStatus(iStatus);
		setXPUState(iXpuState);
		setAvailableXPU(ComponentConstants.getXpuStatusString(iXpuState));
		setLastInstalledXPU(issdkComponent.getLastXPUInstalled());
		setLicenseState(checkLicenseState());
		setMasterConsole(issdkComponent.getMasterName());
		setStateDescriptionWithoutECError(strStateDescription);
		if (!StringUtil.isNullOrEmpty(issdkComponent.getEngineUUID()))
			setGUID(issdkComponent.getEngineUUID());
		update();
		CCEngine.updateOneComponentInTable(this);
		m_bIsUpdatingInfoFromSensor = false;

		sendEcKeys();

		// The channel stays open while a job uses it; otherwise the visit gives it back.
		if (getCurrentJob() == null)
			closeControlChannel(-1);
	}

	/**
	 * Reads the values of the sensor again on the next visit.
	 */
	public void refresh()
	{
		if (issdkComponent != null && isControlChannelOpened())
			issdkComponent.refresh();
		setNeedConnect(true);
	}

	public int refreshStatus(ActionJob job)
	{
		refresh();
		updateInfo(true);
		return 0;
	}

	// --- Clean up -----------------------------------------------------------------------------

	public boolean needCleanup() { return m_bNeedCleanup.getValue(); }
	public void setNeedCleanup(boolean trueOrFalse) { m_bNeedCleanup.setValue(trueOrFalse); }

	/**
	 * A component may be cleaned up once no job runs on it.
	 */
	protected boolean safeToCleanup()
	{
		return !isBusy();
	}

	/**
	 * Closes the channel, releases the ISSDK object and the temporary files, and takes the
	 * component out of the engine.
	 */
	public void cleanup()
	{
		disableCallBack();
		closeControlChannel(-1);
		cleanupNativeInstance();
		cleanupTempRoot();
		if (m_jniLogDialog != null)
			m_jniLogDialog.exit();
		if (needCleanup())
			CCEngine.removeFromComponentVector(this);
	}

	// --- Temporary files ----------------------------------------------------------------------

	public static String getDefaultDownloadLogSubDir()
	{
		return "DownloadLogs";
	}

	public String getTempBaseDirectory()
	{
		return CCEngine.getInstallBaseDir() + "Temp" + File.separator;
	}

	/**
	 * The temporary directory of this component, created when missing; ends with a separator.
	 */
	public String getTempDirectory()
	{
		String strDir = getTempBaseDirectory() + "Sensor_" + getComponentID() + File.separator;
		new File(strDir).mkdirs();
		return strDir;
	}

	public String getTempDirectory(int jobID)
	{
		String strDir = getTempDirectory() + "Job_" + jobID + File.separator;
		new File(strDir).mkdirs();
		return strDir;
	}

	/**
	 * The file name under which a policy or response is written for the sensor.
	 */
	public String getTempFilename(RepositoryItemDAO dao)
	{
		String strName = dao.getFileName();
		if (StringUtil.isNullOrEmpty(strName))
			strName = dao.getName();
		if (StringUtil.isNullOrEmpty(strName))
			strName = "Item_" + dao.getItemID() + ".xml";
		return strName;
	}

	/**
	 * Deletes the temporary files of this component.
	 */
	public void cleanupTempRoot()
	{
		File dir = new File(getTempBaseDirectory() + "Sensor_" + getComponentID());
		deleteTree(dir);
	}

	private static void deleteTree(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
				deleteTree(children[i]);
		}
		file.delete();
	}

	public byte[] getBytesFromFile(String strFileName) throws IOException
	{
		File file = new File(strFileName);
		byte[] bytes = new byte[(int)file.length()];
		FileInputStream in = new FileInputStream(file);
		try
		{
			int iOffset = 0;
			int iRead;
			while (iOffset < bytes.length && (iRead = in.read(bytes, iOffset, bytes.length - iOffset)) >= 0)
				iOffset += iRead;
		}
		finally
		{
			in.close();
		}
		return bytes;
	}

	/**
	 * Resolves the directory the console gave for an output file; the result ends with a
	 * separator. An empty path maps to the sub-directory under the install base's Temp, a network
	 * path or a path with a drive is kept, a rooted path without a drive gets the install drive,
	 * and a relative path is placed under that sub-directory.
	 */
	public static String checkPath(String strPath, String strSubDir)
	{
		String strInstallDir = CCEngine.getInstallBaseDir() + "Temp" + File.separator + strSubDir + File.separator;
		if (StringUtil.isNullOrEmpty(strPath))
			return strInstallDir;

		String strInstallDrive = strInstallDir.substring(0, strInstallDir.indexOf(':') + 1);
		if (!strPath.endsWith("\\") && !strPath.endsWith("/"))
			strPath += File.separator;
		if (strPath.startsWith("\\\\"))
		{
			// a network path
		}
		else if (strPath.startsWith("\\") || strPath.startsWith("/"))
		{
			strPath = strInstallDrive + strPath;
		}
		else if (strPath.indexOf(':') < 0)
		{
			strPath = strInstallDir + strPath;
		}
		else if (strPath.charAt(2) != '\\' && strPath.charAt(2) != '/')
		{
			strPath = strPath.substring(0, 2) + File.separator + strPath.substring(2);
		}
		return strPath;
	}

	// --- Detailed information -----------------------------------------------------------------

	/**
	 * The rows (attribute, value) of the "Other Info" dialog.
	 */
	public Vector getDetailedInfo()
	{
		Vector vecData = new Vector();
		String strStatus = getSensorStatusString();
		if (isWaitForUserInteraction())
			strStatus += " - " + m_strWaitingMessage;
		if (!StringUtil.isNullOrEmpty(getStateDescription()))
			strStatus += " - " + getStateDescription();
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"), strStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getVersion());
		addXpuStatusToDetailInfo(vecData);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastInstalledXPU"), getLastInstalledXPU());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"),
			OptionFlag.getShortDescriptionByOption(getOptionFlag()));
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.MasterConsole"), getMasterConsole());
		addRowToVector(vecData, DETAILS_INFO_CONTROL_CHANNEL, getControlChannelStatusString());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"),
			getLastModifiedBy() + " at " + getLastModifiedAt() + "(GMT)");
		return vecData;
	}

	/**
	 * Adds a row; a null attribute or value is shown as "Unknown".
	 */
	protected void addRowToVector(Vector vector, String attribute, String value)
	{
		Vector row = new Vector();
		row.add((attribute == null) ? engineRes.getString("OtherInfoDialog.Unknown") : attribute);
		row.add((value == null) ? engineRes.getString("OtherInfoDialog.Unknown") : value);
		vector.addElement(row);
	}

	/**
	 * Adds a row; zero and negative numbers are shown as defaultStr.
	 */
	protected void addRowToVector(Vector vector, String attribute, int intValue, String defaultStr)
	{
		Vector row = new Vector();
		row.add((attribute == null) ? engineRes.getString("OtherInfoDialog.Unknown") : attribute);
		row.add((intValue > 0) ? String.valueOf(intValue) : defaultStr);
		vector.addElement(row);
	}

	/**
	 * The key of the issdk bundle that holds the text of an ISSDK error code, for example
	 * "issdk.msg.C7340010L" (the code in hex, then the L of a long).
	 */
	public static String buildIssdkMsgPropertyKey(int errorCode)
	{
		return ISSDK_MSG_PROPERTY_PREFIX + Integer.toHexString(errorCode).toUpperCase() + "L";
	}

	// --- Jobs ---------------------------------------------------------------------------------

	public static int getMaxQueuedJobNumber() { return m_iMaxQueuedJobNumber; }
	public static void setMaxQueuedJobNumber(int number) { m_iMaxQueuedJobNumber = number; }

	public ActionJob getCurrentJob() { return m_currentJob; }
	public void setCurrentJob(ActionJob job) { m_currentJob = job; }
	public void clearCurrentJob() { m_currentJob = null; }

	public boolean isBusy()
	{
		return m_bBusy.getValue();
	}

	/**
	 * Marks the component busy for the job.
	 *
	 * @return false if another job already holds it
	 */
	public boolean setBusy1(ActionJob job)
	{
		synchronized (m_bBusy)
		{
			if (m_bBusy.getValue())
				return false;
			m_bBusy.setValue(true);
			return true;
		}
	}

	public void setNotBusy1(ActionJob job)
	{
		synchronized (m_bBusy)
		{
			m_bBusy.setValue(false);
		}
	}

	public boolean shouldBeQueued(ActionJob job)
	{
		synchronized (m_vecQueuedJobs)
		{
			return m_vecQueuedJobs.size() < getMaxQueuedJobNumber();
		}
	}

	public void setQueuedJob(ActionJob job)
	{
		m_vecQueuedJobs.add(job);
	}

	public boolean hasQueuedJob()
	{
		return !m_vecQueuedJobs.isEmpty();
	}

	/**
	 * Takes the next job out of the queue.
	 */
	public ActionJob getQueuedJob()
	{
		synchronized (m_vecQueuedJobs)
		{
			if (m_vecQueuedJobs.isEmpty())
				return null;
			return (ActionJob)m_vecQueuedJobs.remove(0);
		}
	}

	public Vector getQueuedJobs()
	{
		return m_vecQueuedJobs;
	}

	public void removeQueuedJob(ActionJob job)
	{
		m_vecQueuedJobs.remove(job);
	}

	private ActionJob findJob(int iActionJobID)
	{
		ActionJob job = getCurrentJob();
		if (job != null && job.getActionJobID() == iActionJobID)
			return job;
		synchronized (m_vecQueuedJobs)
		{
			for (Iterator it = m_vecQueuedJobs.iterator(); it.hasNext(); )
			{
				ActionJob queued = (ActionJob)it.next();
				if (queued.getActionJobID() == iActionJobID)
					return queued;
			}
		}
		return null;
	}

	/**
	 * Cancels a job of this component: a queued job leaves the queue, a running job is flagged
	 * and stops at its next check.
	 */
	public boolean cancelActionJob(Integer iActionJobID) throws CancelJobFailedException
	{
		ActionJob job = findJob(iActionJobID.intValue());
		if (job == null)
			return ActionJob.cancelJob(iActionJobID.intValue());
		if (!job.cancel())
			throw new CancelJobFailedException(CCEngine.getResourceBundle().getString("IssComponent.JobCannotBeCancelled"));
		if (job != getCurrentJob())
		{
			removeQueuedJob(job);
			job.updateWithCancelled();
		}
		return true;
	}

	/**
	 * Flags the running job as paused; the job's own loop holds still while it is.
	 */
	public boolean pauseActionJob(Integer iActionJobID, String user) throws PauseJobFailedException
	{
		ActionJob job = getCurrentJob();
		if (job == null || job.getActionJobID() != iActionJobID.intValue() || job.isPaused())
			throw new PauseJobFailedException(CCEngine.getResourceBundle().getString("IssComponent.JobCannotBePaused"));
		job.setPaused(true);
		job.setInformation(user);
		return true;
	}

	public boolean resumeActionJob(Integer iActionJobID, String user) throws ResumeJobFailedException
	{
		ActionJob job = getCurrentJob();
		if (job == null || job.getActionJobID() != iActionJobID.intValue() || !job.isPaused())
			throw new ResumeJobFailedException(CCEngine.getResourceBundle().getString("IssComponent.JobCannotBeResumed"));
		job.setPaused(false);
		job.setIsResumed(true);
		job.setInformation(user);
		return true;
	}

	/**
	 * Resumes a paused job only to cancel it.
	 */
	public boolean resumeAndCancel(Integer iActionJobID) throws CancelJobFailedException
	{
		ActionJob job = findJob(iActionJobID.intValue());
		if (job == null || !job.cancel())
			throw new CancelJobFailedException(CCEngine.getResourceBundle().getString("IssComponent.JobCannotBeCancelled"));
		job.setIsResumeAndCanceled(true);
		job.setPaused(false);
		return true;
	}

	public boolean checkJobForCancel()
	{
		ActionJob job = getCurrentJob();
		return job != null && job.isCancelled();
	}

	/**
	 * Writes the result text of the running job.
	 */
	public void setActionJobResult(String strResult)
	{
		ActionJob job = getCurrentJob();
		if (job != null)
		{
			job.setResult(strResult);
			job.update();
		}
	}

	/**
	 * A scan job needs a free scanner licence; the ISSDK picks the best key for it.
	 */
	public boolean checkForBestKey(int iActionJobID)
	{
		return checkLicenseState() == ComponentConstants.LICENSE_STATE_SENSOR_GOOD;
	}

	/**
	 * The actions every component can do.
	 */
	public boolean isCommonAction(int iActionType)
	{
		switch (iActionType)
		{
			case CommandConstants.START:
			case CommandConstants.SHUTDOWN:
			case CommandConstants.XPRESSUPDATE:
			case CommandConstants.UNINSTALL_XPRESSUPDATE:
			case CommandConstants.APPLY_PROPERTY_FILE:
			case CommandConstants.SEND_USER_DEFINED_FILE:
			case CommandConstants.GET_EVIDENCE_LOG:
			case CommandConstants.REFRESH_STATUS:
			case CommandConstants.RESTART:
				return true;
			default:
				return false;
		}
	}

	public int processCommonActionJob(ActionJob job) throws DBSException
	{
		int iReturn;
		switch (job.getActionType())
		{
			case CommandConstants.START:
				iReturn = startOrStop(job, true);
				break;
			case CommandConstants.SHUTDOWN:
				iReturn = startOrStop(job, false);
				break;
			case CommandConstants.RESTART:
				iReturn = startOrStop(job, false);
				if (iReturn == 0)
					iReturn = startOrStop(job, true);
				break;
			case CommandConstants.XPRESSUPDATE:
				iReturn = installXpu(job);
				break;
			case CommandConstants.UNINSTALL_XPRESSUPDATE:
				iReturn = uninstallXpu(job);
				break;
			case CommandConstants.APPLY_PROPERTY_FILE:
				try
				{
					iReturn = applyPropertyFile(job.getActionDetails().getItemID(), job.getActionJobID());
				}
				catch (IOException ioe)
				{
					setActionJobResult(FAILED + ioe.getMessage());
					iReturn = 2;
				}
				break;
			case CommandConstants.SEND_USER_DEFINED_FILE:
				iReturn = sendUserDefinedFiles(job);
				break;
			case CommandConstants.GET_EVIDENCE_LOG:
				iReturn = getEvidenceLog(job);
				break;
			case CommandConstants.REFRESH_STATUS:
				iReturn = refreshStatus(job);
				if (iReturn == 0)
					setActionJobResult(COMPLETED);
				break;
			default:
				setInvalidActionTypeResult(job.getActionType());
				return 2;
		}
		update();
		CCEngine.updateOneComponentInTable(this);
		if (iReturn != 0 && iReturn != 1)
			iReturn = 2;
		return iReturn;
	}

	private int issdkResult(int iReturn, String strAction)
	{
		if (iReturn == 0)
		{
			setActionJobResult(COMPLETED + strAction + " " + getSensorNameWithID());
			return 0;
		}
		String strError = issdkComponent.getErrorMessage(iReturn);
		CCEngine.error(this, strAction + " " + getSensorNameWithID() + ": " + strError);
		setActionJobResult(FAILED + strAction + " " + getSensorNameWithID() + ": " + strError);
		return 2;
	}

	private int startOrStop(ActionJob job, boolean bStart)
	{
		if (checkJobForCancel())
			return 1;
		setStatus(bStart ? ComponentConstants.STATUS_STARTING : ComponentConstants.STATUS_STOPPING);
		update();
		CCEngine.updateOneComponentInTable(this);
		int iReturn = bStart ? issdkComponent.startSensor() : issdkComponent.stopSensor();
		setNeedConnect(true);
		return issdkResult(iReturn, CommandConstants.getName(bStart ? CommandConstants.START : CommandConstants.SHUTDOWN));
	}

	/**
	 * Installs the updates of the type named by the job's arguments that the sensor offers, with
	 * the credentials of the arguments (ApplyXpuCommandProcessorDbImpl encrypts them with the
	 * site's key).
	 */
	private int installXpu(ActionJob job)
	{
		Document doc = GenericCommandArguments.deserializeDocument(job.getArguments());
		String strType = GenericCommandArguments.getDocumentArgument(doc, ApplyXpuCommand.ARGUMENTS, ApplyXpuCommand.XPU_TYPE);
		String strAuthentication = GenericCommandArguments.getDocumentArgument(doc, ApplyXpuCommand.ARGUMENTS, ApplyXpuCommand.AUTH_CRYPT);
		Vector vecXpus = new Vector();
		m_xpuStatus.clearStatus();
		m_xpuStatus.setJobId(job.getActionJobID());
		if (strAuthentication != null)
		{
			try
			{
				strAuthentication = Base64.byteArrayToBase64(SiteAdaptor.transform(Base64.base64ToByteArray(strAuthentication), Cipher.DECRYPT_MODE));
			}
			catch (Exception e)
			{
				CCEngine.error(this, e.getMessage(), e);
				setFailedXpuStatus();
				setActionJobResult(FAILED + e.getMessage());
				return 2;
			}
		}
		int iReturn = getUnitListVector(strType, new Vector(), vecXpus);
		if (iReturn != 0)
		{
			setFailedXpuStatus();
			return issdkResult(iReturn, CommandConstants.getName(CommandConstants.XPRESSUPDATE));
		}
		if (vecXpus.isEmpty())
		{
			setActionJobResult(COMPLETED + engineRes.getString("IssComponent.NoXPUAvailable"));
			return 0;
		}
		if (checkJobForCancel())
			return 1;
		setStatus(ComponentConstants.STATUS_LAUCHING_XPU_INSTALL);
		update();
		CCEngine.updateOneComponentInTable(this);
		installXPUList(vecXpus, strAuthentication, null);
		setNeedConnect(true);
		if (m_xpuStatus.getStatusCode() == XpuStatus.STATUS_FAILED)
		{
			setActionJobResult(FAILED + m_xpuStatus.getOverallStatus());
			return 2;
		}
		setActionJobResult(COMPLETED + m_xpuStatus.getOverallStatus());
		return 0;
	}

	private int uninstallXpu(ActionJob job)
	{
		if (!hasInstalledXPU())
		{
			setActionJobResult(FAILED + engineRes.getString("IssComponent.NoInstalledXPU"));
			return 2;
		}
		if (checkJobForCancel())
			return 1;
		setStatus(ComponentConstants.STATUS_LAUNCHING_XPU_UNINSTALL);
		update();
		CCEngine.updateOneComponentInTable(this);
		int iReturn = issdkComponent.uninstallXPU(getLastInstalledXPU(), CCEngine.getDatabaseUsername(),
			CCEngine.getDatabasePassword(), CCEngine.getDatabaseDSN(), CCEngine.getDatabaseMachineName(), getDatabaseName());
		setNeedConnect(true);
		return issdkResult(iReturn, CommandConstants.getName(CommandConstants.UNINSTALL_XPRESSUPDATE));
	}

	/**
	 * Sends the stored property file to the sensor and applies it.
	 */
	public int applyPropertyFile(int propertyFileID, int actionJobID) throws DBSException, IOException
	{
		BinaryDataDAO bdd = new BinaryDataDAO(propertyFileID);
		String strFileName = getTempDirectory(actionJobID)
			+ (StringUtil.isNullOrEmpty(bdd.getFileName()) ? "Property_" + propertyFileID + ".xml" : bdd.getFileName());
		writeFile(strFileName, bdd.getContent());
		if (checkJobForCancel())
			return 1;
		setStatus(ComponentConstants.STATUS_APPLYING_PROPERTY_FILE);
		update();
		CCEngine.updateOneComponentInTable(this);
		int iReturn = issdkComponent.applyPropertiesFile(strFileName);
		setNeedConnect(true);
		return issdkResult(iReturn, CommandConstants.getName(CommandConstants.APPLY_PROPERTY_FILE));
	}

	private static void writeFile(String strFileName, byte[] content) throws IOException
	{
		FileOutputStream out = new FileOutputStream(strFileName);
		try
		{
			out.write(content);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Sends the files named by the job's arguments (binary data IDs) to the engine directory of
	 * the sensor.
	 */
	private int sendUserDefinedFiles(ActionJob job)
	{
		job.parseBinaryDataIDs();
		String strTempDir = getTempDirectory(job.getActionJobID());
		String strDestDir = issdkComponent.getEnginePath();
		for (Iterator it = job.getArgumentsVector().iterator(); it.hasNext(); )
		{
			if (checkJobForCancel())
				return 1;
			BinaryDataDAO bdd = (BinaryDataDAO)it.next();
			try
			{
				writeFile(strTempDir + bdd.getFileName(), bdd.getContent());
			}
			catch (IOException ioe)
			{
				setActionJobResult(FAILED + ioe.getMessage());
				return 2;
			}
			int iReturn = issdkComponent.sendFile(strTempDir, bdd.getFileName(), strDestDir, bdd.getFileName(), true);
			if (iReturn != 0)
				return issdkResult(iReturn, CommandConstants.getName(CommandConstants.SEND_USER_DEFINED_FILE));
		}
		setActionJobResult(COMPLETED + CommandConstants.getName(CommandConstants.SEND_USER_DEFINED_FILE));
		return 0;
	}

	/**
	 * Fetches the log files of the sensor into the download directory under the install base.
	 */
	private int getEvidenceLog(ActionJob job)
	{
		String strRemotePath = issdkComponent.getEnginePath();
		Vector vecFiles = new Vector();
		int iReturn = issdkComponent.getRemoteFileList(strRemotePath, vecFiles);
		if (iReturn != 0)
			return issdkResult(iReturn, CommandConstants.getName(CommandConstants.GET_EVIDENCE_LOG));
		String strLocalDir = getTempBaseDirectory() + getDefaultDownloadLogSubDir() + File.separator
			+ getSensorName() + "_" + getComponentID() + File.separator;
		new File(strLocalDir).mkdirs();
		for (Iterator it = vecFiles.iterator(); it.hasNext(); )
		{
			if (checkJobForCancel())
				return 1;
			String strFile = String.valueOf(it.next());
			if (!strFile.toLowerCase().endsWith(".log"))
				continue;
			iReturn = issdkComponent.getFile(strRemotePath, strFile, strLocalDir, strFile, true);
			if (iReturn != 0)
				return issdkResult(iReturn, CommandConstants.getName(CommandConstants.GET_EVIDENCE_LOG));
		}
		setActionJobResult(COMPLETED + strLocalDir);
		return 0;
	}

	// --- Master console -----------------------------------------------------------------------

	public int acquireMaster()
	{
		int iReturn = issdkComponent.acquireMasterStatus();
		if (iReturn == 0)
			setMasterConsole(CCEngine.getMasterName());
		return issdkResult(iReturn, CommandConstants.getName(CommandConstants.ACQUIRE_MASTER_CONTROLLER));
	}

	public int releaseMaster()
	{
		int iReturn = issdkComponent.releaseMasterStatus();
		if (iReturn == 0)
			setMasterConsole("");
		return issdkResult(iReturn, CommandConstants.getName(CommandConstants.RELEASE_MASTER_CONTROLLER));
	}

	/**
	 * Takes the master status from whoever holds it.
	 */
	public int revokeMaster()
	{
		int iReturn = issdkComponent.overrideMasterStatus();
		if (iReturn == 0)
			setMasterConsole(CCEngine.getMasterName());
		return issdkResult(iReturn, CommandConstants.getName(CommandConstants.REVOKE_MASTER_CONTROLLER));
	}

	public String toString()
	{
		return getSensorNameWithID();
	}
}
