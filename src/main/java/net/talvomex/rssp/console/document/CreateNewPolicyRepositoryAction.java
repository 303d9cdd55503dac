/*
 * Adds the menu action that creates a policy repository for the group selected in the document
 * tree. The enabler allows it only for a non-root group whose loaded deployment location has no
 * repository. On invocation the action checks deploy permission and re-checks for an existing
 * repository. It then asks the user to confirm and has the SitePolicySession create the repository
 * asynchronously. The callback attaches the result to the owning group's location node and expands
 * that node, or maps the failure to a specific error dialog.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiItemPanel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.exceptions.DeleteWithConstraintException;
import net.talvomex.rssp.entity.exceptions.PolicyRepositoryExistsException;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class CreateNewPolicyRepositoryAction extends BlockableTabAppAction {

    /**
     * Tree controller shared by the enabler and the action. It supplies the current selection, the
     * SitePolicySession, the managed-object lookup and the tree model used after creation.
     */
    private DocumentTreeController controller;

    public CreateNewPolicyRepositoryAction(TabContext context, DocumentTreeController controller) {
        // The menu text and workspace icon come from the I18n and ImageManager singletons. The
        // context passed on is later used as the inherited context field for dialogs, help and
        // permission checks.
        super(I18n.getInstance().getI18n("iss.menu.object.new.policyRepository"),
              ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WORKSPACE),
              context);

        this.controller = controller;

        // The enabler judges only the current tree selection and returns false at the first rule
        // that fails, so a non-group selection never reaches the GroupDeploymentNode cast.
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                ManagedObject selectedNode = controller.getCurrentManagedObject();
                if (!selectedNode.isGroup()) {
                    return false;
                }
                GroupDeploymentNode groupNode = (GroupDeploymentNode) selectedNode;
                // The root group is excluded even when it has no repository of its own.
                if (groupNode.getGroup().isRoot()) {
                    return false;
                }
                DeploymentLocation deploymentLocation = groupNode.getDeploymentLocation();
                // Only a loaded location that already holds a repository disables the item; a null
                // location still leaves it enabled.
                if (deploymentLocation != null && deploymentLocation.getPolicyRepository() != null) {
                    return false;
                }
                return true;
            }
        });

    }

    public void actionPerformed(ActionEvent actionEvent) {
        // The selection is read again at invocation rather than taken from the enabler. It is cast
        // to DeploymentLocationNode for the permission and location checks, and later to
        // GroupDeploymentNode for the group itself.
        DeploymentLocationNode node = (DeploymentLocationNode) controller.getCurrentManagedObject();
        try {
            // The deploy permission on the node's target is checked first; a
            // PermissionSecurityException skips every dialog and ends in the access-denied
            // message.
            PermissionUtil.verifyDeployPermission(context, node.getDeploymentTarget());
            // Checked again here because the repository may have been set after the enabler last
            // ran; a location not loaded yet is left to the server's check, as in the enabler.
            if (node.getDeploymentLocation() != null && node.getDeploymentLocation().getPolicyRepository() != null) {
                JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                                                       I18n.getInstance().getI18n("iss.document.repositoryExists.msg"),
                                                       I18n.getInstance().getI18n("iss.document.repositoryExists.title"),
                                                       JOptionPane.ERROR_MESSAGE);
                return;
            }
            GroupDeploymentNode groupNode = (GroupDeploymentNode) node;
            // The confirmation text is formatted with the group's name, and its help button uses
            // the topic registered for this class under newRepository.
            StandardDialog dlg = StandardDialog.createOkCancelHelp(context.getMainWindow(),
                                                                   I18n.getInstance().getI18n(
                                                                           "iss.document.repositoryConfirm.msg",
                                                                           new Object[] {groupNode.getGroup().getName()}),
                                                                   I18n.getInstance().getI18n(
                                                                           "iss.document.action.confirmation"),
                                                                   context.getHelpAction(
                                                                           this.getClass(),
                                                                           "newRepository"));


            int result = dlg.showDialog();

            // The dialog returns 1 when confirmed
            if (result != StandardDialog.OK_OPTION) {
                return;
            }

            // Declared final so the callback can read this same session's site memento when it
            // maps the new repository back to a tree node.
            final SitePolicySession session = controller.getSitePolicySession();
            // The call is asynchronous, so actionPerformed returns before the repository exists
            // and every later UI update happens in the callback.
            session.createNewPolicyRepository(context, groupNode.getGroup(), new AsynchronousCallback() {
                public void dataLoaded(Object data) {
                    PolicyRepository policyRespository = (PolicyRepository) data;
                    // Finds the tree node for the repository's owner, using the session's site
                    // memento, so the node that shows the group can be updated.
                    ManagedObject mo = controller.getManagedObjectFor(policyRespository.getOwner(),
                                                                      session.getSiteMemento());
                    // If the owner is not shown as a GroupDeploymentNode, no local state changes.
                    if (mo != null && mo instanceof GroupDeploymentNode) {
                        GroupDeploymentNode locationNode = (GroupDeploymentNode) mo;
                        GroupDeploymentLocation location = (GroupDeploymentLocation) locationNode.getDeploymentLocation();
                        // With the repository stored on the location, the enabler now disables
                        // this action for that group, and the re-check in actionPerformed would
                        // show the exists message.
                        location.setPolicyRepository(policyRespository);
                        // Expansion comes after setPolicyRepository, so the node is expanded with
                        // the repository already attached to its location.
                        locationNode.expand(controller.getTreeModel());
                    }
                }

                public void error(Throwable t) {
                    // A repository that already exists at the time of the request is reported with
                    // the same message as the local re-check.
                    if (t instanceof PolicyRepositoryExistsException) {
                        I18n.getInstance().showMessageDialog(context.getMainWindow(),
                                                             "iss.document.repositoryExists.msg",
                                                             "iss.document.repositoryExists.title",
                                                             JOptionPane.ERROR_MESSAGE);
                    } else if (t instanceof DeleteWithConstraintException) {
                        // For a constraint failure, the offending objects are listed in a panel
                        // drawn with PolicyVersionCellRenderer. That panel appears below the
                        // message text in a single error dialog.
                        MultiItemPanel errorPanel = new MultiItemPanel(null,
                                                                       ((DeleteWithConstraintException) t).
                                                                       getOffendingObjects(),
                                                                       new PolicyVersionCellRenderer(context),
                                                                       10);

                        JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                                                               new Object[] {I18n.getInstance().getI18n(
                                                                       "iss.document.repositoryDeploymentsExist.msg"),
                                                               errorPanel},
                                                               I18n.getInstance().getI18n(
                                                                       "iss.document.repositoryDeploymentsExist.title"),
                                                               JOptionPane.ERROR_MESSAGE);
                    } else {
                        // Any other failure goes to the context's generic error display.
                        context.showError(t);
                    }
                }
            });
        } catch (PermissionSecurityException e) {
            // The access-denied message names the permission carried by the exception.
            context.showAccessDenied(e.getPermission());
        }
    }
}
