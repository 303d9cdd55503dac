/*
 * Panel of advanced migration options, in which a master checkbox gates two checkboxes that skip
 * the database file copy and the key distribution. Turning the master on first shows a warning
 * dialog and then enables the two; turning it off disables them. The skip queries report true only
 * when a box is both enabled and selected, so a tick left on a box that was later disabled is
 * ignored.
 */
package net.talvomex.rssp.migration;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;

public class OptionsPanel extends JPanel implements ItemListener
{

    private MigrationWizardController controller;
    
    private JCheckBox cbSkipDatabaseCopy;
    private JCheckBox cbSkipKeyDistribution;
    private JCheckBox cbEnableOptions;

    public boolean skipDatabaseCopy()
    {
        // Both conditions are needed because disabling a box does not clear its selection.
        return cbSkipDatabaseCopy.isEnabled() && cbSkipDatabaseCopy.isSelected();
    }
    
    public boolean skipKeyDistribution()
    {
        return cbSkipKeyDistribution.isEnabled() && cbSkipKeyDistribution.isSelected();
    }
    
    public OptionsPanel(MigrationWizardController controller)
    {
        this.controller = controller;
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                            GridBagConstraints.WEST, 
                            GridBagConstraints.HORIZONTAL,
                            new Insets(5, 5, 5, 5), 0, 0);
        setLayout(new GridBagLayout());

        int row = 0;
        c.gridy = row++;
        c.gridx = 0;
        // The master checkbox spans three columns at row 0, and the nested panel below it takes
        // row 1.
        c.gridwidth = 3;
        String strEnabledOptions = I18n.getInstance().getI18n("migration.optionPage.enableAdvancedOptions");
        cbEnableOptions = new JCheckBox(strEnabledOptions);
        cbEnableOptions.setToolTipText(strEnabledOptions);
        add(cbEnableOptions, c);
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0);
        c2.gridy = 1;
        c2.gridx = 0;
        // Inside the nested panel the two checkboxes sit on rows 1 and 2, each taking the rest of
        // its row.
        c2.gridwidth = GridBagConstraints.REMAINDER;
        String strDisableDatabaseFileCopy = I18n.getInstance().getI18n("migration.optionPage.disableDatabaseFileCopy");
        cbSkipDatabaseCopy = new JCheckBox(strDisableDatabaseFileCopy);
        cbSkipDatabaseCopy.setToolTipText(strDisableDatabaseFileCopy);
        panel.add(cbSkipDatabaseCopy, c2);
        
        c2.gridx = 0;
        c2.gridy = 2;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        String strDisableKeyDistribution = I18n.getInstance().getI18n("migration.optionPage.disableKeyDistribution");
        cbSkipKeyDistribution = new JCheckBox(strDisableKeyDistribution);
        cbSkipKeyDistribution.setToolTipText(strDisableKeyDistribution);
        panel.add(cbSkipKeyDistribution, c2);
        panel.setBorder(BorderFactory.createEmptyBorder());
               
        c.gridy = row++;
        c.gridx = 0;
        c.gridwidth = 3;
        add(panel, c);
          
        
        setBorder(BorderFactory.createTitledBorder(""));
     
        // Runs before the listener is attached, so setting the initial state cannot trigger the
        // warning.
        setOptionsEnabled(false);
        cbEnableOptions.addItemListener(this);        
    }

    /**
     * Also sets the master checkbox to the same state, which keeps the three boxes consistent when
     * called from the constructor. From itemStateChanged the selection already has that value, so
     * no new item event fires.
     */
    private void setOptionsEnabled(boolean bool)
    {
        cbEnableOptions.setSelected(bool);
        cbSkipDatabaseCopy.setEnabled(bool);
        cbSkipKeyDistribution.setEnabled(bool);
    }
    
    public void itemStateChanged(ItemEvent ie)
    {
        if (ie.getSource() == cbEnableOptions)
        {
            if (cbEnableOptions.isSelected())
            {
                JOptionPaneMultiLine.showMessageDialog(controller.getDialog(), 
                    I18n.getInstance().getI18n("migration.optionPage.warningMessage"), 
                    I18n.getInstance().getI18n("net.talvomex.rssp.i18n.I18nCommon.warning"), 
                    JOptionPane.WARNING_MESSAGE);
                setOptionsEnabled(true);
            }
            else
            {
                setOptionsEnabled(false);
            }
        }
        
    }
    
}
