/*
 * Shows one license contact at a time as read-only label and value rows, with Previous and Next
 * buttons and an "n / total" position label for paging through a list of contacts. The two actions
 * share the list and the currentIndex field. Each one moves the index, toggles the other's enabled
 * state and calls setNewContactInfo to refill the nine text fields. The fields are created once
 * while the panel is built, filled from the first contact or from a new
 * LicenseServiceContactInfoImpl when there is no list. After that they are only updated in place.
 */
package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.talvomex.gui.ButtonPanel;
import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.cml.LicenseServiceContactInfoImpl;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.LicenseContactInfo;
import net.talvomex.util.PortableFont;

/**
* Contact info panel
*/
public class LicenseContactInfoPanel extends JPanel {
	private LicenseContactInfo contact;
	private List contacts;
	/**
	 * Zero-based index of the contact on screen. It starts at 0, and the navigation actions keep
	 * it between 0 and contacts.size() - 1.
	 */
	private int currentIndex;
	private JTextField addressValue;
	private JTextField cityValue;
	private JTextField postCodeValue; 
	private JTextField countryValue;
	private JTextField emailValue;
	private JTextField phoneValue;
	private JTextField faxValue;
	private JTextField webUrlValue;
	private JTextField ocnValue; 
	private AbstractAction previousAction;
	private AbstractAction nextAction;
	private JLabel positionLabel;
	private final Font labelFont = PortableFont.multiplySizeBy(1.1f).deriveFont(Font.BOLD);

	public LicenseContactInfoPanel(LicenseContactInfo contactIn) {
		contact = contactIn;

		initialize();
	}
	
	public LicenseContactInfoPanel(List contactsIn) {
		contacts = contactsIn;
		
		initialize();
	}
	
	/**
	 * Only the list reference is replaced. currentIndex, the position label, the fields and the
	 * button states stay as they were until setNewContactInfo is called.
	 */
	public void setContacts(List contactsIn) {
		contacts = contactsIn;
	}
	
	/**
	 * Fetches the contact at index from the current list and copies its nine values into the
	 * existing text fields. It then shows the 1-based position: index 2 of 5 gives "3 / 5".
	 * currentIndex and the button states are left alone, and index must be valid for the list,
	 * since it goes straight to get.
	 */
	public void setNewContactInfo(int index) {
		contact = (LicenseContactInfo) contacts.get(index);
		
		addressValue.setText(contact.getAddress());
		cityValue.setText(contact.getCity());
		postCodeValue.setText(contact.getPostalCode());
		countryValue.setText(contact.getCountry());
		emailValue.setText(contact.getEmail());
		phoneValue.setText(contact.getPhone());
		faxValue.setText(contact.getFax());
		webUrlValue.setText(contact.getWebUrl());
		ocnValue.setText(contact.getOCN());

		positionLabel.setText((index + 1) + " / " + contacts.size());
	}
	
	public List getAllContactInfo() {
		return contacts;
	}
	
	/**
	 * The action panel and contact panel are built first, so the actions and fields exist. The
	 * position label stays blank for a null or empty list. Otherwise it starts at "1 / size",
	 * matching the first contact that createContactPanel shows.
	 */
	private void initialize() {
		JPanel actionPanel = createActionPanel();
		JPanel middlePanel = createContactPanel();
		
		JPanel upperPanel = new JPanel();
		upperPanel.add(actionPanel);
		
		positionLabel = new JLabel();
		if (contacts != null && contacts.size() > 0) {
			positionLabel.setText("1 / " + contacts.size());
		}
		
		upperPanel.add(positionLabel);
		
		setLayout(new BorderLayout());
		add(upperPanel, BorderLayout.NORTH);
		// The field grid sits in a scroll pane in the centre, so the nine rows can be scrolled
		// when the panel is too small to show them.
		add(new JScrollPane(middlePanel), BorderLayout.CENTER);
	}
	
	private JPanel createActionPanel() {
		// Steps back one contact and does nothing at index 0. Reaching index 0 disables this
		// action. Next is re-enabled, because after a step back there is always a later contact.
		previousAction = new AbstractAction(I18n.getInstance().getI18n("LicenseContactInfoPanel.Previous")) {
			public void actionPerformed(ActionEvent evt) {
				if(currentIndex == 0) {
					return;
				} else {
					currentIndex--;
				}
				
				if(currentIndex == 0) {
					// setEnabled is the anonymous action's own method here, so this disables
					// Previous, not the panel.
					setEnabled(false);
				}
				
				nextAction.setEnabled(true);
				
				setNewContactInfo( currentIndex );
			}
		};
		// Previous starts disabled because the first contact is shown at index 0.
		previousAction.setEnabled(false);
		
		// Works like Previous in the other direction. At the last index it does nothing, reaching
		// the last index disables Next, and Previous is re-enabled. With 3 contacts, two clicks
		// move the index from 0 to 2 and disable Next.
		nextAction = new AbstractAction(I18n.getInstance().getI18n("LicenseContactInfoPanel.Next")) {
			public void actionPerformed(ActionEvent evt) {
				if(currentIndex == (contacts.size() -1)) {
					return;
				} else {
					currentIndex++;
				}
				
				if(currentIndex == (contacts.size() -1)) {
					setEnabled(false);
				}
				
				previousAction.setEnabled(true);
				
				setNewContactInfo( currentIndex );
			}
		};
		
		// Next is enabled only when there are at least two contacts; a null list counts as none.
		if(contacts == null || contacts.size() <= 1) {
			nextAction.setEnabled(false);
		} else {
			nextAction.setEnabled(true);
		}
		
		AbstractAction[] actions = new AbstractAction[2];
		actions[0] = previousAction;
		actions[1] = nextAction;
		
		ButtonPanel panel = new ButtonPanel( actions );
		
		// The tooltips assume getButtons returns the buttons in the order of the actions array:
		// Previous first, then Next.
		JButton[] buttons = panel.getButtons();
		buttons[0].setToolTipText(I18n.getInstance().getI18n("LicenseContactInfoPanel.Previous.Tip"));
		buttons[1].setToolTipText(I18n.getInstance().getI18n("LicenseContactInfoPanel.Next.Tip"));
		
		return panel;
	}
	
