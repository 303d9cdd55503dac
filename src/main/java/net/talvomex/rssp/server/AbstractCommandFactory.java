/*
 * Rebuilds a runnable command object from one database row that joins an action job, its action
 * details, the target host and sensor, and its schedule, reading each column by a fixed position.
 * manufactureAbstractCommand drives the work in a set order: it builds the schedule and action
 * details, resets the shared commandTarget field, fills it with either a single sensor or a group
 * plus a site range, and only then dispatches on the action type to build the matching command.
 * Every assemble method reads the commandTarget field, so it must be filled before dispatch.
 * Checked failures while building are wrapped into CommandJobException and logged through
 * handleException.
 */
package net.talvomex.rssp.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.ADGroupCommand;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ActionDetails;
import net.talvomex.rssp.entity.AgentBuildCommand;
import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.ApplyResponseCommand;
import net.talvomex.rssp.entity.ApplyUserDefinedCommand;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.AutoGroupHostsCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.CommandTarget;
import net.talvomex.rssp.entity.DownloadLogsCommand;
import net.talvomex.rssp.entity.FO_DistributeKeysCommand;
import net.talvomex.rssp.entity.FO_ExportCommand;
import net.talvomex.rssp.entity.FO_ImportCommand;
import net.talvomex.rssp.entity.FO_ManageSensorsCommand;
import net.talvomex.rssp.entity.FO_ReleaseSensorsCommand;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.ForceGroupUpdateCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.HostImportCommand;
import net.talvomex.rssp.entity.MigratePoliciesCommand;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RefreshLicenseCommand;
import net.talvomex.rssp.entity.RegisterSensorCommand;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.RestartCommand;
import net.talvomex.rssp.entity.ScanCommand;
import net.talvomex.rssp.entity.SendPhoneHomeCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.StartCommand;
import net.talvomex.rssp.entity.StopCommand;
import net.talvomex.rssp.entity.UninstallXPUCommand;
import net.talvomex.rssp.entity.exceptions.CommandJobException;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.scheduler.ScheduleItem;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
  * This class is responsible for converting a record from the database into
  * command objects, reading the columns of a ResultSet.
  * <p>
  */

public class AbstractCommandFactory {

	/**
	 * Logger for this class
	 */
	private static final Logger logCategory =
		Logger.getLogger(AbstractCommandFactory.class);

	/**
	 * Suffix of the role link that names the class able to convert an
	 * ActionDetails into a ScanCommand.
	 */
	private static final String SCAN_COMMAND = ".SCAN_COMMAND";
	/**
	 * Marks a SensorInfo as not tied to a stored record; usingHost passes it as the ID of each
	 * rebuilt sensor.
	 */
	protected static final int ID_NOT_SET = -1;
	/**
	 * The constants from here on are 1-based JDBC column positions, so the query feeding
	 * manufactureAbstractCommand must select its columns in exactly this order; renumbering one
	 * means changing the query too.
	 */
	protected static final int AJ_ActionJobID = 1;
	protected static final int ComponentID = 2;
	protected static final int AJ_StartDateTime = 3;
	protected static final int AJ_ActionState = 4;
	protected static final int AJ_Result = 5;
	protected static final int AJ_ActionJobInfo = 6;
	protected static final int AJ_LastModifiedAt = 7;
	protected static final int AJ_DateCreated = 8;
	protected static final int C_SensorName = 9;
	protected static final int H_HostNBName = 10;
	protected static final int H_HostDNSName = 11;
	protected static final int H_HostIPAddress = 12;
	protected static final int H_HostID = 13;
	protected static final int AD_ActionDetailsID = 14;
	protected static final int AD_ItemID = 15;
	protected static final int PolicyName = 16;
	protected static final int ResponseName = 17;
	protected static final int AD_HostGroupID = 18;
	protected static final int AD_ComponentGroupID = 19;
	protected static final int AD_ActionType = 20;
	protected static final int AD_RoleID = 21;
	protected static final int AD_ScheduleBy = 22;
	protected static final int AD_PrincipalIdList = 23;
	protected static final int AD_LastModifiedBy = 24;
	protected static final int AD_LastModifiedAt = 25;
	protected static final int AD_NextRunDate = 26;
	protected static final int AD_Suspended = 27;
	protected static final int AD_Deleted = 28;
	protected static final int AD_Arguments = 29;
	protected static final int S_ScheduleID = 30;
	protected static final int S_Description = 31;
	protected static final int S_Enabled = 32;
	protected static final int S_FreqType = 33;
	protected static final int S_FreqInterval = 34;
	protected static final int S_FreqSubType = 35;
	protected static final int S_FreqSubInterval = 36;
	protected static final int S_FreqRelativeInt = 37;
	protected static final int S_FreqRecurFactor = 38;
	protected static final int S_ActiveStartDate = 39;
	protected static final int S_ActiveEndDate = 40;
	protected static final int S_ActiveStartTOD = 41;
	protected static final int S_ActiveEndTOD = 42;
	protected static final int S_NumSchedScans = 43;
	protected static final int S_Deleted = 44;
	protected static final int S_TimeZone = 45;
	/**
	 * The two IPv6 columns come after the time zone column; getHost reads them as the Long high
	 * and low halves of one address.
	 */
	protected static final int H_HostIPV6HighAddress = 46;
	protected static final int H_HostIPV6LowAddress = 47;

