/*
 * Opens a file in an external program: actionPerformed takes the path from getFilename, which by
 * default is the console's log file, builds a command with getEditorCmd and runs it with
 * Runtime.exec. Any failure is logged. Subclasses can override getFilename and the editor methods,
 * and useFileAssociationToOpen switches which command is built.
 */
package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

public class OpenAFileAction extends AbstractAction {

	
	protected boolean useFileAssociationToOpen = false; 
	public OpenAFileAction(String displayText) {
		super(displayText);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			String logFile = getFilename();
			// Forward slashes become backslashes, so "C:/logs/a.log" is passed on as
			// "C:\logs\a.log".
			logFile = logFile.replace('/', '\\');
			Runtime.getRuntime().exec(getEditorCmd(logFile));
		} catch (Exception exc) {
			Logger.getLogger(OpenAFileAction.class.getName()).error(exc);
		}
	}

	public void useFileAssociationToOpen() {
		this.useFileAssociationToOpen = true;
	}
	
	protected String getFilename() {
		return LoggingConfigForm.getLogFile();
	}

	protected String getEditorCmd(String filename) {
		if (useFileAssociationToOpen) {
			return getFileAssociatedEditor(filename);
		}
		return getDefaultEditor(filename);
	}
	
	protected String getFileAssociatedEditor(String filename) {
		return "rundll32 url.dll,FileProtocolHandler \""+ filename +"\"";
	}
	
	protected String getDefaultEditor(String filename) {
		return "notepad " + filename;
	}
}
