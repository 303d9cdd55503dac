/*
 * Command step that moves the value stored under oldKey in the shared values map to newKey, and
 * throws IllegalArgumentException when oldKey is absent.
 */
package net.talvomex.command;

import java.util.Map;

public class RenameValuesKeyCommand extends CommandTemplate
{
    String oldKey;
    String newKey;

    public  RenameValuesKeyCommand(String oldKey, String newKey)
    {
        this.oldKey = oldKey;
        this.newKey = newKey;
    }
    
    @Override
    protected void execute(Map values)
        throws CommandAbortedException, Throwable
    {
        if(!values.containsKey(oldKey))
            throw new IllegalArgumentException(
                "Unable to find key '"+ oldKey+"' in values to rename to '"+newKey+"' .");
        // Equal keys leave the map as it is; put runs before remove so the value is read while
        // oldKey still holds it, and any value already under newKey is overwritten.
        if(!newKey.equals(oldKey))
        {
            values.put(newKey, values.get(oldKey));
            values.remove(oldKey);
        }
    }

}
