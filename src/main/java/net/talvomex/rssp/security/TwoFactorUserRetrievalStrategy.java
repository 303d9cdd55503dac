/*
 * Supplies a TwoFactorUserAuthentication built from a field map. The first getLogin call uses the
 * map as given. Later calls show a LoginDialog on the Swing event thread when the map is not
 * exactly a String user name plus a char[] password, and the dialog's fields replace the stored
 * map.
 */
package net.talvomex.rssp.security;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.grouping.LoginDialog;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.security.auth.plugin.AuthenticationPlugin;

import org.apache.log4j.Logger;

/**
 * This relies on a Login Dialog for the user to submit data in the fields
 *
 */
public class TwoFactorUserRetrievalStrategy implements LoginRetrievalStrategy  {
  Logger log = Logger.getLogger(TwoFactorUserRetrievalStrategy.class);
  int authConfigID;
  Map<Integer, Serializable> fields;

  /**
   * False until the first getLogin returns, so that first call never shows the dialog.
   */
  boolean hasBeenUsedAlready;
  AppContext context;

   public TwoFactorUserRetrievalStrategy(int authConfigID, Map<Integer, Serializable> fields, AppContext context) {
    this.authConfigID = authConfigID;
    this.fields = fields;
    this.context = context;
    hasBeenUsedAlready = false;
  }


  public UserAuthentication getLogin(InetAddress hostAddress, int port, Object prompt) {

    // For example, a repeat call with a one-entry map opens the dialog, while a two-entry map with
    // both types set is reused unchanged.
    if ( hasBeenUsedAlready && (fields.size() != 2 || !(fields.get(AuthenticationPlugin.fieldUserNameDirect) instanceof String) || !(fields.get(AuthenticationPlugin.fieldPassword) instanceof char[]) ) ) {
      // need to get a user

      String userName = fields.get(AuthenticationPlugin.fieldUserNameDirect) instanceof String ? (String) fields.get(AuthenticationPlugin.fieldUserNameDirect) : "";
      final SiteMemento siteMemento = new SiteMemento(hostAddress.getHostName(), userName, port );


      // go ahead and show the dialog with proper data here
      try {
        // invokeAndWait blocks until run ends, so the new fields exist before the authentication
        // is built; on failure the error is logged and the old map is kept.
        SwingUtilities.invokeAndWait( new Runnable() {
          public void run() {
          LoginDialog dialog = new LoginDialog(context);
          dialog.show( siteMemento, authConfigID  );
          fields = dialog.getFields();
          }
        }
       );
      }
      catch (Exception e) {
        log.error("Relogin dialog error", e);
      }
    }

    hasBeenUsedAlready=true;

  return new TwoFactorUserAuthentication(authConfigID, fields);
  }

  public boolean askAgainOnFailure() {
    return false;
  }


}
