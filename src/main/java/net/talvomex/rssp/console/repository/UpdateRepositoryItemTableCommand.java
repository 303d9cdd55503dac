package net.talvomex.rssp.console.repository;

import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.RepositoryItem;

/**
 * A command that updates a RepositoryItem in the table.
 * 
 * <p>
 * Inputs:<br>
 * 		<pre>
 * 		<code>INKEY_UPDATED_REPOSITORY_ITEMS</code>	(List of 1 of type RepositoryItem).
 */
public class UpdateRepositoryItemTableCommand extends CommandTemplate
{
	/**
	 * The key to the the List of RepositoryItem which is an update
	 * for a RepositoryItem in the RepositoryTable.
	 */
	public static final String INKEY_UPDATED_REPOSITORY_ITEMS = "UpdateRepositoryItemTableCommand.UpdatedRepositoryItem";
	
	private RepositoryItem oldItem;
	private RepositoryItemTable table;
	
	public UpdateRepositoryItemTableCommand(RepositoryItem item, RepositoryItemTable theTable)
	{		
		oldItem = item;
		table = theTable;
	}	
	
	
	/**
	 * Changes the Swing table model, so it has to run on the event dispatch thread.
	 */
	protected boolean requiresAwtThread()
	{
		return true;
	}	
	

	/**
	 * Updates the RepositoryItem specified with a RepositoryItem which is in the 
	 * List specified by the session key INKEY_UPDATED_REPOSITORY_ITEMS.
	 * <p>
	 */
	public void execute(Map session)
	{	
		List updateItems = (List)session.get(INKEY_UPDATED_REPOSITORY_ITEMS);
		// Only the first element is used; an empty or missing list makes this fail.
		RepositoryItem newItem = (RepositoryItem)updateItems.get(0);
		// oldItem finds the row to replace, so it must be the instance the table already holds.
		table.updateRepositoryItem(oldItem, newItem);
	}
}
