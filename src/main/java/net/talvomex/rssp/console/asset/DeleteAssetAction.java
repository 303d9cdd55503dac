/*
 * Removes the hosts selected in the asset view from the group currently shown, after the user
 * confirms. The selected hosts are passed to the business model's delete, together with the
 * controller's recursion setting, and that call returns the list of hosts to remove. The list is
 * sent to the server's GroupBroker through an asynchronous call. On success the controller
 * refreshes; on failure the user sees an access-denied message or a general error. Nothing is sent
 * when the current node is not a group, is an Active Directory group, or the returned list is
 * empty.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.AppBusinessModelContext;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NonADGroupActionEnabler;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;

import org.apache.log4j.Logger;

public class DeleteAssetAction extends BlockableTabAppAction {
    private static final Logger trace = Logger.getLogger(DeleteAssetAction.class);

    /**
     * Supplies the selected hosts, the current tree node and the recursion flag, and is refreshed
     * after a successful server call.
     */
    AssetContentController controller;

    /**
     * name is an I18n key: its value becomes the action name, and name + ".description" gives the
     * long description. Enabling is delegated to a NonADGroupActionEnabler built from the same
     * context.
     */
    public DeleteAssetAction(String name, TabContext context,
                             AssetContentController controller) {
        super(I18n.getInstance().getI18n(name), context);
        this.controller = controller;

        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(
                name + ".description"));

        addActionEnabler(new NonADGroupActionEnabler(context));
    }

    /**
     * The selection is read before the modal question is shown. Any answer other than Yes,
     * including closing the dialog, deletes nothing.
     */
    public void actionPerformed(ActionEvent e) {
        // get the selected assets
        List<Host> selected = controller.getSelectedHosts();

        int confirm = JOptionPaneMultiLine.showConfirmDialog(context
                .getMainWindow(), I18n.getInstance().getI18n(
                "iss.asset.delete.question"), I18n.getInstance().getI18n(
                "iss.asset.delete.title"), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (confirm == JOptionPane.YES_OPTION) {
            delete(selected);
        }
    }

    /**
     * The business-model step runs on the calling thread and only the broker call is queued
     * asynchronously. A ServiceException from the business model is shown as an error, and nothing
     * is sent.
     */
    private void delete(final List<Host> selected) {
        try {
            AppBusinessModelContext bizModel = context.getAppBusinessModel();

            final ManagedObject selectedNode = controller
                    .getCurrentManagedObject();
            // Non-group nodes and Active Directory groups fall through without any message. The
            // GroupNode cast below is reached only after isGroup() returned true.
            if (selectedNode.isGroup()
                    && !((GroupNode) selectedNode).getGroup()
                            .isActiveDirGroup()) {
                GroupNode parentNode = (GroupNode) selectedNode;

                // This should be executed only for non AD group (AD groups
                // should be disabled from the UI)
                final List<Host> stuffToDelete = bizModel.delete(context.getCurrentSite(),
                        parentNode.getGroup(), selected, controller
                                .isRecursionOn(), false);

                // An empty result skips the server round trip entirely and is only logged at debug
                // level.
                if (!stuffToDelete.isEmpty()) {
                    if (trace.isDebugEnabled()) {
                        trace.debug("Deleting hosts from group "
                                + stuffToDelete);
                    }

                    // Send the command to the server
                    context.executeAsynchronous(new AsynchronousCall() {
                        // stuffToDelete is final so the anonymous call can read it. The broker is
                        // looked up inside execute, not before the call is queued.
                        public Object execute() throws Exception {
                            GroupBroker broker = (GroupBroker) context
                                    .getRemoteObject(GroupBroker.class, true);
                            broker.deleteHostsFromGroup(stuffToDelete);
                            return null;
                        }

                        // execute returns null, so result is unused here. Refreshing the
                        // controller brings the table in line with the removal.
                        public void updateUI(Object result) {
                            controller.refresh();
                        }

                        public void onException(Throwable e) {
                            // A permission failure reports which permission was missing; every
                            // other throwable goes to the generic error display.
                            if (e instanceof PermissionSecurityException) {
                                context.showAccessDenied(((PermissionSecurityException)e).getPermission());
                            }
                            else {
                                context.showError(e);
                            }
                        }
                    });
                } else {
                    if (trace.isDebugEnabled()) {
                        trace.debug("Nothing to delete? " + stuffToDelete.isEmpty());
                    }
                }
            }
        } catch (ServiceException ex) {
            context.showError(ex);
        }
    }
}
