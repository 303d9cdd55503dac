/*
 * Opens a modal OK/Help dialog that shows the OneTrust license panel for the current site, but
 * only when the user holds the license management permission. Before display, the panel is loaded
 * once, linked to the dialog, widened, and given an F5 binding for forced refreshes. The dialog is
 * disposed whether showing it succeeds or fails.
 */
package net.talvomex.rssp.console.license;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.LocalizedSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Handles 'OneTrust Licensing' action.
 */
public class OneTrustLicensingAction extends BlockableWindowAppAction {



    public OneTrustLicensingAction( WindowContext context) {
        super( context);
        putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LICENSE));

        addActionEnabler(new SiteActionEnabler(context, true));

    }


    @Override
    protected void actionPerformed(TabContext tabContext, ActionEvent e) {

        // Without MANAGE_LICENSE nothing is built, and an access-denied message is shown instead.
        if (tabContext.isPermissionGranted(PermissionUtil.MANAGE_LICENSE)) {
            StandardDialog dialog = null;

            try {
                LicenseController licenseController = new LicenseController( tabContext);
                OneTrustLicensePanel panel = new OneTrustLicensePanel(tabContext, licenseController);
                Action helpAction = context.getHelpAction( this.getClass(), "OneTrustLicensingDialog");
                dialog = StandardDialog.createOkHelp(context.getMainWindow(), panel, null, helpAction);

                // The localized title is formatted with the current site's name as its only
                // argument.
                dialog.setTitle(I18n.getInstance().getI18n("OneTrustLicensingAction.Title", new Object[] { tabContext.getCurrentSite().getSite() }));
                dialog.setModal(true);
                dialog.setResizable(true);
                dialog.setLocationRelativeTo(context.getMainWindow());
                // The first load uses the main window as the blocking parent because the panel's
                // dialog is only set on the next line. It reads local entitlements rather than
                // downloading.
                panel.refresh( (BlockableWindow)tabContext.getMainWindow(), false);
                panel.setParentDlg(dialog);  // ensures that AbstractBlockingDialog will be the dialog for panel or its children
                //  make dialog bigger ( able to show this info
                Dimension d = panel.getPreferredSize();
                // The width becomes at least 1000 and the height is kept: a preferred 640x400
                // becomes 1000x400, while 1200x400 stays unchanged.
                d.setSize( Math.max(d.getWidth(), 1000D ), d.getHeight() );
                dialog.setPreferredSize( d);

                // F5 forces a fresh download
                InputMap map = panel.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW);
                // WHEN_IN_FOCUSED_WINDOW lets F5 work whichever component in the dialog has focus.
                map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "Refresh");

                ActionMap actMap = panel.getActionMap();
                actMap.put("Refresh", new AbstractAction(){
                    public void actionPerformed(ActionEvent e) {
                        panel.forcedRefresh();
                    }
                });

                // The dialog is modal, so this returns only after it closes. The finally block
                // then disposes it, or skips disposal when an earlier failure left it null.
                dialog.showDialog(true);
            } catch (LocalizedSecurityException exe) {
                tabContext.showError(I18n.getInstance().getI18n("Common.OneTrustLicense.ErrorMessage"), exe );
            } catch (Exception exc) {
                tabContext.showError( exc );
            } finally {

                if (dialog != null) {
                    dialog.dispose();
                }
            }
        } else {
            tabContext.showAccessDenied( PermissionUtil.MANAGE_LICENSE);
        }
    }


}
