/*
 * A login panel, despite its name, with a caption, a user name field and a password field laid out
 * in a grid. The panel's input verifier rejects a user name that is empty after trimming, and it
 * does not check the password. getUsername and getLogin both return the trimmed user name.
 * getPassword returns the password characters as a String.
 */
package net.talvomex.rssp.console.asset;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.SelectContentsFocusAdapter;
import net.talvomex.rssp.console.I18n;

import org.apache.log4j.Logger;

public class ActiveDirectoryDBLoginDialog extends JPanel {

    /**
     * Used only for debug output about construction and setup.
     */
    private static final Logger trace = Logger.getLogger( ActiveDirectoryDBLoginDialog.class );

    private JTextField userField;
    private JPasswordField passwordField;
    private JLabel prompt = null;

    ////////////////////////////////////////////////////////////////////////////
    public ActiveDirectoryDBLoginDialog() {
        if( trace.isDebugEnabled() ) {
            trace.debug( "ctor" );
        }

        initDialog();
    }

    ////////////////////////////////////////////////////////////////////////////
    public String getUsername() {
        // Trimming means a name made only of spaces counts as empty in isValidInput.
        return userField.getText().trim();
    }
   
    ////////////////////////////////////////////////////////////////////////////
    private void initDialog() {

        if( trace.isDebugEnabled() ) {
            trace.debug( "initialize AD DB Login dialog" );
        }
        setLayout( new BorderLayout() );

        // With BorderLayout and no constraint, the login panel goes into the center and fills the
        // space.
        add( createLoginPanel() );

        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        // Validation is attached to the panel itself, so whoever verifies this component gets the
        // empty-name check.
        setInputVerifier( new InputVerifier() {
            public boolean verify( JComponent input ) {
                return isValidInput();
            }
        } );
    }

    ////////////////////////////////////////////////////////////////////////////
    protected boolean isValidInput() {
        // Only the user name is required. An empty password passes.
        if( getUsername().length() == 0 ) {
            JOptionPaneMultiLine.showMessageDialog(
                this,
                I18n.getInstance().getI18n( "GUIAuthenticator.MissingData" ),
                I18n.getInstance().getI18n( "GUIAuthenticator.MissingData.Title" ), 
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////
    private JPanel createLoginPanel() {

        JPanel mainPanel = new JPanel( new GridBagLayout() );
        // One constraints object is reused for every add. GridBagLayout copies it each time, so
        // the later changes do not affect components already added.
        GridBagConstraints constraints = new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 );
        int row = 0;

        prompt = new JLabel( I18n.getInstance().getI18n( "ADDBLoginDialog.Caption" ));
        constraints.gridy = row++;
        // The caption spans both columns of row 0.
        constraints.gridwidth = 2;
        mainPanel.add( prompt, constraints );

        constraints.gridx = 0;
        // The row is not advanced for the label, so the text field below lands in the same row,
        // beside it.
        constraints.gridy = row; // description "Username:"
        constraints.gridwidth = 1;
        JLabel username = new JLabel( I18n.getInstance().getI18n( "ADDBLoginDialog.Login" ));
        username.setToolTipText( I18n.getInstance().getI18n( "ADDBLoginDialog.Login.Tooltip" ));
        mainPanel.add( username, constraints );

        constraints.gridx = 1;
        // The row is advanced here, after the field, which moves the next label pair down one row.
        constraints.gridy = row++; // JTextField (for username)
        userField = new JTextField( 20 );
        userField.addFocusListener( new SelectContentsFocusAdapter() );
        mainPanel.add( userField, constraints );

        constraints.gridx = 0;
        constraints.gridy = row; // description "Password:"
        JLabel password = new JLabel( I18n.getInstance().getI18n( "GUIAuthenticator.Password.TagName" ) );
        password.setToolTipText( I18n.getInstance().getI18n( "GUIAuthenticator.Password.Tooltip" ));
        mainPanel.add( password, constraints );

        constraints.gridx = 1;
        constraints.gridy = row++; // JPasswordField
        passwordField = new JPasswordField( 20 );
        passwordField.addFocusListener( new SelectContentsFocusAdapter() );
        mainPanel.add( passwordField, constraints );

        constraints.gridx = 0;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets( 5, 0, 5, 0 );

        Border border = BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        // The etched border with inner padding frames the whole grid, inside the outer empty
        // border that initDialog sets.
        mainPanel.setBorder( border );

        return mainPanel;
    }

    ////////////////////////////////////////////////////////////////////////////
    public String getLogin() {
        // Returns the same trimmed text as getUsername.
        return userField.getText().trim();
    }

    ////////////////////////////////////////////////////////////////////////////
    public String getPassword() {
        char[] password = passwordField.getPassword();
        // An empty field gives an empty string, not null.
        return new String( password );
    }

}
