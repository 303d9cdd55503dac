/*
 * Schedules an auto-group-hosts command: the command's schedule is translated into a DB schedule
 * and added on the shared connection, then action details are built from it and either updated or
 * added, with an audit entry, before a single commit. createActionDetails reads the schedule's ID
 * and next run date, so the schedule add must come first. An action details ID of -1 yields a new
 * action; any other ID targets an existing one.
 */
package net.talvomex.rssp.server;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.ScheduleDAO;
import net.talvomex.rssp.db.ScheduleTranslator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.AutoGroupHostsCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.server.UserSecurityManager;

import org.apache.log4j.Logger;

public class AutoGroupHostsCommandProcessorDbImpl extends AbstractCommandProcessor
{
   private static final Logger logger = Logger.getLogger(AutoGroupHostsCommandProcessorDbImpl.class);
   
   /**
    * Used only when the command carries no existing action details ID.
    */
   private SCSObjectFactory objFactory = new SCSObjectFactory();
   
   protected AutoGroupHostsCommand command;
   
   public AutoGroupHostsCommandProcessorDbImpl(AutoGroupHostsCommand command)
   {
      this.command = command;
   }

   @Override
   protected void processCommandSpecificTask() throws Exception
   {
      // Add the schedule
      CommandSchedule cmdSched = command.getSchedule();
      ScheduleTranslator schedXlate = new ScheduleTranslator(cmdSched.getSchedule());
      ScheduleDAO actSched = schedXlate.translateToDBSchedule();
      // The run-once-immediately flag is copied from the command schedule onto the translated DB
      // schedule before it is stored.
      actSched.setRunOnceImmediately(cmdSched.runOnceImmediately());
      actSched.add(conn);
      
      // Create the action details
      ActionDetailsDAO action = createActionDetails(command, actSched);
      
      // Execute the command
      if (shouldUpdate(command))
      {
         // The audit entry is written before the update or add, so it is recorded even if the
         // database write then throws.
         addAuditEntry(true);
         action.update(conn); // throws DBSException
      }
      else
      {
         addAuditEntry(false);
         action.add(conn); // throws DBSException
      }
      
      // Commit the transaction
      conn.commit();
   }

   @Override
   protected AbstractCommand getCommand()
   {
      return command;
   }
   
   /**
    * Fills the action from the command and the stored schedule. The role ID comes from the first
    * sensor listed for the command ID, so an empty list throws IndexOutOfBoundsException, which
    * the DBSException handler does not catch.
    */
   private ActionDetailsDAO createActionDetails(AutoGroupHostsCommand command,
		   ScheduleDAO schedule) throws CommandIssueException, AuthenticationException
   {
      ActionDetailsDAO action = null;
      try 
      {
	      // -1 marks a command without existing action details
	      if (command.getActionDetailsId() == -1)
	      {
	         action = objFactory.getActionDetails();
	      }
	      else
	      {
	         // A nonnegative ID, for example 42, builds a DAO bound to that existing action, so
	         // the caller's update path modifies it rather than inserting.
	         action = new ActionDetailsDAO(command.getActionDetailsId());
	      }
	
	      action.setActionType(command.getCommandId());
	      Sensor sensor = (Sensor)ServerSideRoleManager.getInstance().
	                     sensorsForCommand(command.getCommandId()).get(0);
     
	      action.setRoleID(sensor.getRoleId());
	      // Do not set a command ID
	      // Do not set a results ID
	      action.setDeleted(false);
	      
	      // Uses the default time zone, then is set to the schedule's next run date, so the action
	      // first runs when the schedule does.
	      GregorianCalendar gregCal = new GregorianCalendar();
	      action.setScheduleID(schedule.getScheduleID());
	      gregCal.setTime(schedule.getNextRunDate());
	      action.setNextRunDate(gregCal);
	      action.setSuspended(false);
	      
	      String login = UserInfoManager.getInstance().getCurrentUserName();
	      action.setLastModifiedBy(login);
	      action.setScheduledBy(login);
	      try {
		      User user = UserSecurityManager.getUser();
		      action.setPrincipalIdList(user.getGroupsString());
	      }catch(Exception e) {e.printStackTrace();};
          
          // The command's site range ID is stored as the action's host group ID.
          action.setHostGroupID(command.getSiteRangeId());
	      
	      return action;
      } 
      catch (DBSException dbse) 
      {
         // A DBSException is wrapped with the localized load-action message, logged, and rethrown
         // as CommandIssueException; an AuthenticationException passes through unwrapped.
         LocalizedMessage msg = new LocalizedMessage("GenericCommandProcessorDbImpl.LoadActionDbException");
         CommandIssueException cie = new CommandIssueException(msg, dbse);
         logger.error(cie.toString());
         if  (logger.isDebugEnabled())
         {
            logger.debug(new LocalizedMessage("Common.StackTrace"), cie);
         }
         throw cie;
      }
   }

   /**
    * Records the schedule description and whether the action was created or updated, under the
    * ungrouped-management audit category.
    */
   private void addAuditEntry(boolean update)
   {
      HashMap auditMap = new HashMap();
      ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();

      auditMap.put(bundle.getString("Audit.CommandScheduled"),
          command.getSchedule().getDescription());
      if(update)
         auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString("auditActionUpdate"));
      else
         auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString("auditActionCreate"));
      AuditManager.addAuditEntry(AuditConstant.MANAGE_UNGROUPED, auditMap);
   }
}
