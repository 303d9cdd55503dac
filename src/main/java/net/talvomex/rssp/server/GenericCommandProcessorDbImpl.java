/*
 * processCommandSpecificTask first translates the command's schedule into a ScheduleDAO, extends
 * its description and adds it. It then builds action rows, either one per sensor in the command's
 * list or a single row for the sensor group. Each row is added or updated and audited, and the
 * connection is committed once at the end. Subclasses hook in through addCustomActionDetails,
 * which runs on every row before the command arguments are applied. Debug logging of the stored
 * schedule comes last.
 */
package net.talvomex.rssp.server;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.ccengine.applicationdata.Group;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.ScheduleDAO;
import net.talvomex.rssp.db.ScheduleTranslator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Stores a GenericCommand as a schedule plus action details, either per sensor
 * or for a sensor group, and records an audit entry.  Subclasses may add
 * custom action details.
 */
public class GenericCommandProcessorDbImpl extends AbstractCommandProcessor{

   private static final Logger logger = Logger.getLogger( GenericCommandProcessorDbImpl.class );	
   /**
    * This factory is the source of each new ActionDetailsDAO in createActionDetails, and
    * setObjectFactory swaps it.
    */
   private SCSObjectFactory objFactory = new SCSObjectFactory();
   protected GenericCommand command;
   	
   //Constructors
   public GenericCommandProcessorDbImpl(GenericCommand issCommand){
       this.command = issCommand;
   }
	
   //Override AbstractCommandProcessor
   protected AbstractCommand getCommand(){
       return this.command;
   }

   /**
    * The schedule row must be added before any action row, because createActionDetails copies its
    * schedule id and next run date. The action variable is passed in as null, and each helper
    * builds its own.
    */
   protected void processCommandSpecificTask() throws Exception {
       //add entry into schedule table
       CommandSchedule cmdSched = command.getSchedule();
       ScheduleTranslator schedXlate =
           new ScheduleTranslator(cmdSched.getSchedule());
       ScheduleDAO actSched = schedXlate.translateToDBSchedule();
       actSched.setRunOnceImmediately(cmdSched.runOnceImmediately());
       // Appends the sensor type and the command name to the description produced by the
       // translator.
       actSched.setDescription(createDescription(actSched.getDescription(), command));
       actSched.add(this.conn);
       //add entry to action table
       ActionDetailsDAO action = null;
       if(!command.isUsingGroup()){		
           proccessCommandForSensors(action, actSched);
       }
       else{
           processCommandForGroup(action, actSched);
       }
       logOperation(actSched);
   }
   /**
       *  Set the SCSObjectFactory that will be used to create the DAO objects in this
   *  GenericCommandProcessorDbImpl.
   */
    public void setObjectFactory(SCSObjectFactory newFactory) {
        this.objFactory = newFactory;
    }

   private void proccessCommandForSensors(
       ActionDetailsDAO action,
       ScheduleDAO actSched)
       throws Exception
   {
       List list = command.getSensorList();
       // Each sensor gets its own row and its own shouldUpdate check. The commit comes only after
       // the loop, so all rows for the list are committed together. An empty list adds nothing but
       // still commits.
       for (int idx = 0; idx < list.size(); idx++) {
           SensorInfo sensorInfo = (SensorInfo) list.get(idx);
           action = createActionDetails(command, sensorInfo, actSched, false);
           // The custom hook runs before the command arguments are set. Non-empty command
           // arguments therefore replace any arguments a subclass set, while null or empty ones
           // leave them.
           addCustomActionDetails(action);
           if(!StringUtil.isNullOrEmpty(command.getArguments())){
               action.setArguments(command.getArguments());
           }
           if (shouldUpdate(command)) {
               // On update, the row to change is identified by the action-details id carried on
               // the command.
               action.setActionDetailsID(command.getActionDetailsId());
               action.update(conn);
               addAuditEntry(command, sensorInfo, true);
           }
           else{
               action.add(this.conn);
               addAuditEntry(command, sensorInfo, false);
           }
           action = null;
       }
       this.conn.commit();
   }

