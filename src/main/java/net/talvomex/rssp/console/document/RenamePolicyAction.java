/*
 * Renames a single selected policy. It first checks that the repository owner may write the
 * policy's document type, then asks the user for a new name, and finally passes it to the site
 * policy session. A denied permission shows an access-denied message instead.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Allow renaming a policy.
 */
@SuppressWarnings("serial")
public class RenamePolicyAction extends BlockableTabAppAction {
	private RepositoryActionContextStrategy strategy;
	
	public RenamePolicyAction(String name, TabContext context, RepositoryActionContextStrategy strategy) {
		super(name, context);
		this.strategy=strategy;
		addActionEnabler(new ActionEnabler(){
			public boolean shouldEnable() {
				// Enabled only for exactly one selected policy, so get(0) in actionPerformed
				// always has an element.
				return RenamePolicyAction.this.strategy.getSelectedPolicies().size()==1;
			}
		}
		);
	}

	public void actionPerformed(ActionEvent e) {
		final Policy policy = strategy.getSelectedPolicies().get(0);
		
		try {
			// Throws PermissionSecurityException when not writeable; nothing after this line runs
			// in that case.
			PermissionUtil.verifyDocumentWriteable(context, strategy.getPolicyRepository().getOwner(), policy.getDocumentTypeMemento());
			
			final String newName = PolicyUtils.getNewPolicyName(
					strategy.getSitePolicySession(), 
					policy, 
					"iss.document.renamePolicy.title", 
					I18n.getInstance().getI18n("iss.document.renamePolicy.label", new Object[]{policy}), 
					context, null);
			// A null name means the user gave no name, so nothing is renamed.
			if (newName == null) return;
			
			final SitePolicySession sitePolicySession = strategy.getSitePolicySession();
			// Without a session the rename is silently skipped.
			if (sitePolicySession != null) {
				sitePolicySession.renamePolicy(context, policy, newName);
			}
		} catch (PermissionSecurityException e1) {
			context.showAccessDenied(e1.getPermission());
		}
	}
}
