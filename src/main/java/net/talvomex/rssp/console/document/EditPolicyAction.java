/*
 * Opens the one selected policy version in a new tab. Read-only mode is decided by the permissions
 * for the repository owner and the version's document type.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class EditPolicyAction extends BlockableTabAppAction {

    private RepositoryActionContextStrategy strategy;

    public EditPolicyAction(String id, TabContext tabContext, RepositoryActionContextStrategy strategy) {
        super(id, ImageManager.getInstance().getSmallIcon(
            ImageManager.ICON_OPEN), tabContext);
        this.strategy = strategy;
        // The action is enabled only when the strategy reports exactly one selected policy
        // version.
        addActionEnabler(new ActionEnabler(){
            public boolean shouldEnable() {
                return EditPolicyAction.this.strategy.getSelectedPolicyVersions().size() ==1;
            }});
    }

    public void actionPerformed(ActionEvent event) {
        // get(0) depends on the enabler having already ensured that exactly one version is
        // selected.
        PolicyVersion version = strategy.getSelectedPolicyVersions().get(0);
        try {
            // The check either returns the read-only flag or throws PermissionSecurityException,
            // which the catch block handles.
            boolean isReadOnly = PermissionUtil.isDocumentReadOnly(this.context, strategy.getPolicyRepository().getOwner(), version.getDocumentType());
            this.context.navigateInNewTab(new EditPolicyVersionNavObject(version, strategy.getSitePolicySession(), isReadOnly), true);
        }
        catch (PermissionSecurityException e) {
            // Denial is reported with the repository owner's label and the permission carried by
            // the exception.
            this.context.showAccessDenied(strategy.getPolicyRepository().getOwner().getLabel(), e.getPermission());
        }
    }

}
