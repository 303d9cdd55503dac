/*
 * Opens the editor for one binary data type by passing the context, the type and the not-found key
 * root to a new BinaryDataTypeEditStrategy. It then calls that strategy's edit with the parent
 * component; the session map is not used.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;

public class EditBinaryDataTypeCommand extends CommandTemplate
{
	private Component parent;
	private TabContext context;
	private int binaryDataType;
	private String notFoundKeyRoot;

	public EditBinaryDataTypeCommand(Component aParent,
		TabContext context, int aBinaryDataType, String aNotFoundKeyRoot)
	{
		parent = aParent;
		this.context = context;
		binaryDataType = aBinaryDataType;
		notFoundKeyRoot = aNotFoundKeyRoot;
	}

	public void execute(Map session)
        throws Exception {
		BinaryDataTypeEditStrategy strat = new BinaryDataTypeEditStrategy(context,
			binaryDataType, notFoundKeyRoot);
		strat.edit(parent);
	}

}
