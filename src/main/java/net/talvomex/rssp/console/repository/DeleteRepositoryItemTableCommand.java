/*
 * Removes each RepositoryItem listed under INKEY_ITEMS_TO_DELETE in the session from a
 * RepositoryItemTable, in list order.
 */
package net.talvomex.rssp.console.repository;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.RepositoryItem;

public class DeleteRepositoryItemTableCommand extends CommandTemplate
{
    /**
     * used as a key to place a list of RepositoryItems in the map
     */
    public static final String INKEY_ITEMS_TO_DELETE
        = "DeleteRepositoryItemTableCommand.ItemsToDelete";

    private RepositoryItemTable table;

    public DeleteRepositoryItemTableCommand(RepositoryItemTable table)
    {
        this.table = table;
    }

    //========================================================================
    // overrides of CommandTemplate

    protected boolean requiresAwtThread()
    {
        // Must run on the AWT thread because it changes a Swing table.
        return true;
    }

    //==========================================================================
    // implementation of Command

    public void execute(Map session)
    {
        // The list must be in the session under this command's own key. DeleteRepositoryItemAction
        // copies it there from the prompt command's output.
        List itemList = (List)session.get(INKEY_ITEMS_TO_DELETE);
        Iterator it = itemList.iterator();
        while (it.hasNext())
        {
            RepositoryItem item = (RepositoryItem)it.next();
            table.deleteRepositoryItem(item);
        }
    }
}
