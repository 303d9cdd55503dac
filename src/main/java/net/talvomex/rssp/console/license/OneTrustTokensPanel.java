/*
 * Swing panel that lists license tokens in a table and lets the user edit, remove, import and
 * export them and set the entitlement auto-download option. The constructor builds the table, then
 * the actions, then the button panel. Each handler fetches a TokenManagerBroker or
 * EntitlementManagerBroker from the TabContext, applies the change remotely, then refreshes or
 * trims the local table model. The Edit and Remove buttons are re-enabled after every selection
 * change or edit from the model's modifiable flags. Import and export move a pair of XML files in
 * one chosen directory, and that directory is remembered in a static path.
 */
package net.talvomex.rssp.console.license;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.InvalidEntitlementsFileException;
import net.talvomex.rssp.licensing.InvalidTokensFileException;
import net.talvomex.rssp.licensing.TokenManagerBroker;
import net.talvomex.rssp.licensing.TokensDocument;
import net.talvomex.rssp.licensing.UnmodifiableTokenException;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.security.LocalizedSecurityException;

import org.apache.log4j.Logger;

public class OneTrustTokensPanel extends JPanel {
	/**
	 * Owner for every dialog this panel opens; it stays null until setParentWindow is called, so
	 * that call should come before the user can act.
	 */
	private AbstractBlockingDialog parent;
	/**
	 * Source of remote broker objects and of error display; every handler routes its exceptions to
	 * it.
	 */
	private TabContext context;
	/**
	 * Panel refreshed after a successful import, since an import replaces licenses as well as
	 * tokens.
	 */
	private OneTrustLicensePanel oneTrustLicensePanel;
	private OneTrustTokenTableModel oneTrustTokenTableModel;
	private EnhancedTable oneTrustTokenTable;
	
	// Actions
	private Action addAction;
	private Action editAction;
	private Action removeAction;
	private Action exportAction;
	private Action importAction;
	private Action optionsAction;
	
	// Buttons
	private AddTokenButton addOneTrustButton;
	private JButton editOneTrustButton;
	private JButton removeOneTrustButton;
	private JButton importOneTrustButton;
	private JButton exportOneTrustButton;
	private JButton optionsButton;
	
	/**
	 * Title of the border around the edit dialog's token field, read once when the panel is built.
	 */
	private String titleText = I18n.getInstance().getI18n("OneTrustLicensesTabPanel.TokensTitle");
	/**
	 * Field for the token text in the edit dialog currently open; a new one replaces it on each
	 * edit, and its text is read only after the dialog returns OK.
	 */
	private TokenMaskPanel tokenMaskPanel;

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Static, so every panel instance shares one starting directory for the import and export
	 * choosers; it is updated only after a successful import or after a valid export directory is
	 * chosen.
	 */
	static private String lastEntitlementDocumentPath = "";
	
	/**
	 * Order matters: createActions binds keys on the table that setupTable creates, and
	 * createButtonPanel wraps the actions that createActions builds.
	 */
	public OneTrustTokensPanel(TabContext context, OneTrustLicensePanel oneTrustLicensePanel) {
		this.context = context;
		this.oneTrustLicensePanel = oneTrustLicensePanel;
		setupTable();
		createActions();
		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout(5, 5));
		
