/*
 * Shows the last user logins on a single selected host, enabled only while exactly one host is
 * selected. actionPerformed loops: it fetches logins through the group broker using either the
 * site's authentication or credentials entered earlier, then shows them in a dialog. A credential
 * error asks for a user name and password, keeps them in adUserAuthentication for the next pass
 * and all later runs, and retries. Cancelling that prompt, or any other error, ends the loop.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ADUser;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.net.ADInterfaceException;
import net.talvomex.rssp.net.NTCredentialException;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.UserAuthentication;

import org.apache.log4j.Logger;

public class RetrieveLastUsersLogins extends BlockableTabAppAction implements ActionEnabler {
    private static final Logger log = Logger.getLogger(RetrieveLastUsersLogins.class);
    private AssetContentController controller;
    /**
     * Credentials typed in after a credential failure; once set, they replace the site
     * authentication for every later request from this action.
     */
    private UserAuthentication adUserAuthentication;

    public RetrieveLastUsersLogins(String name, TabContext context, AssetContentController controller) {
        super(I18n.getInstance().getI18n(name),
              ImageManager.getInstance().getSmallIcon(ImageManager.GET_LOGINS_ON_HOST), context);
        this.controller = controller;
        this.putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name+".description"));
        // The action is its own enabler through shouldEnable.
        this.addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        // Requires the ACTIVE_DIR permission; the check uses no target object.
        if (context.isPermissionGranted(PermissionUtil.ACTIVE_DIR)) {
            List selectedHosts = controller.getSelectedHosts();
            List loginInfos = null;
            boolean done = false;
            UserAuthentication auth = null;
            do {
                // Entered credentials take precedence over the site's authentication on each pass.
                if (adUserAuthentication == null) {
                    auth = context.getUserAuthentication(context.getCurrentSite());
                }
                else {
                    auth = adUserAuthentication;
                }

                // Only the first selected host is queried; shouldEnable enables the action only
                // when a single host is selected.
                Host theHost = (Host)selectedHosts.get(0);
                try {
                    loginInfos = getLastLoginsOnHost(theHost, auth);

                    logAnyErrors(loginInfos);

                    // The panel receives the whole selection list together with the login results.
                    LastUserLoginPanel panel = new LastUserLoginPanel(selectedHosts, loginInfos);
                    Action helpAction = context.getHelpAction(this.getClass(), "RetrieveUserLoginAction");
                    StandardDialog dialog = StandardDialog.createOkCancelHelp(
                            context.getMainWindow(),
                            panel, null, helpAction);
                    dialog.setTitle(I18n.getInstance().getI18n("iss.asset.retrieveLogin.title"));
                    dialog.showDialog();
                    done = true;
                }
                catch (NTCredentialException ex) {
                    // OK in the credential prompt leaves done false, so the loop retries with the
                    // new credentials; Cancel returns true and stops.
                    done = getLoginCredentials(theHost, done);
                }
                catch (ADInterfaceException ex) {
                    // A directory interface failure is logged at info level and shown as a
                    // warning, then the loop ends.
                    log.info(ex);
                    JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                            I18n.getInstance().getI18n("iss.asset.retrieveLogin.errorDesc"),
                            new LocalizedMessage("RetrieveLogin.ErrorTitle").renderMessage(),
                            JOptionPane.WARNING_MESSAGE);
                    done = true;
                }
                catch (ServiceException ex) {
                    String msg = I18n.getInstance().format("GetLoginOnHostAction.Failure", new Object[] {ex.getMessage()});
                    String title = I18n.getInstance().getI18n("GetLoginOnHostAction.Failure.title");
                    context.showError(context.getMainWindow(), msg, title, ex);
                    done = true;
                }
                catch (Exception ex) {
                    context.showError(ex);
                    done = true;
                }
            } while (!done);
        }
        else {
            context.showAccessDenied(PermissionUtil.ACTIVE_DIR);
        }

    }

    /**
     * Writes a warning for each entry that carries an error message; entries without one are
     * skipped.
     */
    private void logAnyErrors(List loginInfos) {
        ADUser user = null;
        for (Iterator iterator = loginInfos.iterator(); iterator.hasNext(); ) {
            user = (ADUser) iterator.next();
            // Check for error on host

            String error = I18n.getInstance().format("RetrieveLastUsersLogin.errorCode", new Object[]{ user.getErrorMsg(), user.getErrorCode()});
            if (user.getErrorMsg() != null) {
                String logStr = "Error message encountered in ADUser object (" + user.getUserName() + ")\n" + error;
                log.warn(logStr);
            }
        }
    }

    /**
     * Returns the passed flag unchanged on OK and true on Cancel.
     */
    private boolean getLoginCredentials(Host theHost, boolean done) {
        RemoteHostCredentialPanel credentials = new RemoteHostCredentialPanel(theHost);
        StandardDialog dialog = StandardDialog.createOkCancel(context.getMainWindow(), credentials, null);
        dialog.setTitle(I18n.getInstance().getI18n("RetrieveLastUsersLogin.LoginTitle"));
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {
            String user = credentials.getUsername();
            char[] passwd = credentials.getPassword();
            // Stored in the field rather than a local, so the next loop pass and later invocations
            // use it.
            adUserAuthentication = new UserAuthentication(user, passwd, null);
        }
        else {
            done = true;
        }
        return done;
    }

    /**
     * Argument-order overload that forwards to the broker call below.
     */
    private List getLastLoginsOnHost(Host theHost, UserAuthentication userAuthentication) throws ServiceException {
        return getLastLoginsOnHost(userAuthentication, theHost);
    }

    private List getLastLoginsOnHost(final UserAuthentication userAuthentication, final Host theHost)
            throws ServiceException {
        GroupBroker broker = (GroupBroker) context.getRemoteObject(
                GroupBroker.class);
        // Sends the chosen authentication's user name and password together with the host.
        return broker.getLastUserLoginOnHost(userAuthentication.getUserName(), userAuthentication.getPassword(), theHost);
    }

    public boolean shouldEnable() {
        // True only for exactly one selected host; zero or several disable the action.
        return controller.getSelectedHosts().size() == 1;

    }
}
