/*
 * Adds a save step to the remembering file chooser: after showDialog has set the selected file,
 * saveWithConfirm writes a byte array to it, first asking the user whether to replace a file that
 * already exists.
 */
package net.talvomex.rssp.console;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;

/**
 * As the name shows, a modified version for saving files. Not only saving data
 * is applied, but also addresses issues such as "overwriting confirmation".
 * 
 */
public class EnhancedSaveFileChooser extends EnhancedFileChooser {

	public EnhancedSaveFileChooser(TabContext context, String propertiesKey,
			String dialogTitle, String approveButtonText) {
		super(context, propertiesKey, dialogTitle, approveButtonText);
	}

	public void saveWithConfirm(Component owner, byte[] bytes)
			throws IOException {
		String replaceTitle = I18n.getInstance().getI18n(
				"SaveFile.Replace.Title");
		String replacePattern = I18n.getInstance().getI18n(
				"SaveFile.Replace.Message");
		boolean shouldSave = true;
		File file = getSelectedFile();
		if (file.exists()) {
			String replaceMessage = MessageFormat.format(replacePattern, file
					.getName());
			int confirm = JOptionPaneMultiLine.showConfirmDialog(owner,
					replaceMessage, replaceTitle, JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the prompt, skips the write without an
			// error.
			if (confirm != JOptionPane.YES_OPTION) {
				shouldSave = false;
			}
		}
		if (shouldSave) {
			file.delete();
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(bytes);
			// Closing flushes the buffered bytes to the file; without it data could stay in the
			// buffer.
			bos.close();
		}

	}
}
