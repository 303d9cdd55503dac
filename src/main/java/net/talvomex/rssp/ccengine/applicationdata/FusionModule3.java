/*
 * Handles a component that only processes action type 6 jobs. For each one it writes the chosen
 * legacy policy to a per-job temp directory, sends the file to every event collector the engine
 * lists, and asks each collector to reload its Fusion plugin. The constructor sets fixed version,
 * status and XPU values, stamps the heartbeat and persists them with update(). updateInfo
 * refreshes the heartbeat both in storage and in the engine's component table. Job results are
 * reduced to 0, 1 or 2, and every error path yields 2.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.entity.components_i18n.AgentDetailsInfo;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

import org.apache.commons.io.FileUtils;

public class FusionModule3 extends IssComponent
{
	public static final String GUID = "2684d085-4f68-49ac-be24-84ab70359807";

	public static boolean isFusion3x(String guid)
	{
		// A null or empty guid returns false before equalsIgnoreCase runs, and the match ignores
		// case.
		return (!StringUtil.isNullOrEmpty(guid)) && guid.equalsIgnoreCase(GUID);
	}

	public FusionModule3(IssComponentDAO dao) throws DBSException
	{
		super(dao);
		setVersion("3.0");
		
		// The state description is cleared and the heartbeat set to now before update(), so the
		// first saved record carries a fresh heartbeat.
		componentDAO.setStateDescription(null);
		setStatus(7);
		setXPUState(2);
		componentDAO.setLastHeartBeatCalendar(new GregorianCalendar());
		update();
	}

	public void createIssdkComponent()
	{
	}

	public void refresh() {}

	public int releaseMaster()
	{
		return 0;
	}

	/**
	 * Returns true at once without waiting, so callers go on immediately.
	 */
	public boolean waitForOpenControlChannelComplete(int iActionJobID)
	{
		return true;
	}

	public void updateInfo(boolean bForceTry)
	{
		this.componentDAO.setLastHeartBeatCalendar(new GregorianCalendar());
		update();
		// Runs after update() so the engine's table row shows the heartbeat that was just saved.
		CCEngine.updateOneComponentInTable(this);
	}

	public String getTempDirectory(int jobID)
	{
		// The job folder is appended straight onto the base path, so a base of /base/ and job 42
		// give /base/Job_42/.
		return getTempBaseDirectory() + "Job_" + jobID + File.separator;
	}

	public boolean canProcessJob(ActionJob job)
	{
		return job.getActionType() == 6;
	}

	public int processJob(ActionJob job) throws DBSException
	{
		int iReturnCode = 2;
		int iActionType = job.getActionType();

		// On this rejection path iReturnCode keeps its starting value of 2.
		if (!canProcessJob(job)) {
			Object[] errors = { ServerSideRoleManager.getInstance().getSensor(getRoleID()).getName(), CommandConstants.getName(iActionType) };
			String errMsg = I18n.createFormatString("IssComponent.InvalidActionType", errors);
			setActionJobResult(I18n.createFormatString("AutoGroupHostsCommandProcessor.Failed", new Object[] {errMsg}));
		}
		else if (iActionType == 6)
		{
			if (!(job.isGroupCommand()))
			{
				// A single, non-group job moves the component out of its policy group by setting
				// the id to 0, unless iss_ReconcileAD scheduled the job. Group commands keep the
				// group.
				if ((getPolicyGroupID() > 0) && (!"iss_ReconcileAD".equalsIgnoreCase(job.getActionDetails().getScheduledBy())))
				{
					updatePolicyGroupId(0);
				}

			}

			int iPolicyID = job.getActionDetails().getItemID();
			iReturnCode = applyPolicy(iPolicyID, job.getActionJobID(), "update_", true);
		}

		// Any code other than 0 or 1 becomes 2.
		if ((iReturnCode != 0) && (iReturnCode != 1))
		{
			iReturnCode = 2;
		}
		
		return iReturnCode;
	}

	public AgentDetailsInfo getAgentDetailsInfo()
	{
		AgentDetailsInfo agentDetailsInfo = new AgentDetailsInfo();

		buildAgentStatusDetails(agentDetailsInfo);
		buildVersionDetails(agentDetailsInfo);
		buildPolicyFileNameDetails(agentDetailsInfo);
		buildOptionFlagDetails(agentDetailsInfo);
		buildEngineUUIDDetails(agentDetailsInfo);
		buildLastModifiedByDetails(agentDetailsInfo);
		buildLastModifiedAtDetails(agentDetailsInfo);

		return agentDetailsInfo;
	}

	public Vector getDetailedInfo()
	{
		Vector vecData = new Vector();

		String strStatus = ComponentConstants.getSensorStatusString(getStatus());
		if (!(getStateDescription().getLocalizedValue().isEmpty())) {
			strStatus = strStatus + " - " + getStateDescription().getLocalizedValue();
		}

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Status"), strStatus);
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.Version"), getVersion());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.PolicyFilename"), getPolicyFileName());
		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.OptionFlag"), OptionFlag.getShortDescriptionByOption(getOptionFlag()));
		// A missing GUID is replaced with an empty string, so the UUID row shows a blank value.
		if (StringUtil.isNullOrEmpty(getGUID())) {
			setGUID("");
		}
		addRowToVector(vecData, DETAILS_INFO_ENGINE_UUID, getGUID());

		addRowToVector(vecData, engineRes.getString("OtherInfoDialog.LastModifiedBy"), getLastModifiedBy().getLocalizedValue() + " at " + new Timestamp(getLastModifiedAt().getTime()) + " UTC");
	
		return vecData;
	}

	protected void initializeTempDirectory(String directory) throws IOException
	{
		File t = new File(directory);
		// An existing directory is reused without being emptied. A regular file at that path is
		// deleted and replaced by a directory. A failed delete throws a RuntimeException, which
		// applyPolicy's Throwable handler turns into result 2.
		if (t.exists()) {
			if (t.isFile()) {
				boolean success = t.delete();
				if (!success) {
					throw new RuntimeException("could not delete pre-existing file: " + directory);
				}
				FileUtils.forceMkdir(t);
			}
		} else
			FileUtils.forceMkdir(t);
	}

	public int applyPolicy(int iPolicyID, int iActionJobID, String prefix, boolean bSendToEC)
	{
	  int iReturnCode = 0;
		try {
			LegacyPolicyDAO policy = new LegacyPolicyDAO(iPolicyID);

			// A deleted policy fails with 2 before any directory or file is created.
			if (policy.getDeleted() != 0) {
				setActionJobResult(I18n.createFormatString("IssComponent.PolicyWasDeleted"));
				return 2;
			}

			String tempDir = getTempDirectory(iActionJobID);
			String tempFileName = getTempFilename(policy);
			String tempFullFileName = tempDir + tempFileName;

			// This must run before writeToFile so the target directory exists.
			initializeTempDirectory(tempDir);

			policy.writeToFile(tempFullFileName);

			// When bSendToEC is false, the file is only written: no collector is contacted and
			// neither the policy name nor the policy ID is recorded.
			if (bSendToEC) {
				String strSendError = "";
				Iterator it = CCEngine.getEventCollectorList().iterator();
				while (it.hasNext()) {
					EventCollector ec = (EventCollector) it.next();
					int iSendFileReturned = ec.sendFusionPolicyFile(tempDir, tempFileName);
					// A failed send sets 2 but does not stop the loop, so the remaining collectors
					// are still tried. A failed plugin reload is only logged and leaves the return
					// code unchanged.
					if (iSendFileReturned == 0) {
						CCEngine.debug(this, "Send Fusion policy file to EC " + ec.getSensorNameWithID() + " successfully.");
						int iReloadPluginReturned = ec.reloadFusionPlugin();
						if (iReloadPluginReturned == 0)
							CCEngine.debug(this, "EC " + ec.getSensorNameWithID() + " reload plugin successfully.");
						else {
							CCEngine.error(this, "EC " + ec.getSensorNameWithID() + " failed to load plugin." + ec.getIssdkComponent().getErrorMessage(iReloadPluginReturned));
						}
					}
					else
					{
						iReturnCode = 2;
						String strErrorMessage = "Failed to send Fusion policy to EC " + ec.getSensorNameWithID() + "." + ec.getIssdkComponent().getErrorMessage(iSendFileReturned);
						CCEngine.error(this, strErrorMessage);
						strSendError = strSendError + strErrorMessage;
					}
				}
				// strSendError holds text only if at least one send failed.
				if (!(StringUtil.isNullOrEmpty(strSendError))) {
					setActionJobResult(I18n.createFormatString("ActionJob.ErrorEncountered"));
				}

				// The policy name and last-pushed ID are saved only when every send succeeded.
				// With an empty collector list the loop never runs, so they are saved too.
				if (iReturnCode == 0) {
					setPolicyFileName(policy.getPolicyName());
					setLastPushedPolicyID(iPolicyID);
					update();
				}
			}
		}
		catch (IOException ioe) {
			// This catches I/O failures from creating the directory or writing the file. The
			// message goes both to the console and to the job result.
			Object[] errors = { ioe.getMessage() };
			BundleMessage message = new BundleMessage(
				CCEngine.getBundleFileName(),
				"IssComponent.IOExceptionWhileApplyPolicyFile",
				errors);
			CCEngine.display(message.renderMessage());
			setActionJobResult(I18n.createFormatString("IssComponent.IOExceptionWhileApplyPolicyFile", errors));
			iReturnCode = 2;
		} catch (Throwable t) {
			CCEngine.error(this, t.getMessage());
			setActionJobResult(I18n.createFormatString("ActionJob.ErrorEncountered"));
			iReturnCode = 2;
		}
		return iReturnCode;
	}
}
