/*
 * Shows license, entitlement and token compliance messages as a vertical stack of bordered rows
 * inside a scroll pane, with the controller's lower panel underneath. populatePanel, also reached
 * through setWarnings, clears the stack and rebuilds it. License messages come first, each with a
 * contact button, then entitlement and token messages with no buttons. When none of the three
 * sources has messages, a single compliant notice is shown instead. The message type picks the
 * text color and icon: information is blue, warning is black, anything else is red with the error
 * icon.
 */
package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.ButtonPanel;
import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.LicenseMessage;
import net.talvomex.rssp.licensing.EntitlementComplianceMessages;
import net.talvomex.rssp.licensing.EntitlementMessage;
import net.talvomex.rssp.licensing.TokenComplianceMessages;
import net.talvomex.rssp.licensing.TokenMessage;
import net.talvomex.util.PortableFont;

/**
 * This panel displays the license warnings on sensor
 */
public class AgentLicenseWarningPanel extends JPanel {

	/**
	 * Icon to use for messages.
	 */
	private final Icon msgIcon = ImageManager.getInstance().getLargeIcon(ImageManager.ICON_CERT_WARN);
 
	/**
	 * The error, warning and information icons come from the look and feel's option pane icons, so
	 * rows match the icons of standard message dialogs.
	 */
	private final Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon");
 
	private final Icon warningIcon = UIManager.getIcon("OptionPane.warningIcon");

	private final Icon informationIcon = UIManager.getIcon("OptionPane.informationIcon");


	/**
	 * Owner for the contact info dialog; setParentWindow can replace it after construction.
	 */
	private JDialog parent;
	private LicenseController licenseController;

	/**
	 * Panel that holds the message components.
	 */
	private JPanel viewPanel;

	/**
	 * Create the display for licensing warnings
	 *
	 * @param parent
	 * @param controller
	 */
	public AgentLicenseWarningPanel(
		JDialog parent,
		LicenseController controller) {
		// The BorderLayout puts the scrolling message stack in the center and the controller's
		// lower panel to the south.
		super(new BorderLayout());
		this.parent = parent;
		this.licenseController = controller;
		initialize();
	}

	/**
	 * Create the display
	 */
	private void initialize() {
		viewPanel = new JPanel();
		// A Y_AXIS BoxLayout stacks children top to bottom in the order they are added, so the add
		// order in populatePanel is the display order.
		viewPanel.setLayout(new BoxLayout(viewPanel, BoxLayout.Y_AXIS));

		JScrollPane messagesScrollPane = new BorderlessScrollPane(viewPanel);
		add(messagesScrollPane, BorderLayout.CENTER);
		add(licenseController.createLowerPanel(null), BorderLayout.SOUTH);
	}

	/**
	 * Create display compnent for each license message.
	 */
	public void populatePanel(
		TabContext tabContext,
		LicenseComplianceMessages stats,
		EntitlementComplianceMessages entitlementComplianceMessages,
		TokenComplianceMessages tokenComplianceMessages) {

		// Clearing first makes repeated calls replace the earlier rows instead of appending to
		// them.
		viewPanel.removeAll();

		// If any one source reports messages, all three lists are walked, so each getMessages must
		// then return a list, since its size is read without a null check.
		if (stats.hasMessages() || entitlementComplianceMessages.hasMessages() || tokenComplianceMessages.hasMessages()) {
			JPanel innerPane;
			List msgs = stats.getMessages();
			int row = 0;
			LicenseMessage msg;
			String msgText;
			JPanel buttonPane;
			// Each license message gets its own row, with its contact button placed in the row's
			// EAST slot.
			for (; row < msgs.size(); row++) {
				msg = (LicenseMessage) msgs.get(row);
				// Trimming keeps leading or trailing whitespace from adding blank space to the
				// wrapped text area.
				msgText = msg.getLicenseMsg().trim();
				innerPane = createLicenseMessagePanel(msg, msgText);

				buttonPane = new ButtonPanel(createButtonActions(tabContext, msg), 1);

				innerPane.add(buttonPane, BorderLayout.EAST);
				viewPanel.add(innerPane);
			}
			msgs = entitlementComplianceMessages.getMessages();
			EntitlementMessage msgEn;
			// Entitlement rows get no button panel, only the icon and the text.
			for (int i = 0; i < msgs.size(); i++) {
				msgEn = (EntitlementMessage) msgs.get(i);
				msgText = msgEn.getEntitlementMsg().trim();
				innerPane = createEntitlementMessagePanel(msgEn, msgText);
				viewPanel.add(innerPane);
			}
			msgs = tokenComplianceMessages.getMessages();
			TokenMessage msgToken;
			for (int i = 0; i < msgs.size(); i++) {
				msgToken = (TokenMessage) msgs.get(i);
				msgText = msgToken.getTokenMsg().trim();
				innerPane = createTokenMessagePanel(msgToken, msgText);
				viewPanel.add(innerPane);
			}
			// The container may already be on screen, so revalidate makes the layout pick up the
			// rows just added.
			viewPanel.revalidate();
		}else {
			// Reached only when no source has messages; the notice uses black text and the
			// certificate icon msgIcon.
			viewPanel.add(
				createNotificationMessageComponent(
					I18n.getInstance().getI18n("Common.License.Compliant"),
					Color.black,
					msgIcon));
		}
	}

	

