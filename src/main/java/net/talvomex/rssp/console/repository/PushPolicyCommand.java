/*
 * Supplies the policy-specific command for PushRepositoryItemCommand: each push becomes an
 * ApplyPolicyCommand built from the given sensors, the policy and the schedule.
 */
package net.talvomex.rssp.console.repository;

import java.util.List;

import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

/**
 * 对于网内或者网外的所有选中的sensor，应用指定的Policy。
 *
 */
public class PushPolicyCommand extends PushRepositoryItemCommand {

	/**
	 * @param repositoryController
	 */
	public PushPolicyCommand(RepositoryController repositoryController) {
		super(repositoryController);
	}

	/**
	 * @param sensorList
	 * @param item
	 * @param cmdSchedule
	 * @throws UnsupportedRoleException
	 * @throws UnsupportedCommandException
	 */
	protected GenericCommand getCommand(
		List sensorList, RepositoryItem item, CommandSchedule cmdSchedule)
			throws UnsupportedRoleException, UnsupportedCommandException {
		// The item must be a Policy; any other RepositoryItem fails this cast with
		// ClassCastException.
		return new ApplyPolicyCommand( sensorList, (Policy)item, cmdSchedule );
	}
}
