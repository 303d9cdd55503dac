package net.talvomex.rssp.console.repository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.RepositoryItemInterface;

/**
 * Determines which RepositoryItems are to be imported/exported.
 * The strategies ItemInputStrategy and ItemOutputStrategy are injected.
 * 
 * <p>
 * Inputs:<br>
 * <pre>
 * 		No required inputs.
 *		</pre>
 * <p>
 * Outputs:<br>
 * 		<pre>
 * 		<code>OUTKEY_TRANSFER_ITEMMAP</code>	maps PathInfo input file to RepositoryItem output
 *									Only RepositoryItem to be transfered are included.
 * 		</pre>
 * <p>
 * Exceptions:<br>
 * 		<pre>
 * 		{@link net.talvomex.command.CommandAbortedException CommandAbortedException}	No items need to be imported.
 *			</pre>
 */
public class TransferRepositoryItemPromptCommand extends CommandTemplate
{
	/**
	 * The key to the Map of (key) PathInfo to 
	 * (value) RepositoryItem representing which input files to import to output objects.
	 * <p>
	 * Note that there is not an entry in the map for PathInfo
	 * for which no import will be done.
	 */
	public static final String OUTKEY_TRANSFER_ITEMMAP = "TransferRepositoryItemPromptCommand.TransferItems";
	
	private ItemInputStrategy 	inputItemStrategy;
	private ItemOutputStrategy 	outputItemStrategy;
	private OverwriteDialog		overwriteDialog;
	
	
	/**
	 * @param theInputStrategy The strategy used to find files to import.
	 * @param theOutputStrategy The strategy used to persist imported items.
	 */
	public TransferRepositoryItemPromptCommand(ItemInputStrategy theInputStrategy, ItemOutputStrategy theOutputStrategy, OverwriteDialog anOverwriteDialog)
	{
		inputItemStrategy = theInputStrategy;
		outputItemStrategy = theOutputStrategy;
		overwriteDialog = anOverwriteDialog;
	}
	
	
	protected boolean requiresAwtThread()
	{
		return true;
	}
	
	
	/**
	 * Assists in chosing the set of input files to import and where to store them.
	 */
	public void execute(Map session) throws Exception
	{
		session.put(OUTKEY_TRANSFER_ITEMMAP, getTransferItemMap());
	}
	

	/**
	 * Constructs the Map of RepositoryItems to input to output.
	 * @return The Map of input to output items.
	 * @throws Exception Thrown if no items are chosen.
	 */
	private Map getTransferItemMap() throws Exception
	{
		List inputItems = inputItemStrategy.getItemList();
		// Sized for the case where every input item is transferred.
		Map transferItemMap = new HashMap(inputItems.size());
		// askToOverwrite becomes false after an "apply to all" answer, and the last overwrite
		// decision is then reused for every later existing item.
		boolean askToOverwrite = true;
		boolean overwrite = false;

		Iterator it = inputItems.iterator();				
		while (it.hasNext())
		{			
			RepositoryItemInterface inputItem = (RepositoryItemInterface)it.next();
			RepositoryItemInterface outputItem = outputItemStrategy.getOutputItem(inputItem); 
			if (outputItem.exists())
			{
				// Such items are always skipped and never ask the overwrite question, even after
				// an "apply to all" answer.
				if (!outputItem.isWritable() && !outputItemStrategy.allowsOverwriteOfNonWritableItems())
				{
					overwriteDialog.showCanNotWriteDialog(outputItem);				
					continue;
				}
				if (askToOverwrite)
				{					
					int selection = overwriteDialog.showOverwriteDialog(outputItem);					
					// 0 and 1 overwrite; 1 and 3 apply the answer to all remaining items
					overwrite = ((selection == 0) || (selection == 1));					
					askToOverwrite = ((selection != 1) && (selection != 3));
				}
				if (overwrite)
				{					
					transferItemMap.put(inputItem, outputItem);
				}
			}
			else 
			{
				// Items with no existing output are always transferred, with no prompt.
				transferItemMap.put(inputItem, outputItem);
			}
		}
		// Throws when every item was skipped or declined, and also when the input list is empty.
		if (transferItemMap.size() == 0)
		{
			throw new CommandAbortedException();
		}						
		return transferItemMap;		
	}
}
