package net.talvomex.rssp.failover;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * The panel with the inputs of the release sensors action.
 */
public class ReleaseSensorsParamsPanel extends JPanel
{
    private JDialog owner;
    protected JTextField dsnName;
    private FO_ReleaseSensorsArguments arguments;
    private String userDir = System.getProperty("user.dir");
    
    
    /**
     * Creates the panel.
     */
    public void createPanel()
    {
        JLabel dsnLabel = new JLabel(I18n.getInstance().getI18n("FO_ReleaseSensorsDialog.DSN"));

        // The field starts filled with a default DSN name, so the panel is valid without any
        // typing until setArguments replaces the text.
        dsnName = new JTextField(30);
        dsnName.setEditable(true);
        dsnName.setText("RSNTEventCollector");

        
       this.setLayout(new GridBagLayout());
        this.add(dsnLabel, new GridBagConstraints(0, 0, 1,
                1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                1, 1));
        

        this.add(dsnName, new GridBagConstraints(1, 0, 1,
                1, 1.5, 1.5,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(5, 2, 5, 2),
                1, 1));
             
        
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                I18nCommon.PARAMETERS.getString()));

       
        // The verifier runs when focus tries to leave the panel. Returning false keeps focus here,
        // and the error dialog is shown on each failed attempt.
        this.setInputVerifier(new InputVerifier() {

            @Override
            public boolean verify(JComponent input) {
                return isValidInput();
            }
        });
    }

    /**
     *
     * @return this panel
     */
    public JPanel getPanel() {
        return this;
    }

    /**
     *
     * @return the DSN name
     */
    public String getDSNName() {
        return dsnName.getText();
    }

    /**
     *
     * @param DSNName the DSN name to set
     */
    public void setDSNName(String DSNName) {
        this.dsnName.setText(DSNName);
    }
    

    /**
     * Checks the validity of the user's inputs.
     *
     * @return <code>true</code> if the input is valid, <code>false</code>
     * otherwise.
     */
    private boolean isValidInput() {

        // Check the DSN name
        if (getDSNName() != null && getDSNName().length() != 0 && !getDSNName().trim().isEmpty()) {
            return true;
        } else {
            JOptionPaneMultiLine.showMessageDialog(this,
                    I18n.getInstance().getI18n("FO_ReleaseSensorsAction.Parameters.invalidParam"),
                    I18n.getInstance().getI18n("FO_ReleaseSensorsAction.Parameters.invalidTitle"),
                    JOptionPane.ERROR_MESSAGE,null);
            return false;
        }

    }
    
    /**
     * Sets the action arguments and shows their DSN name.
     *
     * @param strArguments argument document to set.
     */
    public void setArguments(String strArguments) {
        // Only the first call parses the document. Later calls keep the existing arguments and
        // ignore strArguments.
        if (arguments == null) {
            arguments = new FO_ReleaseSensorsArguments(strArguments);
        }
        // This replaces the default text with the DSN name from the parsed arguments.
        setDSNName(arguments.getDSNName());
    }

    /**
     * Gets the action arguments.
     *
     * @return the argument document content.
     */
    public String getArguments() {
        // When no document was set, the arguments are built from null, and the current field text
        // becomes the DSN name.
        if (arguments == null) {
            arguments = new FO_ReleaseSensorsArguments(null);
        }
        // The field text overrides the stored DSN name before serialising, so any edits the user
        // made are included.
        arguments.setDSNName(getDSNName());
        return arguments.getDocumentContent();
    }
}
