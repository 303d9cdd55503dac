package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Tell the BinaryDataTable to update its model to
 * match the model.
 *
 */
public class UpdateBinaryDataTableModelCommand extends CommandTemplate
{
	private BinaryDataTable table;


	public UpdateBinaryDataTableModelCommand(BinaryDataTable aTable)
	{
		table = aTable;
	}


	protected boolean requiresAwtThread()
	{
		return true;
	}


	/**
	 * Tell the BinaryDataTable model to update.  This will refresh
	 * the table to contain a list of items which are currently persisted.
	 */
	protected void execute(Map session) throws ServiceException
	{
		// Reloads from the persisted data, so edits made by earlier commands in the chain appear
		// in the table.
		table.updateModel();
	}
}