	/**
	 * Target of the row being converted; replaced at the start of every manufactureAbstractCommand
	 * call and read by the assemble methods, so it carries state between the steps of one
	 * conversion.
	 */
	private CommandTarget commandTarget;

	/**
	 * Converts the row the caller has already positioned the cursor on; this method does not move
	 * the cursor. After construction the command is given the action details, their ID and the
	 * target built here. A row whose action type has no case ends in CommandJobException.
	 */
	public AbstractCommand manufactureAbstractCommand(final ResultSet resultSet)
		throws SQLException, ServiceException {
		ScheduleItem scheduleItem = createScheduleItem(resultSet);
		final ActionDetails actionDetails = createActionDetails(resultSet);
		// A fresh target per row, so nothing from the previous row leaks into this command; the
		// two extract calls must run after this line and before assembleCommand reads the field.
		commandTarget = new CommandTarget();
		extractTargetComponents(resultSet);
		extractSiteId(resultSet);
		AbstractCommand command = assembleCommand(actionDetails,
			new CommandSchedule(scheduleItem));
		if (command != null) {
			command.setActionDetails(actionDetails);
			command.setActionDetailsId(actionDetails.getID());
			command.setCommandTarget(commandTarget);
		}
		return command;
	}


	/**
	 * Copies the schedule columns into a ScheduleItem; the S_Enabled column is stored as the
	 * schedule type. Numeric columns that are NULL read as 0, since ResultSet.getInt and getLong
	 * return 0 for SQL NULL.
	 */
	private ScheduleItem createScheduleItem(ResultSet rs) throws SQLException {
		ScheduleItem item = new ScheduleItem("");
		item.setDescription(rs.getString(S_Description));
		item.setScheduleType(rs.getInt(S_Enabled));
		item.setFreqType(rs.getInt(S_FreqType));
		item.setFreqInterval(rs.getInt(S_FreqInterval));
		item.setFreqSubtype(rs.getInt(S_FreqSubType));
		item.setFreqSubInterval(rs.getInt(S_FreqSubInterval));
		item.setFreqRelativeInt(rs.getInt(S_FreqRelativeInt));
		item.setFreqRecurFactor(rs.getInt(S_FreqRecurFactor));
		item.setActiveStartDate(rs.getLong(S_ActiveStartDate));
		item.setActiveEndDate(rs.getLong(S_ActiveEndDate));
		item.setActiveStartTOD(rs.getInt(S_ActiveStartTOD));
		item.setActiveEndTOD(rs.getInt(S_ActiveEndTOD));
		item.setTimeZoneID(rs.getString(S_TimeZone));
		return item;
	}

