/*
 * Builds a wizard page where the user types the path for a primary configuration export, and keeps
 * the page's Next control in step with what is typed. The constructor stores the controller, init
 * builds the panel and hands it to the inherited init(JPanel), and the wizard later reads the
 * typed text through getPath. The key listener and getPath both use the path field created in
 * createExpConPanel, so init must run before any key event or getPath call.
 */
package net.talvomex.rssp.failover;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;

public class PrimaryExportConfigPanel extends SynchWizardDialogPanel {

    
    /**
     * Created in createExpConPanel; null until init has run.
     */
    JTextField path;
    
    public PrimaryExportConfigPanel(SynchWizardController controller) {
        this.controller = controller;
    }

    @Override
    public boolean init() {

        JPanel expConPanel = createExpConPanel();
        init(expConPanel);

        return true;
    }


    private JPanel createExpConPanel() {
        JPanel expConPanel = new JPanel();
        expConPanel.setLayout(new GridBagLayout());

        JLabel promptLabel = new JLabel(I18n.getInstance().getI18n("SynchWizard.PrimaryConfigExport.Prompt"));
        JLabel pathLabel = new JLabel(formatText(I18n.getInstance().getI18n("SynchWizard.PrimaryConfigExport.Path")));
        path = new JTextField(20);
        path.addKeyListener(pathKL);

        expConPanel.add(promptLabel,
                new GridBagConstraints(0, 0, 2, 1, 1, 1,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        1, 1));

        expConPanel.add(pathLabel,
                new GridBagConstraints(0, 1, 1, 1, 1, 1,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5),
                        1, 1));

        // HORIZONTAL fill lets the field stretch across its cell while both labels keep their
        // natural size; the prompt above spans both columns.
        expConPanel.add(path,
                new GridBagConstraints(1, 1, 1, 1, 1, 1,
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 5, 5),
                        1, 1));


        return expConPanel;
    }
    
    /* path text box check */
    KeyListener pathKL = new KeyAdapter() {
        // True while this listener last left Next disabled (or has not acted yet); it flips only
        // when the length crosses the three-character threshold, so further keys on the same side
        // trigger no call.
        boolean isOK = true;

        @Override
        public void keyReleased(KeyEvent evt) {
            int length = path.getText().length();
            // Example: typing "abc" gives length 3 and enables Next once; deleting back to "ab"
            // gives length 2 and disables it again.
            if (isOK && length > 2) {
                page.setEnabledNext(true);
                isOK = false;
            } else if (!isOK && length <= 2) {
                page.setEnabledNext(false);
                isOK = true;
            }
        }
    };

    /**
     * Returns the field text exactly as typed, untrimmed.
     */
    @Override
    public String getPath() {
        return path.getText();
    }
}
