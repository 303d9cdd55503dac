/*
 * Swing form for viewing and editing one Host asset. init lays out labeled fields, resolve buttons
 * and an input verifier in a TableLayout grid. bindHostToUI copies a Host into the fields and
 * popluateHostFromUI writes them back, using the owner cache from setOwners and the MAC pattern
 * chosen by setMacAddressFormat. The resolve buttons run DNS, IP and NetBIOS lookups through the
 * TabContext from setContext, so setContext must be called before a button is pressed. Lookups
 * disable the address fields until updateUI or onException enables them again.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.AutoCompletePopup;
import net.talvomex.gui.ComboDataModel;
import net.talvomex.gui.DirtyMonitor;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.FilteredDocument;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.ListDataModel;
import net.talvomex.gui.MaxLengthValidationFilter;
import net.talvomex.gui.RegularExpressionValidationFilter;
import net.talvomex.gui.SelectContentsFocusAdapter;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AssetOwner;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.AssetOwnerBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.NetbiosComponent;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.StringUtil;
import net.talvomex.util.IPAddressDocument;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IPV6AddressDocument;
import net.talvomex.util.IpConversion;

import org.apache.log4j.Logger;

/**
 * Contains all of the editable fields on an Asset.
 * 
 */
public class AssetPanel extends WatermarkPanel {

    private static final Logger logger = Logger.getLogger(AssetPanel.class);

    /**
     * Needs exactly six hex pairs joined by colons, e.g. "00:1a:2B:3c:4D:5e"; the hyphen and
     * no-separator patterns below are the same with '-' or nothing between pairs.
     */
    private static final Pattern COLON_SEP_MAC_ADDRESS = Pattern.compile("([0-9a-fA-F]{2}:){5}([0-9a-fA-F]{2})");
    private static final Pattern HYPHEN_SEP_MAC_ADDRESS = Pattern.compile("([0-9a-fA-F]{2}-){5}([0-9a-fA-F]{2})");
    private static final Pattern NO_SEP_MAC_ADDRESS = Pattern.compile("([0-9a-fA-F]{2}){6}");

    /**
     * Each pair may be followed by ':' or '-', so mixed separators and even a trailing one match,
     * e.g. "00:1A-2B3C4D5E-".
     */
    private static final Pattern DONOTCARE_MAC_ADDRESS = Pattern.compile("([0-9a-fA-F]{2}[:-]?){6}");

    private JTextField inventoryTag;
    private JTextField ipAddress;
    private JTextField dnsName;
    private JTextField netbios;
    private JTextField netBiosDomain;
    private JTextField owner;
    private JTextField hostOS;
    private JTextField hostOsVersion;
    private JTextField macAddress;
    private JTextField ipv6;

    private JComboBox criticality;

    private AssetFunctionPanel functionPanel;

    /**
     * Tracks edits so isDirty and clearDirtyFlag can report and reset unsaved changes; it is
     * created first in init because buildFunctionPanel registers the function list with it.
     */
    private DirtyMonitor monitor;

    // some clients might need to be able to edit inventory tag
    private boolean allowEditInventoryTag = false;

    /**
     * The pattern the verifier checks the MAC field against; setMacAddressFormat replaces it from
     * the host's value and again from the field text on each verify.
     */
    private Pattern macAddressFormat = DONOTCARE_MAC_ADDRESS;

    private AutoCompletePopup ownerAutoComplete;

    private TabContext context;

    /**
     * Criticality value to display text; keys are cast to Integer in createCriticalityCombo.
     */
    Map criticalityMap;

    /**
     * Set only by setOwners; getOwner dereferences it, so setOwners must run before
     * popluateHostFromUI.
     */
    AssetOwnerCache ownerCache;

    /**
     * criticalityMap is assigned before init() because building the criticality combo reads it.
     */
    public AssetPanel(Map aCriticalityMap) {
        super(null);
        criticalityMap = aCriticalityMap;
        init();
    }

