/*
 * Derives a new repository item from the one selected, enabled only while exactly one row is
 * selected. It clones the item and requires "Policy"/"Write" for the current site's user, checked
 * against both the item's own ACL and the global ACL. It then chains a name prompt, the helper's
 * derive commands, copies of the new item into the add and select keys, adding and selecting it in
 * the table, and finally removing the temporary item. The chain runs in its own CommandHandler,
 * where the duplicate handler shares the removal command so a rejected copy is discarded too.
 */
package net.talvomex.rssp.console.repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.command.Command;
import net.talvomex.command.CommandHandler;
import net.talvomex.command.CopyValuesKeyCommand;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.GenericExceptionHandler;
import net.talvomex.rssp.console.InvalidRepositoryItemExceptionHandler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.security.acl.AclUtil;
import net.talvomex.rssp.security.acl.ObjectAclBroker;
import net.talvomex.rssp.security.acl.RemoteAclBroker;

/**
 * Derives a new repository item from the selected one by cloning it and
 * prompting the user for a name for the copy.
 * 
 */
public class DeriveRepositoryItemAction extends LegacyOnlyRepositoryItemAction {
    public DeriveRepositoryItemAction(String label, TabContext context, final RepositoryItemTable table) {
        super(label, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CUSTOMIZE), context, table);
        this.addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return table.getSelectedRowCount() == 1;
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        RepositoryItem item = table.getSelectedRepositoryItem();
        // The prompt command changes the name and canned flag of the item it gets, so the clone
        // keeps the selected row's item untouched.
        RepositoryItem derivedItem = (RepositoryItem) item.clone();
        RepositoryController repositoryController = table.getStrategy().getController(context);
        boolean ok = false;

        // the user needs write permission on the policy
        AclPermission perm = new AclPermission("Policy", "Write");
        try {
            // Permission is checked on the ACL of the source item, not the clone.
            ObjectAclBroker objAclBroker = repositoryController.getAcl(table.getSelectedRepositoryItem().getAclId());
            RemoteAclBroker globalAcl = repositoryController.getGlobalAcl();
            // Both ACLs are checked out and tested together for the user of the current site.
            ok = AclUtil.checkPermission(objAclBroker.checkout(), context.getAppBusinessModel().getUser(
                    context.getCurrentSite()), perm, globalAcl.checkout());
        } catch (Exception ex) {
            // Any failure while reading the ACLs leaves ok false.
            context.showError("Error", ex);
        }

        if (ok) {
            List commandList = new ArrayList();

            // false marks this as not Save As, so cancelling the prompt aborts at once without a
            // confirmation.
            commandList.add(new DeriveRepositoryItemPromptCommand(table.getStrategy(), derivedItem, table,
                    repositoryController, false));

            RepositoryItemCommandHelper.addDeriveCommands(commandList, derivedItem, context, table);

            // The same new item goes to two keys so the add and select commands each find it; both
            // copies must run before those commands.
            commandList.add(new CopyValuesKeyCommand("AddRepositoryItemCommand.NewRepositoryItem",
                    "AddToRepositoryItemTableCommand.NewRepositoryItems"));
            commandList.add(new CopyValuesKeyCommand("AddRepositoryItemCommand.NewRepositoryItem",
                    "SelectRepositoryItemCommand.RepositoryItems"));
            commandList.add(new AddToRepositoryItemTableCommand(table));
            commandList.add(new SelectRepositoryItemCommand(table));

            // Kept in a variable because the duplicate exception handler needs this same instance.
            RemoveTemporaryItemCommand removeTempCommand = new RemoveTemporaryItemCommand(
    			repositoryController, derivedItem);
            // finally, remember the item we added, so we can get rid of it if it is not used (no changes or
            // would be duplicate)
            commandList.add(removeTempCommand);

            // Unlike the binary data action, this runs its own handler setup so the duplicate
            // handler can be wired to the removal command.
            execute(commandList, removeTempCommand);
        } else {
            context.showAccessDenied(perm);
        }
    }

    private void execute(List commandList, RemoveTemporaryItemCommand removeTempCommand) {
        CommandHandler handler = new CommandHandler();
        // Dependencies are hooked up before any command is handed to the handler.
        RepositoryItemCommandHelper.hookupDependencies(commandList);
        handler.addExceptionHandler(new CommandAbortedExceptionHandler());

        // On a duplicate this handler runs removeTempCommand itself, so the temporary item is
        // removed even when the chain stops early.
        handler.addExceptionHandler(new DuplicateRepositoryItemExceptionHandler(context, removeTempCommand));
        handler.addExceptionHandler(new InvalidRepositoryItemExceptionHandler(context));
        handler.addExceptionHandler(new GenericExceptionHandler(context));

        // Commands are queued in list order, which is the order the session values are produced
        // and consumed.
        for (int i = 0; i < commandList.size(); i++) {
            handler.add((Command) commandList.get(i));
        }

        handler.start();
    }

}
