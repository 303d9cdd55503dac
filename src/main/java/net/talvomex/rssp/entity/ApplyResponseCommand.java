/*
 * Command that applies one Response to sensors, using the shared role and sensor-list checks of
 * its base class. The TabContext constructors leave the response unset and use a default schedule.
 * The schedule constructors have the base class validate the response during construction and only
 * then store it. The stored response then drives equality, hashing, the exposed response id, and
 * the processor and operator the command creates.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.ApplyResponseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.ApplyResponseCommandProcessorDbImpl;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;

public class ApplyResponseCommand extends ApplyRepositoryItemCommand implements Serializable
{
	private Response response;

	public ApplyResponseCommand(TabContext context, List sensorList) throws UnsupportedCommandException
	{
		super(context, CommandConstants.APPLY_RESPONSE_FILE, sensorList);
	}

	public ApplyResponseCommand(TabContext someContext, Group aGroup) throws UnsupportedCommandException
	{
		super(someContext, CommandConstants.APPLY_RESPONSE_FILE, aGroup);
	}

	public ApplyResponseCommand(List someSensorInfos, Response aResponse, CommandSchedule aSchedule)
			throws UnsupportedRoleException, UnsupportedCommandException
	{
		// validateRepositoryItem, overridden below, is called from inside this super call before
		// the response field is set; if either check throws, the command is never built.
		super(CommandConstants.APPLY_RESPONSE_FILE, someSensorInfos, aResponse, aSchedule);
		setResponse(aResponse);
	}

	public ApplyResponseCommand(Group aSensorList, Sensor typeOfSensor, Response aResponse, CommandSchedule aSchedule)
			throws UnsupportedRoleException, UnsupportedCommandException
	{
		super(CommandConstants.APPLY_RESPONSE_FILE, aSensorList, typeOfSensor, aResponse, aSchedule);
		setResponse(aResponse);
	}


	/**
	 * After the base role check, a response whose id is -1 is rejected with
	 * UnsupportedCommandException; an item that is not a Response fails the cast.
	 */
	public void validateRepositoryItem(RepositoryItem someItem) throws UnsupportedRoleException,
			UnsupportedCommandException
	{
		super.validateRepositoryItem(someItem);
		if (((Response) someItem).getResponseId() == -1)
		{
			LocalizedMessage lm = new LocalizedMessage("ApplyResponseCommand.InvalidCommand");
			throw new UnsupportedCommandException(lm, getCommandId());
		}
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof ApplyResponseCommand)) return false;
		if (!super.equals(o)) return false;

		final ApplyResponseCommand applyResponseCommand = (ApplyResponseCommand) o;

		// Two commands whose responses are both null count as equal here; a null response and a
		// set one do not.
		if (response != null ? !response.equals(applyResponseCommand.response) : applyResponseCommand.response != null) return false;

		return true;
	}

	/**
	 * Equal commands always have equal responses, so hashing on the response alone stays
	 * consistent with equals; a null response hashes to 0.
	 */
	public int hashCode()
	{
		int result;
		result = (response != null ? response.hashCode() : 0);
		return result;
	}

	protected String getRoleMismatchKey()
	{
		return "ApplyResponseCommand.ResponseSensorRoleMismatch";
	}

	public String getActionName()
	{
		return "iss.menu.action.applyResponse";
	}

	public RepositoryItem getRepositoryItem()
	{
		return response;
	}

	/**
	 * Returns null, not -1, while no response is set.
	 */
	public Integer getResponseId()
	{
		if (response != null)
		{
			return response.getResponseId();
		}
		return null;
	}

	public void setResponse(Response response)
	{
		this.response = response;
	}

	public CommandProcessor getCommandProcessor(ServiceFacade facade)
	{
		return new ApplyResponseCommandProcessorDbImpl(this);
	}

	public BaseCommandOperator getCommandOperator()
	{
		return new ApplyResponseCommandOperator(getActionName());
	}
}