	/**
	 * Copies the action job and action details columns. IDs that are NULL in the row become 0 here
	 * through getInt, so a missing host or group ID reads the same as ID 0.
	 */
	private ActionDetails createActionDetails(ResultSet rs) throws SQLException {
		ActionDetails actionDetails = new ActionDetails();
		actionDetails.setActionJobID(rs.getInt(AJ_ActionJobID));
		actionDetails.setID(rs.getInt(AD_ActionDetailsID));
		actionDetails.setItemID(rs.getInt(AD_ItemID));
		actionDetails.setHostID(rs.getInt(H_HostID));
		actionDetails.setComponentID(rs.getInt(ComponentID));
		actionDetails.setHostGroupID(rs.getInt(AD_HostGroupID));
		actionDetails.setScheduleID(rs.getInt(S_ScheduleID));
		actionDetails.setActionType(rs.getInt(AD_ActionType));
		actionDetails.setRoleID(rs.getInt(AD_RoleID));
		actionDetails.setScheduledBy(rs.getString(AD_ScheduleBy));
		actionDetails.setPrincipalidlist(rs.getString(AD_PrincipalIdList));
		actionDetails.setLastModifiedBy(rs.getString(AD_LastModifiedBy));
		actionDetails.setLastModifiedAt(rs.getString(AD_LastModifiedAt));
		actionDetails.setActionState(rs.getInt(AJ_ActionState));
		actionDetails.setActionJobInfoText(rs.getString(AJ_ActionJobInfo));
		actionDetails.setResultText(rs.getString(AJ_Result));
		// Run time and next run date are read through TimestampUtil; the next-run branch below
		// handles a null result from it.
		actionDetails.setRunTime(TimestampUtil.getTimestamp(rs, AJ_StartDateTime));
		Timestamp timestamp = TimestampUtil.getTimestamp(rs, AD_NextRunDate);
		// A NULL next run date stays null; otherwise the timestamp is wrapped in a
		// GregorianCalendar in the JVM's default time zone.
		if(timestamp != null) {
			GregorianCalendar gregCal = new GregorianCalendar();
			gregCal.setTime(timestamp);
			actionDetails.setNextRunDate(gregCal);
		} else {
			actionDetails.setNextRunDate(null);
		}
		actionDetails.setSuspended(rs.getInt(AD_Suspended));
		actionDetails.setDeleted(rs.getInt(AD_Deleted));
		actionDetails.setComponentGroupID(rs.getInt(AD_ComponentGroupID));
		actionDetails.setPolicyName(rs.getString(PolicyName));
		actionDetails.setResponseName(rs.getString(ResponseName));
		actionDetails.setArguments(rs.getString(AD_Arguments));
		actionDetails.setHostIPAddress(rs.getString(H_HostIPAddress));
		// getInt returns 0 for NULL, so wasNull must be checked right after this read, before any
		// other column, to tell a NULL frequency from a real 0. For example, a NULL S_FreqType
		// gives getInt 0 and wasNull true, so the frequency type becomes -1.
		final int freqType = rs.getInt(S_FreqType);
		actionDetails.setFreqencyType(rs.wasNull() ? -1 : freqType);
		return actionDetails;
	}

	/**
	 * Builds the Host for a single-sensor target. Without a component ID the returned Host comes
	 * from the no-argument constructor and carries no names or address. With one, the names are
	 * copied and either an IPv6 or an IPv4 address is set, never both.
	 */
	private Host getHost(final ResultSet rs, final Integer hostID) throws SQLException {
		final String hostNBName = rs.getString(H_HostNBName);
		final String hostDNSName = rs.getString(H_HostDNSName);
		final String hostIPAddress = rs.getString(H_HostIPAddress);
		final Integer componentId = (Integer) rs.getObject(ComponentID);
		Host host = new Host();
		// Only create the host if there is a reference to a valid sensor
		if (componentId != null) {
			host = new Host(hostID.intValue());
			host.setNetBiosName(hostNBName);
			host.setDnsName(hostDNSName);
			// IPv6 is used only when both halves are present; the high and low longs are joined
			// into one InetAddress, and a conversion failure leaves the IPv6 address null instead
			// of failing the row. With either half missing, the textual IPv4 column is used.
			if (rs.getObject(H_HostIPV6HighAddress) != null
				&& rs.getObject(H_HostIPV6LowAddress) != null) {
				try {
					host.setIpV6(IpConversion.toInetAddress(
						(Long) rs.getObject(H_HostIPV6HighAddress),
						(Long) rs.getObject(H_HostIPV6LowAddress)));
				} catch (UnknownHostException e) {
					host.setIpV6((InetAddress) null);
				}
			} else {
				host.setIpAddress(hostIPAddress);
			}
		}
		return host;
	}

	/**
	 * Sets the site range ID only for action type 22, where the host group column holds it; for
	 * other types the target keeps whatever site range it was constructed with.
	 */
	private void extractSiteId(final ResultSet resultSet) throws SQLException  {
			int hostGroupId = resultSet.getInt(AD_HostGroupID);
			int actionType = resultSet.getInt(AD_ActionType);
			int siteRangeId = -1;
			// If we are an auto-group action (22) the host groupID is de facto the site range ID
			if (actionType == 22) {
				siteRangeId = hostGroupId;
				commandTarget.setSiteRangeId(siteRangeId);
			}
		}


