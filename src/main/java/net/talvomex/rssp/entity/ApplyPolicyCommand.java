/*
 * Command that applies one Policy to sensors, on top of the shared repository-item checks. The two
 * TabContext constructors build a command with a default schedule and no policy. The two schedule
 * constructors let the base class validate the policy during construction and only then store it.
 * Validation adds an id check to the base role check. The stored policy then drives equality,
 * hashing, the exposed policy id, and the processor and operator the command creates.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.ApplyPolicyCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.ApplyPolicyCommandProcessorDbImpl;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;

public class ApplyPolicyCommand extends ApplyRepositoryItemCommand implements Serializable
{
	private Policy policy;

	public ApplyPolicyCommand(TabContext results, List list) throws UnsupportedCommandException
	{
		super(results, CommandConstants.APPLY_POLICY, list);
	}

	public ApplyPolicyCommand(TabContext someContext, Group aSensorList) throws UnsupportedCommandException
	{
		super(someContext, CommandConstants.APPLY_POLICY, aSensorList);
	}

	/**
	 * The base constructor calls this class's validateRepositoryItem before setPolicy runs, so a
	 * rejected policy throws and the field is never set.
	 */
	public ApplyPolicyCommand(List someSensorInfos, Policy aPolicy, CommandSchedule aSchedule)
			throws UnsupportedRoleException, UnsupportedCommandException
	{
		super(CommandConstants.APPLY_POLICY, someSensorInfos, aPolicy, aSchedule);
		setPolicy(aPolicy);
	}

	public ApplyPolicyCommand(Group aSensorList, Sensor typeOfSensor, Policy response, CommandSchedule aSchedule)
			throws UnsupportedRoleException, UnsupportedCommandException
	{
		super(CommandConstants.APPLY_POLICY, aSensorList, typeOfSensor, response, aSchedule);
		setPolicy(response);
	}

	/**
	 * Runs the base role check first, then rejects a policy whose id is -1 with an InvalidCommand
	 * message; an item that is not a Policy fails the cast with ClassCastException.
	 */
	public void validateRepositoryItem(RepositoryItem someItem) throws UnsupportedRoleException,
			UnsupportedCommandException
	{
		super.validateRepositoryItem(someItem);
		if (((Policy) someItem).getPolicyId() == -1)
		{
			LocalizedMessage lm = new LocalizedMessage("ApplyPolicyCommand.InvalidCommand");
			throw new UnsupportedCommandException(lm, getCommandId());
		}
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof ApplyPolicyCommand)) return false;
		if (!super.equals(o)) return false;

		final ApplyPolicyCommand applyPolicyCommand = (ApplyPolicyCommand) o;

		if (policy != null ? !policy.equals(applyPolicyCommand.policy) : applyPolicyCommand.policy != null) return false;

		return true;
	}

	/**
	 * Uses only the policy; since equals requires equal policies, equal commands hash alike, and a
	 * command with no policy hashes to 0.
	 */
	public int hashCode()
	{
		int result;
		result = (policy != null ? policy.hashCode() : 0);
		return result;
	}

	protected String getRoleMismatchKey()
	{
		return "ApplyPolicyCommand.PolicySensorRoleMismatch";
	}

	public String getActionName()
	{
		return "iss.menu.action.applyPolicy";
	}

	public RepositoryItem getRepositoryItem()
	{
		return policy;
	}

	/**
	 * Returns null rather than an id while no policy is set, as after the TabContext constructors.
	 */
	public Integer getPolicyId()
	{
		if (policy != null)
		{
			return policy.getPolicyId();
		}
		return null;
	}

	public void setPolicy(Policy policy)
	{
		this.policy = policy;
	}

	public BaseCommandOperator getCommandOperator()
	{
		return new ApplyPolicyCommandOperator(getActionName());
	}

	public CommandProcessor getCommandProcessor(ServiceFacade facade)
	{
		return new ApplyPolicyCommandProcessorDbImpl(this);
	}
}
