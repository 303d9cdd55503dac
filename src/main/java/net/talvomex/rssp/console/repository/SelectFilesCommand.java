package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.command.CommandTemplate;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.EnhancedFileChooser;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * This command permits the selection of files.
 * <p>
 * Inputs:<br>
 * 		<pre>
 * 		<code>INKEY_LAST_DIR</code>		Optional. The key to the last directory
 * 			from which files were imported.
 *		</pre>
 * <p>
 * Outputs:<br>
 * 		<pre>
 * 		<code>OUTKEY_FILES</code>	The List of files to be imported.
 *			Not set if no files are selected.
 *		</pre>
 * <p> 
 * Throws {@link net.talvomex.command.CommandAbortedException CommandAbortedException}
 * if no files are selected.
 */
public class SelectFilesCommand extends CommandTemplate
{
	/**
	 * The key to the {@link net.talvomex.rssp.console.IssFinder IssFinder} to use
	 * to find the files to import.
	 */
	public static final String INKEY_FINDER = "SelectFilesCommand.Finder"; 
	/**
	 * The key to the {@link net.talvomex.rssp.console.EnhancedFileChooserConfig EnhancedFileChooserConfig} to use.
	 */
	public static final String INKEY_CONFIG = "SelectFilesCommand.Config"; 
	/**
	 * The key to the last directory from which files were imported.
	 */
	public static final String INKEY_LAST_DIR = "SelectFilesCommand.LastDir"; 
	/**
	 * The key to the List of files which will be imported.
	 */
	public static final String OUTKEY_FILES = "SelectFilesCommand.Files"; 
	
	/**
	 * The parent to use to parent the import dialog.
	 */
	protected Component parent; 
	/**
	 * The tab context.
	 */
	private TabContext context; 
	/**
	 * If true show the label in the fileOpen dialog.
	 */
	private boolean showFilePathLabel = false; 
	/**
	 * When false, only the single selected file is read from the chooser.
	 */
	private boolean multiSelectionAllowed = true;
	/**
	 * A JFileChooser selection mode constant such as FILES_ONLY, DIRECTORIES_ONLY or
	 * FILES_AND_DIRECTORIES.
	 */
	private int fileSelectionMode = JFileChooser.FILES_ONLY;
	/**
	 * I18n key, resolved when the dialog is shown, not when it is set.
	 */
	private String approveButtonKey = I18nCommon.IMPORT_BUTTON.getKey();
	/**
	 * I18n key for the dialog title, also resolved only when the dialog is shown.
	 */
	private String titleKey = "ImportBinaryData.title";
	
	/**
	 * @param theParent  The parent to use to parent the import file dialog.
	 */
	public SelectFilesCommand(Component theParent, TabContext theContext, boolean showFilePathLabelFlag) 
	{
		parent = theParent;
		context = theContext;
		showFilePathLabel = showFilePathLabelFlag;
	}

	
	/**
	 * Shows modal Swing dialogs, so it has to run on the event dispatch thread.
	 */
	protected boolean requiresAwtThread()
	{
		return true;
	}

	
	public void setMultiSelectionAllowed(boolean allowed)
	{
		multiSelectionAllowed = allowed;
	}	

	
	public void setFileSelectionMode(int aSelectionMode)
	{
		fileSelectionMode = aSelectionMode;
	}
	

	public void setApproveButtonKey(String aKey)
	{
		approveButtonKey = aKey;
	}	
	
	
	public void setTitleKey(String aKey)
	{
		titleKey = aKey;
	}
	
	/**
	 * Prompt the user to select import files and puts on the following
	 * output keys:
	 * <ul>
	 *		<li><code>OUTKEY_FILES</code> 	(List) of selected files 
	 * </ul>
	 * <p>
	 * @throws net.talvomex.command.CommandAbortedException If no files are selected.
	 */
	public void execute(Map session) throws CommandAbortedException
	{
		List listFiles = selectFiles(session);
		// An empty list means the user cancelled or every chosen path was dropped, so the command
		// chain is aborted instead of passing on an empty list.
		if (listFiles.size()>0)
		{
			session.put(OUTKEY_FILES, listFiles);
		}
		else
		{
			throw new CommandAbortedException();	
		}
	}


