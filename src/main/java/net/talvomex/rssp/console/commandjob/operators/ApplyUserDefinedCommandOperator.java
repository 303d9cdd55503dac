/*
 * Edits commands that apply a user-defined action and uploads the files they need. When the
 * command's action details ID is -1, addCustomScreens adds a multiple-file chooser screen.
 * commitUI finds that screen again by the same title, uploads each chosen file as binary data and
 * stores the returned IDs on the command as a comma-separated list. An upload failure stops the
 * commit with an error dialog.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.ChooseMultipleFilesPanel;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.entity.ApplyUserDefinedCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

import org.apache.log4j.Logger;

public class ApplyUserDefinedCommandOperator extends GenericCommandOperator {
	
	/**
	 * Resolved once when the class loads; it is both the screen title and the key commitUI uses to
	 * fetch the chooser, so the two must match.
	 */
	private static final String FILE_CHOOSER_TITLE = I18n.getInstance().getI18n("ApplyUserDefinedAction.fileChooser.title");

	private Logger trace = Logger.getLogger(ApplyUserDefinedCommandOperator.class.getName());

	public ApplyUserDefinedCommandOperator() {
		super("applyUserDefined", "iss.menu.action.applyUserDefined");
	}

	@Override
	protected void addCustomScreens(TabContext context, CommandEditPanel cmdPanel, GenericCommand generic) {
		ApplyUserDefinedCommand applyUserDefinedCommand = (ApplyUserDefinedCommand)generic;
		if (applyUserDefinedCommand.getActionDetailsId() == -1) {
			ChooseMultipleFilesPanel fileChooserPanel = new ChooseMultipleFilesPanel(I18n.getInstance().getI18n("ApplyUserDefinedAction.fileChooser.title"), "");
			cmdPanel.addScreen(FILE_CHOOSER_TITLE, ImageManager.getInstance().getLargeIcon(ImageManager.ICON_USER_DEFINED), fileChooserPanel);
		}
	}

	@Override
	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {
		super.commitUI(context, ui, command);
		ApplyUserDefinedCommand applyUserDefinedCommand = (ApplyUserDefinedCommand)command;
		if (applyUserDefinedCommand.getActionDetailsId() == -1) {
			CommandEditPanel cmdPanel = (CommandEditPanel) ui;
			ChooseMultipleFilesPanel fileChooserPanel = (ChooseMultipleFilesPanel)cmdPanel.getScreen(FILE_CHOOSER_TITLE);
			File[] files = fileChooserPanel.getFiles();
			// With no files chosen, the command's file IDs are left as they were.
			if (files.length == 0)
				return;
			int iID = -1;
			String sIDs = "";
			for (int iFile = 0; iFile < files.length; iFile++) {
				File file = files[iFile];
				iID = upload(context, file);
				// An ID of zero or less counts as failure: a dialog is shown and the method
				// returns before setFileIds, so the IDs of files already uploaded in this loop are
				// not stored.
				if (iID <= 0) {
					HelpStandardDialog helpAction =
							new HelpStandardDialog(getClass().getName(),
									context, "ApplyUserDefinedAction.UploadError");
					JPanel messagePanel = StandardDialog.manufactureMessagePanel(
							I18n.getInstance().getI18n("ApplyUserDefinedAction.UploadError.Message"));
					StandardDialog dialog = StandardDialog.createOkHelp
							(context.getMainWindow(),
									messagePanel,
									null,
									helpAction);
					dialog.setTitle(I18n.getInstance().getI18n("ApplyUserDefinedAction.UploadError.Title"));
					dialog.showDialog();
					return;
				}
				// Commas go only between IDs, for example uploads returning 5, 8 and 12 give
				// "5,8,12".
				if (iFile > 0) {
					sIDs += ",";
				}
				sIDs += (new Integer(iID)).toString();
			}
			applyUserDefinedCommand.setFileIds(sIDs);
		}
	}

	/**
	 * Reads the whole file into memory and sends it to the context as new binary data, returning
	 * the ID the context gives back, or BinaryData.UNSET_ID when reading or sending fails.
	 */
	private int upload(TabContext context, File file) {
		String sFileName = file.getName();
		BinaryData bd = null;
		byte[] fileBytes = null;
		
		try {
			fileBytes = FileUtil.readFile(file);
		} catch (FileNotFoundException e) {
			// A missing file is reported to the user, while other read errors and service errors
			// only print a stack trace.
			JOptionPaneMultiLine.showMessageDialog(
					context.getMainWindow(),
					I18n.getInstance().getI18n("FileNotFound.Message"));
			return BinaryData.UNSET_ID;
		} catch (IOException e) {
			e.printStackTrace();
			return BinaryData.UNSET_ID;
		}
		
		bd = new BinaryData(BinaryData.UNSET_ID, 13, sFileName, fileBytes, 0);
		if (trace.isDebugEnabled()) trace.debug("Sending to repository: " + sFileName);
		
		try {
			int iID = context.createBinaryData(bd);
			if (trace.isDebugEnabled()) trace.debug("Repository ID: " + iID);
			return iID;
		} catch (ServiceException e) {
			e.printStackTrace();
		}

		return BinaryData.UNSET_ID;
	}
}