   private void processCommandForGroup(
       ActionDetailsDAO action,
       ScheduleDAO actSched)
       throws Exception
   {
       // The group id is passed as an Integer, so createActionDetails sets a component group id
       // and addAuditEntry records a group path for it.
       Integer groupId = command.getSensorGroup();
       action = createActionDetails(command, groupId, actSched, true);
       addCustomActionDetails(action);
       if(!StringUtil.isNullOrEmpty(command.getArguments())){
           action.setArguments(command.getArguments());
       }
       if (shouldUpdate(command)) {
           action.setActionDetailsID(command.getActionDetailsId());
           action.update(conn);
           addAuditEntry(command, groupId, true);
       }
       else{
           action.add(this.conn);
           addAuditEntry(command, groupId, false);
       }
       action = null;
       this.conn.commit();
   }

   private void logOperation(ScheduleDAO actSched)
   {
       // The guard means the localized messages are built only when debug is on. The schedule id
       // is boxed to serve as a message argument.
       if (logger.isDebugEnabled()) {
           LocalizedMessage trace =
               new LocalizedMessage("GenericCommandProcessorDbImpl.ActionAdded");
           logger.debug(trace.renderMessage());
           if (actSched != null) {
               Object [] argSched = new Object[]{new Integer(actSched.getScheduleID())};
               trace =
                   new LocalizedMessage(
                       "GenericCommandProcessorDbImpl.ScheduleAdded",
                       argSched);
               logger.debug(trace.renderMessage());
           }
       }
   }


    //For subclasses
    protected void addCustomActionDetails(ActionDetailsDAO action) throws CommandIssueException
    {
    }

