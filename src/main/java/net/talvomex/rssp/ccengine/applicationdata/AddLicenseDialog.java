/*
 * A modal dialog that stores a license key file in the database through LicenseDAO under the owner
 * name "CCEngine". The path can be typed, or picked in a file chooser that shows only directories
 * and .key or .isslicense files. The OK button and pressing Enter in the path field both run
 * addLicenseToDB, and Cancel only closes the dialog. The chooser's start folder is kept in a
 * static field, so the last browsed folder is reused by later dialogs in the same JVM. Every add
 * attempt closes the dialog afterwards, whether it succeeded or failed.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.util.BundleMessage;

class AddLicenseDialog extends JDialog {
	/**
	 * Owner window for the success and error message boxes, so they appear over the main frame
	 * rather than over this dialog.
	 */
	private JFrame parent = null;

	/**
	 * Static and shared by all instances: it starts at the working directory and is replaced by
	 * the parent folder of each file the user approves in the chooser.
	 */
	private static String m_strStartDir = System.getProperty("user.dir");

	private ResourceBundle bundle;

	/**
	 * The third super argument makes the dialog modal, so the caller blocks until it is closed;
	 * the fixed 500 by 110 size holds the caption, the path row and the button row.
	 */
	public AddLicenseDialog(JFrame parent) {
		super(parent, CCEngine.getResourceBundle().getString(
				"CCEngine.AddLicenseDialogTitle"), true);
		bundle = CCEngine.getResourceBundle();
		this.parent = parent;
		setSize(500, 110);
		setResizable(false);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		JLabel title = new JLabel(bundle
				.getString("CCEngine.AddLicenseDialogCaption"),
				JLabel.CENTER);
		getContentPane().add(title, BorderLayout.NORTH);

		JButton okButton = new JButton(bundle
				.getString("CCEngine.AddLicenseDialogButtonOK"));
		JButton cancelButton = new JButton(bundle
				.getString("CCEngine.AddLicenseDialogButtonCancel"));

		JPanel buttonPanel = new JPanel();

		buttonPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				addLicenseToDB();
			}
		});

		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				hideAddLicenseDialog();
			}
		});

		fileNameField = new JTextField(35);

		JPanel fileNamePanel = new JPanel();
		fileNamePanel.add(fileNameField);

		JButton browseButton = new JButton(bundle
				.getString("CCEngine.AddLicenseDialogButtonBrowse"));

		fileNamePanel.add(fileNameField);
		fileNamePanel.add(browseButton);
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				licenseBrowseButton_actionPeformed(ae);
			}
		});

		// Enter in the path field takes the same route as the OK button.
		fileNameField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent at) {
				addLicenseToDB();
			}
		});

		getContentPane().add(fileNamePanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		fileNameField.requestFocus();
	}

	/**
	 * Hides the dialog, then releases its window resources; Cancel, the close box and the end of
	 * every add attempt all end here.
	 */
	private void hideAddLicenseDialog() {
		setVisible(false);
		dispose();
	}

	private JTextField fileNameField = null;

	private void addLicenseToDB() {
		// Reads the selected license key file and stores it in the database.
		String strFileName = fileNameField.getText();
		// The stored name is only the last path element, so "C:\keys\site.key" is saved as
		// "site.key". The file is read before add so that nothing reaches the database if reading
		// fails. An IOException shows a formatted message built from the path and the cause and
		// also logs it; a DBSException is only logged. The finally block closes the dialog after
		// success and after either failure, even though the catch blocks return.
		try {
			LicenseDAO license = new LicenseDAO();
			File file = new File(strFileName);
			license.setName(file.getName());
			license.readFromFile(strFileName);
			license.add("CCEngine");
			JOptionPaneMultiLine.showMessageDialog(parent, bundle
					.getString("CCEninge.AddLicenseSuccessful"), bundle
					.getString("CCEngine.AddLicense"),
					JOptionPane.INFORMATION_MESSAGE);

		} catch (IOException ioe) {
			Object[] errors = { strFileName, ioe.getMessage() };
			BundleMessage message = new BundleMessage(CCEngine
					.getBundleFileName(), "CCEnging.AddLicenseFailed", errors);
			JOptionPaneMultiLine.showMessageDialog(parent, message
					.renderMessage(), bundle.getString("CCEngine.Error"),
					JOptionPane.ERROR_MESSAGE);
			CCEngine.error(message.renderMessage(), ioe);
			return;
		} catch (DBSException dbse) {
			CCEngine.error(dbse.getMessage(), dbse);
			return;
		} finally {
			hideAddLicenseDialog();
		}
	}

	/**
	 * Opens the chooser at the remembered folder. On approval it writes the absolute path into the
	 * field and remembers that file's folder; on cancel it changes nothing.
	 */
	private void licenseBrowseButton_actionPeformed(ActionEvent ae) {

		JFileChooser chooser = new JFileChooser(m_strStartDir);

		LicenseFileFilter filter = new LicenseFileFilter();
		chooser.setFileFilter(filter);

		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			fileNameField.setText(chooser.getSelectedFile().getAbsolutePath());
			m_strStartDir = chooser.getSelectedFile().getParent();
		}
	}

	static class LicenseFileFilter extends FileFilter {

		public LicenseFileFilter() {

		}

		/**
		 * Get the extension of a file.
		 */
		public String getExtension(File f) {
			if (f != null) {
				String filename = f.getName();
				// For "a.b.KEY", the last dot is at index 3, so the result is "key". The bounds
				// give null for a name whose only dot comes first, such as ".key", and for a name
				// ending in a dot.
				int i = filename.lastIndexOf('.');
				if (i > 0 && i < filename.length() - 1) {
					return filename.substring(i + 1).toLowerCase();
				}
			}
			return null;
		}

		// Accept directories and *.key / *.isslicense files.
		@Override
		public boolean accept(File f) {
			// A null file, a file with no extension, or any other extension is rejected.
			// Directories pass so the user can still navigate.
			if (f != null) {
				if (f.isDirectory()) {
					return true;
				}
				String extension = getExtension(f);
				if (extension != null) {
					if ((extension.equalsIgnoreCase("key")
							|| (extension.equalsIgnoreCase("isslicense")))) {
						return true;
					} else {
						return false;
					}
				}
			}
			return false;

		}

		@Override
		public String getDescription() {
			// This fixed text labels the filter in the chooser; unlike the other labels it does
			// not come from the resource bundle.
			return "License Key Files(*.key, *.isslicense)";
		}
	}

}