	/**
	 * License messages have only two looks: a warning gets black text and the warning icon, and
	 * anything else gets red text and the error icon.
	 */
	private JPanel createLicenseMessagePanel(LicenseMessage msg, String msgText){
		if (msg.isWarningMessage()) {
			return createNotificationMessageComponent(msgText, Color.BLACK, warningIcon);
		}
	
		return createNotificationMessageComponent(
			msgText,
			Color.RED,
			errorIcon);
	}
	

	/**
	 * Information is tested before warning, so a message that reports both is shown in blue with
	 * the information icon.
	 */
	private JPanel createEntitlementMessagePanel(EntitlementMessage msg, String msgText){
		if (msg.isInformationMessage()) {
			return createNotificationMessageComponent(msgText, Color.BLUE, informationIcon);
		}else if (msg.isWarningMessage()) {
			return createNotificationMessageComponent(msgText, Color.BLACK, warningIcon);
		}
	
		return createNotificationMessageComponent(
			msgText,
			Color.RED,
			errorIcon);
	}

	/**
	 * Token messages use the same mapping as entitlement messages: information, then warning, then
	 * error.
	 */
	private JPanel createTokenMessagePanel(TokenMessage msg, String msgText){
		if (msg.isInformationMessage()) {
			return createNotificationMessageComponent(msgText, Color.BLUE, informationIcon);
		}else if (msg.isWarningMessage()) {
			return createNotificationMessageComponent(msgText, Color.BLACK, warningIcon);
		}

		return createNotificationMessageComponent(
			msgText,
			Color.RED,
			errorIcon);
	}

	/**
	 * Builds one row: a light gray line border around a horizontal box holding a 10-pixel strut,
	 * the icon label, a 20-pixel strut, the text and a closing 20-pixel strut.
	 */
	private JPanel createNotificationMessageComponent(String msgText, Color textColor, Icon messageIcon){
		JPanel innerPane = new JPanel(new BorderLayout());
		innerPane.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));

		JLabel warningLabel =
			new JLabel("", messageIcon, SwingConstants.LEFT);

		// The 3 rows by 45 columns set the area's preferred size, and word wrapping breaks long
		// text only between words.
		JTextArea warningValue = new JTextArea(msgText, 3, 45);
		warningValue.setFont(PortableFont.incrementSizeBy(2));
		warningValue.setLineWrap(true);
		warningValue.setWrapStyleWord(true);
		// Copying the panel's background and turning off editing makes the text area look like a
		// label.
		warningValue.setBackground(this.getBackground());
		warningValue.setForeground(textColor);
		warningValue.setEditable(false);

		Box messagePane = Box.createHorizontalBox();
		messagePane.add(Box.createHorizontalStrut(10));
		messagePane.add(warningLabel);
		messagePane.add(Box.createHorizontalStrut(20));
		messagePane.add(warningValue);
		messagePane.add(Box.createHorizontalStrut(20));

		innerPane.add(messagePane, BorderLayout.CENTER);
		
		return innerPane;
	}

	/**
	 * Button actions for a license message; the contact button is disabled
	 * for license type 1 or when there are no contacts.
	 *
	 * @param tabContext
	 * @param msg
	 * @return
	 */
	private Action[] createButtonActions(TabContext tabContext, LicenseMessage msg) {
		// The contact list is read once here and captured by the action for use when the button is
		// pressed.
		List contacts = msg.getContact();

		Action showContact =
			new AbstractAction(I18n.getInstance().getI18n("ContactInfoDialog.Contact")) {
				public void actionPerformed(ActionEvent evt) {
					// The parent field is read when the button is pressed, so a later
					// setParentWindow call also affects buttons that were built earlier.
					AgentLicenseContactInfoDialog dlg = new AgentLicenseContactInfoDialog(tabContext, parent, contacts, null);
					dlg.showDialog();
				}
			};
		// License type 1 disables the button even when contacts exist; for other types it is
		// disabled when the list is null or empty.
		if (msg.getLicenseType() == 1) {
			showContact.setEnabled(false);
		}else if(contacts == null || contacts.size() == 0){
			showContact.setEnabled(false);
		}

		return new Action[] { showContact };
	}

	/**
	 * Set the warning messages generated by the license calculation to be displayed.
	 */
	public void setWarnings(
		TabContext tabContext,
		LicenseComplianceMessages licenseComplianceMessages,
		EntitlementComplianceMessages entitlementComplianceMessages,
		TokenComplianceMessages tokenComplianceMessages) {

		// This delegates straight to populatePanel, so it has the same clear-and-rebuild effect.
		populatePanel(tabContext, licenseComplianceMessages, entitlementComplianceMessages, tokenComplianceMessages);
	}

	/**
	 * Hang on to the parent window for use as a blocking dialog
	 */
	public void setParentWindow(AbstractBlockingDialog parent) {
		// Only the owner of contact dialogs opened after this call changes; rows already shown are
		// not rebuilt.
		this.parent = parent;
	}
}
