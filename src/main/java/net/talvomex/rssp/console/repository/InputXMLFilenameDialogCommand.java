package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.talvomex.command.CommandAbortedException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.util.StringUtil;

/**
 *  Opens a dialog to ask user for an xml filename.
 */
public class InputXMLFilenameDialogCommand extends InputDialogCommand {
    public static final String EXTENSION_XML = ".xml";
    /** maximum length for xml filename, excluding extension */
    private static final int MAX_FILENAME_LENGTH = 255 - EXTENSION_XML.length();


    /**
     *  Freshly initializes a new instance.
     *
     *  @param parent
     *      the owning component
     */
    public InputXMLFilenameDialogCommand(Component parent) {
        super(parent);
    }


    //
    // Public Methods
    //
    /**
     *  Opens an input dialog until a valid xml filename is entered and
     *  stores it in the session.
     *
     *  @param  session
     *      the map of session attributes for this command execution
     *
     *  @throws CommandAbortedException
     *      if the user cancels the dialog.
     */
    public void execute(Map session) throws CommandAbortedException {
        String title = (String)session.get(InputDialogCommand.IN_TITLE);
        String message = (String)session.get(InputDialogCommand.IN_MESSAGE);
        String data = (String)session.get(InputDialogCommand.IN_DEFAULT);
        // Strips ".xml" from the default so the user edits only the base name; a null default
        // throws here.
        if (data.toLowerCase().endsWith(EXTENSION_XML)) {
        	data = data.substring(0, data.length()-EXTENSION_XML.length());
        }
        List listExclusion = (List)session.get(
        	InputDialogCommand.IN_EXCLUSION_LIST);

        boolean isValid = false;
        // Prompts again until the name is valid; only cancelling leaves the loop without a name.
        while(!isValid) {
	        data = (String)JOptionPaneMultiLine.showInputDialog(
	            parent, message, title,
	            JOptionPane.QUESTION_MESSAGE, null, null, data);

	        if (data==null) {
	        	throw new CommandAbortedException();
	        } else if (!isFilenameLengthValid(data)) {
	            showInvalidNameErrorDialog(
	            	"InvalidNameDialog.length.message");
	        } else if (StringUtil.containsSpecialCharacter(data)) {
	            showInvalidNameErrorDialog("InvalidNameDialog.message");
	        } else if (isDuplicateFilename(data, listExclusion)) {
	            showInvalidNameErrorDialog(
	            	"InvalidNameDialog.duplicate.message");
	        } else {
	        	isValid = true;
	        }
        }

        // The stored name always ends in ".xml", e.g. "scan" becomes "scan.xml".
        if (!data.toLowerCase().endsWith(EXTENSION_XML)) {
        	data = data + EXTENSION_XML;
        }

        session.put(InputDialogCommand.OUT_DATA, data);
    }


    /*
     *  Check if the filename contains what would be a duplicate file.
     */
    private boolean isDuplicateFilename(
    	String filename, List filenames) {

    	if (!filename.toLowerCase().endsWith(EXTENSION_XML)) {
	       	filename = filename + EXTENSION_XML;
			}
    	// Compares the upper-cased name with ".xml" added, so exclusion entries must be upper case
    	// and include the extension.
    	if (filenames != null && filenames.contains(filename.toUpperCase())) {
            return true;
            }
    	return false;
    }


    /*
     *  Check if the length of the filename is valid or not.
     */
    private boolean isFilenameLengthValid(String filename) {
    	// Length is checked on the trimmed text, so a name of spaces only is rejected.
    	return (filename != null
    		&& filename.trim().length() > 0
    		&& filename.trim().length() <= MAX_FILENAME_LENGTH);
    }


    private void showInvalidNameErrorDialog(String message) {
        JOptionPaneMultiLine.showMessageDialog(
            parent,
            I18n.getInstance().getI18n(message),
            I18n.getInstance().getI18n("InvalidNameDialog.title"),
            JOptionPane.ERROR_MESSAGE);
    }
}
