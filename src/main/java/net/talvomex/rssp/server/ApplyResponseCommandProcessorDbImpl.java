/*
 * Issues an ApplyResponseCommand through the generic processor; its only customization sets the
 * action's item ID to the command's response ID rather than to a stored file.
 */
package net.talvomex.rssp.server;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.entity.ApplyResponseCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;

/**
 * Applies the response specified by the ApplyResponseCommand.
 */
public class ApplyResponseCommandProcessorDbImpl extends GenericCommandProcessorDbImpl
{
   public ApplyResponseCommandProcessorDbImpl(ApplyResponseCommand command)
   {
      super(command);
   }
   
   protected void addCustomActionDetails(ActionDetailsDAO action) throws CommandIssueException
   {
      ApplyResponseCommand applyResponseCommand = (ApplyResponseCommand)command;
      action.setItemID(applyResponseCommand.getResponseId());
   }
}