	/**
	 * Decides what the command targets, after copying the deleted flag. With a component ID the
	 * target is one sensor on the row's host, otherwise a group looked up by ID.
	 */
	private void extractTargetComponents(final ResultSet resultSet)
			throws SQLException, ServiceException {
		final int deleted = resultSet.getInt(AD_Deleted);
		resultSet.getInt(AD_ActionType);
		// getObject is used here instead of getInt so a NULL component group column is seen as
		// null and the host group ID is taken instead; when both are set the component group wins.
		Integer groupID = (Integer) resultSet.getObject(AD_ComponentGroupID);
		if (groupID == null) {
			groupID = (Integer) resultSet.getObject(AD_HostGroupID);
		}
    commandTarget.setDeleted(deleted);
		final Integer componentID = (Integer) resultSet.getObject(ComponentID);
		final Integer hostID = (Integer) resultSet.getObject(H_HostID);
		final Integer roleID = (Integer) resultSet.getObject(AD_RoleID);
		final String sensorName = resultSet.getString(C_SensorName);
		// The host is built before the branch even when the target turns out to be a group;
		// getHost then returns an empty Host.
		final Host host = getHost(resultSet, hostID);
		// A component ID targets a single sensor, otherwise the command targets a group
		if (componentID != null) {
			usingHost(roleID, componentID, sensorName, host);
		} else {
			usingGroup(roleID, groupID);
		}
	}

	/**
	 * Targets one sensor: the role ID picks the sensor role through ServerSideRoleManager, and the
	 * SensorInfo built for it takes the row's sensor name, host and component ID.
	 */
	private void usingHost(final Integer roleID, final Integer componentId,
				final String sensorName, final Host host) throws UnsupportedRoleException {
		commandTarget.setComponentRole(
			ServerSideRoleManager.getInstance().getSensor(roleID.intValue()));
		// create the SensorInfo, not hooked up to the db
		SensorInfo sensorInfo =
			new SensorInfo(commandTarget.getComponentRole(), sensorName, ID_NOT_SET);
		sensorInfo.setHost(host);
		// keep the component ID of the record on the recreated target
		sensorInfo.setComponentId(componentId);
		commandTarget.setTargetComponent(sensorInfo);
	}

	/**
	 * Targets a group: the group is fetched through the local service facade only when an ID
	 * exists, so with no group ID the target has a role but no group. A NULL role ID is passed to
	 * the role lookup as -1.
	 */
	private void usingGroup(final Integer roleID, final Integer groupID) throws ServiceException {
		if (groupID != null) {
			commandTarget.setTargetGroup(
				LocalServiceFacade.getServiceFacade().getGroupBroker().getGroup(groupID));
		}
		commandTarget.setComponentRole(ServerSideRoleManager.getInstance()
				.getSensor(roleID != null ? roleID.intValue() : -1));
	}

