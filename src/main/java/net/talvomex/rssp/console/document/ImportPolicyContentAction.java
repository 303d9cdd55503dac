/*
 * Import action that takes its document type, site policy session, title, deployment target and
 * final import step from a PolicyContentActionContextStrategy, so one class can serve different
 * editing contexts. It is enabled only while the strategy reports a document type, and the
 * imported bytes are passed to the strategy to update the edit controller.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentTarget;

public class ImportPolicyContentAction extends AbstractImportPolicyContentAction {
    
    private PolicyContentActionContextStrategy strategy;
    
    public ImportPolicyContentAction(TabContext context, PolicyContentActionContextStrategy strategy ) {
        super( I18n.getInstance().appendEllipses(I18n.getInstance().getI18n("iss.document.import")),
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_IMPORT), context);
        this.strategy = strategy;
        // The check reads the strategy's document type each time it runs rather than storing it.
        addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return ImportPolicyContentAction.this.strategy.getDocumentType() != null;
            }
        });
    }

    @Override
    protected SitePolicySession getSitePolicySession() {
        return strategy.getSitePolicySession();
    }

    @Override
    protected DocumentType getDocumentType() {
       return strategy.getDocumentType();
    }

    @Override
    protected void importPolicyVersion(byte[] policyContent) {
        // The imported bytes go to the strategy along with this action's context.
        strategy.updateEditController(context, policyContent);
    }

    @Override
    protected String getTitle() {
        return strategy.getImportTitle();
    }

    @Override
    protected DeploymentTarget getDeploymentTarget() {
        return strategy.getDeploymentTarget();
    }
}
