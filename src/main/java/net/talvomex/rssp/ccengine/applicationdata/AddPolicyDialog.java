/*
 * A modal dialog that adds a policy file to the database through LegacyPolicyDAO. It collects a
 * file path, a policy name and a policy type. The type combo box lists sensors that have a policy
 * and whose commandsFrom sensor is a core component. policyType_actionPerformed turns the chosen
 * combo index into a role ID in selectedPolicyType, and addPolicyToDB checks all three inputs
 * before reading the file and storing it with that name and role. OK and Enter in the path field
 * both start the add. A static start folder remembers the last browsed directory across instances.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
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
import net.talvomex.rssp.db.LegacyPolicyDAO;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

class AddPolicyDialog extends JDialog {
	private JFrame parent = null;

	/**
	 * Static, so it is shared by every policy dialog; it is a separate field from the license
	 * dialog's folder, so each dialog remembers its own last folder.
	 */
	private static String m_strStartDir = System.getProperty("user.dir");

	private ResourceBundle bundle;

	public AddPolicyDialog(JFrame parent) {
		super(parent, CCEngine.getResourceBundle().getString(
				"CCEngine.AddPolicyDialogTitle"), true);
		bundle = CCEngine.getResourceBundle();
		this.parent = parent;
		setSize(500, 150);
		setResizable(false);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());

		JLabel title = new JLabel(bundle
				.getString("CCEngine.AddPolicyDialogCaption"), JLabel.CENTER);
		getContentPane().add(title, BorderLayout.NORTH);

		// The button captions reuse the license dialog's bundle keys, so OK, Cancel and Browse
		// read the same in both dialogs.
		JButton okButton = new JButton(bundle
				.getString("CCEngine.AddLicenseDialogButtonOK"));
		JButton cancelButton = new JButton(bundle
				.getString("CCEngine.AddLicenseDialogButtonCancel"));

		JPanel buttonPanel = new JPanel();

		buttonPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				addPolicyToDB();
			}
		});

		buttonPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				hideAddPolicyDialog();
			}
		});

		policyFileNameField = new JTextField(35);
		policyNameField = new JTextField(24);

		JPanel policyNamePanel = new JPanel();
		policyNamePanel.add(new JLabel(bundle
				.getString("CCEngine.PolicyNameCaption")));
		policyNamePanel.add(policyNameField);

		// Add JComboBox
		List typeStringList = new ArrayList();
		// The prompt text sits at index 0, so sensor entries begin at index 1; the index mapping
		// in policyType_actionPerformed depends on this.
		typeStringList.add(bundle.getString("CCEngine.SelectPolicyType"));

		// Entries are added in the iteration order of the sensors-by-name map. That order fixes
		// each sensor's combo index, and so the role ID that index is mapped to.
		Iterator roleIterator = ServerSideRoleManager.getInstance()
				.getSensorsByName().values().iterator();
		while (roleIterator.hasNext()) {
			net.talvomex.rssp.entity.Sensor sensor = (net.talvomex.rssp.entity.Sensor) roleIterator
					.next();
			String sensorType = sensor.commandsFrom();
			// The core-component test is made on the sensor found through this sensor's
			// commandsFrom value, while hasPolicy is checked on the listed sensor itself.
			if (ServerSideRoleManager.getInstance().getSensor(sensorType)
					.isCoreComponent() && sensor.hasPolicy()) {
				typeStringList.add(sensor.getName());
			}
		}

		JComboBox cbPolicyType = new JComboBox(typeStringList.toArray());
		// Starting on the prompt entry does not fire the listener, so selectedPolicyType stays 0
		// until the user picks an entry.
		cbPolicyType.setSelectedIndex(0);
		cbPolicyType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				policyType_actionPerformed(ae);
			}
		});

		policyNamePanel.add(cbPolicyType);

		JPanel inputPanel = new JPanel();
		// Two stacked rows: the path and Browse row on top, then the name and type row below it.
		inputPanel.setLayout(new GridLayout(2, 1));

		JPanel fileNamePanel = new JPanel();
		fileNamePanel.add(policyFileNameField);

		JButton browseButton = new JButton(bundle
				.getString("CCEngine.AddLicenseDialogButtonBrowse"));

		fileNamePanel.add(policyFileNameField);

		fileNamePanel.add(browseButton);

		inputPanel.add(fileNamePanel);
		inputPanel.add(policyNamePanel);

		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				policyBrowseButton_actionPeformed(ae);
			}
		});

		policyFileNameField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				addPolicyToDB();
			}
		});

		getContentPane().add(inputPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		policyFileNameField.requestFocus();
	}

	/**
	 * A value of 0 means no type has been chosen yet, and addPolicyToDB refuses to add while it is
	 * 0.
	 */
	private int selectedPolicyType = 0;

	// Maps the selected combo box index to a role ID.
	private void policyType_actionPerformed(ActionEvent ae) {
		JComboBox cb = (JComboBox) ae.getSource();
		int policyType = cb.getSelectedIndex();
		// Fixed index-to-role table, for example index 2 gives role 5 and index 4 gives 16. Index
		// 0 and any index above 5 match no case and leave the previous value in place, so going
		// back to the prompt after a choice keeps the earlier role.
		switch (policyType) {
		case 1:
			selectedPolicyType = 6;
			break;
		case 2:
			selectedPolicyType = 5;
			break;
		case 3:
			selectedPolicyType = 7;
			break;
		case 4:
			selectedPolicyType = 16;
			break;
		case 5:
			selectedPolicyType = 17;
			break;
		}
	}

	private JTextField policyNameField = null;

	private void hideAddPolicyDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * Runs in this order: check that the file and name are non-empty, check that a type is chosen,
	 * then read, set the name, set the role and add.
	 */
	public void addPolicyToDB() {
		String strFileName = policyFileNameField.getText();
		String strPolicyName = policyNameField.getText();
		if (!StringUtil.isNullOrEmpty(strFileName)
				&& !StringUtil.isNullOrEmpty(strPolicyName)) {
			// This returns before the try block, so its finally does not run and the dialog stays
			// open for the user to pick a type.
			if (selectedPolicyType == 0) {
				JOptionPaneMultiLine.showMessageDialog(parent, bundle
						.getString("CCEngine.SelectPolicyType"), bundle
						.getString("CCEngine.Error"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			try {
				LegacyPolicyDAO policy = new LegacyPolicyDAO();
				// The policy is read from the file first; only when that succeeds are the name,
				// role and database insert applied.
				policy.readFromFile(strFileName);
				policy.setName(strPolicyName);
				policy.setRoleID(selectedPolicyType);
				policy.add();

				JOptionPaneMultiLine.showMessageDialog(parent, bundle
						.getString("CCEninge.AddPolicySuccessful"), bundle
						.getString("CCEngine.AddPolicy"),
						JOptionPane.INFORMATION_MESSAGE);
			} catch (IOException | DBSException e) {
				Object[] errors = { strFileName, e.getMessage() };
				BundleMessage message = new BundleMessage(CCEngine
						.getBundleFileName(), "CCEnging.AddPolicyFailed",
						errors);
				JOptionPaneMultiLine.showMessageDialog(parent, message
						.renderMessage(), bundle.getString("CCEngine.Error"),
						JOptionPane.ERROR_MESSAGE);
				CCEngine.debug(e.getMessage());
				return;
			} finally {
				hideAddPolicyDialog();
			}
		} else {
			// A missing path or name shows an error and leaves the dialog open with its inputs
			// unchanged.
			JOptionPaneMultiLine.showMessageDialog(parent, bundle
					.getString("CCEngine.InvalidFileNameOrPolicyName"),
					bundle.getString("CCEngine.Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private JTextField policyFileNameField = null;

	/**
	 * Opens at the shared start folder. An approved file's absolute path fills the path field and
	 * its folder becomes the next start folder.
	 */
	public void policyBrowseButton_actionPeformed(ActionEvent ae) {

		JFileChooser chooser = new JFileChooser(m_strStartDir);

		PolicyFileFilter filter = new PolicyFileFilter();
		chooser.setFileFilter(filter);

		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			policyFileNameField.setText(chooser.getSelectedFile()
					.getAbsolutePath());
			m_strStartDir = chooser.getSelectedFile().getParent();
		}
	}

	static class PolicyFileFilter extends FileFilter {

		public PolicyFileFilter() {

		}

		/**
		 * Get the extension of a file.
		 */
		public String getExtension(File f) {
			if (f != null) {
				String filename = f.getName();
				int i = filename.lastIndexOf('.');
				// ".policy" and "name." both give null; "x.POLICY" gives "policy".
				if (i > 0 && i < filename.length() - 1) {
					return filename.substring(i + 1).toLowerCase();
				}
			}
			return null;
		}

		// Accept directories and *.policy files.
		@Override
		public boolean accept(File f) {
			// Directories pass so the user can navigate; null files, files without an extension
			// and other extensions are rejected.
			if (f != null) {
				if (f.isDirectory()) {
					return true;
				}
				String extension = getExtension(f);
				if (extension != null) {
					if (extension.equalsIgnoreCase("policy")) {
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
			return "Policy Files(*.policy)";
		}
	}

}
