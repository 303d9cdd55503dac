/*
 * Checks an ActiveDirectoryLoginCredentialsPanel in three stages. Missing server, result set size,
 * user name or password blocks the input with an error. A config that is not valid, or a user name
 * without a domain part, asks the user to confirm with Yes or No. Only the first of these two
 * warnings that applies is shown.
 */
package net.talvomex.rssp.console.asset;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.i18n.I18nCommon;

public class ActiveDirectoryInputVerifier extends InputVerifier {

    ////////////////////////////////////////////////////////////////////////////
    private boolean isUsernameFullyQualified( String username ) {

        if( username.indexOf( '\\' ) != -1 ) {
            return true;
        }

        if( username.indexOf( '@' ) != -1 ) {
            return true;
        }

        return false;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    public boolean verify( JComponent input ) {

        // This verifier must be attached only to that panel type, or this cast throws.
        ActiveDirectoryLoginCredentialsPanel panel = (ActiveDirectoryLoginCredentialsPanel)input;

        // Any one missing value shows the error and rejects the input, before any later checks
        // run.
        if(    ( panel.getServer().length() == 0         ) 
            || ( panel.getResultSetSize() == null        )
            || ( panel.getUsername().length() == 0       )
            || ( panel.getPassword().length == 0         ) 
          ) 
        {
              String message = I18n.getInstance().getI18n(
                  "ActiveDirectoryInputVerifier.MissingData.message" );
              String title = I18n.getInstance().getI18n(
                  "ActiveDirectoryInputVerifier.MissingData.title" );

              JOptionPaneMultiLine.showMessageDialog( input,
                  message,
                  title,
                  JOptionPane.ERROR_MESSAGE  );
     
                return false;
            }

        if( !panel.getADConfigSetting().isValid() ) {

            String message = I18n.getInstance().getI18n(
                "ActiveDirectoryInputVerifier.InvalidCredentials.message" );
            String title = I18nCommon.WARNING.getString();

            // Reached only when every field is filled in.
            int retcode = JOptionPaneMultiLine.showOptionDialog(panel,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                null,
                null  );

            // In JOptionPane, YES_OPTION and OK_OPTION share the value 0, so Yes accepts and No or
            // closing the dialog rejects. Accepting returns here, so the user name check below is
            // skipped.
            return (retcode == JOptionPane.OK_OPTION);
        }

        if ( !isUsernameFullyQualified( panel.getUsername() ) ) {

            String message = I18n.getInstance().getI18n(
                "ActiveDirectoryInputVerifier.NotFullyQualifiedUsername.message" );
            String title = I18nCommon.WARNING.getString();

            int retcode = JOptionPaneMultiLine.showOptionDialog(panel,
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                null,
                null  );

            // Example: for a valid config with user name "bob", this check fails, and the result
            // depends only on whether the user chooses Yes.
            return (retcode == JOptionPane.OK_OPTION);
        }

        // valid input
        return true;
    }
}
