/*
 * Deletes each RepositoryItem listed under INKEY_ITEMS_TO_DELETE in the session by calling
 * deleteRepositoryItem on the remote CommandBroker, in list order.
 */
package net.talvomex.rssp.console.repository;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

public class DeleteRepositoryItemCommand extends CommandTemplate
{
    /**
     * used as a key to place a list of RepositoryItems in the map
     */
    public static final String INKEY_ITEMS_TO_DELETE
        = "DeleteRepositoryItemCommand.ItemsToDelete";

    private TabContext context;

    public DeleteRepositoryItemCommand(TabContext context)
    {
        this.context = context;
    }

    //==========================================================================
    // implementation of Command

    public void execute(Map session) throws Exception
    {
        List itemsToDelete = (List)session.get(INKEY_ITEMS_TO_DELETE);
        // The broker is looked up once per execution and reused for every item.
        CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class);

        // The list must be in the session. An exception from the broker ends the loop, with
        // earlier items already deleted and later ones untouched.
        Iterator it = itemsToDelete.iterator();
        while (it.hasNext())
        {
            RepositoryItem item = (RepositoryItem)it.next();
            commandBroker.deleteRepositoryItem(item);
        }
    }
}
