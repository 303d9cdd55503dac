package net.talvomex.rssp.console.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.RepositoryItem;

/**
 * A command that selects a RepositoryItem in the table.
 * 
 * <p>
 * Inputs:<br>
 * 		<pre>
 * 		<code>INKEY_REPOSITORY_ITEMS</code>	(List all of type RepositoryItem).
 */
public class SelectRepositoryItemCommand extends CommandTemplate
{
	/**
	 * The key to the List of RepositoryItem to select in the table.
	 */
	public static final String INKEY_REPOSITORY_ITEMS 		= "SelectRepositoryItemCommand.RepositoryItems";
	
	private RepositoryItemTable table;
	private RepositoryItem item;

	
	public SelectRepositoryItemCommand(RepositoryItemTable table)
	{
		// A null item makes execute read the items from the session instead.
		this(null, table);		
	}	
	
		
	public SelectRepositoryItemCommand(RepositoryItem item, RepositoryItemTable table)
	{		
		this.item = item;
		this.table = table;
	}	


	protected boolean requiresAwtThread()
	{
		return true;
	}	
	

	/**
	 * Select the RepositoryItem which is passed via the session.
	 * <p>
	 */
	public void execute(Map session)
	{	
		List items;
		// An item given to the constructor takes priority over the session input.
		if (item != null)
		{
			items = new ArrayList();
			items.add(item);
		}
		else
		{
			items = (List)session.get(INKEY_REPOSITORY_ITEMS);			
		}		
		selectItems(items);
	}


	private void selectItems(List items)
	{
		// Clearing first makes the given items the only selection, instead of adding them to the
		// current one.
		table.clearTableSelection();
		table.selectItems(items);
	}	
}
