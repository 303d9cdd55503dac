/*
 * Builds and runs the command chain that edits a repository item applied to a target sensor.
 * execute resolves the item and lets RepositoryItemCommandHelper add the edit commands, which also
 * reports whether the edit is view only. When it is editable, execute appends a push branch and a
 * save-as branch, both starting from the last edit command. The save-as branch passes the new item
 * through session keys to PopulateItemSensorMapCommand and then to the strategy's push command.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talvomex.command.Command;
import net.talvomex.command.CommandTemplate;
import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.SensorInfo;

public class EditAppliedRepositoryItemCommand extends CommandTemplate {
	/* Session keys */
	public static final String INKEY_ITEMS =
		"EditAppliedRepositoryItemCommand.Items";

	
	/* Parameters */
	private Component parent;
	private RepositoryItem item;
	private RepositoryItemStrategy strategy;
	private SensorInfo targetSensor;
	private TabContext context;
	/**
	 * Set from the constructor's wasDerived flag and passed unchanged to addEditCommands.
	 */
	private boolean shouldAlwaysPushNonReadOnly;
	
	public EditAppliedRepositoryItemCommand(Component aParent, RepositoryItemStrategy aStrategy,
			SensorInfo aTargetSensor, TabContext context, boolean wasDerived) {
		parent = aParent;
		strategy = aStrategy;
		targetSensor = aTargetSensor;
		this.context = context;
		shouldAlwaysPushNonReadOnly = wasDerived;
	}

	public EditAppliedRepositoryItemCommand(Component aParent, RepositoryItemStrategy aStrategy,
			SensorInfo aTargetSensor, boolean wasDerived, TabContext context,
			RepositoryItem anItem) {
		this(aParent, aStrategy, aTargetSensor, context, wasDerived);
		item = anItem;
	}
	
	public void execute(Map session) throws Exception {
		// Without a preset item, the session must hold a non-empty list under INKEY_ITEMS. Only
		// its first element is edited, and it stays in the field for later runs.
		if (item == null) {
			List itemList = (List)session.get(INKEY_ITEMS);
			item = (RepositoryItem)itemList.get(0);
		}

		List commandList = new ArrayList();
		boolean viewOnly;
		viewOnly = RepositoryItemCommandHelper.addEditCommands(commandList, item, context, targetSensor,
				parent, shouldAlwaysPushNonReadOnly, strategy.getController(context));
		if (!viewOnly) {
			// commandList must be non-empty here, since both branches hang off the last command
			// that addEditCommands appended.
			Command preBranchCommand = (Command)commandList.get(commandList.size()-1);

			// push branch
			List pushCommands = RepositoryItemCommandHelper.getPushBranchCommands(
					preBranchCommand, item, strategy, context, null);
			RepositoryItemCommandHelper.hookupDependencies(pushCommands);
			commandList.addAll(pushCommands);

			// copy branch
			List saveAsCommands = RepositoryItemCommandHelper.getSaveAsBranchCommands(
					preBranchCommand, item, context, null, strategy);
			
			// push as
			saveAsCommands.add(new CopyValuesKeyCommand("AddRepositoryItemCommand.NewRepositoryItem",
					"PopulateItemSensorMapCommand.Items"));
			saveAsCommands.add(new PopulateItemSensorMapCommand(targetSensor));
			// Rekeys the map built for targetSensor so that the push command added next can read
			// it.
			saveAsCommands.add(new CopyValuesKeyCommand("PopulateItemSensorMapCommand.ItemSensorMap",
					"PushRepositoryItemCommand.ItemSensorMap"));
			saveAsCommands.add(strategy.createPushItemCommand(context));
			
			RepositoryItemCommandHelper.hookupDependencies(saveAsCommands);
			commandList.addAll(saveAsCommands);

		}
		RepositoryItemCommandHelper.execute(context.getMainWindow(), commandList,context);
	}
}
