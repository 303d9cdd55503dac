/*
 * Button whose action opens a modal OK/Cancel dialog for adding licensing tokens, either by typing
 * a single token or by giving a user name and password so the remote token manager fetches the
 * tokens. After a successful add it repopulates the shared table model, selects the last row,
 * tells the tokens panel that the tokens changed, and then enables Edit/Remove only when the table
 * has rows. Remote brokers come from the TabContext, and the window set through setParentWindow is
 * passed as owner to every dialog and broker lookup, so it should be set before the button is
 * clicked.
 */
package net.talvomex.rssp.console.license;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.licensing.CommsRetryLimitExceededException;
import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.LicenseRequesterJNIException;
import net.talvomex.rssp.licensing.TokenManagerBroker;
import net.talvomex.rssp.licensing.TokensDocument;
import net.talvomex.rssp.security.LocalizedSecurityException;

public class AddTokenButton extends JButton {
	/**
	 * The model, table and panel are shared with the owning tokens panel; this button only refills
	 * and reads them.
	 */
	private OneTrustTokenTableModel oneTrustTokenTableModel;
	private JTable oneTrustTokenTable;
	
	private Action addAction;
	private TabContext controller;
	/**
	 * Replaced by whatever the broker returns on each add, so it always mirrors the last server
	 * response.
	 */
	private TokensDocument tokensDocument;
	private TokenMaskPanel tokenMaskPanel;
	
	/**
	 * These input widgets are recreated each time the dialog opens and are read by the listener
	 * and verifier.
	 */
	private JTextField userNameTextField;
	private JPasswordField passwordTextField;
	private JRadioButton addByTokenRadioButton;
	private JRadioButton addByUserNamePasswordRadioButton;
	
	private static final int VERTICAL_PIXEL_GAP = 5;
	private OneTrustTokensPanel oneTrustTokensPanel;
	
	private AbstractBlockingDialog parent;
	
	public void setParentWindow(AbstractBlockingDialog parent) {
		this.parent = parent;
	}

	/**
	 * Constructor
	 * @param context
	 */
	public AddTokenButton(TabContext context, OneTrustTokensPanel oneTrustTokensPanel, OneTrustTokenTableModel oneTrustTokenTableModel, JTable oneTrustTokenTable) {

		tokensDocument = new TokensDocument();
		controller = context;
		
		this.oneTrustTokenTableModel = oneTrustTokenTableModel;
		this.oneTrustTokenTable = oneTrustTokenTable;
		this.oneTrustTokensPanel = oneTrustTokensPanel;
		
		// After the dialog closes, the row count decides whether Edit/Remove are enabled, whatever
		// the outcome of the add.
		addAction = new AbstractAction(I18nCommon.ADD_ELLIPSES.getString()) {
			public void actionPerformed(ActionEvent ae) {
				addTokenActionPerformed(ae);
				enableOrDisableButtonsForList();
			}
		};

		setAction(addAction);
		
	}

