/*
 * Schedulable command that imports Active Directory groups. It ties a host group id to an
 * ADGroupCommandArguments set (force policy, whole-forest growth and starting domain) and supplies
 * the operator, processor and permission that its callers ask for. Arguments travel as the XML
 * string built by ADGroupCommandArguments and are parsed back by the second constructor.
 */
package net.talvomex.rssp.entity;

import java.io.IOException;
import java.util.TimeZone;

import net.talvomex.rssp.console.commandjob.operators.ADGroupCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.ADGroupCommandProcessorDbImpl;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;

import org.jdom.JDOMException;

/**
 * ADGroupCommand
 * 
 *
 */
public class ADGroupCommand extends GenericCommand {

	/**
	 * groupID for child command objects
	 */
   private int groupID = 0;
   private ADGroupCommandArguments commandArguments;

   /**
    * Builds a new command with a schedule in the given time zone and default arguments: both flags
    * false and an empty starting domain.
    */
   public ADGroupCommand(int groupID, TimeZone currentTimeZone) {
      super(CommandConstants.AD_GROUP_POPULATION, "CommandJobObjectRenderer.maintenance", new CommandSchedule(currentTimeZone));
      this.groupID = groupID;
      this.commandArguments = new ADGroupCommandArguments();
   }

   /**
    * Rebuilds a stored command; malformed argument XML surfaces as JDOMException or IOException
    * before the group id is set.
    */
   public ADGroupCommand(int hostGroupID, String strAruments, CommandSchedule schedule) throws IOException, JDOMException{
      super(CommandConstants.AD_GROUP_POPULATION, "CommandJobObjectRenderer.maintenance", schedule);
      commandArguments = new ADGroupCommandArguments(strAruments);
      groupID = hostGroupID;
   }

   /* (non-Javadoc)
    * @see net.talvomex.rssp.entity.GenericCommand#getActionName()
    */
   public String getActionName() {
      return "iss.menu.tools.activeDirectory.import";
   }

   public int getHostGroupID() {
      return groupID;
   }

   public void setHostGroupID(int id) {
      groupID = id;
   }

   /**
    * Regenerates the XML from the current arguments on every call; returns null if serialization
    * fails with an I/O error.
    */
   public String getArguments(){
      return commandArguments.getDocumentContent();
   }

   public BaseCommandOperator getCommandOperator() {
      return new ADGroupCommandOperator("ADGroupCommandEditDialog",getActionName());
   }

   public void setCommandArguments(ADGroupCommandArguments commandArguments) {
      this.commandArguments = commandArguments;
   }

   public ADGroupCommandArguments getCommandArguments() {
      return this.commandArguments;
   }

   /**
    * The facade argument is not used; the returned processor is bound to this command instance.
    */
   public CommandProcessor getCommandProcessor(ServiceFacade facade) {
      return new ADGroupCommandProcessorDbImpl(this);
   }

public AclPermission getPermission() {
	return PermissionUtil.ACTIVE_DIR;
}
   
   
}
