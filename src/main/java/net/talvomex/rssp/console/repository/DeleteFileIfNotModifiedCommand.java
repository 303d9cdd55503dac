package net.talvomex.rssp.console.repository;

import java.io.File;
import java.util.Map;

import net.talvomex.command.CommandTemplate;

import org.apache.log4j.Logger;

/**
 * <p>This command deletes the source file if the file was <b>NOT</b> modified
 * and deleting the source file is enabled.
 *
 */
public class DeleteFileIfNotModifiedCommand extends CommandTemplate
{
    public static final String INKEY_FILE_MODIFIED = "DeleteFileIfNotModifiedCommand.FileModified";
    public static final String INKEY_FILE_TO_READ = "DeleteFileIfNotModifiedCommand.FileToRead";
    private boolean deleteSourceFileFlag = true;

    protected Logger trace = Logger.getLogger(getClass().getName());

    public DeleteFileIfNotModifiedCommand(boolean aDeleteSourceFileFlag)
    {
        deleteSourceFileFlag = aDeleteSourceFileFlag;
    }

    //========================================================================
    // overrides of CommandTemplate

    public void execute(Map session) throws Exception
    {
        Boolean fileModified = (Boolean)session.get(INKEY_FILE_MODIFIED);
        // A missing modified flag throws a NullPointerException. Deletion happens only when the
        // file is unchanged and deletion was enabled at construction.
        if (!fileModified.booleanValue() && deleteSourceFileFlag)
        {
            // only delete when the file was NOT modified.
            File fileToRead = (File)session.get(INKEY_FILE_TO_READ);
            if (trace.isDebugEnabled())
            {
                trace.debug("DeleteFileIfNotModifiedCommand: removing: " +
                    fileToRead.getAbsolutePath());
            }
            // The result of delete is ignored; a file that cannot be removed is left quietly.
            fileToRead.delete();
        }
    }
}
