package net.talvomex.rssp.console;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import net.talvomex.util.ExtensionFileFilter;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * 
 * Extends JFileChooser for local features the original does not possess. The
 * remembrance of "current directory" is an well-known example.
 * 
 */
public class EnhancedFileChooser extends JFileChooser {

	/**
	 * The preferred size of the dialog.
	 */
	protected Dimension size = new Dimension(450, 450);

	/**
	 * Logger used to trace the folder saved for the properties key.
	 */
	private Logger trace = Logger.getLogger(this.getClass().getName());

	private TabContext context;

	/**
	 * System property holding the user's home directory, used as the default
	 * folder.
	 */
	protected static final String USER_HOME = "user.home";

	/**
	 * Config key under which the last used folder is remembered between calls
	 * to showDialog.
	 */
	protected String strPropertiesKey;

	/**
	 * @param context
	 * @param propertiesKey
	 *            Config key under which the current directory will be saved.
	 * @param dialogTitle
	 *            Title of the dialog created; if not present, does not set this
	 *            (use Look and feel default).
	 * @param approveButtonText
	 *            Text of the approve button; its first character becomes the
	 *            mnemonic.
	 */
	public EnhancedFileChooser(TabContext context, String propertiesKey,
			String dialogTitle, String approveButtonText) {
		this.context = context;
		strPropertiesKey = propertiesKey;
		if ((dialogTitle != null)) {
			setDialogTitle(dialogTitle);
		}
		setApproveButton(approveButtonText);
	}

	public void setDimension(Dimension sizeIn) {
		size = sizeIn;

	}

	public void setApproveButton(String approveButtonText) {
		if (approveButtonText != null) {
			setApproveButtonText(approveButtonText);
			// The mnemonic is the first character of the text, so an empty string would throw
			// here.
			setApproveButtonMnemonic(new Integer(approveButtonText.charAt(0))
					.intValue());
		}
	}

	public void addFileFilter(String extension, String description) {
		addChoosableFileFilter(new ExtensionFileFilter(extension, description));
	}

	public void addFileFilter(FileFilter filter) {
		addChoosableFileFilter(filter);
	}

	public void setFiltFilter(FileFilter filter) {
		setFileFilter(filter);
	}

	/**
	 * As a wrapper of inherited method. You can add extra behaviors before and
	 * after calling.
	 * 
	 * @param parent
	 * @return Return the option selected (if any) buy the user.
	 */
	public int showDialog(Component parent) {
		// The inherited dialog is shown with a null approve text so that the button text set
		// earlier is kept.
		showDialogPre();

		int optionSelected = super.showDialog(parent, null);

		showDialogPost(optionSelected);

		return optionSelected;
	}

	/**
	 * @see showDialog(Component parent)
	 */
	@Override
	public int showDialog(Component parent, String approveButtonText) {
		// A null text keeps the current button text and mnemonic.
		setApproveButton(approveButtonText);
		return showDialog(parent);
	}

	/**
	 * The remembered folder, if available, is restored before the dialog pops
	 * up.
	 */
	protected void showDialogPre() {
		// Prepares before popup, This is necessary always because dialog may be
		// called from different places.
		setDialogType(JFileChooser.OPEN_DIALOG);
		// The dialog opens in the remembered folder, or in the user's home folder when nothing is
		// stored.
		setCurrentDirectory(new File(getFolder()));
		setPreferredSize(size);
	}

	/**
	 * if the dialog return "OK", do something here, for example, recording the
	 * part file system user specified in.
	 * 
	 * @param optionSelected
	 */
	protected void showDialogPost(int optionSelected) {
		if (optionSelected == JFileChooser.APPROVE_OPTION) {
			// In directory mode the chosen folder itself is remembered; otherwise the folder that
			// holds the chosen file is remembered.
			if (getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY) {
				setFolder(this.getSelectedFile().getAbsolutePath());
			} else {
				setFolder(this.getCurrentDirectory().getAbsolutePath());
			}
		}
	}

	protected String getFolder() {
		String strFolder = System.getProperty(USER_HOME);
		if (strPropertiesKey != null) {
			String strProperty = context.getConfig(strPropertiesKey);
			if (!StringUtil.isNullOrEmpty(strProperty)) {
				strFolder = strProperty;
			}
		}
		return strFolder;
	}

	protected void setFolder(String strFolder) {
		// Without a key nothing is remembered, and getFolder falls back to the home folder.
		if (StringUtil.isNullOrEmpty((strPropertiesKey))) {
			return;
		}
		trace.debug(MessageFormat.format(
				"Saving property, Key=\"{0}\", Value=\"{1}\"",
				strPropertiesKey, strFolder));
		context.setConfig(strPropertiesKey, strFolder);
	}
}