	/**
	 * Show the file chooser and return the List of files chosen.
	 * @param session The session map through which commands communicate.
	 * @return List of files to import.  Empty if no files are to be imported.
	 */
	protected List selectFiles(Map session)
	{
		String keyLastDir = (String)session.get(INKEY_LAST_DIR);
		String approveButton = I18n.getInstance().getI18n(approveButtonKey);
		String title = I18n.getInstance().getI18n(titleKey);
		// The current label is saved before it is overridden so it can be put back, because
		// UIManager settings are global and would otherwise leak into every later file chooser.
		String fileNameLabel = UIManager.getString("FileChooser.fileNameLabelText");
		if (showFilePathLabel)
		{
			// Must be set before the chooser is constructed, because the chooser reads the label
			// text from UIManager when it builds its UI.
			UIManager.put("FileChooser.fileNameLabelText", I18n.getInstance().getI18n("FileChooser.dirNameLabelText"));
		}
		List selectedFiles = new ArrayList();		
		int option = JFileChooser.APPROVE_OPTION;		
		// The dialog is shown again after an approval whose paths were all dropped, and stops once
		// the user cancels or at least one path remains.
		while (option==JFileChooser.APPROVE_OPTION && selectedFiles.isEmpty())
		{	
			JFileChooser fileChooser = new EnhancedFileChooser(context, keyLastDir, title, approveButton);
			fileChooser.setMultiSelectionEnabled(multiSelectionAllowed);
			fileChooser.setFileSelectionMode(fileSelectionMode);
			option = fileChooser.showDialog(parent, approveButton);
			if (showFilePathLabel)
			{
				// Restored after each showing, so the override only applies to the first dialog of
				// a repeated loop.
				UIManager.put("FileChooser.fileNameLabelText", fileNameLabel);	
			}
			if (option == JFileChooser.APPROVE_OPTION)
			{
				// Clears anything left from an earlier pass of the loop.
				selectedFiles.clear();		
				// The lists from getSelectedFiles cannot have elements removed, so they are copied
				// into the ArrayList before the iterator removes entries.
				selectedFiles.addAll(getSelectedFiles(fileChooser));				

				// ask the user if a directory should be created for each path selected that does
				// not exist
				Iterator it = selectedFiles.iterator();				
				while (it.hasNext())
				{
					File file = (File) it.next();					
					if (!file.exists())
					{
						int createDirResponse = JOptionPaneMultiLine.showConfirmDialog(parent,
							MessageFormat.format(I18n.getInstance().getI18n("SelectFilesCommand.CreateDirectory.message"), file),
							I18n.getInstance().getI18n("SelectFilesCommand.CreateDirectory.title"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
						
						if (createDirResponse == JOptionPane.YES_OPTION)
						{					
							// A path that cannot be created is removed, so the returned list holds
							// only paths that exist.
							if (!createDirectory(file))
							{
								// do not include this file in the returned list since it
								// does not exist and a directory for it could not be created
								it.remove();	
							}							
						}
						else
						{
							// do not include this file in the returned list since it
							// does not exist on the file system
							it.remove();						
						}
					}
				}
			}
		}				
		return selectedFiles;
	}


	/**
	 * @param fileChooser The chooser the user made the selection in.
	 * @return The List of files selected in the chooser.
	 */
	private List getSelectedFiles(JFileChooser fileChooser)
	{	
		// With single selection a null selected file would give a list holding one null element.
		List retval = null;
		if (multiSelectionAllowed)
		{
			retval = Arrays.asList(fileChooser.getSelectedFiles());
		}
		else
		{
			retval = Collections.singletonList(fileChooser.getSelectedFile()); 
		}		
		return retval;
	}
	
	/**
	 * Creates the directory, reporting an error to the user on failure.
	 * @param directory The directory to create.
	 * @return true if the directory was created.
	 */
	private boolean createDirectory(File directory)
	{
		// mkdirs also creates missing parent directories, and it returns false if the directory
		// already exists.
		boolean retval = directory.mkdirs();	
		if (!retval)
		{
			// Used only to report the failure; the dialog's answer is ignored.
			JOptionPaneMultiLine.showConfirmDialog(parent,
				MessageFormat.format(I18n.getInstance().getI18n("SelectFilesCommand.CreateDirectoryFailed.message"), directory),
				I18n.getInstance().getI18n("SelectFilesCommand.CreateDirectoryFailed.title"),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE);			
		}
		return retval;
	}	

	
}
