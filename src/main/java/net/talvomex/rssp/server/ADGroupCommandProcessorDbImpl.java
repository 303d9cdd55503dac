package net.talvomex.rssp.server;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.ccengine.applicationdata.Group;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.ScheduleDAO;
import net.talvomex.rssp.db.ScheduleTranslator;
import net.talvomex.rssp.entity.ADGroupCommand;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.server.UserSecurityManager;

import org.apache.log4j.Logger;

/**
 * This class contains the implementation details of the active directory
 * grouping command.
 * 
 */
public class ADGroupCommandProcessorDbImpl extends AbstractCommandProcessor
{

	/**
	 * Logging Mechanism
	 */
	private static final Logger logger = Logger
			.getLogger(ADGroupCommandProcessorDbImpl.class);

	/**
	 * The factory which constructs the database objects
	 */
	private SCSObjectFactory objFactory = new SCSObjectFactory();

	/**
	 *Adgroup command.
	 */
	protected ADGroupCommand command;

	public ADGroupCommandProcessorDbImpl(ADGroupCommand command)
	{
		this.command = command;
	}

	/**
	 * Returns the command whose processing is delegated to this object
	 */
	protected AbstractCommand getCommand()
	{
		return command;
	}

	/**
	 * Do agent command specific processing
	 * 
	 * @throws Exception
	 */
	protected void processCommandSpecificTask() throws Exception
	{
		// create the DAO object representing the scheduler information
		CommandSchedule cmdSched = command.getSchedule();
		// The schedule row is added before the action details are built, because
		// createActionDetails copies its schedule ID and next run date into the action.
		ScheduleTranslator schedXlate = new ScheduleTranslator(cmdSched
				.getSchedule());
		ScheduleDAO actSched = schedXlate.translateToDBSchedule();
		actSched.setRunOnceImmediately(cmdSched.runOnceImmediately());
		actSched.add(conn);

		// create the ActionDetails
		ActionDetailsDAO action = createActionDetails(command, actSched);
		// A new action row is added when actionDetailsId is -1 or the command is a rerun.
		// Otherwise the existing row is updated in place.
		if (shouldUpdate(command))
		{
			// update the audit for active directory
			addAuditEntry(true);
			action.update(conn);
		} else
		{
			addAuditEntry(false);
			// add the audit for active directory
			action.add(conn);
		}

		// The connection runs with auto-commit off, so this commit is the only thing that persists
		// the schedule, audit and action together. Without it, the rollback in processCommand
		// discards all of it.
		conn.commit();
	}

	/**
	 * Creates Item DAO object - ActionDetails
	 * 
	 * @param command
	 *            The abstract command
	 * @param schedule
	 *            The schedule
	 * @return ActionDetailsDAO
	 * @throws CommandIssueException
	 *             The exception during issuing command
	 */
	private ActionDetailsDAO createActionDetails(ADGroupCommand command,
			ScheduleDAO schedule) throws CommandIssueException,
			AuthenticationException
	{
		ActionDetailsDAO action = null;
		try
		{
			// An actionDetailsId of -1 means no stored action exists yet, so the factory supplies
			// a new one.
			if (command.getActionDetailsId() == -1)
			{
				action = objFactory.getActionDetails();
			} else
			{
				action = new ActionDetailsDAO(command.getActionDetailsId());
			}
			action.setActionType(command.getCommandId());
			// use the role of the first sensor associated with this command
			Sensor sensor = (Sensor) ServerSideRoleManager.getInstance()
					.sensorsForCommand(command.getCommandId()).get(0);

			// The sensor list for the command ID must not be empty. get(0) throws on an empty
			// list, and the DBSException catch below does not cover that.
			action.setRoleID(sensor.getRoleId());

			action.setHostGroupID(command.getHostGroupID());
			action.setDeleted(false);

			GregorianCalendar gregCal = new GregorianCalendar();

			action.setScheduleID(schedule.getScheduleID());
			// The next run date comes from the schedule translated and added above.
			gregCal.setTime(schedule.getNextRunDate());
			action.setNextRunDate(gregCal);
			action.setSuspended(false);

			String login = UserInfoManager.getInstance().getCurrentUserName();
			action.setLastModifiedBy(login);
			action.setScheduledBy(login);

			try
			{
				// If the current user cannot be resolved, the principal list stays unset and the
				// command still proceeds.
				User user = UserSecurityManager.getUser();
				action.setPrincipalIdList(user.getGroupsString());
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			action.setArguments(command.getArguments());
		} catch (DBSException dbse)
		{
			// Only DBSException is wrapped here. Other exceptions reach processCommand unchanged.
			LocalizedMessage msg = new LocalizedMessage(
					"GenericCommandProcessorDbImpl.LoadActionDbException"); //$NON-NLS-1$
			CommandIssueException cie = new CommandIssueException(msg, dbse);
			logger.error(cie.toString());
			if (logger.isDebugEnabled())
			{
				logger
						.debug(new LocalizedMessage("Common.StackTrace"), cie); //$NON-NLS-1$
			}
			throw cie;
		}
		return action;
	}

	/**
	 * Audit keys and values are localized labels from the server message bundle.
	 */
	private void addAuditEntry(boolean isUpdate)
	{
		HashMap auditMap = new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance()
				.getServerMessage();

		auditMap.put(bundle.getString("Audit.CommandScheduled"), command
				.getSchedule().getDescription());
		// Records the group's path, not only its ID.
		String groupPath = Group.getGroupPathX(command.getHostGroupID());
		auditMap.put(bundle.getString("auditEntityGroupPath"), groupPath);
		auditMap.put(bundle.getString("Audit.ActionType"), bundle
				.getString("Audit.LoadActiveDirectory"));
		// record whether the existing action is updated or a new one is created
		if (isUpdate)
		{
			auditMap.put(bundle.getString("Audit.ActionType"), bundle
					.getString("auditActionUpdate"));
		} else
		{
			auditMap.put(bundle.getString("Audit.ActionType"), bundle
					.getString("auditActionCreate"));
		}

		AuditManager.addAuditEntry(AuditConstant.ACTIVE_DIR, auditMap);

	}

}
