/*
 * When executed, sends the repository item given at construction to the remote CommandBroker's
 * updateRepositoryItem, fetching the broker from the tab context; the session map is not used and
 * any exception propagates.
 */
package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

public class SaveRepositoryItemPropertiesCommand extends CommandTemplate {
	private RepositoryItem selectedItem;
	private TabContext context;

	public SaveRepositoryItemPropertiesCommand(
		RepositoryItem aSelectedItem,
		TabContext context) {
		selectedItem = aSelectedItem;
		this.context = context;
	}
	@Override
	public void execute(Map session) throws Exception {
		CommandBroker commandBroker =
			(CommandBroker) context.getRemoteObject(CommandBroker.class);
		commandBroker.updateRepositoryItem(selectedItem);

	}
}
