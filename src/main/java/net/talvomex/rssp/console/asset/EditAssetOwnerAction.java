/*
 * Opens a dialog for editing the current site's asset owners, and only for users holding
 * ALL_ACCESS. The dialog's panel is built around the site's AssetOwnerCache. The dialog's root
 * pane stays disabled until the cache's load callback runs.
 */
package net.talvomex.rssp.console.asset;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.security.PermissionUtil;

public class EditAssetOwnerAction extends BlockableTabAppAction
{
    AssetContentController controller;
    public EditAssetOwnerAction(TabContext context,  AssetContentController controller) {
        super(I18n.getInstance().getI18n("iss.menu.action.asset.editAssetOwners"), context);
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.asset.editAssetOwners.description"));

        this.controller = controller;
        addActionEnabler(new SiteActionEnabler(context.getWindowContext(), true));
    }

    public void actionPerformed(ActionEvent e)
    {
        // Without ALL_ACCESS the user gets an access-denied message and no dialog is built.
        if (context.isPermissionGranted(PermissionUtil.ALL_ACCESS)) {

            SiteMemento siteMemento = context.getCurrentSite();
            Site site = context.getAppBusinessModel().getSite(siteMemento);
            // If the business model cannot resolve the current site memento, nothing opens and no
            // message is shown.
            if (site != null) {

                final AssetOwnerCache assetOwnerCache = site.getAssetOwners();
                final AssetOwnerPanel assetOwnerPanel = new AssetOwnerPanel(assetOwnerCache, context);

                final StandardDialog dialog = StandardDialog.createCloseHelp(context.getMainWindow(), assetOwnerPanel, null,
                        context.getHelpAction(EditAssetOwnerAction.class, "iss.menu.action.asset.editAssetOwners"));
                dialog.setTitle(getValue(Action.NAME).toString());
                dialog.disableRootPane();

                // Loading is started before showDialog is called. Its callback is the only place
                // that re-enables the root pane disabled just above.
                assetOwnerCache.load(new Runnable() {
                    public void run() {
                        dialog.enableRootPane();
                    }
                });

                dialog.showDialog();
            }
        }
        else {
            context.showAccessDenied(PermissionUtil.ALL_ACCESS);
        }
    }
}
