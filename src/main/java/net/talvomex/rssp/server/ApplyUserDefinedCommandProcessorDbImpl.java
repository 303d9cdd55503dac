package net.talvomex.rssp.server;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.entity.ApplyUserDefinedCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;

/**
 * Command processor is responsible for executing ApplyUserDefinedCommand's.
 * 
 * This class simply creates an action in the database.
 */
public class ApplyUserDefinedCommandProcessorDbImpl extends GenericCommandProcessorDbImpl
{
   public ApplyUserDefinedCommandProcessorDbImpl(ApplyUserDefinedCommand command)
   {
      super(command);
   }
   
   /**
    * The IDs from the command travel as the action's arguments.
    */
   protected void addCustomActionDetails(ActionDetailsDAO action) throws CommandIssueException
   {
	    ApplyUserDefinedCommand applyCommand = (ApplyUserDefinedCommand)command;
	    action.setArguments(applyCommand.getIDs());
   }
}
