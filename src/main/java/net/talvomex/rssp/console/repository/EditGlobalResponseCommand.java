package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.utils.WindowsCommand;

import org.apache.log4j.Logger;

/**
 * This command will launch the global response editor to edit
 * the global response file.
 * 
 * INPUT:
 * 	session:
 * 		key: INKEY_DOWNLOADED_FILELIST
 * 		type: List
 * 		description: list of downloaded files
 * 
 * OUTPUT:
 * 	session:
 * 		key: OUTKEY_GLOBAL_RESPONSE_FILE
 * 		type: java.io.File
 * 		description: downloaded global response file.
 * 
 * 
 * The first file of the downloaded list is taken as the global
 * response file.  Then <code>WindowsCommand</code> is called to launch
 * the editor and open that file.
 *
 */
public class EditGlobalResponseCommand extends CommandTemplate
{
	
	public static final String 
		INKEY_DOWNLOADED_FILELIST = "EditGlobalResponseCommand.downloadedFiles";
	
	public static final String 
		OUTKEY_GLOBAL_RESPONSE_FILE = "EditGlobalResponseCommand.globalResponseFile";
	
	
	/* Parameters */
	private Component parent;
	
	public EditGlobalResponseCommand(Component aParent)
	{
		parent = aParent;
	}
	
	/* 
	 * Populates the Session with the global response file that will be
	 * edited.  Command will not execute properly if a list of downloaded
	 * files does not exist in the session.  An exception will be thrown 
	 * if no downloaded files is found in the List.
	 * 
	 * <p>Global response editor is read from the client side config
	 * <emp>iss.console.repository.GlobalResponse.editor</emp>.</p>
	 */
	public void execute(Map session)
        throws Exception
    {
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConsolePropertiesFileName());
		String editorPath = 
			configBundle.getConfigProperty("iss.console.repository.GlobalResponse.editor");
		// A missing config entry or an editor path that does not exist shows an error and aborts;
		// editorPath may be null in that message.
		if (editorPath != null && new File(editorPath).exists()) {
			List fileList = (List) session.get(INKEY_DOWNLOADED_FILELIST);
			// A missing list in the session throws a NullPointerException here rather than showing
			// the dialog.
			if (fileList.isEmpty()) {
				JOptionPaneMultiLine.showMessageDialog(parent,
						I18n.getInstance().getI18n("EditGlobalResponse.GlobalResponseNotFound.message"),
						I18n.getInstance().getI18n("EditGlobalResponse.GlobalResponseNotFound.title"),
						JOptionPane.ERROR_MESSAGE);		
				throw new CommandAbortedException();			
			}
			File globalResponseFile = (File) fileList.get(0);
			// Stored before launching so later commands can find the file even if editing is
			// aborted.
			session.put(OUTKEY_GLOBAL_RESPONSE_FILE, globalResponseFile);
			// Both paths are quoted so spaces in them survive; the -g flag is passed to the editor
			// as is.
			String editorCmdLine = "\"" + editorPath + "\" -g \"" + 
				globalResponseFile.getAbsolutePath() + "\"";
			long lastModifiedDate = globalResponseFile.lastModified();
			Logger.getLogger(getClass().getName()).debug(editorCmdLine);
			new WindowsCommand(editorCmdLine, -1L);
			// An unchanged modification time is taken as no edit and aborts the rest of the chain;
			// this relies on WindowsCommand returning only after the editor exits.
			if (lastModifiedDate == globalResponseFile.lastModified()) {
				throw new CommandAbortedException();
			}
		} else {
		    String message = MessageFormat.format(
		        I18n.getInstance().getI18n("RepositoryItem.LaunchEditorFailedFormat"), 
		        editorPath);
			JOptionPaneMultiLine.showMessageDialog(parent,
            	message,
				I18n.getInstance().getI18n("RepositoryItem.LaunchEditorFailed"),
				JOptionPane.ERROR_MESSAGE);
			throw new CommandAbortedException();
		}
	}
}
