package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.FileExtensionFilter;
import net.talvomex.gui.table.filter.AbstractFilterTable;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.asset.AssetContentController;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Action that saves the table's current view as an XML file chosen by the user.
 */
public class SaveViewAction extends EnablingAction {
	AbstractFilterTable table;

	File saveDirectory;

	FileExtensionFilter fileExtension;

	ContentController controller;

	/**
	 * NOTE: saveDirectory does NOT mean the original file directory; it means
	 * the default directory in which to put the save view dialog shows up. It
	 * never expects/guesses that any previously specified file name is actually
	 * in the directory containing the XML information.
	 */
	public SaveViewAction(AbstractFilterTable filterTable, ContentController controller,
			File directory) {
		super(I18nCommon.getString(I18nCommon.SAVE_VIEW_ACTION));
		table = filterTable;
		saveDirectory = directory;
		this.controller = controller;
		fileExtension = new FileExtensionFilter(I18nCommon.getString(
				I18nCommon.FILE_FILTER), "xml");
	}

	public void actionPerformed(ActionEvent e) {
		try {
			
			/* Try to save the current state to the History Buffer */
			controller.getContext().saveCurrentViewToHistory();
			
			JFileChooser chooser = new JFileChooser(saveDirectory);
			chooser.setDialogTitle(I18nCommon.getString(
					I18nCommon.SAVE_VIEW));
			chooser.addChoosableFileFilter(fileExtension);
			chooser.setSelectedFile(table.getCurrentView());

			int choice = JFileChooser.APPROVE_OPTION;
			File viewFile = null;

			// Repeats the dialog while the user approves a file that cannot be written; cancelling
			// ends the loop.
			do {
				choice = chooser.showSaveDialog(table);

				if (choice == JFileChooser.APPROVE_OPTION) {
					viewFile = chooser.getSelectedFile();
					// A name without ".xml" gets it appended, e.g. "view" becomes "view.xml".
					if (!viewFile.getName().endsWith(".xml")) {
						viewFile = new File(viewFile.getParentFile(),
								viewFile.getName() + ".xml");
					}
					// If the file already exists, warn the user.
					if (viewFile.exists() && viewFile.canWrite()
							&& JOptionPane.showConfirmDialog(table,
									I18nCommon.getString(I18nCommon.VIEW_ALREADYEXISTS), 
									I18nCommon.getString(I18nCommon.VIEW_ALREADYEXISTS_TITLE), 
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						saveView(viewFile);
					} else { 
						// If the file doesn't exist, save it without bugging
						// the user.
						if ( !viewFile.exists()) {
							saveView(viewFile);

						} else { // If they don't have permission to modify this
							// file, warn them, then loop again.
							if ( !chooser.getSelectedFile().canWrite()) {
								JOptionPane.showMessageDialog(
												table,
												I18nCommon.getString(I18nCommon.VIEW_CANNOT_SAVE), 
												I18nCommon.getString(I18nCommon.VIEW_CANNOT_SAVE_TITLE), 
												JOptionPane.WARNING_MESSAGE);
							}
						}
					}
				}
			} while (choice == JFileChooser.APPROVE_OPTION
					&& !viewFile.canWrite());

		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(
					table,
					I18nCommon.getString(I18nCommon.VIEW_IO_ERROR, ioe.getMessage()),
					I18nCommon.getString(I18nCommon.ERROR), 
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes the table state, then updates the title of asset or agent controllers to show the new
	 * file; other controllers keep their title.
	 */
	protected void saveView(File viewFile) throws IOException {
		table.saveState(viewFile);
		if (controller instanceof AssetContentController) {
			AssetContentController assetController = (AssetContentController) controller;
			assetController.updateTitle(viewFile);
		}
		else if (controller instanceof AgentContentController) {
			AgentContentController agentController = (AgentContentController) controller;
			agentController.updateTitle(viewFile);
		}		
	}

}
