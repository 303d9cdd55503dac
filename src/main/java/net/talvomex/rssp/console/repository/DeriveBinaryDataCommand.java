package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

/**
 * Downloads the provided binary data under the file name given in the session,
 * opens it in the editor and uploads the result as a new binary data object.
 */
public class DeriveBinaryDataCommand extends CommandTemplate {
    /**
     * Session key read by execute; when it is absent the command aborts without downloading
     * anything.
     */
    public static final String INKEY_FILENAME = "DeriveBinaryDataCommand.Filename";
    
    protected Component parent;
    protected BinaryData binaryData;
    private TabContext context;
	protected boolean prohibitSaveInvalid;

    public DeriveBinaryDataCommand(Component parent,
            BinaryData binaryData, TabContext context, boolean prohibitSaveInvalid) {
        this.parent = parent;
        this.binaryData = binaryData;
        this.context = context;
        this.prohibitSaveInvalid = prohibitSaveInvalid;
    }

    /**
     * Derive the binary data object from a selected existing one by opening an editor
     * for property files.
     * @throws ServiceException 
     */
    public void execute(Map session) throws ServiceException, CommandAbortedException {
    	// name the binary data with the provided file name
		String filename = (String) session.get(INKEY_FILENAME);
		if (filename != null) 
		{
			// The file name is set before downloading, so the local copy is created under the new
			// name rather than the source's name.
			binaryData.setFileName(filename);
		    // The strategy is built once per derive run and is used only for the editor launch
		    // below.
		    CommonPolicyEditorLaunchingStrategy strat = new CommonPolicyEditorLaunchingStrategy(context);	
		    binaryData.setFileName((String) session.get(INKEY_FILENAME));
		    // The editor works on a local file, so the source content must be on disk before
		    // launchEditor is called.
		    File file = downloadBinaryDataFile(binaryData);
		    strat.launchEditor(parent, file, prohibitSaveInvalid);
		    // upload the edited binary data as NEW, with binaryDataId not set
		    binaryData.setBinaryDataId(BinaryData.UNSET_ID);
		    uploadBinaryDataFile(file, binaryData);
		} else {
			// A missing file name means the dialog produced no name; aborting stops the table
			// refresh that follows in the chain.
			throw new CommandAbortedException();
		}
    }


    /**
     * Returns the local file that now holds the binary data content, ready for the editor.
     */
    private File downloadBinaryDataFile(BinaryData binaryData) throws ServiceException {
        File file = context.createFileFor(binaryData);
        context.downloadBinaryData(file, binaryData);
        return file;
    }

    /**
     * Reads the edited file back and uploads it; an IOException is wrapped so callers handle a
     * single ServiceException type.
     */
    private void uploadBinaryDataFile(File file, BinaryData binaryData) throws ServiceException {
        try {
            byte[] content = FileUtil.readFile(file);
            binaryData.setContent(content);
            CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
            commandBroker.createBinaryData(binaryData);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
