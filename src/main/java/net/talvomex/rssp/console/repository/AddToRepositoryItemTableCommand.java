/*
 * Adds each RepositoryItem from a list in the command session to a RepositoryItemTable, on the AWT
 * thread.
 */
package net.talvomex.rssp.console.repository;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.entity.RepositoryItem;

/**
 * Command takes a list of {@link RepositoryItem}s from the command session and
 * adds them to a {@link RepositoryItemTable}.
 */
public class AddToRepositoryItemTableCommand extends CommandTemplate {

    /**
     * The value under this key must be a List of RepositoryItem; a missing key or a non-list value
     * fails in execute.
     */
    public static final String INKEY_NEW_REPOSITORY_ITEMS =
            "AddToRepositoryItemTableCommand.NewRepositoryItems";

    private RepositoryItemTable table;

    public AddToRepositoryItemTableCommand(RepositoryItemTable table) {
        this.table = table;
    }

    @Override
    protected boolean requiresAwtThread() {
        // Returning true makes the command run on the AWT thread because it changes a Swing table.
        return true;
    }

    @Override
    public void execute(Map session) {
        List itemList =
                (List) session.get(INKEY_NEW_REPOSITORY_ITEMS);
        Iterator it = itemList.iterator();
        while(it.hasNext()) {
            // Items are added one at a time in list order, and the table's own addRepositoryItem
            // decides how each one is shown.
            table.addRepositoryItem( (RepositoryItem)it.next() );
        }
    }
}
