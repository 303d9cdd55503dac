/*
 * Uploads tasksettings files to the server as BinaryData entities, as the parent command does, but
 * first parses each file and rejects any whose policy namespace differs from NAMESPACE. Each file
 * is checked in turn for a duplicate name, then read, then parsed, then uploaded, and its name
 * goes into exactly one result bucket, since every failing step skips to the next file. The
 * buckets are joined into the OUTKEY_INFO report, and OUTKEY_MESSAGE gets a success or failure
 * text.
 */
package net.talvomex.rssp.console.repository;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.policy.CmlPolicy;
import net.talvomex.policy.PolicyParseException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

/**
 *  Uploads tasksettings files to the RSSP server as BinaryData entities.
 *  Files are first checked for duplicates and for a valid tasksettings
 *  namespace.
 */
public class InsertSessionPropertiesCommand extends InsertBinaryDataCommand
{
    //
    // Static Members
    //
    private static final String NAMESPACE =
        "http://www.talvomex.net/cml/InternetScanner/tasksettings";

    //
    // Constructors
    //
    /**
     *  Freshly initializes a new instance of class
     *  <code>InsertSessionPropertiesCommand</code>.
     *
     *  @param context
     *      the context with which to store the encapsulated binary data
     */
    public InsertSessionPropertiesCommand(TabContext context)
    {
        super(context);
    }


    //
    // Public Methods
    //
    /**
     *  Overridden to also validate each file's namespace and to put a
     *  success or failure message into the session.
     *
     *  @param session
     *      the session to execute within
     */
    public void execute(Map session)
    {
        List listFile = (List)session.get(INKEY_FILES);
        // The session must hold a non-null Integer under INKEY_TYPE, because it is unboxed
        // straight into an int.
        int type = (Integer)session.get(INKEY_TYPE);
        List listExclusion = (List)session.get(INKEY_EXCLUSION_LIST);

        String infoImported = "";
        String infoDuplicate = "";
        String infoCannotRead = "";
        String infoInvalid = "";
        String infoCannotInsert = "";

        for (Iterator iterator = listFile.iterator(); iterator.hasNext();) {
            File file = (File)iterator.next();


            // The exclusion list must be non-null and hold upper-cased names; the file name is
            // upper-cased before the lookup, so "a.xml" matches "A.XML".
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

            try {
                // Parsing happens before the upload, so a file that fails here never reaches the
                // server.
                CmlPolicy cmlPolicy = new CmlPolicy(
                    new ByteArrayInputStream(content));

                if (!cmlPolicy.getNamespace().equals(NAMESPACE)) {
                    // A wrong namespace is rethrown as PolicyParseException, so it lands in the
                    // same invalid bucket as a file that cannot be parsed.
                    throw new PolicyParseException();
                }
            } catch(PolicyParseException ppe) {
                infoInvalid = infoInvalid + file.getName() + "\n";
                continue;
            }

            try {
                BinaryData binaryData = new BinaryData(
                    BinaryData.UNSET_ID,
                    type,
                    file.getName(),
                    content,
                    0);

                // The broker is looked up through the context again for each file.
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


        // The report lists the imported names first, then each non-empty failure bucket after its
        // localized header.
        String info = infoImported;
        boolean errors = false;
        if (infoDuplicate.length() > 0) {
            info = info + I18n.getInstance().getI18n("ImportData.Duplicate") + infoDuplicate;
            errors = true;
        }
        if (infoCannotRead.length() > 0) {
            info = info + I18n.getInstance().getI18n("ImportData.CannotRead") + infoCannotRead;
            errors = true;
        }
        if (infoInvalid.length() > 0) {
            info = info + I18n.getInstance().getI18n("ImportData.Invalid") + infoInvalid;
            errors = true;
        }
        if (infoCannotInsert.length() > 0) {
            info = info + I18n.getInstance().getI18n("ImportData.CannotInsert") + infoCannotInsert;
            errors = true;
        }

        session.put(OUTKEY_INFO, info);

        // Failure is reported only when nothing was imported. For example, with a.xml imported and
        // b.xml a duplicate, errors is true but infoImported is "a.xml\n", so the success message
        // is used. An empty file list leaves errors false, which also gives success.
        if (errors && infoImported.length() == 0) {
            session.put(
                OUTKEY_MESSAGE,
                I18n.getInstance().getI18n("BinaryDataDialog.Failure.Message"));
        } else {
            session.put(
                OUTKEY_MESSAGE,
                I18n.getInstance().getI18n("BinaryDataDialog.Success.Message"));
        }
    }
}
