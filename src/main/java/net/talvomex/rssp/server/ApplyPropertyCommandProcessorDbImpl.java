/*
 * Stores the command's data as a binary record, then records an action that points at it, is due
 * at once, and is added and committed on the shared connection, plus an audit entry. Order matters
 * in processCommandSpecificTask: savePropertyFile must run first, because its returned ID becomes
 * the action's item ID. Both DAOs come from objFactory, so a replacement factory must be set
 * before processing starts.
 */
package net.talvomex.rssp.server;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.server.UserSecurityManager;

import org.apache.log4j.Logger;

/**
 * Implementation of AbstractCommandProcessor for Apply Property Commands. 
 */
public class ApplyPropertyCommandProcessorDbImpl extends AbstractCommandProcessor
{
   private static final Logger logger = Logger.getLogger(ApplyPropertyCommandProcessorDbImpl.class);
   /**
    * Set only by the constructor; it supplies the command ID, the sensor info, the role and the
    * data contents used below.
    */
   private ApplyPropertyCommand applyPropertyCommand;
   
   /**
    * Replaceable through setObjectFactory; each call to getActionDetails or getBinaryData uses
    * whichever factory is set at that moment.
    */
   private SCSObjectFactory objFactory = new SCSObjectFactory();
   
   public ApplyPropertyCommandProcessorDbImpl(ApplyPropertyCommand command)
   {
      applyPropertyCommand = command;
   }

   @Override
   protected void processCommandSpecificTask() throws Exception
   {
      int fileId = savePropertyFile(); // throws DBSException
      
      // Create the ActionDetails object
      ActionDetailsDAO adDAO = createActionDetailsDAO(fileId);
      // Written on conn, the connection inherited from AbstractCommandProcessor, which the commit
      // below finalizes.
      adDAO.add(conn); // throws DBSException
      
      addAuditEntry();
      
      // Commit DB transactions
      conn.commit();
   }

   @Override
   protected AbstractCommand getCommand()
   {
      return applyPropertyCommand;
   }

   /**
    * Wraps e in a CommandIssueException with the localized database-error message and logs its
    * summary at error level, adding the stack trace only when debug is on; it returns the
    * exception so the caller decides whether to throw it.
    */
   private CommandIssueException createCommandIssueException(Exception e)
   {
      LocalizedMessage msg = new LocalizedMessage("ApplyPropertyCommandProcessorDbImpl.DatabaseError");
      CommandIssueException cie = new CommandIssueException(msg, e);
      logger.error(cie.toString());
      if  (logger.isDebugEnabled())
      {
         logger.debug(new LocalizedMessage("Common.StackTrace"), cie);
      }
      return cie;
   }
   
   private ActionDetailsDAO createActionDetailsDAO(int fileId) throws DBSException, AuthenticationException
   {
      ActionDetailsDAO action = objFactory.getActionDetails();
     
      action.setActionType(applyPropertyCommand.getCommandId());
      action.setItemID(fileId);
      action.setComponentID(applyPropertyCommand.getSensorInfo().getComponentId());
      action.setRoleID(applyPropertyCommand.getSensorInfo().getRole().getId());
      
         // Grab current time as an immediate task.
      GregorianCalendar gregCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
      // A GMT calendar created now, so the action's next run date is the current instant and it is
      // due immediately.
      action.setNextRunDate(gregCal);
      action.setDeleted(false);
      action.setSuspended(false);
      
      String login = UserInfoManager.getInstance().getCurrentUserName();
      action.setLastModifiedBy(login);
      // If looking up the user or its groups throws, the trace is printed and the action is still
      // returned without a principal list set here.
      try {
	      User user = UserSecurityManager.getUser();
	      action.setPrincipalIdList(user.getGroupsString());
      }catch(Exception e) {e.printStackTrace();};
      action.setScheduledBy(login);
      
      return action;
   }
   
   private int savePropertyFile() throws DBSException
   {
      // Copies the command's data contents into a new binary record and returns the ID read from
      // the DAO after add.
      BinaryDataDAO dataDAO = objFactory.getBinaryData();
      dataDAO.setContent(applyPropertyCommand.getData().getContents());
      dataDAO.add();
      return dataDAO.getBinaryDataID();
   }
   
      /**
    * Replaces the factory used to create the DAO objects.
    * @param newFactory the factory to use
    */
   public void setObjectFactory(SCSObjectFactory newFactory)
   {
      objFactory = newFactory;
   }
   
   /**
    * Audit keys come from the server message bundle; the entry records the sensor's software name
    * and the command's sensor role under the property-update category.
    */
   private void addAuditEntry()
   {
      // Build a map of the properties for audit manager
      HashMap auditMap = new HashMap();
      ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();

      auditMap.put(bundle.getString("Audit.SensorName"), applyPropertyCommand.getSensorInfo().getISSDKSoftwareName());
      auditMap.put(bundle.getString("auditEntitySensorType"), applyPropertyCommand.getSensorRole());
      
      // Add a new audit entry of the request for an update
      AuditManager.addAuditEntry(AuditConstant.AGENT_PROPERTY_UPDATE, auditMap);
   }
}