		add(new TableScrollPane(oneTrustTokenTable).turnOffBorder(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

    /**
     * The add button keeps its own reference to the owner window, so it is passed on here as well
     * as stored.
     */
    public void setParentWindow(AbstractBlockingDialog parent) {
        this.parent = parent;
        addOneTrustButton.setParentWindow(parent);
    }
    
	/**
	 * Initialized as a field, so it already exists when the constructor calls setupTable, which
	 * installs it on every column.
	 */
	private TableCellRenderer rowHighlightCellRenderer = new RowHighlightCellRenderer() {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													   boolean hasFocus, int row, int column) {
			// Always passes false for hasFocus, whatever the table reports, then adjusts only the
			// foreground colour afterwards.
			super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
	
			// Selected rows keep the selection colours; only unselected rows whose model entry is
			// flagged as an error are drawn in red.
			if (!isSelected) {
				// We're not selected.  See if we should be red for token errors
	        	OneTrustTokenTableModel model = (OneTrustTokenTableModel)table.getModel();
	        	if (model.isErrorAt(row)) {
	        		setForeground(Color.RED);
	        	}
	        }
	        return this;
		}
	};	


	/**
	 * Builds the toolbar actions and binds them into the table's action and input maps, so the
	 * same handlers run from buttons and from keys while the table has focus.
	 */
	private void createActions() {
		editAction = 
			new AbstractAction(I18n.getInstance().getI18n("Edit")) {
			// The edit and remove actions recompute button states right after their handler,
			// because the edit or removal can change which rows exist and which are selected.
			public void actionPerformed(ActionEvent ae) {
				editTokenActionPerformed(ae);

				// Update the buttons.
				enableOrDisableButtonsForList();
			}
		};

		removeAction = 
			new AbstractAction(I18n.getInstance().getI18n("RemoveButton")) {
			public void actionPerformed(ActionEvent ae) {
				removeTokenActionPerformed(ae);

				// Update the buttons.
				enableOrDisableButtonsForList();
			}
		};

		importAction = new AbstractAction(I18nCommon.IMPORT_ELLIPSES.getString()) {
			public void actionPerformed(ActionEvent event) {
				importLicensesActionPerformed(event);
			}
		};

		exportAction = new AbstractAction(I18nCommon.EXPORT_ELLIPSES.getString()) {
			public void actionPerformed(ActionEvent ae) {
				exportLicensesActionPerformed(ae);
			}
		};
		
		optionsAction = new AbstractAction(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.downloadOptionsButtonText")) {
			public void actionPerformed(ActionEvent event) {
				downloadOptionsActionPerformed(event);
			}
		};		

		oneTrustTokenTable.getActionMap().put("add", addAction);
		oneTrustTokenTable.getInputMap(JComponent.WHEN_FOCUSED).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), "add");
			
