/*
 * Reads a Boolean flag from the command session and throws CommandAbortedException when the flag
 * is false, so the command continues only when it is true.
 */
package net.talvomex.rssp.console.repository;

import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;

public class AbortIfNotModifiedCommand extends CommandTemplate {
    public static final String INKEY_FILE_MODIFIED = "AbortIfNotModifiedCommand.FileModified";

    @Override
    public void execute(Map session) throws Exception {
        Boolean fileModified =
                (Boolean) session.get(INKEY_FILE_MODIFIED);
        // The flag must be present; a missing key unboxes null and throws NullPointerException
        // instead of aborting.
        if (!fileModified.booleanValue()) {
            throw new CommandAbortedException();
        }
    }
}