	/**
	 * @param ae
	 */
	private void addTokenActionPerformed(final ActionEvent ae) {
		// Fresh fields for each opening, so no credentials carry over from a previous dialog.
		passwordTextField = new JPasswordField(35);
		userNameTextField = new JTextField(35);
		try {
			// In TableLayout, -2 means preferred size and -1 means fill the remaining space.
			final double W = -2;
			final int radioButtonToLabelGap = 5; // pixels
			// Columns are radio button, gap, input panel; row 0 holds the user name/password
			// option and row 1 the token option.
			final double[][] tokenLayoutSizes = {
				{W,radioButtonToLabelGap,W},
				{W,W}
			};
			final double[][] addByTokenPanelLayoutSizes = {
					{-1},
					{W,-1}
			};
			final double[][] addByUsernamePasswordPanelLayoutSizes = {
					{-1},
					{W,-1,W,-1}
			};

			JLabel tokenLabel = new JLabel(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.EditTokenLabel"));
			tokenMaskPanel = new TokenMaskPanel();
			tokenLabel.setLabelFor(tokenMaskPanel);
			
			addByTokenRadioButton = new JRadioButton();
			addByTokenRadioButton.setMnemonic(KeyEvent.VK_T);
			addByTokenRadioButton.setToolTipText(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.AddByToken"));

			addByUserNamePasswordRadioButton = new JRadioButton();
			addByUserNamePasswordRadioButton.setMnemonic(KeyEvent.VK_U);
			addByUserNamePasswordRadioButton.setToolTipText(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.AddByUserNamePassword"));
			addByUserNamePasswordRadioButton.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Deferred so the update runs after the current event is done and reads the
					// final selection of both radio buttons.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							enableDisableFieldsForRadioButtons();
						}
					});
				}
			});
		
			JPanel addByTokenPanel = new JPanel(new TableLayout(addByTokenPanelLayoutSizes));
			addByTokenPanel.setBorder(BorderFactory.createTitledBorder(""));
			addByTokenPanel.add(tokenLabel, "0, 0, l, f");
			addByTokenPanel.add(tokenMaskPanel,"0, 1");

			JPanel addByUsernamePasswordPanel = new JPanel(new TableLayout(addByUsernamePasswordPanelLayoutSizes));
			addByUsernamePasswordPanel.setBorder(BorderFactory.createTitledBorder(""));
			JLabel userNameLabel = new JLabel(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.EditUserNameLabel"));
			JLabel passwordLabel = new JLabel(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.EditPasswordLabel"));
			
			// The credential fields start empty and disabled until their radio button is selected.
			disableTextComponents(new JTextComponent[]{userNameTextField, passwordTextField});
			addByUsernamePasswordPanel.add(userNameLabel, "0, 0, l, f");
			addByUsernamePasswordPanel.add(userNameTextField, "0, 1");
			addByUsernamePasswordPanel.add(passwordLabel, "0, 2, l, f");
			addByUsernamePasswordPanel.add(passwordTextField, "0, 3");
			
			TableLayout tlManager = new TableLayout(tokenLayoutSizes);
			tlManager.setVGap(VERTICAL_PIXEL_GAP);
			JPanel tokenPanel = new JPanel(tlManager);
			tokenPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
			tokenPanel.add(addByTokenRadioButton, "0,1");
			tokenPanel.add(addByTokenPanel, "2,1");
			tokenPanel.add(addByUserNamePasswordRadioButton, "0,0");
			tokenPanel.add(addByUsernamePasswordPanel, "2,0");
			
			FormattedTextFieldVerifier formattedTextFieldVerifier = new FormattedTextFieldVerifier();
			tokenMaskPanel.setInputVerifier(formattedTextFieldVerifier);
			
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(addByTokenRadioButton);
			buttonGroup.add(addByUserNamePasswordRadioButton);
			
			// The dialog consults this verifier on OK; it rejects blank credentials in user
			// name/password mode and otherwise defers to the token format check.
			InputVerifier iv = new AddTokenInputVerifier(addByUserNamePasswordRadioButton, userNameTextField, passwordTextField, formattedTextFieldVerifier);					
			StandardDialog addTokenDialog = StandardDialog.createOkCancel(parent, tokenPanel, iv);
			iv = null;
			addTokenDialog.setTitle(I18n.getInstance().getI18n("OneTrustLicensesTabPanel.AddTokensTitle"));
			addTokenDialog.setResizable(false);
			
			EntitlementManagerBroker entitlementManagerBroker =
				(EntitlementManagerBroker)controller
					.getRemoteObject(EntitlementManagerBroker.class, parent);
			
			// With auto download on, user name/password is preselected; otherwise only token entry
			// is possible, because that radio button is disabled.
			if (entitlementManagerBroker.getIsAutoDownloadEntitlements()) {
				addByUserNamePasswordRadioButton.setSelected(true);
			} else {
				addByTokenRadioButton.setSelected(true);
				addByUserNamePasswordRadioButton.setEnabled(false);
			}
			
			// Called directly because the change listener's update is deferred, so field states
			// are correct before the dialog is packed and shown.
			enableDisableFieldsForRadioButtons();
			addTokenDialog.pack();
			userNameTextField.requestFocusInWindow();
			
			boolean bShowDialog = true;
			// The dialog is shown again after a failed credential attempt; a result of 1 runs the
			// add, and any other result ends the loop.
			while (bShowDialog) {
				// To handle retry, we may need to present the repeat UI
				//======================================================
				if (addTokenDialog.showDialog() == 1) {
					// Add token
					//===========
					if (addByTokenRadioButton.isSelected()) {
						TokenManagerBroker tokenManagerBroker =
							(TokenManagerBroker)controller
								.getRemoteObject(TokenManagerBroker.class, parent);
						tokensDocument = tokenManagerBroker.getTokens();
						// A mask that only holds separators, such as "    -    ", is empty after
						// the dashes are replaced and the text is trimmed, so nothing is added.
						if(!tokenMaskPanel.getText().replace('-', ' ').trim().equalsIgnoreCase("")){
							// The local document gets the token only when the broker accepts it,
							// but the table is refilled either way.
							if (tokenManagerBroker.addToken(tokenMaskPanel.getText()) == true) { // Add token to Tokens Document table.
								tokensDocument.addToken(tokenMaskPanel.getText());
							}
							populateListModel(tokensDocument); // populate model
							oneTrustTokenTable.requestFocus();
							oneTrustTokenTableSelectLastRow(); // select the last token in the list
							oneTrustTokensPanel.informUserTokensChanged();
						}
						// Token mode always closes the dialog, even when no token was entered.
						bShowDialog = false;
					}
	
					// Add tokens(s)
					//===============
					if (addByUserNamePasswordRadioButton.isSelected()) {
						boolean bypassCache = true;
						// Inner retry loop for credential mode; only success or a break leaves it.
						while (true) {
							try {
								TokenManagerBroker tokenManagerBroker =
									(TokenManagerBroker) controller
										.getRemoteObject(TokenManagerBroker.class, parent);
								
								char[] passwords = passwordTextField.getPassword();
								String password = String.copyValueOf (passwords);
								// The first attempt bypasses the cache; after a timeout the user
								// chose to wait on, later attempts use it.
								tokensDocument = tokenManagerBroker.addTokens(userNameTextField.getText().trim(), password, bypassCache);
								
								populateListModel(tokensDocument); // populate model
								
								oneTrustTokenTable.requestFocus();
								oneTrustTokenTableSelectLastRow(); // select last token in list
								oneTrustTokensPanel.informUserTokensChanged();
								bShowDialog = false;
								
								break;
							} catch (CommsRetryLimitExceededException e) {
								int continueWaiting = JOptionPaneMultiLine.showConfirmDialog(
										parent,
										I18n.getInstance().getI18n("OneTrustLicensesTabPanel.CommsTimeout"),
										I18n.getInstance().getI18n("OneTrustLicensesTabPanel.AddTokensTitle"),
										JOptionPane.YES_NO_OPTION,
										JOptionPane.INFORMATION_MESSAGE);
								// Answering No leaves the retry loop with bShowDialog still true,
								// so the dialog reopens; any other answer retries.
								if (continueWaiting == JOptionPane.NO_OPTION) {
									break;
								}
								bypassCache = false; // Don't bypass cache next time around.
							} catch (LicenseRequesterJNIException e) {
								// Maps the error code to an uppercase hex resource key, e.g. code
								// 255 gives "OneTrustLicensesTabPanel.FF".
								String errMsgResourceName = "OneTrustLicensesTabPanel." + Long.toHexString(e.getErrorCode()).toUpperCase();
								String errMsg = I18n.getInstance().getI18n(errMsgResourceName);
								// If we receive the resource name as the message, we have an
								// error code we don't know about so throw the exception.
								if (errMsg.equals(errMsgResourceName)) {
									// The lookup returned the key itself, so there is no message
									// for this code; the rethrow reaches the generic catch below,
									// which shows the error and closes the flow.
									throw e;
								}
								JOptionPaneMultiLine.showMessageDialog(
										parent,
										errMsg,
										I18n.getInstance().getI18n("OneTrustLicensesTabPanel.AddTokensTitle"),
										JOptionPane.ERROR_MESSAGE);
								// A known error is shown, and then the dialog is offered again.
								break;
							}
						}
					}
				} else {
					bShowDialog = false;
				}
			}
			addTokenDialog = null;
		} catch (LocalizedSecurityException lse) {
			// Security failures get a fixed localized message together with their cause, rather
			// than the exception's own text.
			controller.showError(I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), lse.getCause());
		} catch (Exception e) {
			controller.showError(e);
		}
	}

	private void enableDisableFieldsForRadioButtons() {
		// The token panel and the credential fields are mutually exclusive; only the selected mode
		// is enabled.
		if (addByUserNamePasswordRadioButton.isSelected()) {
			enableTextComponents(new JTextComponent[]{userNameTextField, passwordTextField});
			tokenMaskPanel.setEnabled(false);
		} else {
			tokenMaskPanel.setEnabled(true);
			disableTextComponents(new JTextComponent[]{userNameTextField, passwordTextField});
		}
	}
	
	private void enableTextComponents(JTextComponent[] textComponents) {
		for (int textComponentCnt = 0; textComponentCnt < textComponents.length; textComponentCnt++) {
			textComponents[textComponentCnt].setEnabled(true);
			textComponents[textComponentCnt].setFocusable(true);
		}
	}
	
	/**
	 * Disabling also clears the text, so switching to token mode discards any typed user name and
	 * password.
	 */
	private void disableTextComponents(JTextComponent[] textComponents) {
		for (int textComponentCnt = 0; textComponentCnt < textComponents.length; textComponentCnt++) {
			textComponents[textComponentCnt].setText("");
			textComponents[textComponentCnt].setEnabled(false);
			textComponents[textComponentCnt].setFocusable(false);
		}
	}
	
	private void enableOrDisableButtonsForList() {
		
		// Edit and Remove only make sense when there is at least one row.
		if (oneTrustTokenTableModel.getRowCount() == 0) {
			oneTrustTokensPanel.getEditOneTrustButton().setEnabled(false);
			oneTrustTokensPanel.getRemoveOneTrustButton().setEnabled(false);
			
		} else {
			oneTrustTokensPanel.getEditOneTrustButton().setEnabled(true);
			oneTrustTokensPanel.getRemoveOneTrustButton().setEnabled(true);
		}
	}
	
	/**
	 * populate tokens in table
	 * @param tokensDocument
	 */
	public void populateListModel(TokensDocument tokensDocument) {
		
		oneTrustTokenTableModel.populateTableModel(tokensDocument);
		
    }
	
	/**
	 * @param renderer for the entire table
	 */
	public void setListCellRenderer(TableCellRenderer renderer) {
		
		// The same renderer is set on every column the model reports.
		int ii = oneTrustTokenTableModel.getColumnCount();
		for (int i = 0; i < ii; i++) {
			oneTrustTokenTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
		}
		
	}
	
	/**
	 * selects the last row in the token table.
	 */
	private void oneTrustTokenTableSelectLastRow() {
		
		// An empty table gives -1, and in that case the selection is left untouched.
		int lastRow = oneTrustTokenTableModel.getRowCount() - 1;
		if (lastRow > -1) {
			oneTrustTokenTable.getSelectionModel().setSelectionInterval(lastRow,  lastRow);
		}
	}
	
	private class AddTokenInputVerifier extends InputVerifier {

		private JRadioButton addTokenByUserNamePasswordButton;
		
		private JTextField userNameTextField;
		private JPasswordField passwordTextField;
		private FormattedTextFieldVerifier formattedTextFieldVerifier;

		public AddTokenInputVerifier(
				JRadioButton addTokenByUserNamePasswordButton,
				JTextField userNameTextField,
				JPasswordField passwordTextField,
				FormattedTextFieldVerifier formattedTextFieldVerifier) {

			super();
			this.addTokenByUserNamePasswordButton = addTokenByUserNamePasswordButton;
			this.userNameTextField = userNameTextField;
			this.passwordTextField = passwordTextField;
			this.formattedTextFieldVerifier = formattedTextFieldVerifier;
		}

		public boolean verify(JComponent input) {
			
			boolean verified = false;
			
			if (addTokenByUserNamePasswordButton.isSelected()) {
				// Blank or whitespace-only entries count as missing, and a message is shown before
				// OK is refused.
				if ((this.userNameTextField.getText().trim().length() == 0) || (this.passwordTextField.getText().trim().length() == 0)) {
					JOptionPaneMultiLine.showMessageDialog(
							input,
							I18n.getInstance().getI18n("OneTrustLicensesTabPanel.PleaseEnterUserNameAndPassword"));
					verified = false;
				} else {
					// Credentials that pass the blank check still go through the same format
					// verifier as token mode.
					verified = this.formattedTextFieldVerifier.verify(input);
				}
			} else {
				verified = this.formattedTextFieldVerifier.verify(input);
			}

			return verified;
		}
	}
}
