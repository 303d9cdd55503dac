/*
 * Lets the user edit one binary data record in an external editor and store the result. execute
 * downloads the record into a file created by the tab context and makes that file read only when
 * writing is disabled. It then launches the editor through CommonPolicyEditorLaunchingStrategy.
 * The file's bytes are read back into the record and sent to the CommandBroker only when the
 * editor reports a change and writing is enabled.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

public class EditBinaryDataCommand extends CommandTemplate {
	/* Parameters */
	protected Component parent;
	protected BinaryData binaryData;
	private TabContext context;
	protected boolean isEnabledWrite;
	protected boolean prohibitInvalidSave;
	
	public EditBinaryDataCommand(Component parent, 
			BinaryData binaryData, 
			TabContext context, 
			boolean isEnabledWrite,
			boolean shouldProhibitInvalidSave) {
		this.parent = parent;
		this.binaryData = binaryData;
		this.context = context;
		this.isEnabledWrite = isEnabledWrite;
		this.prohibitInvalidSave = shouldProhibitInvalidSave;
	}

	public void execute(Map session) throws ServiceException {
		File file = downloadBinaryDataFile(binaryData);
		if (!isEnabledWrite) {
			file.setReadOnly();
		}
		CommonPolicyEditorLaunchingStrategy strat = new CommonPolicyEditorLaunchingStrategy(context);
		boolean fileModified = strat.launchEditor(parent, file, prohibitInvalidSave);
		// With writing disabled, any change the editor reports is discarded rather than uploaded.
		if (fileModified && isEnabledWrite) {
			uploadBinaryDataFile(file, binaryData);
		}
	}
	
	private File downloadBinaryDataFile(BinaryData binaryData) throws ServiceException {
		File file = context.createFileFor(binaryData);
		context.downloadBinaryData(file, binaryData);
		return file;
	}
	
	private void uploadBinaryDataFile(File file, BinaryData binaryData) throws ServiceException {
		try {
			byte[] content = FileUtil.readFile(file);
			binaryData.setContent(content);
			CommandBroker commandBroker = 
				(CommandBroker)context.getRemoteObject(CommandBroker.class);
			commandBroker.updateBinaryData(binaryData);
			
		} catch (IOException e) {
			// I/O failures while reading the edited file are wrapped, so callers only see
			// ServiceException.
			throw new ServiceException(e);
		}
	}
}
