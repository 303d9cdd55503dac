package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Derives a new {@link Policy} from a selected
 * {@link PolicyVersion} of a parent
 */
public class DeriveNewPolicyAction extends BlockableTabAppAction {

    /**
     * Supplies the selected versions, the session and the repository whose owner is checked for
     * write permission.
     */
    private RepositoryActionContextStrategy strategy;

    /**
     * Constructs an DeriveNewPolicy Action
     *
     * @param name  The name to give the action
     * @param ctx   The {@link TabContext}
     * @param strategy The strategy that provides the selected {@link PolicyVersion}s
     */
    public DeriveNewPolicyAction(String name, TabContext ctx, RepositoryActionContextStrategy strategy) {
        super(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CUSTOMIZE), ctx);
        this.strategy = strategy;

        // Enable only when exactly one version is selected
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                // The action requires exactly one selected version, which actionPerformed relies
                // on when reading index 0.
                return strategy.getSelectedPolicyVersions().size() == 1;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent event) {
        // Safe to read index 0 only because the enabler allows exactly one selection.
        PolicyVersion policyVersion = strategy.getSelectedPolicyVersions().get(0);
        try {
            // Write permission on the repository owner for this document type is checked before
            // the user is asked for a name; a refusal shows access denied and nothing is created.
            PermissionUtil.verifyDocumentWriteable(context,
                                                   strategy.getPolicyRepository().getOwner(),
                                                   policyVersion.getDocumentTypeMemento());
            // Get a name from the user
            String policyName = PolicyUtils.getNewPolicyName(strategy.getSitePolicySession(),
                					                         policyVersion.getPolicy(),
                                                             "iss.document.deriveNew.title",
                                                             I18n.getInstance().getI18n("iss.document.deriveNew.label", 
                                                                                        new Object[] {policyVersion}),
                                                             context,
                                                             context.getHelpAction(this.getClass(), "deriveNewPolicy"));

            // If there is no name, stop
            if (policyName == null) {
                // A null name means the naming dialog was cancelled.
                return;
            }

            // Get the session
            SitePolicySession       sps = strategy.getSitePolicySession();

            // Derivation runs asynchronously; the new policy's latest version opens in a new tab
            // only once the callback returns it.
            sps.deriveNewPolicy(context,
                    policyVersion,
                    new AsynchronousCallback() {

                        // Implementation of dataLoaded
                        public void dataLoaded(Object data) {
                            // Derived policy created successfully, load it.
                            context.navigateInNewTab(new EditPolicyVersionNavObject(((Policy) data).getLatestVersion(), strategy
                                    .getSitePolicySession(), false), true);
                        }

                        // Implementation of error
                        public void error(Throwable throwable) {

                            // show the error
                            context.showError(throwable);
                        }
                    }, policyName);
        } catch (PermissionSecurityException pse) {
            // Reached only when the permission check fails, before any server call.
            context.showAccessDenied(pse.getPermission());
        }
    }
}
