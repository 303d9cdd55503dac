/*
 * Writes repository items to local files. The session must hold a map from each item to its target
 * file, and every entry is fetched through the CommandBroker and written to its file. Canned items
 * are then marked read-only. Broker failures propagate unchanged, while write failures become a
 * localized file error naming the path.
 */
package net.talvomex.rssp.console.repository;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.util.FileUtil;

public class DownloadRepositoryItemCommand extends CommandTemplate {

	/**
	 * Map of RepositoryItem objects to be downloaded to the files into
	 * which they are to be downloaded
	 */
	public static final String INKEY_DOWNLOAD_FILEMAP = "DownloadRepositoryItemCommand.DownloadFiles";
	
	private TabContext context;
	
	public DownloadRepositoryItemCommand(TabContext context) {
		this.context = context;
	}

	/**
	 * @see net.talvomex.command.Command#execute(Map)
	 */
	public void execute(Map session) throws Exception {
		// The map must be present; the command has no fallback for a missing key.
		Map itemFileMap = (Map)session.get(INKEY_DOWNLOAD_FILEMAP);
		Iterator it = itemFileMap.keySet().iterator();
		while (it.hasNext()) {
			RepositoryItem item = (RepositoryItem)it.next();
			File file = (File)itemFileMap.get(item);
			downloadItem(item, file);
		}
	}

	private void downloadItem(RepositoryItem item, File file) throws Exception{
		// The broker is looked up once per item.
		CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class);
		byte[] contentsToSave = broker.getRepositoryItemContents(item).getContents();
		try {
			// Removes any earlier copy, including one left read-only by a previous canned
			// download, before writing; the delete result is not checked.
			file.delete();
			FileUtil.writeFile(file, contentsToSave);
			// canned items must not be edited locally
			if (item.isCanned()) {
				file.setReadOnly();
			}
		} catch (IOException e) {
			Object[] errorFormatArgs = new Object[] { file.getAbsolutePath() };
			// The absolute path fills the localized message so the user sees which file failed.
			throw new FileOperationException(new LocalizedMessage(
					"FileException.ErrorWritingFile", errorFormatArgs), e);
		}

	}

}
