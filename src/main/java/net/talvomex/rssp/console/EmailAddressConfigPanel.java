/*
 * Builds a panel for choosing email recipients: a checkbox list of the site's users that have
 * email addresses, and a text area for extra addresses separated by semicolons. setSiteMemento
 * fetches those users through the remote principal service and fills the list. setSelections loads
 * saved values, and callers read them back with getSelectedUsers and getAdditionalEmails once
 * verifyEmails accepts the text. A dirty flag, combined with the list's selection in isDirty,
 * tracks edits made since the last load.
 */
package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.talvomex.gui.CheckBoxListDataModel;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.EmailUtil;
import net.talvomex.rssp.utils.SimpleFocusTraversalTool;
import net.talvomex.util.StringUtil;

public class EmailAddressConfigPanel extends JPanel {
	private ItemSelectionPanel emailItems;
	private JTextArea emailField;
	/**
	 * Set by any key press in the text area and by any checkbox change; reset only by
	 * setSelections and clearDirtyFlags, not by clearSelection.
	 */
	private boolean isEmailFieldDirty;
	private AppContext context;
	private SiteMemento siteMemento;
	private static final double SMALL_VERTICAL_SPACER = 5.0;
	private JList emailItemsList;
	private CheckBoxListDataModel emailItemsListModel;

	public EmailAddressConfigPanel(AppContext context) {
		this.context = context;
		this.setLayout(new BorderLayout(5, 5));
		this.add(createEmailAddressPanel(), BorderLayout.CENTER);
	}

	public JPanel createEmailAddressPanel() {
		// One filling column and seven rows: list, note, caption and text area sit in rows 0, 2, 4
		// and 6, with 5-pixel gaps between them.
		double[][] sizes = { { TableLayout.FILL }, // columns
				{ TableLayout.PREFERRED, SMALL_VERTICAL_SPACER,
						TableLayout.PREFERRED, SMALL_VERTICAL_SPACER,
						TableLayout.PREFERRED, SMALL_VERTICAL_SPACER,
						TableLayout.PREFERRED } // rows
		};
		JPanel panel = new JPanel(new TableLayout(sizes));
		this.emailItems = new ItemSelectionPanel(new ArrayList<User>(), null,
				true);
		this.emailItemsList = this.emailItems.getListView();
		this.emailItemsListModel = (CheckBoxListDataModel) emailItems
				.getListView().getModel();
		// Checking or unchecking a user marks the panel dirty, so unchecking every user is saved
		// too; setSelections clears the flag after loading.
		this.emailItemsListModel.addListDataListener(new ListDataListener() {
			public void contentsChanged(ListDataEvent e) {
				isEmailFieldDirty = true;
			}
			public void intervalAdded(ListDataEvent e) {
			}
			public void intervalRemoved(ListDataEvent e) {
			}
		});
		this.emailField = new JTextArea(5, 5);
		this.emailField.setLineWrap(true);
		this.emailField.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));
		SimpleFocusTraversalTool
				.remapTabKeys(this.emailField,
						KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		SimpleFocusTraversalTool
				.remapTabKeys(this.emailField,
						KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
		// Any key press counts, including arrows or modifiers, so the flag can turn on while the
		// text is unchanged.
		this.emailField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				isEmailFieldDirty = true;
			}
		});

		panel.add(emailItems, "0,0");
		panel.add(new JLabel(I18n.getInstance().getI18n(
				"net.talvomex.rssp.console.EmailAddressConfigPanel.note")),
				"0,2,CENTER,FULL");
		panel.add(
				new JLabel(
						I18n.getInstance()
								.getI18n(
										"net.talvomex.rssp.console.EmailAddressConfigPanel.additionalEmailAddressesLabel")),
				"0,4");
		panel.add(emailField, "0,6");
		return panel;
	}

	public String getAdditionalEmails() {
		return emailField.getText();
	}

	public List<User> getSelectedUsers() {
		return (List<User>) emailItems.getSelectedItems();
	}

	public void clearDirtyFlags() {
		isEmailFieldDirty = false;
	}

	public void clearSelection() {
		this.emailItemsList.clearSelection();
		this.emailField.setText("");
	}

	public boolean verifyEmails() {
		String emails = this.emailField.getText();
		// Entries are split on semicolons and trimmed before validation; checking stops at the
		// first bad entry, so only that one is reported and false is returned.
		List<String> emaillist = (List<String>) StringUtil.split(emails, ";");
		for (String s : emaillist) {
			s = s.trim();
			if (!EmailUtil.validateEmail(s)) {
				String message = I18n
						.getInstance()
						.getI18n(
								"net.talvomex.rssp.console.EmailAddressConfigPanel.badEmail");
				String title = I18nCommon.ERROR.getString();
				StringBuffer errorValue = new StringBuffer();
				// Long entries are cut for the dialog: a 60-character entry is shown as its first
				// 50 characters followed by four dots.
				if (s != null && s.length() > 50) {
					errorValue.append(s.substring(0, 50));
					errorValue.append("....");
				} else {
					errorValue.append(s);
				}
				JOptionPaneMultiLine.showMessageDialog(this
						.getTopLevelAncestor(), MessageFormat.format(message,
						errorValue.toString()), title, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Dirty when the text area was touched since the last reset or when any user is checked, so
	 * clearDirtyFlags alone does not make this false while users stay checked.
	 */
	public boolean isDirty() {
		return this.isEmailFieldDirty
				|| !this.emailItemsListModel.isEmptySelection();
	}

	/**
	 * True only when the text area is empty and no user is selected; a text of spaces alone counts
	 * as filled.
	 */
	public boolean verifySelections() {
		return this.emailField.getText().length() == 0
				&& this.emailItems.getSelectedItems().size() == 0;
	}

	public void setSelections(String additionalEmails, List<User> selectedUsers) {
		this.emailField.setText(additionalEmails);
		emailItems.setSelectedItems(selectedUsers);
		this.isEmailFieldDirty = false;
	}

	public void enableEmailSettingsFields(boolean enabled) {
		this.emailField.setEnabled(enabled);
	}

	/**
	 * Must run before the list can show users, since getAllUsersForSite reads the memento stored
	 * here.
	 */
	public void setSiteMemento(SiteMemento siteMemento) {
		this.siteMemento = siteMemento;
		this.emailItems.populateListModel(getAllUsersForSite(), null);
	}

	private List<User> getAllUsersForSite() {
		List<User> users = new ArrayList<User>();
		try {
			PrincipalService broker = (PrincipalService) context
					.getAppBusinessModel().getRemoteObject(
							PrincipalService.class, siteMemento);
			// A missing broker becomes a ServiceException so it reaches the same catch below and
			// is shown like the other failures.
			if (broker == null) {
				throw new ServiceException(
						new LocalizedMessage(
								"iss.notification.config.broker.error"));
			}
			users = broker.getAllUsersWithEmailAddresses();
		} catch (RemoteSiteException e) {
			context.showError(this, e);
		} catch (RemoteException e) {
			context.showError(this, e);
		} catch (ServiceException e) {
			context.showError(this, e);
		}
		// After any caught failure the error has been shown and the empty list is returned, so the
		// panel still fills, just with no users.
		return users;
	}
}
