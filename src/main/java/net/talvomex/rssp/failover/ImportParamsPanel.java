/*
 * Builds a Swing panel that shows import parameters: a primary or secondary site choice, config
 * and event checkboxes, and a path field. createPanel must be called before any getter or setter,
 * because the components are created there. createPanel ends by disabling every input, so the
 * panel shows values from setArguments read-only. setArguments parses the argument string into
 * FO_ImportArguments only once and copies its values into the components.
 */
package net.talvomex.rssp.failover;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;

public class ImportParamsPanel extends JPanel {
    
    private JDialog owner;
    
    /**
     * These components stay null until createPanel runs.
     */
    protected JCheckBox importConfig;
    protected JCheckBox importEvent;
    protected JTextField path;
    
    protected JRadioButton primary;
    protected JRadioButton secondary;
    protected ButtonGroup site;
    
    /**
     * The labels are built when the panel is constructed, before createPanel adds them to the
     * layout.
     */
    JLabel pathLabel = new JLabel(I18n.getInstance().getI18n(
            "FO_ImportDialog.Path"));
    JLabel siteLabel = new JLabel(I18n.getInstance().getI18n(
            "SMTAgent.SiteLabel"));
    /**
     * Cached after the first setArguments call and reused afterwards.
     */
    private FO_ImportArguments arguments;
    private String userDir = System.getProperty("user.dir");
    
    public void createPanel() {
        
        JLabel emptyLabel = new JLabel(" ");
        
        primary = new JRadioButton(I18n.getInstance().getI18n("SMTAgent.Primary"));
        primary.setSelected(true);
        secondary = new JRadioButton(I18n.getInstance().getI18n("SMTAgent.Secondary"));
        site = new ButtonGroup();
        site.add(primary);
        site.add(secondary);
        
        importConfig = new JCheckBox(I18n.getInstance().getI18n("FO_ImportDialog.ConfigLabel"), true);
        importEvent = new JCheckBox(I18n.getInstance().getI18n("FO_ImportDialog.EventLabel"), true);
        
        
        path = new JTextField(30);
        path.setEditable(true);
        path.setText("");
        
        // layout
        setLayout(new GridBagLayout());
        // Row 0 holds the site choice, row 1 the two checkboxes, row 2 the path label and field,
        // and row 3 a blank filler.
        add(siteLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, 0, new Insets(5, 5, 5, 5), 1, 1));
        add(primary, new GridBagConstraints(1, 0, 1, 1, 1.5, 1.5,
                GridBagConstraints.NORTHWEST, 0, new Insets(5, 2, 5, 2), 1, 1));
        add(secondary, new GridBagConstraints(2, 0, 1, 1, 1.5, 1.5,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 2, 5, 2), 1, 1));
        
        add(importConfig, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, 0, new Insets(5, 5, 5, 5), 1, 1));
        add(importEvent, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, 0, new Insets(5, 2, 5, 2), 1, 1));
        
        
        add(pathLabel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(
                        5, 5, 5, 5), 1, 1));
        add(path, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.LINE_START,
                new Insets(5, 2, 5, 2), 1, 1));
        // A blank label with 200-pixel top and left insets holds empty space below the inputs.
        add(emptyLabel, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(200, 200, 5, 5), 1, 1));
        
        setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createEtchedBorder(), I18n.getInstance().getI18n(
                "FO_ImportAction.Parameters.border.title")));
        
        // Passing false disables all five inputs, which leaves the panel read-only.
        disableComps(false);
    }
    
    /**
     * Enables or disables every input to match the flag; the path field turns light gray in either
     * case.
     */
    private void disableComps(boolean editable) {
        primary.setEnabled(editable);
        secondary.setEnabled(editable);
        
        importConfig.setEnabled(editable);
        importEvent.setEnabled(editable);
        
        path.setEnabled(editable);
        path.setBackground(Color.lightGray);
    }
    
    /**
     * Returns 1 for a checked box regardless of whether the box is enabled.
     */
    public int getConfigCBStatus() {
        if (importConfig.isSelected()) {
            return 1;
        } else {
            return 0;
        }
    }
    
    /**
     * Returns 1 only when the box is both enabled and checked, unlike getConfigCBStatus.
     */
    public int getEventCBStatus() {
        if (importEvent.isEnabled() && importEvent.isSelected()) {
            return 1;
        } else {
            return 0;
        }
    }
    
    public String getPath() {
        return path.getText();
    }
    
    public JPanel getPanel() {
        return this;
    }
    
    /**
     * Returns 0 for primary and 1 for secondary, as the import arguments and setSiteInfo read it.
     */
    public int getSiteInfo() {
        if (primary.isSelected()) {
            return 0;
        } else {
            return 1;
        }
    }
    
    /**
     * Any value other than 1 clears the box.
     */
    public void setConfigCBStatus(int ccbStatus) {
        if (ccbStatus == 1) {
            importConfig.setSelected(true);
        } else {
            importConfig.setSelected(false);
        }
    }
    
    /**
     * Any value other than 1 clears the box.
     */
    public void setEventCBStatus(int ecbStatus) {
        if (ecbStatus == 1) {
            importEvent.setSelected(true);
        } else {
            importEvent.setSelected(false);
        }
    }
    
    public void setSiteInfo(int info) {
        // 0 selects primary and anything else selects secondary.
        if (info == 0) {
            primary.setSelected(true);
        } else {
            secondary.setSelected(true);
        }
    }
    
    public void setPath(String path) {
        this.path.setText(path);
    }
    
    /**
     * Only the first call parses strArguments; later calls ignore their argument and apply the
     * cached values again.
     */
    public void setArguments(String strArguments) {
        if (arguments == null) {
            arguments = new FO_ImportArguments(strArguments);
        }
        this.setConfigCBStatus(arguments.getConfigCBStatus());
        this.setEventCBStatus(arguments.getEventCBStatus());
        this.setSiteInfo(arguments.getSiteInfo());
        this.setPath(arguments.getPath());
    }
}
