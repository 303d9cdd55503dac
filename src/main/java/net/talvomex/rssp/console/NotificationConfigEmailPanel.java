package net.talvomex.rssp.console;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.JLabelArea;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.PrincipalService;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.EmailUtil;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

// Panel for the email notification settings of a site, such as the SMTP server,
// the system email and the recipients of notification emails.
// 
// This implements the ActionListener so that the enableEmailButton can enable 
// and disable the email notification fields.
//
public class NotificationConfigEmailPanel extends JPanel
				implements ActionListener, ItemListener {
	
	// Instance data
	//
	private AppContext context;

	private JCheckBox enableEmailButton;
	
	private JComboBox siteComboBox;
	
	private JTextField smtpField;

	private JTextField sysEmailField;
	
	private boolean isSmtpDirty;
	private boolean isEmailNotifyDirty;
	private boolean isSysEmailNotifyDirty;
	
	// Constants
	//
	private static final double SMALL_VERTICAL_SPACER = 5.0d;	
	/**
	 * The label-to-field gap matches the vertical spacing between rows.
	 */
	private static final double HORIZONTAL_SPACER = SMALL_VERTICAL_SPACER;	
	
	EmailAddressConfigPanel emailAddressPanel;
	
	// Construct the panel.
	//
	public NotificationConfigEmailPanel(AppContext context) {
		this.context = context;
		init();
	}	// ctor
	
	// Laid out using a TableLayout.
	//
	private void init() {
		
		// + - - - - - - - - - - - - +
		// |  USAGE TEXT             |
		// + - - - - - - - - - - - - +
		// | COMBO BOX W/ SITES      |
		// + - - - - - - - - - - - - +
		// | HIGH CHECKBOX           |
		// + - - - - - - - - - - - - +
		// | SMTP SERVER             |
		// + - - - - - - - - - - - - +
		// | SYSTEM EMAIL            |
		// + - - - - - - - - - - - - +
		// | EMAIL RECIPIENTS        |
		// + - - - - - - - - - - - - +
		double[][] sizes = { 
			{ TableLayout.FILL, },                                  		
			{ TableLayout.PREFERRED, SMALL_VERTICAL_SPACER, TableLayout.PREFERRED,
				SMALL_VERTICAL_SPACER, TableLayout.PREFERRED,
				SMALL_VERTICAL_SPACER, TableLayout.PREFERRED,
				SMALL_VERTICAL_SPACER, TableLayout.PREFERRED,
				SMALL_VERTICAL_SPACER, TableLayout.PREFERRED } };
		// Even rows hold the six components in order. Odd rows are the fixed 5-pixel spacers.
		setLayout(new TableLayout(sizes));
		
		JLabelArea usageText = new JLabelArea(I18n.getInstance().getI18n("iss.config.notifications.email.usage"));
		add(usageText, "0,0");

		siteComboBox = new JComboBox(new Object[] {I18n.getInstance().getI18n("iss.config.notifications.email.selectASite")});
		// Only sites where the user has MANAGE_HEALTH permission and is authenticated are listed.
		// Other sites cannot be selected here at all.
		for (SiteMemento siteMemento : getAllSites()) {
			boolean enable = isPermissionGranted(siteMemento) &&
				isSiteAuthenticated(siteMemento);
			if (enable) {
				siteComboBox.addItem(siteMemento);
			}
		}
		siteComboBox.addItemListener(this);
		add(siteComboBox, "0,2");
		
		enableEmailButton = new JCheckBox(I18n.getInstance().getI18n("iss.config.notifications.email.high"));
		enableEmailButton.addActionListener(this);
		add(enableEmailButton, "0,4");
		
		JPanel SMTPServerPanel = createSMTPServerPanel();
		add(SMTPServerPanel, "0,6");
		
		JPanel systemEmailPanel = createSystemEmailPanel();
		add(systemEmailPanel, "0,8");
		
		emailAddressPanel = new EmailAddressConfigPanel(context);
		add(emailAddressPanel, "0,10");
		
		// The checkbox and every field start disabled and stay so until a real site is selected.
		enableEmailNotifyButtons(false);
		enableEmailSettingsFields(false);

	} // init()
	
	// Create the panel holding the SMTP server label and field.
	//
	public JPanel createSMTPServerPanel() {

		// + - - - - - - - - - - - - - - - - - - - - - +
		// |  Text Message  |  text field                |
		// + - - - - - - - - - - - - - - - - - - - - - +
		
		double[][] sizes = { 
				{ TableLayout.PREFERRED, HORIZONTAL_SPACER, TableLayout.FILL},
				{ TableLayout.PREFERRED }
		};
		// Column 0 sizes to the label, column 1 is the gap and column 2 gives the text field the
		// remaining width.
		JPanel panel = new JPanel(new TableLayout(sizes));
		
		// Create SMTP server field
		smtpField = new JTextField(30);
		// Any key press marks the SMTP field dirty, even one that leaves the text unchanged. Text
		// changed without a key press does not set the flag.
		smtpField.addKeyListener(new KeyAdapter(){ public void keyPressed(KeyEvent e) { isSmtpDirty = true;}});
		
		panel.add(new JLabel(I18n.getInstance().getI18n("iss.config.notifications.email.smtpServer")), "0,0");
		panel.add(smtpField, "2,0");

		return panel;
		
	} // createSMTPServerPanel()
	
	// Create the panel holding the system email label and field.
	//
	public JPanel createSystemEmailPanel() {

		// + - - - - - - - - - - - - - - - - - - - - - +
		// |  Text Message  |  text field                |
		// + - - - - - - - - - - - - - - - - - - - - - +
		
		double[][] sizes = { 
			{ TableLayout.PREFERRED, HORIZONTAL_SPACER, TableLayout.FILL},
			{ TableLayout.PREFERRED }
		};
		JPanel panel = new JPanel(new TableLayout(sizes));
		
		// Create system email field
		sysEmailField = new JTextField(30);
		// Same rule as the SMTP field: a key press, not a text change, sets the flag that
		// saveEmailConfiguration() checks.
		sysEmailField.addKeyListener(new KeyAdapter(){ public void keyPressed(KeyEvent e) { isSysEmailNotifyDirty = true;}});
		
		panel.add(new JLabel(I18n.getInstance().getI18n("iss.config.notifications.email.systemEmail")), "0,0");
		panel.add(sysEmailField, "2,0");

		return panel;
		
	} // createSystemEmailPanel()

	
	public boolean verifySelections() {
		
		// The address panel's own check runs first and whether or not notifications are enabled.
		if (!emailAddressPanel.verifyEmails()) {
			return false;
		}
		
		// If email notifications turned on, the SMTP server, the system email
		// and the recipients must be valid.
		if (enableEmailButton.isSelected()) {
			
			// Check the smtp server string
			String smtp = smtpField.getText().trim();
			
			// make sure there is a server name
			if (smtp.length() == 0 || smtp.charAt(0) == '<') {
				
				String message = I18n.getInstance().getI18n("iss.config.notifications.email.emptySMTPHostString");
				String title = I18nCommon.ERROR.getString();
				
				JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), message, title, JOptionPane.ERROR_MESSAGE);
				smtpField.setText("");
				
				return false;
				
			} else if (smtp.length() > 256) {
				String message = I18n.getInstance().getI18n("iss.config.notifications.email.longSMTPHostString");
				String title = I18nCommon.ERROR.getString();
				
				JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), message, title, JOptionPane.ERROR_MESSAGE);
				
				return false;
			
			// Check for special characters, etc.
			} else if (!EmailUtil.validateSMTPHostString(smtp)) {
				
				String message = I18n.getInstance().getI18n("iss.config.notifications.email.badSMTPHostString");
				String title = I18nCommon.ERROR.getString();
				
				// The localized message takes the rejected host as its {0} argument.
				JOptionPaneMultiLine.showMessageDialog(getParent(), MessageFormat.format(message, smtp), title, 
						JOptionPane.ERROR_MESSAGE);
				
				return false;
			}

			String sysEmail = sysEmailField.getText().trim();
			if (StringUtil.isNullOrEmpty(sysEmail) || !EmailUtil.validateEmail(sysEmail)) {
				
				String message = I18n.getInstance().getI18n("iss.config.notifications.email.badSystemEmail");
				String title = I18nCommon.ERROR.getString();
				
				StringBuffer errorValue = new StringBuffer();
				// Long addresses are cut for the dialog. For example, a 60-character entry shows
				// its first 50 characters followed by "....".
				if (sysEmail != null && sysEmail.length() > 50) {
					errorValue.append(sysEmail.substring(0, 50));
					errorValue.append("....");
				} else {
					errorValue.append(sysEmail);
				}
				
				JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), MessageFormat.format(message, errorValue.toString()), title, 
						JOptionPane.ERROR_MESSAGE);
								
				return false;
				
			// Validate the users and addresses
			} else if (emailAddressPanel.verifySelections()) {
				
				String title = I18nCommon.ERROR.getString();
				
				JOptionPaneMultiLine.showMessageDialog(getTopLevelAncestor(), 
							"You must select or enter at least one email address", title, 
						JOptionPane.ERROR_MESSAGE);
								
				return false;
				
			}
		}
		
		return true;
		
	} // verifySelections()
	
	// Load the email settings of the given site into the fields.
	//
	private void updateEmailFields(SiteMemento siteMemento) {
		

		// Enable the email notification buttons
		enableEmailNotifyButtons(true);
		
		// check if email is on or off, and select the appropriate button
		String notify = getEmailNotify(siteMemento);
		// A null, empty or "none" value (any case) means notifications are off. Any other value
		// turns the checkbox on.
		if (notify == null || notify.length() == 0 ||
				notify.equalsIgnoreCase("none")) {
			enableEmailButton.setSelected(false);
		} else {
			enableEmailButton.setSelected(true);
			// Only the on branch enables the settings fields here. The off branch leaves them in
			// their current state.
			enableEmailSettingsFields(true);
		}

		// Get the addresses
		emailAddressPanel.setSiteMemento(siteMemento);
		// The memento must be set before the selections so the address panel works against this
		// site.
		emailAddressPanel.setSelections(getAdditionalEmails(siteMemento), 
				getSelectedUsers(siteMemento));
		
		// Copy SMTP server info
		smtpField.setText(getSMTPServerForSite(siteMemento));
		
		// Copy system email info
		sysEmailField.setText(getSystemEmailForSite(siteMemento));
		
		// setText() fires no key events, so loading a site never sets the dirty flags. Resetting
		// them here makes them track only user edits made after this load.
		isSmtpDirty = false;
		isEmailNotifyDirty = false;
		isSysEmailNotifyDirty = false;
		
	} // updateEmailFields()
	
	// Enable/disable the email notification checkbox.
	//
	private void enableEmailNotifyButtons(boolean enabled) {
		enableEmailButton.setEnabled(enabled);
	}
	
	// Enable/disable the email settings fields.
	//
	private void enableEmailSettingsFields(boolean enabled) {
		emailAddressPanel.enableEmailSettingsFields(enabled);
		smtpField.setEnabled(enabled);
		sysEmailField.setEnabled(enabled);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	// ACTION LISTENER
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	
	// Handle the email notification checkbox.
	//
	public void actionPerformed(ActionEvent e) {
		
		// Enable/disable the settings panel
		if (e.getSource() == enableEmailButton) {
			
			if (enableEmailButton.isSelected()) {
				// Both checking and unchecking count as a change, so the notify state is written
				// on the next save.
				isEmailNotifyDirty = true;
				enableEmailSettingsFields(true);
			} else {
				isEmailNotifyDirty = true;
				enableEmailSettingsFields(false);
			}
		} 
		
	} // actionPerformed()
	


	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	// ITEM LISTENER
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	
	@Override
	public void itemStateChanged(ItemEvent e) {

		JComboBox cb = (JComboBox)e.getSource();

		// select different site -- Update ui
		if (e.getStateChange() == ItemEvent.SELECTED) {
			
			// Index 0 is always the "select a site" entry added first in init(), so it never holds
			// a SiteMemento and the fields are cleared instead of loaded.
			if (cb.getSelectedIndex() == 0) {
				
				// clear the fields and disable them because no site selected
				enableEmailSettingsFields(false);
				enableEmailNotifyButtons(false);

				smtpField.setText("");
				sysEmailField.setText("");
				// Clears the address panel so a later site does not start with the previous site's
				// selections.
				emailAddressPanel.clearSelection();
				
			} else {
				// get the selected site memento
				SiteMemento siteMemento = (SiteMemento)cb.getSelectedItem();
				updateEmailFields(siteMemento);
			}
			
		// deselect other site -- check if they made changes and save them
		} else if (e.getStateChange() == ItemEvent.DESELECTED) {

			// don't process the "select a site" pseudo-site.
			if (!(e.getItem() instanceof SiteMemento)) {
				// JComboBox fires DESELECTED for the old item before SELECTED for the new one.
				// That order lets the old site's unsaved edits be offered for saving here, before
				// updateEmailFields() reloads the fields and resets the dirty flags. Moving off
				// the placeholder has nothing to save.
				return;
			}
			
			SiteMemento siteMemento = (SiteMemento) e.getItem();
			
			// check if there are changes to be saved
			if (emailAddressPanel.isDirty() || isSmtpDirty || isEmailNotifyDirty || isSysEmailNotifyDirty) {
				
				int result = JOptionPaneMultiLine.showConfirmDialog(getTopLevelAncestor(),
						I18n.getInstance().getI18n("iss.config.notifications.email.save"));

				if (result == JOptionPane.YES_OPTION) {					
					saveEmailConfiguration(siteMemento);
				// After saving, nothing further is done for this deselection.
				return;
				}
			}
		
		}
		
	} // itemStateChanged()
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
	// CONVENIENCE METHODS
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

	// Checks if user is authenticated for the given site.
	//
	private boolean isSiteAuthenticated(SiteMemento siteMemento) {
		return context.getAppBusinessModel().getSite(siteMemento).isAuthenticated();
	}	// isSiteAuthenticated()
	
	// Checks if user has permission to manage health for the given site.
	//
	private boolean isPermissionGranted(SiteMemento siteMemento) {
		try {
			return context.getAppBusinessModel().isPermissionGrantedGlobal(
					siteMemento, PermissionUtil.MANAGE_HEALTH);			
		} catch (ServiceException e) {
			Logger.getLogger(getClass()).
				error("Service exception while attempting to read manage health permissions", e);				
			// A failed permission lookup is logged and counts as not granted, which hides that
			// site from the combo box.
			return false;
		}
	}	// isPermissionGranted()

	// Gets a list of all sites.
	//
	private List<SiteMemento> getAllSites() {
		return context.getAppBusinessModel().getSiteList();
	}	// getAllSites()


	
	// Gets a comma separated string of the additional email addresses
	// for the given site.
	//
	private String getAdditionalEmails(SiteMemento siteMemento) {
		String emails = "";
		
		// get notification broker
		try {
			SiteNotificationBroker broker = (SiteNotificationBroker)
				context.getAppBusinessModel().
					getRemoteObject(SiteNotificationBroker.class, siteMemento);
		
			if (broker == null) {
				// A missing broker is turned into a ServiceException, so it reaches the same error
				// dialog as a remote failure.
				throw new ServiceException(
						new LocalizedMessage("iss.notification.config.broker.error"));
			}
		
			emails = broker.getNotificationAdditionalEmails();
			
		} catch (net.talvomex.rssp.remote.RemoteSiteException e) {
			context.showError(this, e);
		} catch (ServiceException e) {
			context.showError(this, e);
		}
		// On any broker failure the error is shown and "" is returned, so the panel still loads
		// with an empty value.
		return emails;
	}
	
	// Gets a List<User> of the existing users whose emails are selected for the given site.
	
	private List<User> getSelectedUsers(SiteMemento siteMemento) {
		List<User> selectedUsers = new ArrayList<User>();
		
		// get notification broker for site
		try {
			SiteNotificationBroker broker = (SiteNotificationBroker)
				context.getAppBusinessModel().
					getRemoteObject(SiteNotificationBroker.class, siteMemento);
		
			if (broker == null) {
				throw new ServiceException(
						new LocalizedMessage("iss.notification.config.broker.error"));
			}
		
			List<String> emails = broker.getNotificationEmails();
			
			// get principal service broker for site
			PrincipalService pBroker = (PrincipalService)
				context.getAppBusinessModel().
					getRemoteObject(PrincipalService.class, siteMemento);
			
			if (pBroker == null) {
				throw new ServiceException(
						new LocalizedMessage("iss.notification.config.broker.error"));
			}
			
			// get all users with email addresses
			List<User> users = pBroker.getAllUsersWithEmailAddresses();

			// Check if any of the users' emails matches against the email configurations
			for (User user : users) {
				// Matching is by exact string membership in the site's email list. A user whose
				// address differs only in case or spacing is not shown as selected.
				if (emails.contains(user.getEmail())) {
					selectedUsers.add(user);
				}
			}
		} catch (net.talvomex.rssp.remote.RemoteSiteException e) {
			context.showError(this, e);
		} catch (ServiceException e) {
			context.showError(this, e);
		} catch (RemoteException e) {
			context.showError(this, e);
		}
		// On failure the users found so far, possibly none, are returned after the error is shown.
		return selectedUsers;
	}	// getSelectedUsers()
	
	// Get the site's email notification settings.
	//
	private String getEmailNotify(SiteMemento siteMemento) {
		String notify = null;
		try {
			SiteNotificationBroker broker = (SiteNotificationBroker)
				context.getAppBusinessModel().
					getRemoteObject(SiteNotificationBroker.class, siteMemento);
		
			if (broker == null) {
				throw new ServiceException(
						new LocalizedMessage("iss.notification.config.broker.error"));
			}
			
			notify = broker.getEmailNotify();
			
			} catch (net.talvomex.rssp.remote.RemoteSiteException e) {
				context.showError(this, e);
			} catch (ServiceException e) {
				context.showError(this, e);
		}
		// Null is returned when the broker fails, which updateEmailFields() treats as
		// notifications off.
		return notify;

	} // getEmailNotify()

	// Gets a string of the SMTP server for the given site.
	//
	private String getSMTPServerForSite(SiteMemento siteMemento) {
		
		String address = "";
		
		try {
			// get ticketing broker
			TicketingBroker tBroker = (TicketingBroker)
				context.getAppBusinessModel().
					getRemoteObject(TicketingBroker.class, siteMemento);
		
			if (tBroker == null) {
				throw new ServiceException(
						new LocalizedMessage("iss.notification.config.broker.error"));
			}
			
			address = tBroker.getEmailServerAddress();
				
		} catch (net.talvomex.rssp.remote.RemoteSiteException e) {
			context.showError(this, e);
		} catch (ServiceException e) {
			context.showError(this, e);
		}
		
		return address.trim();
				
	} // getSMTPServerForSite()

	// Gets a string of the system email for the given site.
	//
	private String getSystemEmailForSite(SiteMemento siteMemento) {
		
		String address = "";
		
		try {
			// get ticketing broker
			TicketingBroker tBroker = (TicketingBroker)
				context.getAppBusinessModel().
					getRemoteObject(TicketingBroker.class, siteMemento);
		
			if (tBroker == null) {
				throw new ServiceException(
						new LocalizedMessage("iss.notification.config.broker.error"));
			}
			
			address = tBroker.getSystemEmail();
			
		} catch (net.talvomex.rssp.remote.RemoteSiteException e) {
			context.showError(this, e);
		} catch (ServiceException e) {
			context.showError(this, e);
		}
		
		return address.trim();
				
	} // getSystemEmailForSite()

	/**
	 * Saves the email configuration for the selected site.
	 */
	public void saveEmailConfiguration() {		
		// Nothing is saved while the placeholder entry is selected.
		Object selectedItem = siteComboBox.getSelectedItem();
		if (selectedItem instanceof  SiteMemento) {
			saveEmailConfiguration((SiteMemento) selectedItem);
		}	
	}
	
	/**
	 * Saves the changed email notification state, email addresses, SMTP server
	 * and system email for the given site.
	 */
	public void saveEmailConfiguration(SiteMemento siteMemento) {
		
		// If either entity changed, save changes for entity.
		if (emailAddressPanel.isDirty() || isEmailNotifyDirty)
		{		
			// Save email notifications and users' email addresses
			try {
				// get notification broker
				SiteNotificationBroker broker = (SiteNotificationBroker)
					context.getAppBusinessModel().
						getRemoteObject(SiteNotificationBroker.class, siteMemento);
			
				if (broker == null) {
					throw new ServiceException(
							new LocalizedMessage("iss.notification.config.broker.error"));
				}
				
				// write notification state to site
				if (isEmailNotifyDirty)
				{
					// "none" is the off value that updateEmailFields() reads back. The trailing
					// space in the on value is part of the string written to the site.
					String notify = "none";
					if (enableEmailButton.isSelected()) {
						notify = "Critical or High ";
					}
					broker.setEmailNotify(notify);
					// Each dirty flag is cleared only after its write returns. If the broker call
					// throws, the flag stays set and the change is offered again on the next save
					// or site switch.
					isEmailNotifyDirty = false;
				}
				
				// write additional and selected email addresses
				if (emailAddressPanel.isDirty())
				{
					String additionalEmails = emailAddressPanel.getAdditionalEmails();
					if (!StringUtil.isNullOrEmpty(additionalEmails))
					{
						broker.setNotificationAdditionalEmails(additionalEmails);
					}
					else
					{
						broker.setNotificationAdditionalEmails("");
					}
					
					List<User> users = emailAddressPanel.getSelectedUsers();
					List<String> emails = new ArrayList<String>();				
					if (users != null && !users.isEmpty())
					{
						for (User user : users) {
							emails.add(user.getEmail());
						}
					}
					broker.setNotificationEmails(emails);
					// Clears the address panel's dirty state only when the write block finished
					// without an exception.
					emailAddressPanel.clearDirtyFlags();
				}
				
			} catch (net.talvomex.rssp.remote.RemoteSiteException e) {
				context.showError(this, e);
			} catch (ServiceException e) {
				context.showError(this, e);			
			}
		}
		
		// save smtp address change
		if (isSmtpDirty) {
			// The SMTP and system email saves each fetch their own broker and catch their own
			// errors. A failure in one does not stop the other, or the notification save above.
			try {
				// get ticketing broker
				TicketingBroker broker = (TicketingBroker)
					context.getAppBusinessModel().
						getRemoteObject(TicketingBroker.class, siteMemento);
			
				if (broker == null) {
					throw new ServiceException(
							new LocalizedMessage("iss.notification.config.broker.error"));
				}
				
				broker.saveEmailServerAddress(smtpField.getText().trim());
				// Cleared only after saveEmailServerAddress() returns, so a failed save stays
				// pending.
				isSmtpDirty = false;
			} catch (net.talvomex.rssp.remote.RemoteSiteException e) {
				context.showError(this, e);
			} catch (ServiceException e) {
				context.showError(this, e);			
			}

		}

		// save system email change
		if (isSysEmailNotifyDirty) {
			try {
				// get ticketing broker
				TicketingBroker broker = (TicketingBroker)
					context.getAppBusinessModel().
						getRemoteObject(TicketingBroker.class, siteMemento);
			
				if (broker == null) {
					throw new ServiceException(
							new LocalizedMessage("iss.notification.config.broker.error"));
				}
				
				broker.saveSystemEmail(sysEmailField.getText().trim());
				// Cleared only after saveSystemEmail() returns, so a failed save stays pending.
				isSysEmailNotifyDirty = false;
				
			} catch (net.talvomex.rssp.remote.RemoteSiteException e) {
				context.showError(this, e);
			} catch (ServiceException e) {
				context.showError(this, e);			
			}
		}

	} // saveEmailConfiguration()
	
}	// class NotificationConfigEmailPanel
