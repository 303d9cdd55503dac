/*
 * Deletes the repository items selected in a RepositoryItemTable. The action is enabled only when
 * the selection contains no canned item. When triggered, it requires Policy/Write permission on
 * every selected item, checked against each item's ACL together with the global ACL for the
 * current site's user. Only then does it run a command chain that prompts the user, records which
 * items to delete, removes them from the table and clears the selection.
 */
package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.RemoteAclBroker;

public class DeleteRepositoryItemAction extends BlockableTabAppAction
{
    private RepositoryItemTable table;

    public DeleteRepositoryItemAction(String name, TabContext context, RepositoryItemTable table)
    {
        super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DELETE), context);

        this.table = table;

        addActionEnabler
        (
            new ActionEnabler()
            {
                public boolean shouldEnable()
                {

                    if (table.getSelectedRowCount() < 1)
                        return false;
                    else
                    {
                        Iterator it = table.getSelectedRepositoryItems().iterator();
                        while (it.hasNext())
                        {
                            RepositoryItem item = (RepositoryItem)it.next();
                            if (item.isCanned())
                            {
                                return false;
                            }
                        }

                        return true;
                    }
                }
            }
        );
    }

    //==========================================================================
    // implementation of ActionListener

    public void actionPerformed(ActionEvent e)
    {
        RepositoryController controller = table.getStrategy().getController(context);

        boolean isGranted = false;
        AclPermission permission = new AclPermission("Policy", "Write");

        try
        {
            List list = table.getSelectedRepositoryItems();
            // The loop stops at the first denied item. isGranted ends true only if every item
            // passed, and stays false for an empty list.
            for(int i=0;i<list.size();i++)
            {
            	ObjectAclBroker broker = controller.getAcl(((RepositoryItem)list.get(i)).getAclId());
            	// The global ACL is fetched again on each pass and checked together with the
            	// item's own ACL.
            	RemoteAclBroker globalAclBroker = controller.getGlobalAcl();

            	isGranted = AclUtil.checkPermission(broker.checkout(),
            	        context.getAppBusinessModel().getUser(context.getCurrentSite()), permission,
            	        globalAclBroker.checkout());

            	// every selected item must be writable
            	if (!isGranted)
            	    break;
            }
        }
        catch(Exception ex)
        {
        	// An error during the check on any item leads to access denied.
        	isGranted = false;
        	// isGranted stays false after the error dialog, so the access-denied message is shown
        	// as well.
        	context.showError("Error",ex );
        }


        if(isGranted)
        {

	        List commandList = new ArrayList(4);

	        // The prompt command leaves out items still in use and asks for confirmation. Its
	        // OUTKEY_ITEMS_TO_DELETE list is copied under the input keys of
	        // DeleteRepositoryItemCommand and DeleteRepositoryItemTableCommand before the table
	        // command runs.
	        commandList.add(new DeleteRepositoryItemPromptCommand(context, table.getSelectedRepositoryItems(), controller));
	        commandList.add(new CopyValuesKeyCommand(DeleteRepositoryItemPromptCommand.OUTKEY_ITEMS_TO_DELETE,
	                                                 DeleteRepositoryItemCommand.INKEY_ITEMS_TO_DELETE));
	        commandList.add(new CopyValuesKeyCommand(DeleteRepositoryItemPromptCommand.OUTKEY_ITEMS_TO_DELETE,
	                                                 DeleteRepositoryItemTableCommand.INKEY_ITEMS_TO_DELETE));
	        commandList.add(new DeleteRepositoryItemTableCommand(table));
	        // The selection is cleared last, after the rows have been removed.
	        commandList.add(new ClearRepositoryItemSelectionCommand(table));

	        RepositoryItemCommandHelper.execute(table, commandList, context);
        }
        else
        {
        	context.showAccessDenied(permission);
        }
    }
}
