/*
 * Deletes a list of BinaryData entries through the remote CommandBroker once the user has
 * confirmed, and reports their file names. It reads INKEY_CONFIRMED and INKEY_LIST_BINARY_DATA
 * from the session and writes OUTKEY_INFO.
 */
package net.talvomex.rssp.console.repository;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class DeleteBinaryDataCommand extends CommandTemplate
{
    /**
     * Boolean flag
     */
    public static final String INKEY_CONFIRMED = "DeleteBinaryDataCommand.Confirmed";
    /**
     * List -- <code>BinaryData</code>
     */
    public static final String INKEY_LIST_BINARY_DATA = "DeleteBinaryDataCommand.List.BinaryData";

    /**
     * task information info display string
     */
    public static final String OUTKEY_INFO = "DeleteBinaryDataCommand.Info";

    private TabContext context;

    /**
     * Constructor
     * @param context a context for looking up remote objects
     */
    public DeleteBinaryDataCommand(TabContext context)
    {
        this.context = context;
    }

    //==========================================================================
    // implementation of Command

    public void execute(Map session) throws ServiceException, CommandAbortedException
    {
        String info = "";
        Boolean confirmed = (Boolean)session.get(INKEY_CONFIRMED);

        // INKEY_CONFIRMED must hold a Boolean. A false value throws CommandAbortedException and
        // writes no OUTKEY_INFO.
        if (confirmed.booleanValue())
        {
            CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class);
            Iterator iterator = ((List)session.get(INKEY_LIST_BINARY_DATA)).iterator();
            while (iterator.hasNext())
            {
                BinaryData binaryData = (BinaryData)iterator.next();
                // Items are deleted one at a time in list order. A ServiceException partway
                // through leaves earlier deletions done and OUTKEY_INFO unset.
                commandBroker.deleteBinaryData(binaryData);
                // Each name ends with a newline; for example, a.xml and b.xml give
                // "a.xml\nb.xml\n".
                info += binaryData.getFileName() + "\n";
            }
            session.put(OUTKEY_INFO, info);
        }
        else
        {
            throw new CommandAbortedException();
        }

    }
}
