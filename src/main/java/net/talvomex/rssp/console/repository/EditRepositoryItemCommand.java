package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Map;

import net.talvomex.command.CommandTemplate;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.security.PermissionSecurityException;

/**
 * Downloads the editor's prerequisite files, launches the editor on the session file and reports
 * whether it changed.
 */
public class EditRepositoryItemCommand extends CommandTemplate {

	/* Session keys */
	public static final String INKEY_FILE_TO_EDIT = "EditRepositoryItemCommand.FileToEdit";
	public static final String OUTKEY_FILE_MODIFIED = "EditRepositoryItemCommand.FileModified";

	/* Parameters */
	private RepositoryItem item;
	private RepositoryItemEditorLaunchingStrategy strategy;
	private boolean viewOnly;
	private TabContext context;

	private Component parent;
	
	public EditRepositoryItemCommand(
		RepositoryItem anItem,
		RepositoryItemEditorLaunchingStrategy aStrategy,
		boolean viewOnly,
		TabContext context,
		Component aParent) {
		
		item = anItem;
		strategy = aStrategy;
		this.viewOnly = viewOnly;
		this.context = context;

		parent = aParent;
	}
	
	/**
	 * Downloads the binary data the editor needs, then launches the editor
	 * on the file found in the session under INKEY_FILE_TO_EDIT.
	 * In viewOnly mode the file is made read only.
	 * 
	 * Puts under OUTKEY_FILE_MODIFIED whether the file was modified;
	 * always <code>false</code> in viewOnly mode.
	 */
	public void execute(Map session) throws Exception {
		File fileToEdit = (File) session.get(INKEY_FILE_TO_EDIT);
		doPreEdit(strategy, item); // downloads binary data

		 
		if (viewOnly) {
			// make file read only
			fileToEdit.setReadOnly();
		}
		// OK...now let's launch the editor for the item
		boolean modified = strategy.launchEditor(parent, item, fileToEdit);
			
		Boolean fileModified = Boolean.TRUE;
		// View only mode always reports false, even if the editor reports a change.
		if (viewOnly || !modified) {
			fileModified = Boolean.FALSE;
		}
		session.put(OUTKEY_FILE_MODIFIED, fileModified);
	}
	
	private void doPreEdit(RepositoryItemEditorLaunchingStrategy strategy,
			RepositoryItem item) throws FileOperationException,
			LocalizedException, PermissionSecurityException {
		// Items that are neither Policy nor Response look up prerequisites with an empty document
		// type.
		String targetType = "";
		if (item instanceof Policy) {
			targetType = "Policy";
		} else if (item instanceof Response) {
			targetType = "Response";
		}
		List fileTypeList = EditPrerequisites.get(strategy.getEditorKey(), targetType, item.getRole());

		// Prerequisites must be downloaded before the editor starts or it may open without them.
		context.downloadBinaryDataFiles(fileTypeList);
	}
}
