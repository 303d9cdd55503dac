package net.talvomex.rssp.server;

import java.util.GregorianCalendar;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.ScheduleDAO;
import net.talvomex.rssp.db.ScheduleTranslator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.RefreshLicenseCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * This processor class is responsible for inserting record into both action table and its corresponding schedule
 * table for refresh license command
 *
 */
public class RefreshLicenseCommandProcessorDbImpl extends AbstractCommandProcessor {

    /**
     * The logger is shared by all instances of this processor.
     */
    private static final Logger logger = Logger.getLogger(RefreshLicenseCommandProcessorDbImpl.class);
    private SCSObjectFactory objFactory = new SCSObjectFactory();
    protected RefreshLicenseCommand command = null;

    /**
     * The command is stored without a null check. A null command fails later, when getSchedule is
     * called in processCommandSpecificTask.
     */
    public RefreshLicenseCommandProcessorDbImpl(RefreshLicenseCommand command){
        this.command = command;
    }
    
    protected AbstractCommand getCommand() {
    	return command;
    }

    /**
     * The schedule row must be added before the action row, because the action stores the schedule
     * id that is known only after actSched.add. Both inserts use the inherited conn and are
     * committed together at the end. If a DBSException occurs before the commit, nothing is
     * committed here.
     */
    protected void processCommandSpecificTask() throws Exception {
        try {
            // Create the Schedule DAO object and load it from the schedule string
            CommandSchedule cmdSched = command.getSchedule();
            // The schedule string from the command is translated into a database schedule. The
            // translator supplies the base description and the next run date.
            ScheduleTranslator schedXlate = new ScheduleTranslator(cmdSched.getSchedule());
            ScheduleDAO actSched = schedXlate.translateToDBSchedule();
            // Take over the run once immediately setting of the command schedule
            actSched.setRunOnceImmediately(cmdSched.runOnceImmediately());
            // Set the description for the command schedule
            String schedDesc = createDescription(actSched.getDescription(), command);
            // The description becomes "<original> - <sensor type> - <action name>". For example,
            // "Daily" with sensor type "X" and an action named "Y" gives "Daily - X - Y".
            actSched.setDescription(schedDesc);
            // Add the schedule record into the database
            actSched.add(conn);
            // Create an instance of ActionDetailsDAO object
            ActionDetailsDAO action = objFactory.getActionDetails();
            // get the action type from the command
            action.setActionType(command.getCommandId());
            // get the role id from the command
            action.setRoleID(command.getSensorRole().getRoleId());
            // Get the next schedule time and modify it if it is run once
            // immediately
            GregorianCalendar cal = new GregorianCalendar();
            // A run-once-immediately schedule keeps the calendar at the current time, so the
            // action becomes due at once. Any other schedule uses the next run date computed for
            // the schedule.
            if (actSched.runOnceImmediately() == false) {
                cal.setTime(actSched.getNextRunDate());
            }
            action.setNextRunDate(cal);
            // set the schedule id into the action object
            action.setScheduleID(actSched.getScheduleID());
            // set ScheduledBy, LastModifiedBy and Arguments into the action
            // object
            action.setScheduledBy(command.getUserName());
            // The same user is recorded as both the scheduler and the last modifier, because the
            // record is newly created.
            action.setLastModifiedBy(command.getUserName());
            action.setArguments(command.getArguments());
            // finally save the action record into the database
            action.add(conn);
            // now commit the changes
            conn.commit();
            // Logging happens only after a successful commit, so a logged schedule id refers to a
            // stored row.
            logOperation(actSched);

        } catch (DBSException dbse) {
            // Render the message in the local setting and cretate the
            // CommandIssueException
            LocalizedMessage msg = new LocalizedMessage("GenericCommandProcessorDbImpl.LoadActionDbException");
            // Only DBSException is wrapped here. Other exceptions from the translator or factory
            // propagate unchanged under the method's throws Exception.
            CommandIssueException cie = new CommandIssueException(msg, dbse);
            logger.error(cie.toString());
            if (logger.isDebugEnabled()) {
                logger.debug(new LocalizedMessage("Common.StackTrace"), cie);
            }
            // now throw the exception
            throw cie;
        }
    }

    /**
     * Prepares the description string for commands schedule
     *
     * @param strOriginalDescription:
     *            the original description string
     * @param command:
     *            Command object
     *
     * @return an formatted string for schedule description
     */
    private String createDescription(String strOriginalDescription, GenericCommand command) {

        // prepare the formatted description string using the sensor type and
        // the action type into the original string
        StringBuffer sb = new StringBuffer(strOriginalDescription);
        // get the sensor type from the command
        String strSensorType = command.getSensorRole().getSensorType();
        // get the action type from the command
        String strActionType = CommandConstants.getName(command.getCommandId());
        // now append the description
        sb.append(" - ");
        // A null sensor type or action name is appended as the text "null" by StringBuffer.
        sb.append(strSensorType);
        sb.append(" - ");
        sb.append(strActionType);
        // Return the string format that is build now
        return sb.toString();
    }

    /**
     * All message building is skipped unless debug logging is enabled, to avoid creating
     * LocalizedMessage objects on the normal path.
     */
    private void logOperation(ScheduleDAO actSched) {
        if (logger.isDebugEnabled()) {
            LocalizedMessage trace = new LocalizedMessage("GenericCommandProcessorDbImpl.ActionAdded");
            logger.debug(trace.renderMessage());
            // The null check lets the action message be logged on its own when there is no
            // schedule.
            if (actSched != null) {
                Object[] argSched = { new Integer(actSched.getScheduleID()) };
                trace = new LocalizedMessage("GenericCommandProcessorDbImpl.ScheduleAdded", argSched);
                logger.debug(trace.renderMessage());
            }
        }
    }

}
