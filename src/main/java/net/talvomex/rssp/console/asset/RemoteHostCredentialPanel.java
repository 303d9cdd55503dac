/*
 * Form asking for a user name and password for one host, under a localized message that names the
 * host's best host name. Callers read the entered values through getUsername and getPassword after
 * the dialog closes.
 */
package net.talvomex.rssp.console.asset;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.talvomex.gui.MultiLineLabel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Host;

public class RemoteHostCredentialPanel extends JPanel {

    private MultiLineLabel message;
    private JTextField userField;
    private JPasswordField passwordField;
    /** Creates a new instance of RemoteHostCredentialPanel */
    public RemoteHostCredentialPanel(Host aHost) {
        init(aHost);
    }
    
    private void init (Host host) {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        message = new MultiLineLabel( I18n.getInstance().format("RemoteHostCredentialPanel.message", new Object[]{host.getBestHostName()}) );
        message.setColumns(20);
        message.setRows(3);
        userField = new JTextField(20);
        passwordField = new JPasswordField(20);

        // A label column and a filling field column separated by a 5-pixel gap; the rows alternate
        // preferred content with 10- and 5-pixel spacers.
        double[][] sizes = { { TableLayout.PREFERRED, 5.0, TableLayout.FILL },
                { TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED } };
        setLayout( new TableLayout(sizes) );
        // The message spans columns 0 to 2 of row 0, above both labels and fields.
        add(message, "0 0 2 0");
        add(new JLabel(I18n.getInstance().getI18n("RemoteHostCredentialPanel.userName") ), "0 2");
        add(userField, "2 2");
        add(new JLabel(I18n.getInstance().getI18n("RemoteHostCredentialPanel.password") ), "0 4");
        add(passwordField, "2 4");
        
    }

    public String getUsername () {
        return userField.getText();
    }
    
    /**
     * JPasswordField.getPassword returns a new char array, so a caller may clear it after use.
     */
    public char[] getPassword () {
        return passwordField.getPassword();
    }
    
    public static void main (String[] args) {
        
    }
}