	/**
	 * Dispatches on the action type. Most types come in two forms: when the target uses a group,
	 * the command gets the group plus the role from getRoleFor, otherwise it gets the single
	 * target component as a list. Listed checked exceptions from the builders are wrapped through
	 * handleException; a CommandJobException thrown by the scan builder passes through unchanged.
	 * Any action type without a case falls out of the switch to the final throw.
	 */
	private AbstractCommand assembleCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule) throws CommandJobException {
		try {
			switch (actionDetails.getActionType()) {
				// 1: RemoteScan
				case CommandConstants.REMOTE_SCAN:
					return assembleRemoteScanCommand(actionDetails,commandSchedule);
				// 2: Start
				case CommandConstants.START:
					if (commandTarget.isUsingGroup()) {
						return new StartCommand(commandTarget.getTargetGroup(),
								getRoleFor(actionDetails),commandSchedule);
					} else {
						return new StartCommand(commandTarget.getTargetComponentAsList(),
								commandSchedule);
					}
				// 5: Stop
				case CommandConstants.SHUTDOWN:
					if (commandTarget.isUsingGroup()) {
						return new StopCommand(commandTarget.getTargetGroup(),getRoleFor(actionDetails),
								commandSchedule);
					} else {
						return new StopCommand(commandTarget.getTargetComponentAsList(),
							commandSchedule);
					}
				// 6: APPLY_POLICY
				case CommandConstants.APPLY_POLICY:
					return assembleApplyPolicyCommand(actionDetails,commandSchedule);
				// 8: APPLY_XPU
				case CommandConstants.XPRESSUPDATE:
					return assembleApplyXpuCommand(actionDetails, commandSchedule);
				// 9: UNINSTALL_XPU
				case CommandConstants.UNINSTALL_XPRESSUPDATE:
					if (commandTarget.isUsingGroup()) {
						return new UninstallXPUCommand(commandTarget.getTargetGroup(),
								getRoleFor(actionDetails),commandSchedule);
					} else {
						return new UninstallXPUCommand(commandTarget.getTargetComponentAsList(),
							commandSchedule);
					}
				// 10: APPLY_RESPONSE
				case CommandConstants.APPLY_RESPONSE_FILE:
					return assembleApplyResponseCommand(actionDetails, commandSchedule);
				// 11: APPLY_PROPERTY
				case CommandConstants.APPLY_PROPERTY_FILE:
					// The property command is built from the target component alone, with no
					// schedule.
					final ApplyPropertyCommand applyPropertyCommand =
						new ApplyPropertyCommand(null,commandTarget.getTargetComponent());
					return applyPropertyCommand;
				// 13: REGISTER_SENSOR
				case CommandConstants.REGISTER_SENSOR:
					if (commandTarget.isUsingGroup()) {
						return new RegisterSensorCommand(commandTarget.getTargetGroup(),
								getRoleFor(actionDetails),commandSchedule);
					} else {
						return new RegisterSensorCommand(
							commandTarget.getTargetComponentAsList(),commandSchedule);
					}
				// 15: REFRESH_LICENSE
				case 15:
					return assembleRefreshLicenseCommand(actionDetails, commandSchedule);
				// 18: APPLY_USER_DEFINED_COMMAND
				case CommandConstants.SEND_USER_DEFINED_FILE:
					if (commandTarget.isUsingGroup()) {
						return new ApplyUserDefinedCommand(
							commandTarget.getTargetGroup(),getRoleFor(actionDetails),
							actionDetails.getArguments(),commandSchedule);
					} else {
						return new ApplyUserDefinedCommand(
							commandTarget.getTargetComponentAsList(),
							actionDetails.getArguments(), commandSchedule);
					}
				// 19: DOWNLOAD_LOGS_COMMAND
				case CommandConstants.GET_EVIDENCE_LOG:
					if (commandTarget.isUsingGroup()) {
						return new DownloadLogsCommand(
							commandTarget.getTargetGroup(),getRoleFor(actionDetails),
							actionDetails.getArguments(),commandSchedule);
					} else {
						return new DownloadLogsCommand(
							commandTarget.getTargetComponentAsList(),
							actionDetails.getArguments(), commandSchedule);
					}
				// 22:	AGENT_AUTO_GROUP
				case CommandConstants.AUTO_GROUP_HOSTS:
					return assembleAutoGroupCommand(actionDetails, commandSchedule);
				// 23: RESTART_K2_COMMAND
				case CommandConstants.RESTART:
					if (commandTarget.isUsingGroup()) {
						return new RestartCommand(
							commandTarget.getTargetGroup(), getRoleFor(actionDetails),
							commandSchedule);
					} else {
						return new RestartCommand(
							commandTarget.getTargetComponentAsList(), commandSchedule);
					}
				// 24: ACTIVE_DIRECTORY_GROUP
				case CommandConstants.AD_GROUP_POPULATION:
					return assembleADGroupCommand(actionDetails, commandSchedule);
				// 27: FO_EXPORT
				case CommandConstants.FO_EXPORT:
					return assembleFOExportCommand(actionDetails, commandSchedule);
				// 28: FO_IMPORT
				case CommandConstants.FO_IMPORT:
					return assembleFOImportCommand(actionDetails, commandSchedule);
				// 29: FO_DISTRIBUTE_KEYS
				case CommandConstants.KEY_DISTRIBUTION:
					return assembleFODistributeKeysCommand(actionDetails, commandSchedule);
				// 30: FO_RELEASE_SENSORS
				case CommandConstants.RELEASE_SENSORS:
					return assembleFOReleaseSensorsCommand(actionDetails, commandSchedule);
				// 31: FO_MANAGE_SENSORS
				case CommandConstants.MANAGE_SENSORS:
					return assembleFOManageSensorsCommand(actionDetails, commandSchedule);
				// 32: HOST_IMPORT
				case CommandConstants.HOST_IMPORT:
					return assembleHostImportCommand(actionDetails,commandSchedule);
				/**
				 * 33: MIGRATE_POLICIES_COMMAND
				 */
				case CommandConstants.MIGRATE_POLICIES:
					// Policy migration always passes the target group and the row's role together
					// with the whole action details, and takes no schedule.
					return assembleMigratePolicyCommand(
						commandTarget.getTargetGroup(),getRoleFor(actionDetails),actionDetails);
				// 34: FORCE_UPDATE_COMMAND
				case CommandConstants.FORCE_UPDATE:
					if (commandTarget.isUsingGroup()) {
						return  new ForceGroupUpdateCommand(commandTarget.getTargetGroup(),
							getRoleFor(actionDetails),commandSchedule);
					} else  {
						// A single-agent forced update takes a TimeZone from the schedule's time
						// zone ID instead of the schedule itself; TimeZone.getTimeZone falls back
						// to GMT for an ID it does not recognise.
						TimeZone timeZone =
							TimeZone.getTimeZone(commandSchedule.getSchedule().getTimeZoneID());
						return new ForceAgentUpdateCommand(getRoleFor(actionDetails),
						commandTarget.getTargetComponentAsList(), timeZone);
					}
				// 100: SEND_PHONE_HOME
				case CommandConstants.SEND_PHONE_HOME:
					// Phone home passes only the role; no target or schedule is given.
					return new SendPhoneHomeCommand(null, getRoleFor(actionDetails));
				// 101:	BUILD_PROBE
				// 102:	BUILD_AGENT
				// 104:	BUILD_XP_LIKE_PRODUCT
				case CommandConstants.PROVENTIA_AGENT_BUILD:
				case CommandConstants.AGENT_BUILD:
				case CommandConstants.CASCADE_AGENT_BUILD:
					return new AgentBuildCommand(actionDetails.getActionType(),
						Collections.singletonList(
							new Integer(actionDetails.getHostGroupID())), null, null,
							getRoleFor(actionDetails), actionDetails.getArguments());
			}
		} catch (UnsupportedCommandException uce) {
			LocalizedMessage msg =new LocalizedMessage(
				"DatabaseCommandFactory.UnsupportedCommandException");
			throw handleException(uce, msg);
		} catch (UnsupportedRoleException ure) {
			LocalizedMessage msg = new LocalizedMessage(
				"DatabaseCommandFactory.UnsupportedRoleException");
			throw handleException(ure, msg);
		} catch (IOException e) {
			LocalizedMessage msg = new LocalizedMessage(
				"CommandJobHandler.ErrorReadingCommand", e.toString());
			throw handleException(e, msg);
		} catch (JDOMException e) {
			LocalizedMessage msg = new LocalizedMessage(
				"CommandJobHandler.ErrorReadingCommand", e.toString());
			throw handleException(e, msg);
		}
		// Reached only when the action type matched no case, since every case returns or throws.
		LocalizedMessage msg = new LocalizedMessage(
			"DatabaseCommandFactory.UnsupportedCommandException");
		throw new CommandJobException(msg);
	}

	private AbstractCommand assembleHostImportCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule) {
		HostImportCommand command = new HostImportCommand(commandSchedule);
		command.setFilename(actionDetails.getArguments());
		// Progress is set to 100 only for a completed job; any other state leaves the command's
		// initial progress.
		if (actionDetails.getActionState() == ActionJobConstants.STATUS_COMPLETED) {
			command.setProgress(100);
		}
		return command;
	}

	private AbstractCommand assembleMigratePolicyCommand(Group group, Sensor sensor,
			ActionDetails actionDetails) {
		return new MigratePoliciesCommand(group, sensor, actionDetails);
	}

	/**
	 * The host group ID and argument text are handed to the command, whose constructor may fail
	 * with IOException or JDOMException; assembleCommand wraps both into CommandJobException.
	 */
	private AbstractCommand assembleADGroupCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule) throws IOException, JDOMException {
		return new ADGroupCommand(actionDetails.getHostGroupID(),
			actionDetails.getArguments(), commandSchedule);
	}


	/**
	 * The host group ID is passed as the group to fill; for this action type extractSiteId also
	 * stored it as the site range ID.
	 */
	private AbstractCommand assembleAutoGroupCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule) {
		return new AutoGroupHostsCommand(
			new Integer(actionDetails.getHostGroupID()), commandSchedule);
	}

	private AbstractCommand assembleRefreshLicenseCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule) {
		return new RefreshLicenseCommand(commandSchedule);
	}

	/**
	 * Builds a Policy from the target's component role and the row's item ID; only the group form
	 * also receives the argument text.
	 */
	private AbstractCommand assembleApplyPolicyCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule)
			throws UnsupportedCommandException, UnsupportedRoleException {
		if (commandTarget.isUsingGroup()) {
			ApplyPolicyCommand cmd = new ApplyPolicyCommand(
					commandTarget.getTargetGroup(), getRoleFor(actionDetails),
					new Policy(commandTarget.getComponentRole(),
					actionDetails.getItemID(), true),commandSchedule);
			cmd.setArguments(actionDetails.getArguments());
			return cmd;
		} else {
			return new ApplyPolicyCommand(commandTarget.getTargetComponentAsList(),
					new Policy(commandTarget.getComponentRole(), actionDetails.getItemID(),
					true), commandSchedule);
		}
	}

	/**
	 * Same shape as the policy builder, with a Response built from the component role and item ID.
	 */
	private AbstractCommand assembleApplyResponseCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule) throws UnsupportedCommandException, UnsupportedRoleException {
		if (commandTarget.isUsingGroup()) {
			Sensor sensorType = getRoleFor(actionDetails);
			return new ApplyResponseCommand(commandTarget.getTargetGroup(),
					sensorType, new Response((Sensor)commandTarget.getComponentRole(),
					actionDetails.getItemID(),true),commandSchedule);
		} else {
			return new ApplyResponseCommand(commandTarget.getTargetComponentAsList(),
					new Response((Sensor)commandTarget.getComponentRole(),
					actionDetails.getItemID(),true),commandSchedule);
		}
	}


	/**
	 * Role from the action details' role ID, which createActionDetails read with getInt, so a NULL
	 * role becomes 0 here, while usingGroup maps a NULL role to -1.
	 */
	private Sensor getRoleFor(ActionDetails actionDetails) {
		return ServerSideRoleManager.getInstance().getSensor(actionDetails.getRoleID());
	}

	/**
	 * The argument text goes unchanged to both the group form and the single-component form.
	 */
	private AbstractCommand assembleApplyXpuCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule) throws UnsupportedCommandException {
		Sensor sensor = ServerSideRoleManager.getInstance().getSensor(actionDetails.getRoleID());
		String parmArguments = actionDetails.getArguments();
		if (commandTarget.isUsingGroup()) {
			return new ApplyXpuCommand(commandTarget.getTargetGroup(), sensor,
				commandSchedule, parmArguments);
		} else {
			return new ApplyXpuCommand(commandTarget.getTargetComponentAsList(),
				commandSchedule, parmArguments);
		}
	}

	/**
	 * Builds a scan command; the command class is looked up through the role link.
	 */
	private AbstractCommand assembleRemoteScanCommand(ActionDetails actionDetails,
			CommandSchedule commandSchedule)
			throws CommandJobException, UnsupportedCommandException,
			UnsupportedRoleException {
		// A scan must target a single component; a group target is rejected before anything else
		// is read.
		if (commandTarget.isUsingGroup()) {
			throw new CommandJobException(new LocalizedMessage("RemoteScanCommand.MultiSensor"));
		}
		// The stored result text is parsed only for the progress later copied onto the scan.
		ScanStatus parser = ScanStatus.parseActionJobResutl(actionDetails.getResultText());
		final Sensor actionDetailsRole =
			ServerSideRoleManager.getInstance().getSensor(actionDetails.getRoleID());
		// The link key is the runtime class name plus the suffix, so for this class it is
		// net.talvomex.rssp.server.AbstractCommandFactory.SCAN_COMMAND, and a subclass looks up a
		// different key. Only a link naming ScanCommand itself is accepted below.
		final String scanCommandClass =	actionDetailsRole.getLink(getClass().getName() + SCAN_COMMAND);
		final int scanTargetGroupID = actionDetails.getHostGroupID();
		// A host group ID of -1 or 0 means no scan target group, so the scan covers just the
		// component; any other value is fetched as the group the scan is given.
		if (scanTargetGroupID == -1 || scanTargetGroupID == 0) {
			if (ScanCommand.class.getName().equals(scanCommandClass)) {
				final ScanCommand scan = new ScanCommand(
					commandTarget.getTargetComponentAsList(), actionDetails.getArguments(),
					new Policy(commandTarget.getComponentRole(),actionDetails.getItemID(),false),
					commandSchedule);
				// Action details and target are set here as well, and manufactureAbstractCommand
				// sets them again after this returns.
				scan.setActionDetails(actionDetails);
				scan.setCommandTarget(commandTarget);
				scan.setProgress(parser.getProgress());
				return scan;
			} else {
				throw new CommandJobException(new LocalizedMessage("UnsupportedRoleException.message"));
			}
		} else {
			Group scanTargetGroup = null;
			try {
				scanTargetGroup =
					LocalServiceFacade.getServiceFacade().getGroupBroker().
					getGroup(scanTargetGroupID);
			} catch(ServiceException se) {
				// The group ID goes into the message arguments so the logged error shows which
				// lookup failed.
				Object[] args = new Object[1];
				args[0] = new Integer(scanTargetGroupID);
				LocalizedMessage msg = new LocalizedMessage(
					"DatabaseCommandFactory.GetGroupException", args);
				throw handleException(se, msg);
			}
			if (ScanCommand.class.getName().equals(scanCommandClass)) {
				final ScanCommand scan = new ScanCommand(
					commandTarget.getTargetComponentAsList(),actionDetailsRole, scanTargetGroup,
					actionDetails.getArguments(),
					new Policy(commandTarget.getComponentRole(),actionDetails.getItemID(),false),
					commandSchedule);
				scan.setActionDetails(actionDetails);
				scan.setCommandTarget(commandTarget);
				scan.setProgress(parser.getProgress());
				return scan;
			} else {
				throw new CommandJobException(new LocalizedMessage("UnsupportedRoleException.message"));
			}
		}
	}

	/**
	 * The failover builders pass the argument text, the single target component list, the schedule
	 * and the stored job info text.
	 */
	private AbstractCommand assembleFOExportCommand(ActionDetails actionDetails, CommandSchedule commandSchedule)
			throws UnsupportedCommandException {
		return new FO_ExportCommand(actionDetails.getArguments(),
			commandTarget.getTargetComponentAsList(), commandSchedule, actionDetails.getActionJobInfoText());
	}

	private AbstractCommand assembleFOImportCommand(ActionDetails actionDetails, CommandSchedule commandSchedule)
			throws UnsupportedCommandException {
		return new FO_ImportCommand(actionDetails.getArguments(),
			commandTarget.getTargetComponentAsList(), commandSchedule, actionDetails.getActionJobInfoText());
	}

	private AbstractCommand assembleFOManageSensorsCommand(ActionDetails actionDetails, CommandSchedule commandSchedule)
			throws UnsupportedCommandException {
		return new FO_ManageSensorsCommand(actionDetails.getArguments(),
			commandTarget.getTargetComponentAsList(), commandSchedule, actionDetails.getActionJobInfoText());
	}

	private AbstractCommand assembleFOReleaseSensorsCommand(ActionDetails actionDetails, CommandSchedule commandSchedule)
			throws UnsupportedCommandException {
		return new FO_ReleaseSensorsCommand(actionDetails.getArguments(),
			commandTarget.getTargetComponentAsList(), commandSchedule, actionDetails.getActionJobInfoText());
	}

	/**
	 * Key distribution takes the same inputs as the other failover builders except the argument
	 * text.
	 */
	private AbstractCommand assembleFODistributeKeysCommand(ActionDetails actionDetails, CommandSchedule commandSchedule)
			throws UnsupportedCommandException {
		return new FO_DistributeKeysCommand(commandTarget.getTargetComponentAsList(), commandSchedule, actionDetails.getActionJobInfoText());
	}

	/**
	 * Wraps the cause with the message and logs it at error level, adding the stack trace only
	 * when debug is on. It returns rather than throws, so callers write throw handleException(...)
	 * and the compiler sees that branch end.
	 */
	private CommandJobException handleException(final Exception e, final LocalizedMessage msg) {
		CommandJobException cje = new CommandJobException(msg,e);
		logCategory.error(cje.toString());
		if (logCategory.isDebugEnabled()) {
			logCategory.debug(new LocalizedMessage("Common.StackTrace"),cje);
		}
		return cje;
	}
}