	private JPanel createContactPanel() {
		// This local variable shadows the contact field, which is not touched here.
		LicenseContactInfo contact = null;
		
		if(contacts != null && contacts.size() > 0) {
			contact = (LicenseContactInfo) contacts.get(0);
		} else {
			// Without contacts, the rows are still created and are filled from a new
			// LicenseServiceContactInfoImpl.
			contact = new LicenseServiceContactInfoImpl();
		}
		
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(5,5,5,5);
		
		JLabel addressLabel = createFieldLabel("StreetAddress");
		addressValue = createTextField(contact.getAddress());
		
		JLabel cityLabel = createFieldLabel("City");
		cityValue = createTextField(contact.getCity());
		
		JLabel postCodeLabel = createFieldLabel("PostalCode");
		postCodeValue = createTextField(contact.getPostalCode());
		
		JLabel countryLabel = createFieldLabel("Country");
		countryValue = createTextField(contact.getCountry());
		
		JLabel emailLabel = createFieldLabel("Email");
		emailValue = createTextField(contact.getEmail());
		
		JLabel phoneLabel = createFieldLabel("Phone");
		phoneValue = createTextField(contact.getPhone());
		
		JLabel faxLabel = createFieldLabel("Fax");
		faxValue = createTextField(contact.getFax());
		
		JLabel webUrlLabel = createFieldLabel("WebUrl");
		webUrlValue = createTextField(contact.getWebUrl());
		
		JLabel ocnLabel = createFieldLabel("OCN");
		ocnValue = createTextField(contact.getOCN());
		
		// Each call takes the next row, so the order of these calls sets the top-to-bottom order
		// of the fields.
		int y = 0;
		
		addFieldToPanel(panel, addressLabel, addressValue, y++, insets);
		addFieldToPanel(panel, cityLabel, cityValue, y++, insets);
		addFieldToPanel(panel, postCodeLabel, postCodeValue, y++, insets);
		addFieldToPanel(panel, countryLabel, countryValue, y++, insets);
		addFieldToPanel(panel, emailLabel, emailValue, y++, insets);
		addFieldToPanel(panel, phoneLabel, phoneValue, y++, insets);
		addFieldToPanel(panel, faxLabel, faxValue, y++, insets);
		addFieldToPanel(panel, webUrlLabel, webUrlValue, y++, insets);
		addFieldToPanel(panel, ocnLabel, ocnValue, y++, insets);
		
		return panel;
	}

	/**
	 * Each row has three columns: a 20-pixel spacer in column 0, the label in column 1 and the
	 * value in column 2. All three are left-aligned, unstretched and have weight 0.
	 */
	private void addFieldToPanel(JPanel panel, JLabel fieldLabel, JTextField field, int y, Insets insets) {
		SwingUtils.addUsingConstraints(Box.createRigidArea(new Dimension(20, 0)), 
				panel, 0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
				0, GridBagConstraints.NONE, 0, insets);

		SwingUtils.addUsingConstraints(fieldLabel, 
			panel, 1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
			0, GridBagConstraints.NONE, 0, insets);
		
		SwingUtils.addUsingConstraints(field, 
			panel, 2, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
			0, GridBagConstraints.NONE, 0, insets);
	}
	
	private JLabel createFieldLabel(String resourceKey) {
		JLabel fieldLabel = new JLabel(I18n.getInstance().getI18n(resourceKey) + ":");
		fieldLabel.setFont(labelFont);
		return fieldLabel;
	}
	
	/**
	 * Value fields are 30 columns wide, read-only and borderless, painted with the panel's
	 * background so they read as plain text. Being non-editable text components, they can still be
	 * selected.
	 */
	private JTextField createTextField(String text) {
		JTextField field = new JTextField(text, 30);
		field.setEditable(false);
		field.setBackground(getBackground());
		field.setBorder(BorderFactory.createEmptyBorder());
		return field;
	}
	
	/**
	 * Opens the panel in a frame with an empty list. Both buttons are disabled and the fields show
	 * a new LicenseServiceContactInfoImpl.
	 */
	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame("Test");
		
		ArrayList contacts = new ArrayList();
		LicenseContactInfoPanel panel = new LicenseContactInfoPanel(contacts);
		
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}
}