		oneTrustTokenTable.getActionMap().put("remove", removeAction);
		oneTrustTokenTable.getInputMap(JComponent.WHEN_FOCUSED).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "remove");
			
		// Enter opens the edit dialog for the selected row, matching a double-click.
		oneTrustTokenTable.getActionMap().put("edit", editAction);
		oneTrustTokenTable.getInputMap(JComponent.WHEN_FOCUSED).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "edit");	
			
        oneTrustTokenTable.getActionMap().put("import", importAction);
	    oneTrustTokenTable.getInputMap(JComponent.WHEN_FOCUSED).put(
	   		KeyStroke.getKeyStroke(KeyEvent.VK_I, 0), I18n.getInstance().getI18n("OneTrustTokensPanel.ImportAction.getKeyStroke"));	

        oneTrustTokenTable.getActionMap().put("export", exportAction);
	    oneTrustTokenTable.getInputMap(JComponent.WHEN_FOCUSED).put(
	  		KeyStroke.getKeyStroke(KeyEvent.VK_E, 0), I18n.getInstance().getI18n("ExportActionOneTrustTokensPanel.ExportAction.getKeyStroke"));	   		

        oneTrustTokenTable.getActionMap().put("options", optionsAction);
	    oneTrustTokenTable.getInputMap(JComponent.WHEN_FOCUSED).put(
	  		KeyStroke.getKeyStroke(KeyEvent.VK_O, 0), I18n.getInstance().getI18n("OneTrustTokensPanel.OptionsAction.getKeyStroke"));
	}

	/**
	 * Every column gets the same highlight renderer, so the error colouring covers the whole row.
	 */
	private void setupTable() {
		oneTrustTokenTableModel = new OneTrustTokenTableModel();
		oneTrustTokenTable = new EnhancedTable(oneTrustTokenTableModel);
		
        int columnCount = oneTrustTokenTableModel.getColumnCount();
        for(int i = 0; i < columnCount; i++) {
			oneTrustTokenTable.getColumnModel().getColumn(i).setCellRenderer(rowHighlightCellRenderer);
        }
	     
		oneTrustTokenTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Check for double-click.
				if (e.getClickCount() == 2) {
					editToken();
				}
			}			
		});

		// Only one contiguous block of rows can be selected, which the index shifting in
		// removeTokenActionPerformed relies on.
		oneTrustTokenTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		oneTrustTokenTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				enableOrDisableButtonsForList();
			}
		});	
		
		// Applies the console's table display settings; configChanged repeats this when those
		// settings change.
		ContentController.updateTable(oneTrustTokenTable, context);
	}

	private Component createButtonPanel() {
		addOneTrustButton = new AddTokenButton(context, this, oneTrustTokenTableModel, oneTrustTokenTable);
		editOneTrustButton = new JButton(editAction);
		removeOneTrustButton = new JButton(removeAction);
		importOneTrustButton = new JButton(importAction);
		exportOneTrustButton = new JButton(exportAction);
		optionsButton = new JButton(optionsAction);
		
		// Glue before this label pushes it to the far right while the buttons stay packed on the
		// left, 5 pixels apart.
		JLabel refreshLabel = new JLabel(I18n.getInstance().getI18n("Common.License.RefreshLabel"));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(addOneTrustButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(editOneTrustButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(removeOneTrustButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(importOneTrustButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(exportOneTrustButton);
	    buttonPanel.add(Box.createHorizontalStrut(5));
	    buttonPanel.add(optionsButton);
		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(refreshLabel);
		
		return buttonPanel;
	}

	private void editTokenActionPerformed(ActionEvent ae) {
		editToken();
	}

	/**
	 * Edits exactly one token: more than one selected row returns at once, and no selected row
	 * does nothing.
	 */
	private void editToken() {
		try {
			int[] selectedRows = oneTrustTokenTable.getSelectedRows();
			
			if (selectedRows.length > 1) {
				return;
			}

			int selectedRow = oneTrustTokenTable.getSelectedRow();
			// Boxed copy of the row index, passed to the broker's editToken.
			Integer rowSelected = new Integer(selectedRow);
	
			// Verify we're actually selecting items.
			if (selectedRows.length > 0) {
				// Two preferred-size columns (label, field) and three preferred-size rows; only
				// the first row is filled.
				double[][] tokenLayoutSizes = {{TableLayout.PREFERRED, TableLayout.PREFERRED}, {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}};
				JLabel tokenLabel = new JLabel(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.tokenText"));
				
				tokenMaskPanel = new TokenMaskPanel();
				tokenMaskPanel.setText(oneTrustTokenTableModel.getTokenAt(selectedRow));
				
				JPanel tokenPanel = new JPanel(new TableLayout(tokenLayoutSizes));
				tokenPanel.setBorder(BorderFactory.createTitledBorder(titleText));
				tokenPanel.add(tokenLabel, "0, 0, 0, 0".intern());
				tokenPanel.add(tokenMaskPanel, "1, 0, 0, 0".intern());

				FormattedTextFieldVerifier formattedTextFieldVerifier = new FormattedTextFieldVerifier();
				// The same verifier checks the field and is handed to the dialog, so the OK path
				// goes through the field's validation.
				tokenMaskPanel.setInputVerifier(formattedTextFieldVerifier);
				
				StandardDialog editTokenDialog = 
					StandardDialog.createOkCancel(this.parent, tokenPanel, formattedTextFieldVerifier);
				editTokenDialog.setTitle(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.EditToken"));

				// A result of 1 is taken as OK; any other result leaves the token and the table
				// unchanged.
				if (editTokenDialog.showDialog() == 1) {
					TokenManagerBroker tokenManagerBroker = 
					(TokenManagerBroker)this.context.getRemoteObject(TokenManagerBroker.class, true);
					TokensDocument tokensDocument = tokenManagerBroker.getTokens();
					// The edit is sent to the broker and then mirrored into the fetched document
					// at the same row, and each step is skipped when the broker has no tokens; the
					// table is then rebuilt from that document.
					if (tokensDocument.getTokens().size() > 0) {
						tokenManagerBroker.editToken(tokenMaskPanel.getText().trim(), rowSelected);				
					}
					if (tokensDocument.getTokens().size() > 0) {
						tokensDocument.setToken(selectedRow, tokenMaskPanel.getText().trim());
					}
					populateTableModel(tokensDocument);
						
					// Focus and selection return to the edited row so the user can keep working
					// with the keyboard.
					this.oneTrustTokenTable.requestFocus();
					this.oneTrustTokenTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
					
					informUserTokensChanged();
				}
				editTokenDialog = null;
			}
		} catch (UnmodifiableTokenException e) {
			String message = I18n.getInstance().getI18n("OneTrustLicensesTabPanel.unmodifiableTokenWarning");
			message = MessageFormat.format(message, e.getToken());
			
			String title = I18n.getInstance().getI18n("OneTrustLicensesTabPanel.unmodifiableTokenTitle");
			JOptionPaneMultiLine.showMessageDialog(parent, message, title, 
												   JOptionPane.WARNING_MESSAGE);
		} catch (LocalizedSecurityException e) {
			this.context.showError(I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), e);
		} catch (Exception e) {
			this.context.showError(e);	
		}
	}
	
	/**
	 * Warns that token changes take effect only after entitlements are fetched again, and only
	 * when auto-download is switched off; with it on nothing is shown.
	 */
	public void informUserTokensChanged() throws RemoteSiteException {
		EntitlementManagerBroker entitlementManagerBroker = 
			(EntitlementManagerBroker)this.context.getRemoteObject(EntitlementManagerBroker.class, true);
		
		if ( !entitlementManagerBroker.getIsAutoDownloadEntitlements() ) {
			JOptionPaneMultiLine.showMessageDialog(this.parent, I18n.getInstance().getI18n("OneTrustLicensesTabPanel.tokensChangedWarning"),
												   I18n.getInstance().getI18n("OneTrustLicensesTabPanel.tokensChangedTitle"),
												   JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Remove is enabled only when the model reports every selected row as modifiable, and Edit
	 * needs that as well as at most one selected row. For example, two modifiable rows selected
	 * gives Remove on and Edit off, and an empty table gives both off.
	 */
	private void enableOrDisableButtonsForList() {		
		if (oneTrustTokenTableModel.getRowCount() == 0) {
			// Disable the Remove and Edit buttons when list is empty
			this.removeOneTrustButton.setEnabled(false);
			this.editOneTrustButton.setEnabled(false);
		} else {
			if (this.oneTrustTokenTableModel.areTokensModifiable(oneTrustTokenTable.getSelectedRows())) {
				this.removeOneTrustButton.setEnabled(true);
				
				if (this.oneTrustTokenTable.getSelectedRows().length > 1) {
					this.editOneTrustButton.setEnabled(false);
				} else {
					this.editOneTrustButton.setEnabled(true);
				}
			} else {
				this.removeOneTrustButton.setEnabled(false);
				this.editOneTrustButton.setEnabled(false);
			}
		}
	}

	/**
	 * Removes every selected token after a yes/no confirmation, calling the broker and the table
	 * model once per row, then selects the first row again.
	 */
	public void removeTokenActionPerformed(ActionEvent ae) {
		try {
			String confirmDialogTitle = I18nCommon.REMOVE.getString();
			String confirmDialogText = I18nCommon.REMOVE_SELECTED_ITEMS_MSG.getString();
			
			if (confirmDialog(confirmDialogText, confirmDialogTitle) == JOptionPane.YES_OPTION) {
				int[] selectedRows = this.oneTrustTokenTable.getSelectedRows();

				TokenManagerBroker tokenManagerBroker = 
					(TokenManagerBroker)this.context.getRemoteObject(TokenManagerBroker.class, true);
				// Token strings come from a document fetched once before the loop; the table model
				// shrinks after each removal.
				TokensDocument tokensDocument = tokenManagerBroker.getTokens();

				for (int selectedTokenCnt = 0; selectedTokenCnt < selectedRows.length; selectedTokenCnt++) {
					String token = tokensDocument.getToken(selectedRows[selectedTokenCnt]).getToken();
					tokenManagerBroker.removeToken(token);
					oneTrustTokenTableModel.remove(selectedRows[selectedTokenCnt]);

					// Now adjust the remaining indexes, if necessary.
					for (int j = selectedTokenCnt; j < selectedRows.length; j++) {
						selectedRows[j]--;
					}
				}

				oneTrustTokenTable.requestFocus();
				oneTrustTokenTable.getSelectionModel().setSelectionInterval(0,0);
				
				informUserTokensChanged();
			}
		} catch (UnmodifiableTokenException e) {
			String message = I18n.getInstance().getI18n("OneTrustLicensesTabPanel.unmodifiableTokenWarning");
			message = MessageFormat.format(message, e.getToken());
			
			String title = I18n.getInstance().getI18n("OneTrustLicensesTabPanel.unmodifiableTokenTitle");
			JOptionPaneMultiLine.showMessageDialog(this.parent, message, title, 
												   JOptionPane.WARNING_MESSAGE);
		} catch (LocalizedSecurityException e) {
			this.context.showError(I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), e);
		} catch(Exception ignore) {
			this.context.showError(ignore);
		}
	}	
		
	/**
	 * Repeats the directory chooser until a directory holds both XML files and both import without
	 * a validation error; cancelling the chooser leaves the method without any refresh.
	 */
	private void importLicensesActionPerformed(ActionEvent ae) {
		String title = I18n.getInstance().getI18n("OneTrustLicensesTabPanel.Import");
		JFileChooser fileChooser = new JFileChooser(lastEntitlementDocumentPath);
		fileChooser.setDialogTitle(title);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		try {
			File licenseDirectory = null;
			boolean bValidDirectorySelected = false;
			
			while (!bValidDirectorySelected) {
				int returnValue = fileChooser.showOpenDialog(this.parent);
				if (returnValue != JFileChooser.APPROVE_OPTION)
					return;
					
				// Found out what directory we opened
				licenseDirectory = fileChooser.getSelectedFile();
				// Both files must sit directly in the chosen directory under these fixed names,
				// the same names that export writes.
				String licenseFilePath = licenseDirectory.getPath() + "/OneTrustLicenses.xml";
				String tokenFilePath = licenseDirectory.getPath() + "/OneTrustTokens.xml";
				File licenseFile = new File(licenseFilePath);
				File tokenFile = new File(tokenFilePath);
				
				// The licenses file is checked first, so a directory missing both files reports
				// only the licenses file.
				if (!licenseFile.exists()) {
					// We didn't find our licenses file.  Report it and then loop back around
					// to browse again.
					JOptionPaneMultiLine.showMessageDialog(fileChooser, 
						I18n.getInstance().getI18n("OneTrustLicensesTabPanel.LicenseFileNotFound"), 
						title, JOptionPane.ERROR_MESSAGE);
					
					continue;
				}

				if (!tokenFile.exists()) {
					// We didn't find our tokens file.  Report it and then loop back around
					// to browse again.
					JOptionPaneMultiLine.showMessageDialog(fileChooser, 
						I18n.getInstance().getI18n("OneTrustLicensesTabPanel.TokenFileNotFound"), 
						title, JOptionPane.ERROR_MESSAGE);
					
					continue;
				}
				
				// Read our tokens file into byte array and import it
				DataInputStream tokensFileStream = new DataInputStream(new BufferedInputStream(new FileInputStream(tokenFile)));
				// The buffer is sized from the file length cast to int, and readFully fills it
				// completely or throws.
				byte[] tokensDocument = new byte[(int)tokenFile.length()];
				tokensFileStream.readFully(tokensDocument);
				tokensFileStream.close();
				
				// Tokens are imported before licenses. If the licenses then fail validation the
				// loop asks again, and the tokens already sent to the broker are not undone.
				try {
					TokenManagerBroker tokenManagerBroker = (TokenManagerBroker)this.context.getRemoteObject(TokenManagerBroker.class, true);
					tokenManagerBroker.importTokensDocument(tokensDocument);			
				} catch (InvalidTokensFileException e) {					
					JOptionPaneMultiLine.showMessageDialog(fileChooser,
						I18n.getInstance().getI18n("OneTrustLicensesTabPanel.FailedTokenFileValidation"),
						title, JOptionPane.ERROR_MESSAGE);

					// Set our valid flag to false and try to open a directory again
					bValidDirectorySelected = false;
					
					continue;
				}

				// Read our licenses file into byte array and import it
				DataInputStream entitlementFileStream = new DataInputStream(new BufferedInputStream(new FileInputStream(licenseFile)));
				byte[] entitlementDocument = new byte[(int)licenseFile.length()];
				entitlementFileStream.readFully(entitlementDocument);
				entitlementFileStream.close();
			

				try {
					EntitlementManagerBroker entitlementManagerBroker = 
						(EntitlementManagerBroker)this.context.getRemoteObject(EntitlementManagerBroker.class, true);
					entitlementManagerBroker.importEntitlementsDocument(entitlementDocument);
					
					// Set only after both imports succeed; this is the only way out of the loop
					// apart from cancelling.
					bValidDirectorySelected = true;
				} catch (InvalidEntitlementsFileException e) {				
					JOptionPaneMultiLine.showMessageDialog(fileChooser,
						I18n.getInstance().getI18n("OneTrustLicensesTabPanel.FailedEntitlementFileValidation"),
						title, JOptionPane.ERROR_MESSAGE);
						
					bValidDirectorySelected = false;
				}
			}
			
			// From here we'll have called import of a tokens document and a license file and we'll
			// be good.  So assume success
			lastEntitlementDocumentPath = licenseDirectory.toString();
			
			// Now refresh
			oneTrustLicensePanel.refresh();
		} catch(LocalizedSecurityException e) {
			this.context.showError(
				I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), e);
		} catch(Exception e) {
			context.showError(e);
		}
	}

	/**
	 * Does nothing when the table model has no tokens document. Otherwise it asks for an existing
	 * directory, looping until one is chosen or the user cancels, then writes the entitlements
	 * file and then the tokens file there.
	 */
	private void exportLicensesActionPerformed(ActionEvent ae) {
		try {
			TokensDocument td = this.oneTrustTokenTableModel.getTokensDocument();
			if (td != null) {
				// Choose a directory to export our license and tokens file to
				JFileChooser fileChooser = new JFileChooser(lastEntitlementDocumentPath);
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setDialogTitle(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.Export"));
				boolean directorySelected = false;
				
				// Save the document to a file.
				while (!directorySelected) {
					int result = fileChooser.showSaveDialog(this.parent);
					if (result == JFileChooser.APPROVE_OPTION) {
						String licenseDirectory = fileChooser.getSelectedFile().getAbsolutePath();
						File f = new File(licenseDirectory);
						// A typed path that does not exist or is a plain file sends the user back
						// to the chooser with an error instead of creating it.
						if (f.exists() && f.isDirectory()) {
							directorySelected = true;
							lastEntitlementDocumentPath = licenseDirectory;
	
							// Check if the license file and tokens file exists.  If it does inform
							// the user that exporting the license will overwrite
							String licenseFilePath = licenseDirectory + "/OneTrustLicenses.xml";
							String tokenFilePath = licenseDirectory + "/OneTrustTokens.xml";
							File licenseFile = new File(licenseFilePath);
							File tokenFile = new File(tokenFilePath);
							
							if (licenseFile.exists() || tokenFile.exists()) {
								String title = I18n.getInstance().getI18n("OneTrustLicensesTabPanel.Export");
								String messageText = 
									I18n.getInstance().getI18n("OneTrustLicensesTabPanel.exportOverwriteFileConfirmMsg");
								// Any answer except Yes (whose value equals OK_OPTION) ends the
								// export with both existing files left in place.
								if (JOptionPaneMultiLine.showConfirmDialog(parent, messageText, title, 
									JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {								
									return;
								}
								
								// Both files are deleted together once overwriting is confirmed,
								// even if only one of them was present.
								licenseFile.delete();
								tokenFile.delete();
							}				
							
							// It's okay to start exporting our content.
							byte[] entitlementsDocument;
							
							EntitlementManagerBroker entitlementManagerBroker = 
								(EntitlementManagerBroker)this.context.getRemoteObject(EntitlementManagerBroker.class, true);
							entitlementsDocument = entitlementManagerBroker.exportEntitlementsDocument();
							DataOutputStream outStream = 
								new DataOutputStream(new BufferedOutputStream(new FileOutputStream(licenseFile)));
							outStream.write(entitlementsDocument);
							outStream.close();
	
							byte[] tokensDocument;
							
							TokenManagerBroker tokenManagerBroker = 
								(TokenManagerBroker)this.context.getRemoteObject(TokenManagerBroker.class, true);
							tokensDocument = tokenManagerBroker.exportTokensDocument();
							outStream = 
								new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tokenFile)));
							outStream.write(tokensDocument);
							outStream.close();		
						} else {
							// Not a directory or doesn't exist.  Report it and ask again
							JOptionPaneMultiLine.showMessageDialog(this.parent, 
								I18n.getInstance().getI18n("OneTrustLicensesTabPanel.SelectDirectory"), 
								I18n.getInstance().getI18n("OneTrustLicensesTabPanel.Export"),  
								JOptionPane.ERROR_MESSAGE);
						}
					} else {
						// Cancelling the chooser also ends the loop, without writing anything.
						directorySelected = true;
					}
				}
			}
		} catch (LocalizedSecurityException e) {
			this.context.showError(
				I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), e);
		} catch (Exception ex) {
			this.context.showError(ex);
		}
	}

	/**
	 * Shows a single checkbox holding the broker's current auto-download setting and writes the
	 * new value back only when the dialog returns OK.
	 */
	private void downloadOptionsActionPerformed(ActionEvent ae) {
		try {
			EntitlementManagerBroker entitlementManagerBroker = 
				(EntitlementManagerBroker)this.context.getRemoteObject(EntitlementManagerBroker.class, true);
			
			Boolean autoEntitlementDownload = entitlementManagerBroker.getIsAutoDownloadEntitlements();
			
			JCheckBox autoDownloadEntitlements = 
				new JCheckBox(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.autoDownloadEntitlementsCheckboxText"), true);
			
			// The initial checked state given to the constructor is replaced here by the value
			// read from the broker.
			autoDownloadEntitlements.setSelected(autoEntitlementDownload.booleanValue());
				
			JPanel downloadOptionsPanel = new JPanel();
			downloadOptionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			downloadOptionsPanel.add(autoDownloadEntitlements);
			StandardDialog autoDownloadDialog = 
				StandardDialog.createOkCancel(this.parent, downloadOptionsPanel, null);
			autoDownloadDialog.setTitle(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.downloadOptionsDialogTitleText"));
			autoDownloadDialog.setResizable(false);

			if (autoDownloadDialog.showDialog() == 1) {
				entitlementManagerBroker.setIsAutoDownloadEntitlements(new Boolean(autoDownloadEntitlements.isSelected()));
			}
			autoDownloadDialog = null;
		} catch(LocalizedSecurityException e) {
			this.context.showError(
				I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), e);	
		}
		catch(Exception e) {
			context.showError(e);
		}		
	}	

	/**
	 * Returns JOptionPane's code for the answer; callers compare it with YES_OPTION.
	 */
	public int confirmDialog(String message, String title) {
		int selectedOption = 
			JOptionPaneMultiLine.showConfirmDialog(this.parent, message, title, JOptionPane.YES_NO_OPTION,
										   JOptionPane.QUESTION_MESSAGE);
		return selectedOption;
	}

	/**
	 * Loads the model at once, but the column resize waits for a later turn of the Swing event
	 * queue and is skipped when the model holds no rows.
	 */
	public void populateTableModel(TokensDocument tokensDocument) {
		oneTrustTokenTableModel.populateTableModel(tokensDocument);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (oneTrustTokenTableModel.getRowCount() > 0) {
                    oneTrustTokenTable.resizeToBestFit();
                }
            }
        });
	}

	public OneTrustTokenTableModel getTokenListModel() {
		return oneTrustTokenTableModel;
	}

	public EnhancedTable getOneTrustTokenTable() {
		return oneTrustTokenTable;
	}

	public JButton getAddOneTrustButton() {
		return addOneTrustButton;
	}

	public JButton getRemoveOneTrustButton() {
		return removeOneTrustButton;
	}

	public JButton getEditOneTrustButton() {
		return editOneTrustButton;
	}
	
	/**
	 * The gridline visibility, font size and gridline colour settings all reapply the table
	 * display settings; any other key is ignored.
	 */
	public void configChanged(String key) {
		if (key.equals("/iss/console/base/tables/gridlines/@show") || key.equals("/iss/console/base/tables/@fontSize")) {
			ContentController.updateTable(oneTrustTokenTable, context);
		} else if (key.equals("/iss/console/base/tables/gridlines/@color")) {
			ContentController.updateTable(oneTrustTokenTable, context);
		}
	}
	
	/**
	 * Shows a freshly loaded document, selects the first row when there is one, then recomputes
	 * which buttons are enabled for that selection.
	 */
	public void setOneTrustTokens(TokensDocument tokensDocument) {
		populateTableModel(tokensDocument);
			
		oneTrustTokenTable.requestFocus();
		if (tokensDocument.getTokens().size() > 0) {
			oneTrustTokenTable.getSelectionModel().setSelectionInterval(0, 0);
		}
		enableOrDisableButtonsForList();
	}	
}
