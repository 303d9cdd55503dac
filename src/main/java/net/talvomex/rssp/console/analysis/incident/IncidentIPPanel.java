/*
 * Swing panel where the user enters an IP filter for one observance column, either as an IPv4
 * start/end pair or as an IPv6 CIDR range, with two radio buttons choosing which inputs are shown.
 * Construction builds the fields, lays them out in a titled grid and pre-fills the start field
 * from the view's saved filter for the column. Callers then run isIPv4InputValid or
 * isIPv6InputValid, read getInvalidInputMessage after a failure, and call hasInput to learn
 * whether the visible fields differ from the full-range defaults. A failed check paints the
 * offending field red and gives it focus, and a passing check restores the look-and-feel colours.
 */
package net.talvomex.rssp.console.analysis.incident;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.talvomex.gui.SwingUtils;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SiteFilterStrategy;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.IPFieldValidator;
import net.talvomex.util.IPAddressDocument;
import net.talvomex.util.IPV6AddressRangeDocument;
import net.talvomex.util.IpConversion;

public class IncidentIPPanel extends JPanel {

	private JTextField startField;
	private JTextField endField;

	private JLabel startLabel;
	private JLabel endLabel;

	private JTextField cidrField;
	private JLabel cidrLabel;

	private JRadioButton IPv4Button;
	private JRadioButton IPv6Button;

	private ObservanceColumn column;

	/**
	 * Set only when a validation check fails and never reset when a later check passes, so read it
	 * only right after a check has returned false.
	 */
	private String errMessage;

	private PersistenceView persistenceView;

	/**
	 * Decides whether the saved filter counts as advanced, in which case loadData clears the start
	 * field instead of pre-filling it.
	 */
	private AdvancedFilterStrategy strategy;
	
	public IncidentIPPanel(ObservanceColumn column, PersistenceView view) {
		persistenceView = view;

		this.column = column;
		
		// Must exist before initPanel runs, because initPanel ends with loadData, which calls
		// isAdvanced.
		strategy = new SiteFilterStrategy();

		initPanel(persistenceView);

	}

