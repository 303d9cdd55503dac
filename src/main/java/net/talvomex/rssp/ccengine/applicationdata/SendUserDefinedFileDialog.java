/*
 * Modal dialog where the user types or browses for one or more comma-separated file paths. Each
 * file's contents are stored as a binary data record, and an action-details entry listing the new
 * record IDs is then created for the given component. OK and Enter in the text field both run
 * addFileToDB; Cancel and the end of addFileToDB both hide and dispose the dialog. Browse fills
 * the text field from a multi-select file chooser and remembers the last folder in a static field.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.util.BundleMessage;

class SendUserDefinedFileDialog extends JDialog {
	private JFrame parent = null;
	private IssComponent component = null;
	/**
	 * Static, so the start folder begins at user.dir and carries over from one dialog instance to
	 * the next after each approved browse.
	 */
	private static String m_strStartDir = System.getProperty("user.dir");
	private ResourceBundle bundle = CCEngine.getResourceBundle();
	public SendUserDefinedFileDialog(JFrame parent, IssComponent component) {
		// The true argument makes the dialog modal over the parent frame.
		super(parent, CCEngine.getResourceBundle().getString("CCEngine.SendUserDefinedFileDialogTitle"), true);
		this.parent = parent;
		this.component = component;
		
		
		setSize(500, 110);
		setResizable(false);
		
		// Called after setSize so the centering uses the final 500 by 110 size.
		setLocationRelativeTo(parent);
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		getContentPane().setLayout(new BorderLayout());
		
		// Add caption
		JLabel title = new JLabel(bundle.getString("CCEngine.SendUserDefinedFileDialogCaption"), JLabel.CENTER); 
		getContentPane().add(title, BorderLayout.NORTH); // Add in designated location in the frame
		
		// Bottom button shared panel
		
		JButton okButton = new JButton(bundle.getString("CCEngine.SendUserDefinedFileDialogButtonOK"));
		JButton cancelButton = new JButton(bundle.getString("CCEngine.SendUserDefinedFileDialogButtonCancel"));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		
		// Add event listener for OK button
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				addFileToDB();
			}	
		});
		
		buttonPanel.add(cancelButton);
		
		// Add event listener for Cancel button
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				hideSendUserDefinedDialog();
			}	
		});
		
		// Field initializers run before the constructor body, so the null initializer on the later
		// declaration does not undo this assignment.
		fileNameField = new JTextField(35);
		JPanel fileNamePanel = new JPanel();
		fileNamePanel.add(fileNameField);
		JButton browseButton = new JButton(bundle.getString("CCEngine.SendUserDefinedFileDialogButtonBrowse"));
		fileNamePanel.add(fileNameField);
		fileNamePanel.add(browseButton);
		
		// Add event listener for Browse button
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				browseButton_actionPeformed(ae);
			}	
		});
		
		//*****************************
		// Add event listener for Enter key
		//*****************************
		fileNameField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent at) {
				addFileToDB();
			}
		});
			
		// Add central panel and shared button panel to dialog
		getContentPane().add(fileNamePanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		fileNameField.requestFocus();
	}
	
	// Hide dialog
	private void hideSendUserDefinedDialog() {
		// Hide dialog
		setVisible(false);
		// dispose
		dispose();
	}
	private JTextField fileNameField = null;
	/**
	 * Splits the field on commas and, for each path, reads the file, names the record after the
	 * part following the last separator, adds it and appends its ID plus a comma. Example:
	 * "C:\a\x.bin,C:\b\y.txt" on Windows stores records named "x.bin" and "y.txt"; if they receive
	 * IDs 12 and 13 the arguments become "12,13,".
	 */
	private void addFileToDB() {
		String strFileNames = fileNameField.getText();
		// StringTokenizer drops empty tokens, so an empty field runs no iterations and still
		// reaches createActionDetails with empty arguments. Spaces are not trimmed and stay part
		// of each path.
		StringTokenizer st = new StringTokenizer(strFileNames, ",");
		String strArguments = "";
		// One failed file clears this flag, but the loop goes on with the remaining paths and
		// records already added stay stored.
		boolean bSuccess = true;
		while (st.hasMoreTokens()) {
			String strFileName = st.nextToken();
			// Add to db
			try {
				BinaryDataDAO bdd = new BinaryDataDAO();
				bdd.readFromFile(strFileName);
				// If the path has no separator, lastIndexOf gives -1, so the substring starts at 0
				// and the whole token is used as the name.
				bdd.setFileName(strFileName.substring(strFileName.lastIndexOf(File.separator)+1));
				bdd.add();
				strArguments += bdd.getBinaryDataID() + ",";
			}catch (IOException ioe) {
				// The file name and exception text become the arguments of the bundle message
				// shown to the user and logged.
				Object[] errors = { strFileName, ioe.getMessage() };
				BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "CCEngine.SendUserDefinedFileDialogReadFileFailed", errors);
				JOptionPaneMultiLine.showMessageDialog(parent, message.renderMessage(), bundle.getString("CCEngine.Error"), JOptionPane.ERROR_MESSAGE);
				CCEngine.error(message.renderMessage(), ioe);
				ioe.printStackTrace(); 
				bSuccess = false;
			}catch (DBSException dbse) {
				Object[] errors = { strFileName, dbse.getMessage() };
				BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "CCEngine.SendUserDefinedFileDialogAddToDBFailed", errors);
				JOptionPaneMultiLine.showMessageDialog(parent, message.renderMessage(), bundle.getString("CCEngine.Error"), JOptionPane.ERROR_MESSAGE);
				CCEngine.error(message.renderMessage(), dbse);
				dbse.printStackTrace(); 
				bSuccess = false;
			}
			
		}
		// Action details are created only when every file was read and added without error.
		if (bSuccess) {
			// Create action details
			CCEngine.createActionDetails(component, 18, 0, strArguments);
		}
		// The dialog closes whether or not the files were stored.
		hideSendUserDefinedDialog();
	}
	
	private void browseButton_actionPeformed(ActionEvent ae)
    {
	    JFileChooser chooser = new JFileChooser(m_strStartDir);
	    
		chooser.setMultiSelectionEnabled(true);
		
        int returnVal = chooser.showOpenDialog(this);
        if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
			// Join the selected files into a comma separated list
			StringBuffer sb = new StringBuffer();
			File[] files = chooser.getSelectedFiles();
			for (int i=0;i<files.length;i++) {
				// Directories are skipped. If the last selected item is a directory, a trailing
				// comma is left, which the tokenizer in addFileToDB ignores.
				if (files[i].isFile()) {
					sb.append(files[i].getAbsolutePath()); 
					if (i!=files.length-1) sb.append(",");
				}
			}
			fileNameField.setText(sb.toString());
			
            // The parent folder of the chooser's selected file becomes the start folder for the
            // next browse.
            m_strStartDir = chooser.getSelectedFile().getParent();
	   }
    }	
}
