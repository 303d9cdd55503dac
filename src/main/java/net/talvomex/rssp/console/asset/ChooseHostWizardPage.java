/*
 * First wizard step: collects the hosts that will receive agents. The user types a DNS name or an
 * IP address. Enter or the Add action validates it and, on success, appends a Host to the
 * ChooseHostModel table, while Remove deletes the selected row. Validation tries the text as an IP
 * literal first and falls back to resolving it as a name. Next is enabled only while the table has
 * rows, and onNext hands the model's host list to the ChooseECWizardPage registered through
 * addNextPage, which nextPage then returns.
 */
package net.talvomex.rssp.console.asset;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.ButtonPanel;
import net.talvomex.gui.KeyboardUtil;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.wizard.WizardPage;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.utils.IPAddress;
import net.talvomex.rssp.utils.IPBundleException;
import net.talvomex.util.StringUtil;

public class ChooseHostWizardPage extends WizardPage {

    private JTextField hostDnsOrIp;
    private JPanel panel;
    private ChooseECWizardPage nextPage;
    private List selectedHosts;
    private ChooseHostModel hostModel;
    private AbstractAction addAction;
    private AbstractAction removeAction;
    private EnhancedTable hostTable;

    /**
     * A non-null selectedHosts preloads the table; the model's add drops duplicates.
     */
    public ChooseHostWizardPage(List selectedHosts) {
        super(I18n.getInstance().getI18n("ChooseHostWizardPage.ScreenTitle"));
        this.selectedHosts = selectedHosts;
        init();
    }

