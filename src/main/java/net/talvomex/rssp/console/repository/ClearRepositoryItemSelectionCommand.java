package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandTemplate;

/**
 * <p>
 * Encapsulation of the act of clearing the selected row(s) of a <code>RepositoryItemTable</code>.
 * </p>
 */
public class ClearRepositoryItemSelectionCommand extends CommandTemplate {

    private RepositoryItemTable table;

    /**
     * Create a new instance.
     *
     * @param table a <code>RepositoryItemTable</code>; may not be <code>null</code>
     */
    public ClearRepositoryItemSelectionCommand(RepositoryItemTable table) {
        this.table = table;
    }

    /**
     * Table selection is Swing state, so this command must run on the AWT event thread.
     */
    @Override
    protected boolean requiresAwtThread() {
        return true;
    }

    @Override
    public void execute(Map session) {
        table.clearTableSelection();
    }

}