    /**
     * itemSpecific is an Integer group id when isGroup is true and a SensorInfo otherwise; any
     * other type throws ClassCastException. For a group the role comes from the command, and for a
     * sensor from the sensor's own role.
     */
    private ActionDetailsDAO createActionDetails(GenericCommand command, Object itemSpecific, ScheduleDAO schedule, boolean isGroup)
        throws CommandIssueException, AuthenticationException
    {
        ActionDetailsDAO action = null;
        try {
            action = objFactory.getActionDetails();
            action.setActionType(command.getCommandId());
            if(isGroup){
                action.setComponentGroupID((Integer)itemSpecific);
                action.setRoleID(command.getSensorRole().getRoleId());
            }
            else{
                SensorInfo sensorInfo = (SensorInfo)itemSpecific;
                action.setComponentID(sensorInfo.getComponentId());
                action.setRoleID(((Sensor)sensorInfo.getRole()).getRoleId());
            }
            action.setDeleted(false);
            // The calendar starts at the current time and keeps it when the schedule runs once
            // immediately. Otherwise it is set to the schedule's next run date.
            GregorianCalendar gregCal = new GregorianCalendar();
            action.setScheduleID(schedule.getScheduleID());
            if (!schedule.runOnceImmediately())
            {
                gregCal.setTime(schedule.getNextRunDate());
            }
            action.setNextRunDate(gregCal);
            action.setSuspended(false);
            String login = UserInfoManager.getInstance().getCurrentUserName();
            action.setLastModifiedBy(login);
            action.setScheduledBy(login);
            User user = null;
            // If no security token is bound to the thread, the principal list is left unset and
            // the row is still returned.
            try
            {
                user = UserSecurityManager.getUser();
                action.setPrincipalIdList(user.getGroupsString());
            }
            catch (NoTokenForThreadException ntfe)
            {
                user = null;
            }
        }
        catch (DBSException dbse) {
				
            LocalizedMessage msg = new LocalizedMessage(
                "GenericCommandProcessorDbImpl.LoadActionDbException");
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
     * Joins the original description, the sensor type and the command name with " - ". For
     * example, "Nightly" with type T and command name C gives "Nightly - T - C". A null original
     * description makes the StringBuffer constructor throw.
     */
    private String createDescription(String strOriginalDescription, GenericCommand command)
    {
        StringBuffer sb = new StringBuffer(strOriginalDescription);
        String strSensorType = command.getSensorRole().getSensorType();
        String strActionType = CommandConstants.getName(command.getCommandId());
        sb.append(" - ");
        sb.append(strSensorType);
        sb.append(" - ");
        sb.append(strActionType);
        return sb.toString();
    }

    /**
     * Maps the command id to an audit constant. Ids not listed leave it null, and then no audit
     * entry is written. The failover commands share one constant and differ only by the failover
     * action type put in the map.
     */
    protected void addAuditEntry (GenericCommand command, Object auditedObject, boolean isUpdate){

        AuditConstant auditConst = null;
        HashMap auditMap = new HashMap();
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();

        switch(command.getCommandId()){
            case CommandConstants.START:
                auditConst = AuditConstant.AGENT_START;
                break;
            case CommandConstants.SHUTDOWN:
                auditConst = AuditConstant.AGENT_STOP;
                break;
            case CommandConstants.APPLY_POLICY:
                // Apply-policy is the only command whose constant depends on whether a group or
                // single sensors are targeted.
                if(command.isUsingGroup())
                    auditConst = AuditConstant.GROUP_POLICY_APPLY;
                else 
                    auditConst = AuditConstant.AGENT_POLICY_APPLY;
                break;
            case CommandConstants.XPRESSUPDATE:
                auditConst = AuditConstant.AGENT_XPU_ADD;
                break;
            case CommandConstants.UNINSTALL_XPRESSUPDATE:
                auditConst = AuditConstant.AGENT_XPU_REMOVE;
                break;
            case CommandConstants.APPLY_RESPONSE_FILE:
                auditConst = AuditConstant.AGENT_RESPONSE_UPDATE;
                break;
            case CommandConstants.FO_EXPORT:
            {
                auditConst = AuditConstant.MANAGE_FAILOVER;
                auditMap.put(bundle.getString("Audit.FailoverActionType"), 
                             bundle.getString("Audit.FailoverImportActionType"));
                break;
             }
            case CommandConstants.FO_IMPORT:
            {
                auditConst = AuditConstant.MANAGE_FAILOVER;
                auditMap.put(bundle.getString("Audit.FailoverActionType"), 
                             bundle.getString("Audit.FailoverImportActionType"));
                break;
            }
            case CommandConstants.KEY_DISTRIBUTION:
            {
                auditConst = AuditConstant.MANAGE_FAILOVER;
                auditMap.put(bundle.getString("Audit.FailoverActionType"), 
                             bundle.getString("Audit.FailoverDistributeKeysActionType"));
                break;
            }
            case CommandConstants.RELEASE_SENSORS:
            {
                auditConst = AuditConstant.MANAGE_FAILOVER;
                auditMap.put(bundle.getString("Audit.FailoverActionType"), 
                             bundle.getString("Audit.FailoverReleaseSensorsActionType"));
                break;
            }
            case CommandConstants.MANAGE_SENSORS:
            {
                auditConst = AuditConstant.MANAGE_FAILOVER;
                auditMap.put(bundle.getString("Audit.FailoverActionType"), 
                             bundle.getString("Audit.FailoverManageSensorsActionType"));
                break;
            }
        }
        // All map keys and labels come from the server message bundle. A missing key makes
        // ResourceBundle.getString throw MissingResourceException.
        if(auditConst != null){        	
            // The type of the audited object decides the entity entry: a sensor name for a
            // SensorInfo, a group path for an Integer group id.
            if(auditedObject instanceof SensorInfo){                
                auditMap.put(bundle.getString("Audit.SensorName"), ((SensorInfo)auditedObject).getISSDKSoftwareName());
            }
            else if(auditedObject instanceof Integer){
                String groupPath = Group.getGroupPathX((Integer)auditedObject);
                auditMap.put(bundle.getString("auditEntityGroupPath"), groupPath);
            }
            
            // Records whether this row was created or updated, matching the branch taken by the
            // caller.
            if (isUpdate)
            {
                auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString("auditActionUpdate")); 
            }
            else
            {
                auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString("auditActionCreate"));
            }
            // The sensor role object itself is stored as the value, not a string.
            auditMap.put(bundle.getString("auditEntitySensorType"), command.getSensorRole());
            auditMap.put(bundle.getString("Audit.CommandScheduled"), command.getSchedule().getDescription());
            AuditManager.addAuditEntry(auditConst,auditMap);
        }
    }

}