    private void init() {
        // The actions must exist before the button panel and the Enter binding below use them.
        createActions();
        panel = new JPanel(new BorderLayout());
        JLabel nameLabel = new JLabel(I18n.getInstance().getI18n("ChooseHostWizardPage.HostLabel"));
        hostDnsOrIp = new JTextField(20);

        ArrayList hostDisplay = new ArrayList();
        hostDisplay.add(I18n.getInstance().getI18n("ChooseHostWizardPage.HostName"));
        hostDisplay.add(I18n.getInstance().getI18n("ChooseHostWizardPage.HostIp"));
        hostModel = new ChooseHostModel(hostDisplay);
        hostTable = new EnhancedTable(hostModel);
        hostTable.setPreferredScrollableViewportSize(new Dimension(460,350));
        hostTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (selectedHosts != null) {
            hostModel.addAll(selectedHosts);
        }
        JScrollPane pane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        pane.setViewportView(hostTable);
        pane.setWheelScrollingEnabled(true);
        
        CellConstraints cc = new CellConstraints();
        // Three columns: label, a 10px gap, then a growing field; the label and field share row 1,
        // the buttons sit under the field in row 5, and the table spans all three columns in row
        // 7.
        FormLayout formLayout = new FormLayout("left:default, 10px, right:default:grow ",
                "pref:grow, 5px, pref:grow, 5px, pref:grow, 5px, min(100dlu;pref):grow");
        JPanel hostPanel = new JPanel(formLayout);
        JPanel buttonPanel = createButtonPanel();
        hostPanel.add(nameLabel, cc.xy(1, 1));
        hostPanel.add(hostDnsOrIp, cc.xy(3, 1));
        hostPanel.add(buttonPanel, cc.xyw(3, 5, 1));
        hostPanel.add(pane, cc.xyw(1, 7, 3));
        panel.add(hostPanel, BorderLayout.CENTER);
        
        // Enter in the text field runs the same action as the Add button.
        KeyboardUtil.addKeystrokeAndAction(hostDnsOrIp, "addHost", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), addAction);
        hostDnsOrIp.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                setAddButtonState();
            }
        });
        
        hostDnsOrIp.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                setAddButtonState();
            }

            public void focusLost(FocusEvent e) {}
        });
    }

    /**
     * Add is enabled only when the text contains a non-blank character: "  " has length 2 but
     * trims to empty, so Add is disabled.
     */
    private void setAddButtonState() {
        if (hostDnsOrIp.getText().length() > 0 
                && !StringUtil.isNullOrEmpty(hostDnsOrIp.getText().trim())) {
            addAction.setEnabled(true);
        } else {
            addAction.setEnabled(false);
        }
    }

    private void createActions() {
        addAction = new AbstractAction(I18nCommon.ADD.getString()) {
            public void actionPerformed(ActionEvent e) {
                addHostToSelection();
            }
        };
        removeAction = new AbstractAction(I18nCommon.REMOVE.getString()) {
            public void actionPerformed(ActionEvent e) {
                removeSelectedHosts();
            }
        };
    }

    private JPanel createButtonPanel() {
        return new ButtonPanel(new Action[] { addAction, removeAction },
                0);
    }

    /**
     * getSelectedRow gives -1 when nothing is selected, and then no row is removed; Next is
     * disabled once the table is empty.
     */
    private void removeSelectedHosts() {
        int index = hostTable.getSelectedRow();
        if (index >= 0) {
            hostModel.removeAt(index);
            hostModel.fireTableDataChanged();
        }
        if (hostModel.getAll().size() == 0) {
            setEnabledNext(false);
        }
    }

    /**
     * On invalid input the header shows the error and the field keeps its text and focus. On
     * success the field is cleared and Add is disabled to match the empty field, and the default
     * header and Next state are restored.
     */
    private void addHostToSelection() {
        Host newHost = new Host();
        if (!validateAndPopulateHost(newHost)) {
            setHeaderText(I18n.getInstance().getI18n(
                    "ChooseHostWizardPage.InvalidHostTitle"), I18n.getInstance().getI18n(
                    "ChooseHostWizardPage.InvalidHostMsg"));
            hostDnsOrIp.requestFocus();
            return;
        }
        // A host equal to one already listed is not added again; equality is whatever Host.equals
        // defines.
        hostModel.add(newHost);
        hostModel.fireTableDataChanged();
        hostDnsOrIp.setText("");
        addAction.setEnabled(false);
        setDefaultHeader();
        evaluateNext();
    }

    /**
     * The IP form is tried first; the text is resolved as a host name only when IPAddress rejects
     * it.
     */
    private boolean validateAndPopulateHost(Host newHost) {
        boolean valid = false;
        String text = hostDnsOrIp.getText().trim();
        valid = tryIpAddress(text, newHost);
        if(!valid) {
            valid = tryHostName(text, newHost);
        }
        return valid;
    }

    /**
     * Valid whenever InetAddress.getByName resolves the text. The resolved address becomes the IP,
     * and the typed text is kept as the DNS name only when it differs from that address: a
     * resolvable name sets both, a literal address sets only the IP.
     */
    private boolean tryHostName(String text, Host newHost) {
        boolean valid = true;
        InetAddress inetAddress = null;
        try
        {
            inetAddress = InetAddress.getByName(text);
            newHost.setIpAddress(inetAddress.getHostAddress());
            if(!inetAddress.getHostAddress().equals(text)) {
                newHost.setDnsName(text);
            }
            
        } catch (UnknownHostException e)
        {
            valid = false;
        }
        return valid;
    }

    /**
     * valid turns false only when the IPAddress constructor throws; isHostAddress decides only
     * whether the IP and its reverse-DNS name are filled in, and a failed reverse lookup still
     * counts as valid.
     */
    private boolean tryIpAddress(String text, Host newHost) {
        boolean valid = true;
        try
        {
            IPAddress ipText = new IPAddress(text);
            if(ipText.isHostAddress()) {
                newHost.setIpAddress(text);
                try {
                    newHost.reverseDns();
                } catch(UnknownHostException e) {
                    // a failed reverse lookup is ignored
                }
                
            }
            
        } catch (IPBundleException e)
        {
            valid = false;
        }
        return valid;
    }
    
    public WizardPage nextPage() {
        return nextPage;
    }

    public JPanel getWizardPanel() {
        return panel;
    }

    public void updateHeader() {
    }

    /**
     * True only once addNextPage has supplied the following page.
     */
    public boolean hasNext() {
        return nextPage() != null;
    }

    /**
     * Finish stays disabled on this step, and Next follows the current row count.
     */
    public boolean onShow() {
        hostDnsOrIp.requestFocusInWindow();
        setDefaultHeader();
        evaluateNext();
        setEnabledFinish(false);
        return true;
    }

    private void setDefaultHeader() {
        String title = I18n.getInstance().getI18n("ChooseHostWizardPage.ChooseHost");
        String descr = I18n.getInstance().getI18n("ChooseHostWizardPage.ChooseHostDesr");
        setHeaderText(title, descr);
    }

    private void evaluateNext() {
        boolean enableNext = hostModel.getRowCount() > 0;
        setEnabledNext(enableNext);
    }

    /**
     * Passes the model's internal row list, not a copy, so the next page sees later edits made
     * here after going back.
     */
    public boolean onNext() {
        nextPage.setHosts(hostModel.getAll());
        return true;
    }

    public void addNextPage(ChooseECWizardPage chooseECWizardPage)
    {
        nextPage = chooseECWizardPage; 
        
    }

    /**
     * Table model backed by a list of Host rows and a list of column headers; the column count
     * follows the header list, which init fills with two names.
     */
    private static class ChooseHostModel extends AbstractTableModel {
        private List colNames;
        private List rows;

        public ChooseHostModel(List colNames) {
            this.colNames = colNames;
            rows = new ArrayList();
        }

        public int getRowCount() {
           return rows.size();
        }
        
        public String getColumnName(int index) {
            return (String) colNames.get(index);
        }

        public int getColumnCount() {
            return colNames.size();
        }

        /**
         * Column 0 shows the DNS name, else the NetBIOS name, else an empty string; column 1 shows
         * the IP address; any other column gives an empty string.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Host host = (Host) rows.get(rowIndex);
            switch(columnIndex) {
                case 0:
                    String hostName = host.getDnsName();
                    if(StringUtil.isNullOrEmpty(hostName)) {
                        hostName = host.getNetBiosName();
                    }
                    return StringUtil.isNullOrEmpty(hostName) ? "" : hostName;
                case 1:
                    return host.getIpAddress();        
            }
            return "";
        }

        public void add(Host host) {
            if(!rows.contains(host)) {
                rows.add(host);            
            }
        }

        /**
         * Callers fire the table change event themselves after removing a row.
         */
        public void removeAt(int index) {
            rows.remove(index);
        }

        public void addAll(List selectedHosts) {
            if(selectedHosts != null) {
                for (int i = 0; i < selectedHosts.size(); i++) {
                    Host host = (Host) selectedHosts.get(i);
                    add(host);
                }
            }
        }

        /**
         * Returns the live row list, which the page hands on in onNext.
         */
        public List getAll() {
            return rows;
        } 
    }
}