    private void init() {
        monitor = new DirtyMonitor(this, false, true);
        // one row per labeled field, separated by spacer rows
        double[][] sizes = {{TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 20,
                        TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED, 5,
                        TableLayout.PREFERRED, 5,
                        TableLayout.FILL
                }};

        // Column 0 holds labels, column 2 fields and column 4 resolve buttons; fields go on even
        // rows with spacer rows between them, and the last row, 22, is FILL so the function panel
        // takes the remaining height.
        setLayout(new TableLayout(sizes));

        inventoryTag = createMaxLengthTextField(32);
        // This field gets the select-on-focus listener from createTextField, then setDocument
        // swaps in IPAddressDocument, so no length filter applies.
        ipAddress = createTextField(40);
        ipAddress.setDocument(new IPAddressDocument());
        dnsName = createTextField(40);
        netbios = createMaxLengthTextField(16);
        netBiosDomain = createMaxLengthTextField(16);
        hostOS = createMaxLengthTextField(64);
        hostOsVersion = createMaxLengthTextField(32);

        // The IPv6 field is built directly, so it has no select-on-focus listener.
        ipv6 = new JTextField(new IPV6AddressDocument(),null,40);
        // Only hex digits, ':' and '-' can be typed; the full format is checked later in the
        // verifier. 17 columns fit 12 digits plus 5 separators.
        macAddress = new JTextField(createFilteredDocument("[0-9a-fA-F:-]"), null, 17);

        criticality = createCriticalityCombo();

        owner = new JTextField();
        // Starts with no suggestions; setOwners later supplies the owner list model.
        ownerAutoComplete = new AutoCompletePopup(owner, Collections.EMPTY_LIST);

        buildFunctionPanel();

        JButton resolveByDnsButton = createResolveButton(dnsName, false, "iss.asset.resolve.dns");
        JButton resolveByIpAddressButton = createResolveButton(ipAddress, true, "iss.asset.resolve.ip");
        JButton resolveByNetBiosButton = createResolveButton(netbios, false, "iss.asset.resolve.netbios");
        JButton resolveByIpv6AddressButton = createResolveButton(ipv6, true, "iss.asset.resolve.ip");

        int row = 0;
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.AssetTag"), inventoryTag, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.DNS"), dnsName, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.IpAddress"), ipAddress, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.NetBIOS"), netbios, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.NetBIOSDomain"), netBiosDomain, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.mac"), macAddress, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.ipv6"), ipv6, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.OS"), hostOS, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.osVersion"), hostOsVersion, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.Criticality"), criticality, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.Owner"), owner, row++);
        addLabeledField(I18n.getInstance().getI18n("iss.asset.column.Function"), functionPanel, row++);

        // Button cells match addLabeledField's row 2*index: DNS is field 1 at row 2, IPv4 field 2
        // at row 4, NetBIOS field 3 at row 6 and IPv6 field 6 at row 12.
        add(resolveByDnsButton, "4 2");
        add(resolveByIpAddressButton, "4 4");
        add(resolveByNetBiosButton, "4 6");
        add(resolveByIpv6AddressButton, "4 12");

        // The verifier ignores its argument and checks this panel's fields each time. Checks run
        // IPv6, IPv4, MAC, then at-least-one-address, and the first failure shows its dialog and
        // returns false, so at most one message appears.
        setInputVerifier(new InputVerifier() {
			
			
			// The MAC pattern is re-derived from the current text before checking, e.g.
			// "00-1A-2B-3C-4D-5E" selects the hyphen pattern.
			public boolean verify(JComponent input) {
				setMacAddressFormat(macAddress.getText());

				boolean valid = true;

				// An empty IPv6 field is allowed here; a non-empty one must pass
				// IPUtils.isValidCIDR.
				if (!StringUtil.isNullOrEmpty(ipv6.getText())) {
					valid = IPUtils.isValidCIDR(ipv6.getText());

					if (!valid) {
						JOptionPaneMultiLine.showMessageDialog(AssetPanel.this, I18n.getInstance()
								.getI18n("iss.asset.column.ipv6.error"), I18nCommon.ERROR.getString(),
								JOptionPane.ERROR_MESSAGE);

						return false;
					}
				}
				// Same rule for IPv4: blank is allowed, anything typed must pass IPUtils.isValid.
				if (!StringUtil.isNullOrEmpty(ipAddress.getText())) {
					valid = IPUtils.isValid(ipAddress.getText());

					if (!valid) {
						JOptionPaneMultiLine.showMessageDialog(AssetPanel.this, new LocalizedMessage(AssetPanel.class,
								"newAsset.invalidIPv4Address.errorMessage").renderMessage(), I18nCommon.ERROR.getString(),
								JOptionPane.ERROR_MESSAGE);

						return false;
					}
				}
				// valid is still true at this point since earlier failures returned, so the result
				// rests on the MAC check alone.
				valid = valid && validateField(macAddress,macAddressFormat,"iss.asset.column.mac.error",I18nCommon.ERROR.getKey());
				// At least one of the IPv4 or IPv6 fields must hold text; both empty is rejected
				// even though each alone passed.
				if(valid && StringUtil.isNullOrEmpty(ipv6.getText()) && ipAddress.getText().length() < 1) {
					JOptionPaneMultiLine.showMessageDialog(AssetPanel.this, I18n.getInstance()
							.getI18n("iss.asset.column.IpAddress.missing"), I18nCommon.ERROR.getString(),
							JOptionPane.ERROR_MESSAGE);

					return false;
				}
				return valid;
			}
		});

    }
    /**
     * Empty text always passes; otherwise the whole text must match the pattern (matches, not
     * find), and a mismatch shows the keyed error dialog and returns false.
     */
    private boolean validateField(JTextField textfield, Pattern pattern,
			String i18nKey, String i18nTitle) {
    	
    	String text = textfield.getText();
    	
		if (text != null && text.length() > 0) {
			Matcher matcher = pattern.matcher(text);
			if (!matcher.matches()) {
				I18n.getInstance().showMessageDialog(this,
						i18nKey, i18nTitle,
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
    	return true;
	}

	/**
	 * Builds a document that rejects input failing the given regular expression filter.
	 */
	private Document createFilteredDocument(String regEx) {
    	FilteredDocument doc = new FilteredDocument();
    	doc.addValidationFilter(new RegularExpressionValidationFilter(regEx));
    	return doc;
    }

    /**
     * Each button's action watches its field, so it is enabled only while that field is enabled
     * and non-empty; resolveByIp selects the IP lookup instead of the name lookup.
     */
    private JButton createResolveButton(JTextField field, boolean resolveByIp, String tooltipLabel) {
        JButton button = new JButton(new HostLookupAdapter(field, resolveByIp));
        button.setToolTipText(I18n.getInstance().getI18n(tooltipLabel));
        return button;
    }

    private void buildFunctionPanel() {
        functionPanel = new AssetFunctionPanel();
        monitor.addList(functionPanel.getList());

    }

    /**
     * Fills the combo in the map's key-set iteration order and preselects the smallest key, e.g.
     * keys {3, 1, 2} preselect 1. With an empty map the selection stays Integer.MAX_VALUE, which
     * is not in the model.
     */
    private JComboBox createCriticalityCombo() {
        final FixedValueCellRenderer criticalityRenderer = new FixedValueCellRenderer();
        final ComboDataModel criticalityData = new ComboDataModel();

        /**
         * Must keep track of smallest value of criticality in order to establish the combo box's default setting.
         */
        Integer smallestCriticality = Integer.MAX_VALUE;
        for (Iterator i = criticalityMap.keySet().iterator(); i.hasNext();) {
            Integer key = (Integer) i.next();
            smallestCriticality = Math.min(key.intValue(), smallestCriticality.intValue());
            criticalityData.add(key);
            criticalityRenderer.addDisplayValue(key, criticalityMap.get(key), null);
        }

        JComboBox box = new JComboBox(criticalityData);
        box.setRenderer(criticalityRenderer);
        box.setSelectedItem(smallestCriticality);

        return box;
    }

    /**
     * Places the label top-left in column 0 and the field in column 2, both on layout row 2*row,
     * skipping the spacer rows.
     */
    private void addLabeledField(String label, JComponent field, int row) {
        JLabel theLabel = new JLabel(label);
        theLabel.setLabelFor(field);
        add(theLabel, "0 " + (2*row) + " l t");
        add(field, "2 " + (2*row));
    }

    private JTextField createTextField(int columns) {
        JTextField field = new JTextField(columns);
        field.addFocusListener(new SelectContentsFocusAdapter());
        return field;
    }

    /**
     * Reads every field into the host. Text fields pass through getField, the MAC is stored
     * untrimmed or as null when empty, and the owner comes from getOwner.
     */
    public void popluateHostFromUI(Host h) {
        h.setInventoryTag(getField(inventoryTag));
        h.setIpAddress(getField(ipAddress));
        h.setDnsName(getField(dnsName));
        h.setNetBiosName(getField(netbios));
        h.setNetBiosDomain(getField(netBiosDomain));
        // Empty MAC text becomes null rather than an empty string.
        if(macAddress.getText().length() > 0)
        	h.setMacAddress(macAddress.getText());
        else
        	h.setMacAddress(null);
        // getByName on an IPv6 literal normalizes it, e.g. "::1" is stored as "0:0:0:0:0:0:0:1".
        // If it fails, an error dialog is shown and the host gets null for IPv6.
        try {
	        if(ipv6.getText().length() > 0)
	        	h.setIpV6((InetAddress.getByName(ipv6.getText()).getHostAddress()));
	        else
	        	h.setIpV6((String)null);
        } catch (UnknownHostException e) {
            JOptionPaneMultiLine.showMessageDialog(this, I18n.getInstance().getI18n("iss.asset.column.ipv6.error"), 
            		I18nCommon.ERROR.getString(), JOptionPane.ERROR_MESSAGE);
            h.setIpV6((String)null);
        }

        h.setHostOs(getField(hostOS));
        h.setHostOsVersion(getField(hostOsVersion));

        Integer junk = (Integer) criticality.getSelectedItem();
        h.setCriticality(junk);

        h.setOwner(getOwner());
        // The host's own list is cleared and refilled in place, so it must be mutable.
        List functions = h.getAssetFunctions();
        functions.clear();
        functions.addAll(functionPanel.getSelectedFunctions());
    }

    /**
     * Copies the host into the fields and sets the MAC pattern from the stored MAC so a later
     * verify checks against it.
     */
    public void bindHostToUI(Host h) {
        // The tag is locked once the host has one, unless setAllowEditInventoryTag(true) was
        // called.
        inventoryTag.setEnabled(h.getInventoryTag() == null || allowEditInventoryTag);
        inventoryTag.setText(h.getInventoryTag());
        // An invalid or absent IPv4 address is not written, so the field keeps whatever text it
        // already held; the IPv6 field below behaves the same when the host has none.
        if(IPUtils.isValid(h.getIpAddress()))
        	ipAddress.setText(h.getIpAddress());
        dnsName.setText(h.getDnsName());
        netbios.setText(h.getNetBiosName());
        netBiosDomain.setText(h.getNetBiosDomain());
        macAddress.setText(h.getMacAddress());
        if(h.getIpV6() != null)
        	ipv6.setText(h.getIpV6().getHostAddress());

        hostOS.setText(h.getHostOs());
        hostOsVersion.setText(h.getHostOsVersion());
        criticality.setSelectedItem(h.getCriticality());
        setOwner(h.getOwner());

        List functions = h.getAssetFunctions();
        functionPanel.selectFunctions(functions);

        setMacAddressFormat(h.getMacAddress());
    }

    /**
     * Picks the pattern by the first separator found after position 0: '-' wins over ':', no
     * separator selects the plain 12-digit form, and null falls back to the permissive pattern.
     * Mixed text such as "00:1A-2B..." selects the hyphen pattern and then fails it.
     */
    private void setMacAddressFormat(String mac) {
        if (mac == null)
            macAddressFormat = DONOTCARE_MAC_ADDRESS;
        else if (mac.indexOf('-') > 0)
            macAddressFormat = HYPHEN_SEP_MAC_ADDRESS;
        else if (mac.indexOf(':') > 0)
            macAddressFormat = COLON_SEP_MAC_ADDRESS;
        else
            macAddressFormat = NO_SEP_MAC_ADDRESS;
    }

    /**
     * Empty text becomes null; otherwise the text is trimmed, so "  " yields "" rather than null.
     */
    private String getField(JTextField domainField) {
        String text = domainField.getText();
        if (text == null || text.equals(""))
            return null;
        return text.trim();
    }

    /**
     * Looks up the untrimmed text in the cache; an unknown name with non-blank content yields a
     * new AssetOwner, while blank text yields the cache result, possibly null.
     */
    private AssetOwner getOwner() {
        final String name = owner.getText();
        AssetOwner assetOwner = ownerCache.get(name);
        if (assetOwner == null && name.trim().length() > 0) {
            assetOwner = new AssetOwner(name);
        }

        return assetOwner;
    }

    public boolean isDirty() {
        return monitor.isDirty();
    }

    public void clearDirtyFlag() {
        monitor.clearDirtyFlag();
    }

    /**
     * Set the list of functions which appear in the function list box.
     * @param functions
     */
    public void setAvailableFunctions(List functions) {
        functionPanel.setAvailableFunctions(functions);
    }

    public void setContext(TabContext context) {
        this.context = context;
        functionPanel.setContext(context);
    }

    /**
     * Some clients might need to be able to edit inventory tags.
     * @param allowEditInventoryTag
     */
    public void setAllowEditInventoryTag(boolean allowEditInventoryTag) {
        this.allowEditInventoryTag = allowEditInventoryTag;
    }

    /**
     * Keeps the cache for getOwner and hands its list model to the owner field's autocomplete
     * popup.
     */
    public void setOwners(AssetOwnerCache cache) {
        this.ownerCache = cache;
        ListDataModel model = cache.getListModel();
        ownerAutoComplete.setAutoCompleteList(model);
    }

    /**
     * After setting the text, the autocomplete popup is hidden.
     */
    public void setOwner(AssetOwner asso) {
        if (asso != null) {
            owner.setText(asso.getOwner());
        } else {
            owner.setText(null);
        }

        ownerAutoComplete.hidePopup();
    }

    /**
     * Action behind each resolve button. It watches its field's document and "enabled" property,
     * and reports through shouldEnable whether a lookup is possible.
     */
    public class HostLookupAdapter extends EnablingAction implements DocumentListener, ActionEnabler,
            PropertyChangeListener {

        JTextField field;
        boolean isAddress;

        public HostLookupAdapter(JTextField field, boolean isIpAddress) {
            super(I18n.getInstance().getI18n("iss.asset.resolve"));
            this.field = field;
            this.isAddress = isIpAddress;

            // Initial state from the current text length; each document edit or enabled-property
            // change afterwards calls setEnabled(true).
            setEnabled(field.getDocument().getLength() > 0);
            addActionEnabler(this);

            field.getDocument().addDocumentListener(this);
            field.addPropertyChangeListener("enabled", this);

        }

        /**
         * True only while the field is enabled and holds at least one character;
         * setComponentsEnabled(false) during a lookup therefore makes this false for the DNS, IPv4
         * and NetBIOS buttons.
         */
        public boolean shouldEnable() {
            return field.isEnabled() && field.getDocument().getLength() > 0;
        }

        /**
         * Disables the address fields before starting, so a second lookup can't begin until the
         * call's updateUI or onException enables them again. The IPv6 button also uses the IP
         * call, and the NetBIOS button uses the DNS call with the NetBIOS text as the name.
         */
        public void actionPerformed(ActionEvent e) {
            String dns = field.getText();
            if (dns != null && dns.length() > 0) {
                setComponentsEnabled(false);
                if (!isAddress) {
                    context.executeAsynchronous(new ResolveDnsAsynchronousCall(dns, field));
                } else {
                    context.executeAsynchronous(new ResolveIpAsynchronousCall(dns));
                }
            }
        }

        public void propertyChange(PropertyChangeEvent evt) {
            setEnabled(true);
        }

        public void insertUpdate(DocumentEvent e) {
            setEnabled(true);
        }

        public void removeUpdate(DocumentEvent e) {
            setEnabled(true);
        }

        public void changedUpdate(DocumentEvent e) {
            setEnabled(true);
        }
    }

    /**
     * The IPv6, MAC and other fields are not touched, only the four name and IPv4 fields.
     */
    private void setComponentsEnabled(boolean enabled) {
        ipAddress.setEnabled(enabled);
        dnsName.setEnabled(enabled);
        netbios.setEnabled(enabled);
        netBiosDomain.setEnabled(enabled);
    }
    private NetbiosComponent lookupNetbios(InetAddress address) {
        return new NetbiosComponent(address.getHostAddress(), 2);
    }
    /**
     * Turns the text into an InetAddress, clears the other address family's field, then asks the
     * AssetOwnerBroker for the host's other addresses to fill that field. A ServiceException is
     * shown on the event thread and the address already built is returned.
     */
    private InetAddress lookupDns(String ip) throws UnknownHostException {
        InetAddress address = null;
        boolean isValidIP = false;
        // IPv6 text goes through getByName; otherwise IpConversion builds the bytes and
        // getByAddress wraps them without a DNS query.
        if (IPUtils.isValidIPv6Format(ip)) {
			address = InetAddress.getByName(ip);
            setTextLater(ipAddress, null);
            isValidIP = true;
        } else {
            byte[] addr = IpConversion.toIpBytes(ip);
            address = InetAddress.getByAddress(addr);
            setTextLater(ipv6, null);
            isValidIP = true;
        }
        if(isValidIP)
        {
            try {
                // The broker query runs after either branch, using the text as typed.
                AssetOwnerBroker broker = (AssetOwnerBroker) context.getRemoteObject(AssetOwnerBroker.class);
                InetAddress[] ipAddresses = broker.getAddresses(ip);
                if (ipAddresses != null) {
                    // For IPv4 input, the first IPv6 address returned fills the IPv6 field and the
                    // IPv4 address is returned unchanged.
                    if (IPUtils.isValid(ip)) {
                        for (InetAddress inetAddress : ipAddresses) {
                            if (inetAddress instanceof Inet6Address) {
                                setTextLater(ipv6, inetAddress.getHostAddress());
                                return address;
                            }
                        }
                    } else if (IPUtils.isValidIPv6Format(ip)) {
                        // For IPv6 input, the first IPv4 address returned fills the IPv4 field and
                        // replaces the result, so the reverse DNS and NetBIOS steps then use the
                        // IPv4 address.
                        for (InetAddress inetAddress : ipAddresses) {
                            if (inetAddress instanceof Inet4Address) {
                                setTextLater(ipAddress, inetAddress.getHostAddress());
                                byte[] addr = IpConversion.toIpBytes(inetAddress.getHostAddress());
                                address = InetAddress.getByAddress(addr);
                                return address;
                            }
                        }
                    }
                }
            } catch (final ServiceException e) {
                // The error is shown on the event thread because this code runs inside execute.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        context.showError(e);
                    }
                });
            }
        }
        return address;
    }

    /**
     * The lookups run off the event thread, so their field updates are queued on it, ahead of the
     * call's updateUI.
     */
    private void setTextLater(final JTextField field, final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    private void updateBios(NetbiosComponent comp) {
        netbios.setText(comp.getName());
        netBiosDomain.setText(comp.getDomain());
    }

    /**
     * Writes the canonical name only when it differs case-insensitively from the given text, so an
     * address that reverse-resolves only to itself leaves the DNS field unchanged.
     */
    private void updateDns(InetAddress address, String ip) {
        String newName = address.getCanonicalHostName();
        // Note: address.getCanonicalHostName() sometimes returns the IP address rather than DNS.
        if (!newName.equalsIgnoreCase(ip)) {
            dnsName.setText(newName);
        }
    }

    /**
     * Resolves an IPv4 or IPv6 address typed in a field into a DNS name and NetBIOS data.
     */
    public class ResolveIpAsynchronousCall extends AsynchronousCall {
        String ip;

        public ResolveIpAsynchronousCall(String ip) {
            this.ip = ip;
        }

        /**
         * Returns a Pair of the address from lookupDns and its NetBIOS component, which updateUI
         * unpacks in that order.
         */
        public Object execute() throws Exception {
            InetAddress address = lookupDns(ip);
            NetbiosComponent netbios = lookupNetbios(address);

            return new Pair(address, netbios);
        }

        /**
         * Compares against the text as typed, then fills the NetBIOS fields and enables the fields
         * again.
         */
        @Override
        public void updateUI(Object result) {
            Pair pair = (Pair) result;
            InetAddress address = (InetAddress) pair.getFirst();
            NetbiosComponent comp = (NetbiosComponent) pair.getSecond();

            updateDns(address, ip);
            updateBios(comp);
            setComponentsEnabled(true);
        }

        /**
         * A failed lookup is only logged at debug level; the user sees the fields enabled again
         * with no dialog.
         */
        @Override
        public void onException(Throwable e) {
            logger.debug(e.getMessage(), e);
            setComponentsEnabled(true);
        }
    }

    /**
     * Resolves a DNS or NetBIOS name, given with the field it came from so onException can name
     * the right field.
     */
    public class ResolveDnsAsynchronousCall extends AsynchronousCall {
        String name;
        JTextField textField;

        public ResolveDnsAsynchronousCall(String name, JTextField textField) {
            this.name = name;
            this.textField = textField;
        }

        /**
         * getByName resolves the name, then the broker is asked for all addresses of the resolved
         * host name.
         */
        public Object execute() throws Exception {
            InetAddress address = null;

            address = InetAddress.getByName(name);

            AssetOwnerBroker broker = (AssetOwnerBroker) context.getRemoteObject(AssetOwnerBroker.class);
            InetAddress[] ipAddresses = broker.getAddresses(address.getHostName());

            boolean ipv6Found = false;
            if (ipAddresses != null) {
            	// Every IPv6 address queues a field update in order, so the last one returned is
            	// what remains in the field.
            	for (InetAddress inetAddress : ipAddresses) {
					if (inetAddress instanceof Inet6Address) {
						setTextLater(ipv6, inetAddress.getHostAddress());
						ipv6Found = true;
					}
				}
            } 
            
            // When the broker finds no IPv6 address, or returns null, the IPv6 field is cleared.
            if (!ipv6Found) {
                setTextLater(ipv6, null);
            } 
            NetbiosComponent netbios = lookupNetbios(address);
            return new Pair(address, netbios);
        }

        /**
         * Writes the resolved address into the IPv4 field, then runs updateDns with that address
         * text, so the DNS field changes only if reverse lookup gives a real name.
         */
        @Override
        public void updateUI(Object result) {
            Pair pair = (Pair) result;
            InetAddress address = (InetAddress) pair.getFirst();
            NetbiosComponent comp = (NetbiosComponent) pair.getSecond();

            ipAddress.setText(address.getHostAddress());
            updateDns(address, address.getHostAddress());
            updateBios(comp);
            setComponentsEnabled(true);
        }

        /**
         * An unresolvable name gets a dialog naming the name and focus back on its source field;
         * any other error goes to the context's error display. The fields are enabled again in
         * every case.
         */
        @Override
        public void onException(Throwable e) {
            logger.debug(e.getMessage(), e);
            if (e instanceof UnknownHostException) {
                if (textField.equals(dnsName)) {
                    JOptionPaneMultiLine.showMessageDialog(AssetPanel.this, 
                    		I18n.getInstance().getI18n("iss.asset.panel.resolveDNSnameError", new Object[] {name}),
                    		I18nCommon.ERROR.getString(), 
                    		JOptionPane.ERROR_MESSAGE);
                    setComponentsEnabled(true);
                    dnsName.requestFocus();
                } else if (textField.equals(netbios)) {
                    JOptionPaneMultiLine.showMessageDialog(AssetPanel.this, 
                    		I18n.getInstance().getI18n("iss.asset.panel.resolveNetBIOSNameError", new Object[] {name}),
                    		I18nCommon.ERROR.getString(), 
                    		JOptionPane.ERROR_MESSAGE);
                    setComponentsEnabled(true);
                    netbios.requestFocus();
                }
            } else {
                context.showError(e.getMessage(), e);
            }
            setComponentsEnabled(true);
        }
    }
    /**
     * Columns equal the character limit, and the FilteredDocument rejects input that would exceed
     * it; unlike createTextField, no select-on-focus listener is added.
     */
    private JTextField createMaxLengthTextField(int length) {
    	JTextField field = new JTextField(length);
    	FilteredDocument filterDocument= new FilteredDocument();
    	filterDocument.addValidationFilter(new MaxLengthValidationFilter(length));
    	field.setDocument(filterDocument);

    	return field;
    }
    /**
     * PlainDocument that caps its content at limit characters and accepts a change only if isValid
     * approves the resulting text.
     */
    public class TextVerifier
            extends PlainDocument
    {
        private int limit;
        public TextVerifier(int limit)
        {
            super();
            this.limit = limit;
        }

        /**
         * Builds the text as it would be after the insert and cuts it to the limit, e.g. limit 5,
         * content "abc", inserting "defg" at 3 gives "abcdefg", stored as "abcde". A null string
         * is ignored.
         */
        public void insertString( int offset, String  str, AttributeSet attSet )
                throws BadLocationException
        {
            boolean valid = false;
            if (str == null) {
                return;
            }
            String old = getText( 0, getLength() );
            String newStr = old.substring( 0, offset ) + str + old.substring( offset );
            if (newStr.length() > limit) {
                newStr = newStr.substring(0,limit);
            }
            valid = isValid(newStr);
            if(valid)
            {
                // newStr already holds the old contents, so replace them
                super.remove( 0, getLength() );
                super.insertString( 0, newStr, attSet );
            }
        }

        /**
         * Returns true for every string, so only the length limit applies unless a subclass
         * overrides this.
         */
        public boolean isValid(String str)
        {
            return true;
        }
    }
}
