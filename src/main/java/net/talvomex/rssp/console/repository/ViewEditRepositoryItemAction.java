/*
 * Action that opens the one selected repository item for editing, once the current user is found
 * to hold Policy Write under the item's ACL together with the global ACL. It builds an ordered
 * command list: the edit commands, then a command that reselects the item. When editing is not
 * view-only, it also adds push-branch and save-as-branch chains that hang off that reselect
 * command.
 */
package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.command.Command;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.RemoteAclBroker;

/**
 * Action that opens the selected repository object in the InplaceEditor.
 */
public class ViewEditRepositoryItemAction extends LegacyOnlyRepositoryItemAction
{
	private RepositoryItemStrategy strategy;
	
	
	public ViewEditRepositoryItemAction(String name, final TabContext context, RepositoryItemTable aTable, RepositoryItemStrategy theStrategy)
	{
		super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPEN), context, aTable);
		strategy = theStrategy;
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
		RepositoryItem selectedItem = table.getSelectedRepositoryItem();
		RepositoryController repositoryController = table.getStrategy().getController(context);
		
		// Starts as denied: if any ACL lookup or check throws, the error is shown and the
		// access-denied dialog follows as well.
		boolean allowed = false;
		AclPermission permission = new AclPermission("Policy","Write");

		try 
		{
			ObjectAclBroker aclBroker = repositoryController.getAcl(table.getSelectedRepositoryItem().getAclId());

			//Remote Global ACL
			RemoteAclBroker globalAclBroker = repositoryController.getGlobalAcl();

			// Both ACLs are checked out and tested together against the user of the current site.
			allowed = AclUtil.checkPermission(aclBroker.checkout(), context.getAppBusinessModel().getUser(context.getCurrentSite()),	permission, globalAclBroker.checkout());
		} 
		catch (Exception ex) 
		{
			context.showError("Error", ex);
		}
		
		if (allowed)
		{		
			List commandList = new ArrayList();
			boolean viewOnly = RepositoryItemCommandHelper.addEditCommands(commandList, selectedItem, context, null, table, false, repositoryController);
			commandList.add(new SelectRepositoryItemCommand(selectedItem, table));
			// Branch chains are added only when addEditCommands reports that the item is editable
			// rather than view-only.
			if (!viewOnly)
			{
				// The select command just added is the branch point that both the push chain and
				// the save-as chain are built from.
				Command preBranchCommand = (Command)commandList.get(commandList.size()-1);
				List pushCommands = RepositoryItemCommandHelper.getPushBranchCommands(preBranchCommand, selectedItem, strategy, context, table);				
				RepositoryItemCommandHelper.hookupDependencies(pushCommands);
				commandList.addAll(pushCommands);
				List saveAsCommands = RepositoryItemCommandHelper.getSaveAsBranchCommands(preBranchCommand, selectedItem, context, table, strategy);
				RepositoryItemCommandHelper.hookupDependencies(saveAsCommands);
				commandList.addAll(saveAsCommands);
			}				
			RepositoryItemCommandHelper.execute(table, commandList, context);				
		}
		else
		{
			context.showAccessDenied(permission);
		}		
	}
}
