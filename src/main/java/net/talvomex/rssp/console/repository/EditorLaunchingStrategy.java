package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.utils.WindowsCommand;

import org.apache.log4j.Logger;

/**
 * Base for editor launchers: resolves the editor path from config by editor key and runs it,
 * detecting edits by file modification time.
 */
public abstract class EditorLaunchingStrategy
{
	
	/**
	 * Config key prefix used for editor launching helper classes.
	 */
	public static final String 
		REPOSITORY_CONFIG_KEY_PREFIX = "iss.console.repository.";
	
	/**
	 * Config key suffix for</br>
	 * <emp><pre><code>
	 * 		REPOSITORY_CONFIG_KEY_PREFIX + getEditorKey() + EDITOR_PATH_KEY_SUFFIX
	 * </code></pre></emp>
	 */
	public static final String 
		EDITOR_PATH_KEY_SUFFIX = ".editor";
	
	protected Logger trace = Logger.getLogger(getClass().getName());
	
	/* Parameters */
	protected TabContext context;

	public EditorLaunchingStrategy(TabContext context)
	{
		this.context = context;
	}
	
	/**
	 * Gets the key entry detailing the editor to be launched.
	 * @return the editor key.
	 */
	public abstract String getEditorKey();
	
	/**
	 * Gets the full path of the editor this class represents.
	 * @return the full editor path.
	 */
	public String getEditorPath() {
		// Config path example: editor key "Foo" reads
		// "/iss/console/repository/editor/Foo/@editor"; this differs from the dotted key constants
		// above.
		String editor = "/iss/console/repository/editor/" + getEditorKey() + "/@editor";
		return context.getConfig(editor);
	}

	/*
	 * Checks whether or not the editor to be used is indeed
	 * available.
	 * @returns <code>true</code> if the editor can be found
	 * 		  at the path specified in the config.
	 */
	public boolean editorAvailable() {
		// A null path is checked first because new File(null) throws.
		if (getEditorPath() == null) {
			return false;
		}
		return new File(getEditorPath()).exists();
	}

	/*
	 * Displays a message if an editor was not found.
	 * @param component must be non null or it may be ignored 
	 * 		when displaying the warning dialog.
	 */
	protected void displayNoEditorAvailableMessage(Component parent) { 
		String message = MessageFormat.format(
			I18n.getInstance().getI18n("RepositoryItem.LaunchEditorFailedFormat"), 
			getEditorPath());
		JOptionPaneMultiLine.showMessageDialog(parent,
			message,
			I18n.getInstance().getI18n("RepositoryItem.LaunchEditorFailed"),
			JOptionPane.WARNING_MESSAGE);				
	}
	
	/**
	 * Launches the specified {@code commandStr}.
	 * A message is displayed instead if {@code editorAvailable} returns false.
	 * @param commandStr the editor command line
	 * @param file The <code>File</code> to be edited
	 * @param parent The <code>Component</code> that serves as the the parent 
	 * 	of any possible dialog or message box displayed.
	 * @return <code>true</code> if the file was modified.
	 */
	protected boolean launchEditorProcess(String commandStr, File file, Component parent) {
		return launchEditorProcess(commandStr, null, file, parent);
	}
	
	protected boolean launchEditorProcess(String[] commands, File file, Component parent) {
		return launchEditorProcess(null, commands, file, parent);
	}
	
	/**
	 * Exactly one of commandStr and commands is expected; if both are null no process is run and
	 * false is returned, since the time is unchanged.
	 */
	private boolean launchEditorProcess(String commandStr, 
			String[] commands, File file, Component parent) {
		
		if (!editorAvailable()) {
			displayNoEditorAvailableMessage(parent);
			return false;
		}
		
		// Recorded before launch; the result compares it afterwards, so a save within the same
		// timestamp resolution goes undetected.
		long lastModifiedBeforeEdit = file.lastModified();
		if (commandStr != null) {
			if (trace.isDebugEnabled()) {
				trace.debug("Launching editor: '" + commandStr + "'");
			}
			new WindowsCommand(commandStr, -1L);		
		} else if (commands != null) {
			// This joined string is only for the debug log; the array itself is passed to the
			// process so arguments stay separate.
			String commandLine = "";
			for (int i = 0; i < commands.length; i++) {
				commandLine += commands[i] + " ";
			}
			if (trace.isDebugEnabled()) {
				trace.debug("Launching editor: '" + commandLine + "'");
			}
			new WindowsCommand(commands, -1L);		
		}
		if (trace.isDebugEnabled()) {
			trace.debug("Editor finished");
		}
		return lastModifiedBeforeEdit != file.lastModified();
	}
}
