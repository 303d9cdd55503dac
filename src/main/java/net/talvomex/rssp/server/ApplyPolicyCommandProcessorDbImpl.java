package net.talvomex.rssp.server;

import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;

/**
 * This class contains the implementation details of the apply policy command
 * 
 *  
 */
public class ApplyPolicyCommandProcessorDbImpl extends
		GenericCommandProcessorDbImpl
{
	public ApplyPolicyCommandProcessorDbImpl(ApplyPolicyCommand command)
	{
		super(command);
	}

	/**
	 * Adds the policy id and arguments to the ActionDetails
	 * 
	 * @throws CommandIssueException
	 *             The exception during running command
	 */
	protected void addCustomActionDetails(ActionDetailsDAO action)
			throws CommandIssueException
	{
		// Expects the ApplyPolicyCommand passed to the constructor. Any other command type would
		// throw ClassCastException here.
		ApplyPolicyCommand applyPolicyCommand = (ApplyPolicyCommand) this.command;
		// The policy ID is stored as the action's item ID.
		action.setItemID(applyPolicyCommand.getPolicyId());
		action.setArguments(applyPolicyCommand.getArguments());
	}

}
