package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Simple command to remove a Repository Item from the Repository Controller's temporary item list.
 */
public class RemoveTemporaryItemCommand extends CommandTemplate
{
	/**
	 * Set once in the constructor and used only by execute.
	 */
	private RepositoryController controller;
	private RepositoryItem itemToRemove;
	
	/**
	 * Construct the command.
	 * 
	 * @param controller The Repository Controller.
	 * @param itemToRemove The Repository Item to remove.
	 */
	public RemoveTemporaryItemCommand( RepositoryController controller, RepositoryItem itemToRemove )
	{
		this.controller = controller;
		this.itemToRemove = itemToRemove;
	}

	/**
	 * Remove the specified item from the Repository's temporary item list.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void execute(Map session)
	{
		// Only changes the controller's temporary list; it ignores the session and adds nothing to
		// it.
		controller.removeTempItem( itemToRemove );
	} //end execute(Map)
} //end class RemoveTemporaryItemCommand
