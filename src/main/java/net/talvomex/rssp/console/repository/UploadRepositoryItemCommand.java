package net.talvomex.rssp.console.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

/**
 * Create or update a RepositoryItem with binary data.
 * RepositoryItem is accessed from the session or the item
 * can be passed in the constructor.
 * 
 * Inputs:<br>
 * 		<pre>
 * 		<code>INKEY_UPLOAD_REPOSITORY_ITEMS</code> 	(List of 1 of type RepositoryItem)
 * 		<code>INKEY_FILE_CONTENTS</code>	(ByteArray)
 *			</pre>
 * <p>
 * Outputs:<br>
 * 		<pre>
 * 		<code>OUTKEY_UPDATED_REPOSITORY_ITEMS</code>	(List of 1 of type RepositoryItem)
 * 				Modified to have a valid id and timestamp.
 *			</pre>
 */
public class UploadRepositoryItemCommand extends CommandTemplate
{
	public static final String INKEY_FILE_CONTENTS = "UploadRepositoryItemCommand.UploadFileContents";
	public static final String INKEY_UPLOAD_REPOSITORY_ITEMS = "UploadRepositoryItemCommand.UploadRepositoryItems";	
	public static final String OUTKEY_UPDATED_REPOSITORY_ITEMS = "UploadRepositoryItemCommand.UpdatedRepositoryItems"; 
	
	private RepositoryItem item;
	private TabContext context;
	
	public UploadRepositoryItemCommand(TabContext aContext)
	{
		context = aContext;
	}


	public UploadRepositoryItemCommand(TabContext aContext, RepositoryItem anItem)
	{
		this(aContext);
		item = anItem;
	}
	
	
	/*
	 * Create or update the RepositoryItem with a file.
	 */ 
	public void execute(Map session) throws Exception
	{
		ByteArray array = (ByteArray)session.get(INKEY_FILE_CONTENTS);		
		byte[] fileContents = array.getContents();
		
		if (item == null)
		{				
			// Once read from the session, the item is kept in the field, so a later execute on the
			// same command reuses it and does not read the session again.
			item = (RepositoryItem)((List)session.get(INKEY_UPLOAD_REPOSITORY_ITEMS)).get(0);
		}		
		
		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class);
		// The broker's returned item is the one published, because the output documents it as
		// having a valid id and timestamp.
		RepositoryItem updatedItem = broker.updateRepositoryItem(item, new ByteArray(fileContents));
		// Wrapped as a one-element list to match the list input shape that
		// UpdateRepositoryItemTableCommand reads.
		session.put(OUTKEY_UPDATED_REPOSITORY_ITEMS, Arrays.asList(new Object[] {updatedItem}));
	}	
}
