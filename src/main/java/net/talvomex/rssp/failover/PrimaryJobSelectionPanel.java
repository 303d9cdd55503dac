/*
 * Builds a wizard page offering four mutually exclusive jobs for the primary site: one export job
 * in an export subpanel and three import jobs in an import subpanel, each a radio button.
 * Selecting any button turns on the page's Next control through jobListener, and the wizard reads
 * the choice back as a number from getSelectedOption. The buttons are created in createJobPanel,
 * so init must run before getSelectedOption, which reads all four.
 */
package net.talvomex.rssp.failover;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import net.talvomex.rssp.console.I18n;

public class PrimaryJobSelectionPanel extends SynchWizardDialogPanel {

    /**
     * All four are created in createJobPanel and share one ButtonGroup; null before init.
     */
    JRadioButton expConfig, impPolicy, impEvent, impPolicyAndEvent;

    public PrimaryJobSelectionPanel(SynchWizardController controller) {
        this.controller = controller;
    }

    @Override
    public boolean init() {

        JPanel jobPanel = createJobPanel();
        init(jobPanel);
        return true;
    }

    private JPanel createJobPanel() {
        JPanel jobPanel = new JPanel();
        jobPanel.setLayout(new GridBagLayout());

        jobPanel.add(new JLabel(I18n.getInstance().getI18n("SynchWizard.PrimaryJobSelectionPanel.Prompt")),
                new GridBagConstraints(0, 0, 1, 1, 1, 1,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        1, 1));

        JPanel expPanel = new JPanel();
        // With one row set, GridLayout derives the column count from the components held, so the
        // single export button fills the row.
        expPanel.setLayout(new GridLayout(1,2));

        expConfig = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.PrimaryJobSelectionPanel.ExportConfig")));
        expPanel.add(expConfig);
        TitledBorder expBorder = new TitledBorder(I18n.getInstance().getI18n("SynchWizard.PrimaryJobSelectionPanel.ExportJobs"));
        // Border title uses the inherited fontType, plain style, 11 points; the import subpanel
        // border uses the same font.
        expBorder.setTitleFont(new Font(fontType, Font.PLAIN, 11));
        expPanel.setBorder(expBorder);

        expConfig.addActionListener(jobListener);

        jobPanel.add(expPanel,
                new GridBagConstraints(0, 1, 1, 1, 1, 1,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        1, 1));


        JPanel impPanel = new JPanel();
        // With three rows set, GridLayout derives the columns from the component count, so the
        // three import buttons stack one per row.
        impPanel.setLayout(new GridLayout(3,2));

        impPolicy = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.PrimaryJobSelectionPanel.ImportPolicy")));
        impPanel.add(impPolicy);

        impPolicy.addActionListener(jobListener);
        
        impEvent = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.PrimaryJobSelectionPanel.ImportEvent")));
        impPanel.add(impEvent);

        impEvent.addActionListener(jobListener);

        impPolicyAndEvent = new JRadioButton(formatText(I18n.getInstance().getI18n("SynchWizard.PrimaryJobSelectionPanel.ImportPolicyAndEvent")));
        impPanel.add(impPolicyAndEvent);

        impPolicyAndEvent.addActionListener(jobListener);

        TitledBorder impBorder = new TitledBorder(I18n.getInstance().getI18n("SynchWizard.PrimaryJobSelectionPanel.ImportJobs"));
        impBorder.setTitleFont(new Font(fontType, Font.PLAIN, 11));
        impPanel.setBorder(impBorder);

        jobPanel.add(impPanel,
                new GridBagConstraints(0, 2, 1, 1, 1, 1,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        1, 1));

        // The group spans both subpanels, making all four buttons exclusive; none starts selected,
        // so getSelectedOption returns -1 until the user clicks one.
        ButtonGroup grp = new ButtonGroup();
        grp.add(expConfig);
        grp.add(impPolicy);
        grp.add(impEvent);
        grp.add(impPolicyAndEvent);
        
        expConfig.addActionListener(jobListener);
        impPolicy.addActionListener(jobListener);
        impEvent.addActionListener(jobListener);
        impPolicyAndEvent.addActionListener(jobListener);

        return jobPanel;
    }
       
    /**
     * Only ever enables Next and never disables it; once a button in the group is selected,
     * clicking cannot bring the group back to no selection.
     */
    ActionListener jobListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            page.setEnabledNext(true);
        }
    };

    /*Gets the selected job*/
    @Override
    public int getSelectedOption() {
        // Maps the selection to a code: 0 export config, 1 import policy, 2 import event, 3 policy
        // and event, -1 for no selection; after clicking the ImportEvent button, the first two
        // checks fail and 2 is returned.
        if (expConfig.isSelected())
            return 0;
        else if (impPolicy.isSelected())
            return 1;
        else if (impEvent.isSelected())
            return 2;
        else if (impPolicyAndEvent.isSelected())
            return 3;
        else
            return -1;
    }
}
