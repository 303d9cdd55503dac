package net.talvomex.rssp.console.repository;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

/**
 *  Uploads binary files to the RSSP server and creates BinaryData files.
 */
public class InsertBinaryDataCommand extends CommandTemplate
{
    //
    // Input Parameter Map Keys
    //
    public static final String INKEY_FILES = "InsertBinaryDataCommand.Files";
    public static final String INKEY_TYPE = "InsertBinaryDataCommand.Type";
    public static final String INKEY_EXCLUSION_LIST =
        "InsertBinaryDataCommand.In.List.Exclusion";

    //
    // Output Parameter Map Keys
    //
    public static final String OUTKEY_INFO = "InsertBinaryDataCommand.Info";
    public static final String OUTKEY_MESSAGE = "InsertBinaryDataCommand.Message";

    //
    // Instance Members
    //
    protected TabContext context;


    //
    // Constructors
    //
    /**
     *  Freshly initializes a new instance of class
     *  <code>InsertBinaryDataCommand</code>.
     *
     *  @param context
     *      the context with which to store the encapsulated binary data
     */
    public InsertBinaryDataCommand(TabContext context)
    {
        super();

        this.context = context;
    }


    //
    // Public Methods
    //
    /**
     *  Attempts to upload the list of files to the RSSP server and creates
     *  a BinaryData entity for each successfully uploaded file.
     *
     *  @param  session
     *      the map of session attributes for this command execution
     */
    public void execute(Map session)
    {
        List listFile = (List)session.get(INKEY_FILES);
        // Unboxing throws if the type is missing from the session.
        int type = (Integer)session.get(INKEY_TYPE);
        List listExclusion = (List)session.get(INKEY_EXCLUSION_LIST);

        String infoImported = "";
        String infoDuplicate = "";
        String infoCannotRead = "";
        String infoCannotInsert = "";

        for (Iterator iterator = listFile.iterator(); iterator.hasNext();) {
            File file = (File)iterator.next();

            // Exclusion entries must be upper-cased file names; a null exclusion list throws here.
            if (listExclusion.contains(file.getName().toUpperCase())) {
                infoDuplicate = infoDuplicate + file.getName() + "\n";
                continue;
            }

            byte content[] = null;
            try {
                content = FileUtil.readFile(file);
            } catch(IOException e) {
                infoCannotRead = infoCannotRead + file.getName() + "\n";
                continue;
            }

            // Each file is read and uploaded independently; a failure only moves that name to its
            // report section and goes on.
            try {
                BinaryData binaryData = new BinaryData(
                    BinaryData.UNSET_ID,
                    type,
                    file.getName(),
                    content,
                    0);

                CommandBroker commandBroker =
	                (CommandBroker)context
	                .getRemoteObject(CommandBroker.class);

                commandBroker.createBinaryData(binaryData);
            } catch(ServiceException e) {
                infoCannotInsert = infoCannotInsert + file.getName() + "\n";
                continue;
            }

            infoImported = infoImported + file.getName() + "\n";
        }

        // The report lists imported names first, then each nonempty failure section under its own
        // heading.
        String info = infoImported;
        if (infoDuplicate.length() > 0) {
            info = info + I18n.getInstance().getI18n("ImportData.Duplicate") + infoDuplicate;
        }
        if (infoCannotRead.length() > 0) {
            info = info + I18n.getInstance().getI18n("ImportData.CannotRead") + infoCannotRead;
        }
        if (infoCannotInsert.length() > 0) {
            info = info + I18n.getInstance().getI18n("ImportData.CannotInsert") + infoCannotInsert;
        }

        session.put(OUTKEY_INFO, info);
    }
}
