package net.talvomex.command;

import java.util.Map;

/**
 * Create this Command with the {@link #oldKey} and {@link #newKey} to
 * copy old values too when the Command is executed.
 *
 */
public class CopyValuesKeyCommand extends CommandTemplate {

    String oldKey;
    String newKey;

    public CopyValuesKeyCommand(String oldKey, String newKey) {
        this.oldKey = oldKey;
        this.newKey = newKey;
    }

    protected void execute(Map values) throws CommandAbortedException, Throwable {
        // A missing key fails the command rather than copying null; containsKey still accepts a
        // key mapped to null.
        if (!values.containsKey(oldKey)) {
            throw new IllegalArgumentException("Unable to find key '" + oldKey
                    + "' in values to copy to '" + newKey + "' .");
        }
        // Copying a key onto itself is a no-op but still succeeds.
        if (!newKey.equals(oldKey)) {
            values.put(newKey, values.get(oldKey));
        }
    }

}
