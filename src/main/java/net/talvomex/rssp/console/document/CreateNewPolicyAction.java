/*
 * Opens a dialog for creating a new policy and, after OK, opens the new policy's latest version
 * for editing in a new tab. The session, repository and selectable document types come from the
 * strategy each time the action runs. Before navigating, it checks write permission for the new
 * policy's document type under the repository owner. Failures are reported through the tab
 * context, and no tab opens.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class CreateNewPolicyAction extends BlockableTabAppAction {
    private RepositoryActionContextStrategy strategy;

    public CreateNewPolicyAction(TabContext context, RepositoryActionContextStrategy strategy) {
        super("iss.menu.object.new.policy.standalone", ImageManager.ICON_DOCUMENT, context);

        // Initialize accelerator
        putValue(Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(I18n.getInstance().getI18n("NewPolicyAction.Policy.getKeyStroke").charAt(0), ActionEvent.CTRL_MASK));

        this.strategy = strategy;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        NewPolicyPanel panel = new NewPolicyPanel(context,
                        strategy.getSitePolicySession(),
                        strategy.getPolicyRepository(),
                        strategy.getSelectedDocumentTypes());
        // The dialog validates its input with the panel's verifier and links to help keyed by this
        // class and createNewPolicy.
        StandardDialog dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), panel,
            panel.getInputVerifier(), context.getHelpAction(getClass(), "createNewPolicy"));
        dialog.setTitle(I18n.getInstance().getI18n("iss.document.createNew.title"));
        int result = dialog.showDialog();

        // 1 is the OK result
        if(result != StandardDialog.OK_OPTION) {
            return;
        }

        try {
            // A denied check stops before navigation and shows the missing permission.
            PermissionUtil.verifyDocumentWriteable(context, strategy.getPolicyRepository().getOwner(), panel.getNewPolicy().getDocumentTypeMemento());
            
            context.navigateInNewTab(new EditPolicyVersionNavObject(panel.getNewPolicy().getLatestVersion(), strategy.getSitePolicySession(), false), true);
        } catch (OperationFailedException e) {
            context.showError(e);
        } catch (PermissionSecurityException e) {
            context.showAccessDenied(e.getPermission());
        }
    }
}
