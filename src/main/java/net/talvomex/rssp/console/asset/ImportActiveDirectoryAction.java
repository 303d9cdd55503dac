/*
 * Starts an Active Directory group import for the site of the active tab. It first requires the
 * ACTIVE_DIR permission. It then makes sure the server has an AD database login, prompting for
 * credentials and creating one if needed. Once a login exists, it builds an ADGroupCommand for the
 * root group of the site tree, using the tab's time zone, and hands it to the command's own
 * operator for editing. Errors at either stage are shown to the user rather than thrown.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.ADGroupCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

public class ImportActiveDirectoryAction extends BlockableWindowAppAction {
    /**
     * The action is enabled through a SiteActionEnabler on the window context and carries the AD
     * group icon.
     */
    public ImportActiveDirectoryAction(WindowContext context) {
        super(I18n.getInstance().getI18n("iss.tree.importActiveDirectory"), context);

        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LOAD_ACTIVEDIR_GROUP));
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.tools.activeDirectory.import.description"));
        addActionEnabler(new SiteActionEnabler(context));
    }

    /**
     * Permission checks, the time zone and error display use the tab passed in. The site is read
     * from context.getActiveTabContext(), the window context's own notion of the active tab.
     */
    protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
        if (activeTabContext.isPermissionGranted(PermissionUtil.ACTIVE_DIR)) {
            // for this action to be performed, we must have the active
            // directory db login
            if (!checkForActiveDirectoryLogin(activeTabContext))
                return;

            try {
                TabContext tabContext = context.getActiveTabContext();
                Tree tree = context.getAppBusinessModel().getTree(tabContext.getCurrentSite());
                // The command always targets the tree's root group, not the node selected in the
                // tree.
                Group group = tree.getRoot();

                // The group id is unboxed with intValue(). Any exception here or in the operator
                // is caught below and shown with its message.
                ADGroupCommand command = new ADGroupCommand(group.getId()
                        .intValue(), activeTabContext.getCurrentTimeZone());

                // get the operator for this command
                BaseCommandOperator operator = command.getCommandOperator();

                // perform this operation
                operator.editCommand(activeTabContext, command);
            } catch (Exception ex) {
                activeTabContext.showError(ex.getMessage(), ex);
            }
        }
        else {
            activeTabContext.showAccessDenied(PermissionUtil.ACTIVE_DIR);
        }
    }

    /**
     * Checks for active directory database login.
     */
    private boolean checkForActiveDirectoryLogin(TabContext activeTabContext) {

        boolean bAdDbLoginExists = false;

        try {
            GroupBroker groupBroker = ((GroupBroker) activeTabContext
                    .getRemoteObject(GroupBroker.class));

            // check whether AD database login exists or not.
            bAdDbLoginExists = groupBroker.adDBLoginExist();

            // if no, create one.
            if (!bAdDbLoginExists) {

                // show Active Directory DB Login dialog
                ActiveDirectoryDBLoginDialog dbLogin = new ActiveDirectoryDBLoginDialog();

                // create help action to be passed to the dialog.
                Action helpAction = context.getHelpAction(this.getClass(),
                        "ADDBLoginDialog");
                // The login panel supplies its own input verifier, so the dialog's OK validates
                // the entered credentials before returning.
                StandardDialog dialog = StandardDialog.createOkCancelHelp(context
                        .getMainWindow(), dbLogin, dbLogin.getInputVerifier(),
                        helpAction);
                dialog.setTitle(I18n.getInstance().getI18n(
                        "ADDBLoginDialog.Title"));
                int result = dialog.showDialog();

                // Cancelling or closing the dialog returns false without contacting the server
                // again.
                if (result != StandardDialog.OK_OPTION)
                    return false;

                groupBroker.createAdDBLogin(dbLogin.getLogin(), dbLogin
                        .getPassword());
                // Set only after createAdDBLogin returns normally, so a failed create leaves the
                // result false.
                bAdDbLoginExists = true;
            }
        } catch (ServiceException e) {

            // get the nested exception
            String strErrorMsg = e.getNestedException().getMessage();
            // The match is a case-sensitive substring test on the nested exception's message.
            // "Login failed" or "permission denied" gets the dedicated could-not-create-login
            // dialog; a null or any other message gets the generic error.
            if (strErrorMsg != null
                    && (strErrorMsg.indexOf("Login failed") >= 0 || strErrorMsg
                            .indexOf("permission denied") >= 0)) {

                // translate the error message to the specific, understandable
                // one.
                JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                        I18n.getInstance().getI18n(
                                "ADGroupAction.FailedToCreateADDBLogin.msg"),
                        I18n.getInstance().getI18n(
                                "ADGroupAction.FailedToCreateADDBLogin.title"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                // The same I18n key supplies both the message and the title.
                String message = I18n.getInstance().getI18n(
                        "ADGroupAction.ExceptionInADGroupAction");
                String title = I18n.getInstance().getI18n(
                        "ADGroupAction.ExceptionInADGroupAction");
                activeTabContext.showError(message, title, e);
            }
        }

        return bAdDbLoginExists;
    }

    /**
     * Returns the first child of the tree controller's current managed object, not the selected
     * node itself. The active content controller must be a TreeController or the cast throws.
     */
    private ManagedObject getSelectedNode() {
        TreeController treeController = (TreeController) context
                .getActiveContentController();
        ManagedObject selectedNode = treeController.getCurrentManagedObject();
        return (ManagedObject) selectedNode.getChildAt(0);
    }

    /**
     * Returns null; this action builds its command in actionPerformed rather than per group.
     */
    protected GenericCommand createCommandForGroup(GroupNode groupNode,
            Object param, CommandSchedule schedule) {
        return null;
    }

    /**
     * Returns null; host-based command creation is not used by this action.
     */
    protected GenericCommand createCommandForHost(ArrayList sensorList,
            Object param, CommandSchedule schedule)
            throws UnsupportedRoleException, UnsupportedCommandException {
        return null;
    }
}
