/*
 * Abstract base for commands that apply a repository item to sensors; all of them use the
 * policyResponse renderer key. The TabContext constructors build a command with no item and a
 * schedule in the context's current time zone. The item constructors validate as they build. The
 * list form checks that the list is non-empty and that every sensor shares the item's role, then
 * both forms call validateRepositoryItem, which subclasses extend. Subclasses supply the item and
 * the message key used for role mismatches.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public abstract class ApplyRepositoryItemCommand extends GenericCommand implements Serializable
{
	public ApplyRepositoryItemCommand(TabContext context, int commandId, List sensorInfos)
			throws UnsupportedCommandException
	{
		super(commandId, "CommandJobObjectRenderer.policyResponse", sensorInfos,
				new CommandSchedule(context.getCurrentTimeZone()));
	}

	public ApplyRepositoryItemCommand(TabContext tabContext, int commandId, Group sensorGroup)
			throws UnsupportedCommandException
	{
		super(commandId, "CommandJobObjectRenderer.policyResponse", sensorGroup, null,
				new CommandSchedule(tabContext.getCurrentTimeZone()));
	}

	public ApplyRepositoryItemCommand(int commandId, List someSensorInfos, RepositoryItem item, CommandSchedule schedule)
			throws UnsupportedRoleException, UnsupportedCommandException
	{
		super(commandId, "CommandJobObjectRenderer.policyResponse", someSensorInfos, schedule);
		// Sensor roles are checked against the item's role before the item is checked against the
		// command's own sensor role; the Group constructor skips this list check.
		validateSensorList(someSensorInfos, item.getRole());
		validateRepositoryItem(item);
	}

	public ApplyRepositoryItemCommand(int commandId, Group aSensorList, Sensor typeOfSensor, RepositoryItem item, CommandSchedule schedule) 
	throws UnsupportedRoleException, UnsupportedCommandException
	{
		super(commandId, "CommandJobObjectRenderer.policyResponse", aSensorList, typeOfSensor, schedule);
		validateRepositoryItem(item);
	}

	private void validateSensorList(List routList, Role principalRole) throws UnsupportedRoleException,
			UnsupportedCommandException
	{
		// Example: an empty list throws UnsupportedCommandException with NoSensorSpecified. In a
		// list of three whose second entry has another role, the loop throws
		// UnsupportedRoleException at index 1, carrying the expected role.
		if (routList.size() < 1)
		{
			LocalizedMessage lm = new LocalizedMessage("ApplyRepositoryItemCommand.NoSensorSpecified");
			throw new UnsupportedCommandException(lm, getCommandId());
		}
		else
		{
			for (int i = 0; i < routList.size(); ++i)
			{
				if (!principalRole.equals(((SensorInfo) routList.get(i)).getRole()))
				{
					Object[] args = new Object[1];
					args[0] = principalRole.getClass().getName();
					LocalizedMessage lm = new LocalizedMessage(getRoleMismatchKey(), args);
					UnsupportedRoleException ure = new UnsupportedRoleException(lm);
					ure.setUnsupportedRole(principalRole);
					throw ure;
				}
			}
		}
	}

	protected abstract String getRoleMismatchKey();

	public void validateRepositoryItem(RepositoryItem someRepositoryItem) throws UnsupportedRoleException,
			UnsupportedCommandException
	{
		// Compares the item's role with getSensorRole; on a mismatch the exception message names
		// the item's role class and records that role as unsupported.
		if (!someRepositoryItem.getRole().equals(getSensorRole()))
		{
			Object[] args = new Object[1];
			args[0] = someRepositoryItem.getRole().getClass().getName();
			LocalizedMessage lm = new LocalizedMessage(getRoleMismatchKey(), args);
			UnsupportedRoleException ure = new UnsupportedRoleException(lm);
			ure.setUnsupportedRole(someRepositoryItem.getRole());
			throw ure;
		}
	}

	/**
	 * Adds no fields of its own, so equality is whatever GenericCommand.equals decides for another
	 * ApplyRepositoryItemCommand.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof ApplyRepositoryItemCommand)) return false;
		ApplyRepositoryItemCommand that =
		        (ApplyRepositoryItemCommand) o;

		if (this == that) return true;
		if (!super.equals(that)) return false;

		return true;
	}

	public abstract RepositoryItem getRepositoryItem();
}
