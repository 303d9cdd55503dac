/*
 * Action that opens the one selected binary-data row in an editor, after a permission check that
 * depends on the data type. The edit command and then a table refresh run in that order through
 * RepositoryItemCommandHelper, so the table reloads after editing ends.
 */
package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;

/**
 * Action that opens the selected BinaryData object for editing.
 */
public class ViewEditBinaryDataAction extends BlockableTabAppAction
{
	private BinaryDataTable table;
	
	
	public ViewEditBinaryDataAction(String name, TabContext context, BinaryDataTable aTable)
	{
		super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPEN), context);
		table = aTable;
		// Enabled only while exactly one row is selected, which lets actionPerformed read a single
		// selected item.
		addActionEnabler(
			new ActionEnabler()
			{
				public boolean shouldEnable()
				{
					return (table.getSelectedRowCount()==1);
				}
			});
	}

	
	public void actionPerformed(ActionEvent e)
	{				
		BinaryData selectedItem = table.getSelectedBinaryData();
		int binaryDataType = selectedItem.getBinaryDataType();
		
		// Starts as allowed with no permission; only the session-property type changes these, so
		// every other type opens with no check.
		boolean allowed = true;
		AclPermission permission = null;
		// only session properties require a permission to be opened
		switch (binaryDataType)
		{
			case BinaryDataConstants.SCANNER_CML_SESSION_PROP_FILE:
				permission = PermissionUtil.MANAGE_SESSION_PROPERTIES; 
				allowed = context.isPermissionGranted(permission);
				break;
			default:	
				// no permission check needed
				break;
		}
		
		if (allowed)
		{
			List commandList = new ArrayList();
			// Canned data opens read-only, because the write flag is the negation of
			// isBinaryDataCanned.
			boolean isEnabledWrite = !BinaryDataConstants.isBinaryDataCanned(selectedItem);
			commandList.add(new EditBinaryDataCommand(table, selectedItem, context, isEnabledWrite, false));			
			commandList.add(new UpdateBinaryDataTableModelCommand(table));			
			RepositoryItemCommandHelper.execute(table, commandList, context);		
		}
		else
		{
			// permission is non-null here, since allowed can only become false in the
			// session-property case.
			context.showAccessDenied(permission);
		}
	}
}
