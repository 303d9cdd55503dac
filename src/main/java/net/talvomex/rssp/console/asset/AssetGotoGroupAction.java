package net.talvomex.rssp.console.asset;

import java.util.List;

import javax.swing.Action;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.BestNameHostLabelRenderer;
import net.talvomex.rssp.console.document.HostToGroupPanel;
import net.talvomex.rssp.console.grouping.GotoGroupAction;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * This action Creates and displays the HostToGroupPanel.
 * 
 * @see net.talvomex.rssp.console.asset.AssetContentController
 * @see net.talvomex.rssp.console.document.HostToGroupPanel
 * @see net.talvomex.rssp.console.TabContext
 */
public class AssetGotoGroupAction extends GotoGroupAction {

    private AssetContentController assetController;
    private HostToGroupPanel panel = null;
    /**
     * Constructs AssetGotoGroupAction.
     * 
     * @param name title
     * @param context tab context
     * @param aController asset controller supplying the selected hosts
     */
    public AssetGotoGroupAction(String name, TabContext context, AssetContentController aController) {
        super(name, context);
        assetController = aController;
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name+".description"));
    }
  
    public boolean shouldEnable() {
        // Enabled only while at least one row is selected in the asset controller.
        return (assetController.getSelectedRows().length > 0);
    }

    /**
     * Creates the HostToGroupPanel for the selected hosts.
     * 
     * @see net.talvomex.rssp.console.document.HostToGroupPanel
     */
    protected void createPanel() {
        // If the site tree cannot be loaded, the error is shown and panel keeps its previous
        // value, which may still be null.
        List selected = null;
        try {
            panel = new HostToGroupPanel(context.getAppBusinessModel().getSite(context.getCurrentSite()).getTree(), 
                                         new BestNameHostLabelRenderer(),
                                         context);
        } catch(ServiceException e) {
            context.showError(e);
            return;
        }
        selected = assetController.getSelectedHosts();
        panel.setEntityList(selected);
        panel.buildEntityNodes();        
    }

    /**
     * Creates the StandardDialog for the HostToGroupPanel.
     * 
     * @see net.talvomex.rssp.console.document.HostToGroupPanel
     * @see net.talvomex.gui.StandardDialog
     * @return StandardDialog dialog
     */
    protected StandardDialog createDialog() {
        // The dialog uses the panel's own verifier, so that panel's validation decides whether OK
        // can close it.
        StandardDialog dialog = StandardDialog.createOkCancelHelp(context.getMainWindow(), panel, panel.getInputVerifier()
                ,null);
        dialog.setTitle(I18n.getInstance().getI18n("HostToGroupPanel.Title"));
        return dialog;
    }

    /**
     * This methods returns the Group selected in HostsToGroupPanel.
     * 
     * @see net.talvomex.rssp.console.document.HostToGroupPanel#getSelectedGroup
     * @return Group group
     */
    protected Group getSelectedGroup() {
        // Valid only after createPanel has built the panel.
        return panel.getSelectedGroup();
    }

}