	private void initPanel(PersistenceView view) {

		startField = new JTextField();
		endField = new JTextField();
		cidrField = new JTextField();
		
		startLabel = new JLabel(I18nCommon.getString(I18nCommon.START));
		endLabel = new JLabel(I18nCommon.getString(I18nCommon.END));
		cidrLabel = new JLabel((new LocalizedMessage(IncidentIPPanel.class, "cidr.label")).renderMessage());

		startField.setPreferredSize(new Dimension(100, 19));
		endField.setPreferredSize(new Dimension(100, 19));
		cidrField.setPreferredSize(new Dimension(100, 19));

		// The installed documents restrict what can be typed: start and end accept IPv4 text, and
		// the CIDR field accepts IPv6 range text.
		startField.setDocument(new IPAddressDocument());
		endField.setDocument(new IPAddressDocument());
		cidrField.setDocument(new IPV6AddressRangeDocument());
		
		// Hidden at first because the IPv4 button is created selected, so the start/end rows are
		// the ones shown.
		cidrLabel.setVisible(false);
		cidrField.setVisible(false);

		ButtonGroup ipGroup = new ButtonGroup();

		IPv4Button = new JRadioButton(I18n.getInstance().getI18n("ExceptionDetails.SelectIPVersion.ipv4"), true);
		IPv6Button = new JRadioButton(I18n.getInstance().getI18n("ExceptionDetails.SelectIPVersion.ipv6"));
		ipGroup.add(IPv4Button);
		ipGroup.add(IPv6Button);

		// Only the IPv4 button has a listener; choosing IPv6 deselects IPv4 through the
		// ButtonGroup, which fires DESELECTED here, so this one listener handles both directions.
		IPv4Button.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {

					// Switching to IPv4 clears start/end and resets their colours; the CIDR text
					// is left in place but hidden.
					emptyIPFields();
					setDefaultColors(getStartField());
					setDefaultColors(getEndField());
					
					showIPv4Panel(true);


				} else {

					// Switching to IPv6 clears all three fields so no stale IPv4 text is counted
					// by hasInput or validation.
					emptyIPFields();
					getCidrField().setText("");
					setDefaultColors(getCidrField());
					
					showIPv4Panel(false);
					
				}

			}
		});

		Insets insets = new Insets(2, 2, 2, 2);

		JPanel ipPanel = new JPanel(new GridBagLayout());
		ipPanel.setBorder(null);

		// The RadioButtons
		SwingUtils.addUsingConstraints(IPv4Button, ipPanel, 0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, insets);
		SwingUtils.addUsingConstraints(IPv6Button, ipPanel, 1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, insets);

		// The CIDR notation fields
		SwingUtils.addUsingConstraints(cidrLabel, ipPanel, 0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, insets);
		// The CIDR row and the start row share grid row 1; showIPv4Panel keeps only one of them
		// visible at a time, so they occupy the same spot.
		SwingUtils.addUsingConstraints(cidrField, ipPanel, 1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, insets);

		// The IPv4 start/end fields
		SwingUtils.addUsingConstraints(startLabel, ipPanel, 0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, insets);
		SwingUtils.addUsingConstraints(startField, ipPanel, 1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, insets);
		SwingUtils.addUsingConstraints(endLabel, ipPanel, 0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 0, insets);
		SwingUtils.addUsingConstraints(endField, ipPanel, 1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, 0, 0, insets);

		Border etchedBorder = BorderFactory.createEtchedBorder();
		Border titledBorder = BorderFactory.createTitledBorder(etchedBorder, column.getI18nName());
		this.setBorder(titledBorder);

		this.add(ipPanel);

		// Runs last, after every field exists, because it writes into startField.
		loadData(view);

	}

	/**
	 * Shows and hides the IPv4 related GUI components.
	 * 
	 * @param value
	 *            <b>True</b> if the GUI components for IPv4 need to be
	 *            visible.
	 */
	public void showIPv4Panel(boolean value) {

		// Each IPv4 component gets value and each CIDR component gets its opposite, so exactly one
		// input set is visible.
		getStartField().setVisible(value);
		getEndField().setVisible(value);
		
		getStartLabel().setVisible(value);
		getEndLabel().setVisible(value);

		getCidrLabel().setVisible(!value);
		getCidrField().setVisible(!value);

	}

	private void emptyIPFields() {

		getStartField().setText("");
		getEndField().setText("");

	}

	private void loadData(PersistenceView view) {

		// Pre-fills only the start field, and only when the filter holds exactly one FilterData
		// whose operation is "IN"; every other case leaves the start field empty, and the end
		// field is never set here.
		Filter ipFilter = view.getFilter(column.getDatabaseName());

		// If advanced filter just clear the field

		if (isAdvanced(ipFilter)) {
			startField.setText("");
			return;
		}

		// Site filter only
		if (ipFilter != null) {
			List<FilterData> filterDataList = ipFilter.getFilterData();
			if (filterDataList.isEmpty() == false) {
				if (filterDataList.size() == 1) {
					startField.setEditable(true);
					FilterData data = filterDataList.get(0);
					List<AnalysisDimensionInfo> info = data.getDataList();
					if (data.getOperation().equals("IN")) {
						// The first value must be an InetAddress, or the cast throws; its textual
						// host address becomes the start text.
						startField.setText(((InetAddress) info.get(0).getValue()).getHostAddress());
						return;
					}
				}
			}
		}
		startField.setText("");
	}

	/**
	 * Forwards to the start and end fields only, so key events in the CIDR field are not reported
	 * to the listener.
	 */
	@Override
	public void addKeyListener(KeyListener keyListener) {
		startField.addKeyListener(keyListener);
		endField.addKeyListener(keyListener);
	}

	@Override
	public void addFocusListener(FocusListener focusListener) {
		startField.addFocusListener(focusListener);
		endField.addFocusListener(focusListener);
	}
	
	public JTextField getStartField() {
		return startField;
	}

	public JTextField getEndField() {
		return endField;
	}

	public JLabel getStartLabel() {
		return startLabel;
	}

	public void setStartLabel(JLabel startLabel) {
		this.startLabel = startLabel;
	}

	public JLabel getEndLabel() {
		return endLabel;
	}

	public void setEndLabel(JLabel endLabel) {
		this.endLabel = endLabel;
	}

	public JTextField getCidrField() {
		return cidrField;
	}

	public void setCidrField(JTextField cidrField) {
		this.cidrField = cidrField;
	}

	public JLabel getCidrLabel() {
		return cidrLabel;
	}

	public void setCidrLabel(JLabel cidrLabel) {
		this.cidrLabel = cidrLabel;
	}

	public JRadioButton getIPv4RadioButton() {
		return IPv4Button;
	}

	public JRadioButton getIPv6RadioButton() {
		return IPv6Button;
	}
	
	public boolean isIPv4InputValid() {

		String startIpString = startField.getText();
		String endIpString = endField.getText();

		boolean startSave = true;
		boolean endSave = true;

		if (startIpString.equals("0.0.0.0")) {
			startSave = false;
		}
		if (endIpString.equals("255.255.255.255")) {
			endSave = false;
		}

		// Both fields at their default values are accepted as is.
		if (startSave == false && endSave == false) {
			return true;
		}
		// If only one of them has its default value.
		if (startSave == false || endSave == false) {
			String startMsg = I18n.getInstance().getI18n("AnalysisPanelFilterView.defaultStartIP");
			String endMsg = I18n.getInstance().getI18n("AnalysisPanelFilterView.defaultEndIP");
			String msg = "";
			if (startSave == false && endSave == false) {
				String template = I18n.getInstance().getI18n("AnalysisPanelFilterView.defaultsTemplate");
				msg = MessageFormat.format(template, startMsg, endMsg);
			} else {
				// Picks the message for the one field that holds its default: if the start is the
				// default, startSave is false, so startMsg is shown.
				msg = startSave ? endMsg : startMsg;
			}

			// The dialog only informs; validation continues afterwards regardless of how it is
			// closed.
			JOptionPane.showMessageDialog(this, msg,
					I18n.getInstance().getI18n("AnalysisPanelFilterView.defaultsTitle"), JOptionPane.PLAIN_MESSAGE);

		}

		// Check the validity of the start and end IP fields
		int result = IPFieldValidator.validate(startIpString, endIpString);
		switch (result) {
		case IPFieldValidator.OK:
			setDefaultColors(startField);
			setDefaultColors(endField);
			return true;

		case IPFieldValidator.INVALID_START_IP:
			errMessage = I18n.getInstance().getI18n("AnalysisPanelFilterView.InvalidStartIp");
			setErrorColors(startField);
			return false;
		case IPFieldValidator.INVALD_END_IP:
			errMessage = I18n.getInstance().getI18n("AnalysisPanelFilterView.InvalidEndIp");
			setErrorColors(endField);
			return false;
		case IPFieldValidator.START_BEYOND_END:
			errMessage = I18n.getInstance().getI18n("AnalysisPanelFilterView.StartIpMustBeLowerThanEndIp");
			setErrorColors(startField);
			return false;
		}

		// A result code not matched above yields false without setting errMessage or any colours.
		return false;
	}
	
	/**
	 * An empty CIDR field is accepted. A trailing slash is rejected explicitly, e.g. "2001:db8::/"
	 * leaves an empty afterSlash, as is any text for which IpConversion throws or returns null.
	 */
	public boolean isIPv6InputValid() {
		
		String ipv6CIDR = cidrField.getText();
		
		if (ipv6CIDR.equals("") == true) return true;
		
		try {
			
			if (ipv6CIDR.contains("/") == true) {
				String afterSlash = ipv6CIDR.substring(ipv6CIDR.indexOf("/") + 1, ipv6CIDR.length());
				if (afterSlash.equals("") == true) {throw new Exception();}
			}
			
			InetAddress[] addressRange = IpConversion.getIPAddressRange(ipv6CIDR);
		
			if (addressRange == null) {throw new Exception();}
			
		} catch (Exception e) {
			// This message is a fixed English string, unlike the localized messages set by the
			// IPv4 check.
			errMessage = "Invalid IPv6 CIDR notation";
			setErrorColors(cidrField);
			return false;
		}
		
		setDefaultColors(cidrField);
		return true;
		
	}

	public String getInvalidInputMessage() {
		return errMessage;
	}

	/**
	 * Which inputs are checked depends on the CIDR field's visibility, so it follows the radio
	 * button state set through showIPv4Panel.
	 */
	public boolean hasInput() {
		
		boolean hasInput = false;
				
		if (cidrField.isVisible() == true) {
			
			String value = cidrField.getText().trim();
			try {
				InetAddress[] range = IpConversion.getIPAddressRange(value);
				// A range spanning the all-zero to the all-ones IPv6 address counts as no input; a
				// null range or a parse failure throws and is caught below, also giving false.
				if (!(range[0].getHostAddress().equals("0:0:0:0:0:0:0:0") && (range[1].getHostAddress().equals("ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff")))) {
					hasInput = true;
				}
			} catch (Exception e) {
				// An unparsable range counts as no input
			}
		
		} else {
		
			String value = startField.getText().trim();
			if (value.length() > 0 && !value.equals("0.0.0.0")) {
				hasInput = true;
			}
	
			value = endField.getText().trim();
			if (value.length() > 0 && !value.equals("255.255.255.255")) {
				hasInput = true;
			}
		
		}

		return hasInput;
	}
	
	
	public void setDefaultColors(JTextField textField) {
		textField.setBackground(UIManager.getLookAndFeelDefaults().getColor("TextField.background"));
		textField.setForeground(SystemColor.controlText);
	}

	public void setErrorColors(JTextField textField) {
		textField.setBackground(Color.RED);
		textField.setForeground(Color.WHITE);
		// Moves focus to the field that failed, so the user lands on the value to correct.
		textField.grabFocus();
	}

	public boolean isAdvanced(Filter f) {
		return strategy.isAdvanced(f);
	}
	
}
