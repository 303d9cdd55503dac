/*
 * Shows a wizard page with one localized message, the text under key SynchWizard.RecoB.Step1, and
 * no input fields. The constructor stores the controller; init builds the panel, passes it to the
 * inherited init(JPanel) and returns true in every case.
 */
package net.talvomex.rssp.failover;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.rssp.console.I18n;

public class RequiredNextStepPanelB extends SynchWizardDialogPanel {

    public RequiredNextStepPanelB(SynchWizardController controller) {
        this.controller = controller;
    }

    @Override
    public boolean init() {

        JPanel infoPanel = createInfoPanel();
        init(infoPanel);
        return true;
    }

    private JPanel createInfoPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // The only component, placed in cell (0,0) and anchored to the west.
        JLabel step = new JLabel(I18n.getInstance().getI18n("SynchWizard.RecoB.Step1"));
        panel.add(step,
                new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                1, 1));
        return panel;
    }
}
