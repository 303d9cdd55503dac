package net.talvomex.rssp.server;

import java.util.GregorianCalendar;

import net.talvomex.rssp.console.export.ExportParameters;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.ScheduleDAO;
import net.talvomex.rssp.db.ScheduleTranslator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.FileExportCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.server.UserSecurityManager;

import org.apache.log4j.Logger;

/**
 * Command processor that stores the schedule and action details of a FileExportCommand.
 */
public class FileExportCommandProcessorDbImpl extends AbstractCommandProcessor {
  private static final Logger logger = Logger.getLogger(FileExportCommandProcessorDbImpl.class);
  private SCSObjectFactory objFactory;
  protected FileExportCommand command;


   /**
   * Use this method to set the object factory.
   * @param newFactory
   */
  public void setObjectFactory(SCSObjectFactory newFactory)
  {
    objFactory = newFactory;
  }


     //constructor
  public FileExportCommandProcessorDbImpl(FileExportCommand command) {
   objFactory = new SCSObjectFactory();
    this.command = command;
  }

  /**
   * Stores the export schedule and the action details for the command.
   * @throws Exception
   */
  protected void processCommandSpecificTask() throws Exception {
    //ADD Schedule first
    CommandSchedule cmdSched = command.getSchedule();
    ScheduleTranslator schedXlate = new ScheduleTranslator(cmdSched.getSchedule());
    ScheduleDAO actSched = schedXlate.translateToDBSchedule();
    // check to see if the user specified the schedule to run immediately
    actSched.setRunOnceImmediately(cmdSched.runOnceImmediately());
    // The schedule is added on every call, including updates.
    actSched.add(conn);
    //ADD ActionDetails Next
    ActionDetailsDAO action = createActionDetails(command, actSched);
   if (shouldUpdate(command)) { //Are we updating
      action.update(conn);
    }
    else { //this is the normal case.
      action.add(conn);
    }
    conn.commit();
  }

  protected AbstractCommand getCommand()
  {
    return command;
  }


    /**
   * Creates an action details dao object based on the command parameter.
   * @param command the export command
   * @param schedule the stored schedule
   * @return the action details
   * @throws CommandIssueException
   * @throws AuthenticationException
   */
  private ActionDetailsDAO createActionDetails(FileExportCommand command,
                                               ScheduleDAO schedule) throws CommandIssueException,
                                               AuthenticationException  {
    ActionDetailsDAO action = null;
    try {
      // An id of -1 means a new record from the factory; any other id loads the existing record.
      if (command.getActionDetailsId() == -1) //not set yet.
      {
        action = objFactory.getActionDetails();
      }
      else {
        action = new ActionDetailsDAO(command.getActionDetailsId());
      }
      action.setActionType(command.getCommandId());


     // Uses the role of the first sensor for the command; an empty list makes get(0) throw.
     Sensor sensor = (Sensor)(ServerSideRoleManager.getInstance().sensorsForCommand(command.getCommandId()).get(0));

      action.setRoleID(sensor.getRoleId());
      action.setDeleted(false);
      GregorianCalendar gregCal = new GregorianCalendar();


      action.setScheduleID(schedule.getScheduleID());
      gregCal.setTime(schedule.getNextRunDate());
      action.setNextRunDate(gregCal);
      action.setSuspended(false);

      String login = UserInfoManager.getInstance().getCurrentUserName();

      action.setLastModifiedBy(login);
      action.setScheduledBy(login);
      try
      {
        // A failure to read the user's groups is printed, and the action is saved without a
        // principal list.
        User user = UserSecurityManager.getUser();
        action.setPrincipalIdList(user.getGroupsString());
      }
      catch (Exception exp)
      {
        exp.printStackTrace();
      }
      ExportParameters parameters = command.getParameters();
      action.setArguments(createArgumentForExport(parameters));
      //Do not have a sensorId
      action.setComponentID(-1);
    }
    catch (DBSException dbse) {
      LocalizedMessage msg = new LocalizedMessage("GenericCommandProcessorDbImpl.LoadActionDbException");
      CommandIssueException cie = new CommandIssueException(msg, dbse);
      logger.error(cie.toString());
      if (logger.isDebugEnabled()) {
          logger.debug(new LocalizedMessage("Common.StackTrace"), cie);
      }
      throw cie;
    }
    return action;
  }


   /**
   * Generates the string to store in Arguments for the ActionDetails table
   * @param param export parameters
   * @return String
   * @throws CommandIssueException
   */
  private String createArgumentForExport(ExportParameters param)throws CommandIssueException {
    return param.generateStringForStorage();
  }




}
