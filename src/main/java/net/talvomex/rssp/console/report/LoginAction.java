/*
 * Logs in to a site through a LoginDialog. In new-site mode the dialog starts with no site and
 * checks for duplicate sites. Otherwise it logs in again to the active controller's current site.
 * On success the site is added to the site list, made the controller's current site, the
 * controller is refreshed and the view title is updated.
 */
package net.talvomex.rssp.console.report;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.LoginDialog;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.ImageManager;

public class LoginAction extends BlockableTabAppAction implements ActionEnabler {

    /**
     * Fixed at construction; selects between the new-site and the current-site login paths.
     */
    boolean newSite = false;
    private ContentController controller;
    public LoginAction(boolean newSite, ContentController controller) {
        super(I18n.getInstance().getI18n("net.talvomex.rssp.console.report.SelectSitePanel.button"), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CONNECT_TO_SERVER), controller.getContext());
        this.controller = controller;
        this.newSite = newSite;
        addActionEnabler(this);
    }

    public void actionPerformed(ActionEvent e) {
        if (newSite) {
            showLoginDialog(null, true);
        } else {
            showLoginDialog(context.getActiveContentController().getCurrentSite(), false);
        }
    }

    public boolean showLoginDialog(SiteMemento siteMemento, boolean checkDuplicates) {
        // When the site is already authenticated, an error message is shown and false is returned
        // without opening the dialog.
        if (context.isAuthenticated(siteMemento)) {
            String message = I18n.getInstance().getI18n("TreeController.authAlready.message"); 
            JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(), message, I18n.getInstance().getI18n("TreeController.authAlready.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            // The wait cursor covers building and showing the dialog. It is reset to the default
            // after the dialog returns, whether or not login succeeded.
            context.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            LoginDialog dialog = createLoginDialog();
            dialog.setCheckForDuplicateSites(checkDuplicates);
            boolean succeeded = dialog.show(siteMemento);
            if (succeeded) {
                // The site is added to the list before it becomes the controller's current site,
                // and the title is updated after the refresh.
                context.getAppBusinessModel().getSiteList().add(dialog.getSiteMemento());
                controller.setCurrentSite(dialog.getSiteMemento());
                controller.refresh();
                context.setViewTitle(controller);
            }
            context.getMainWindow().setCursor(Cursor.getDefaultCursor());
            return succeeded;
        }
    }

    /**
     * Used by showLoginDialog, so overriding this method changes which dialog is shown.
     */
    public LoginDialog createLoginDialog() {
        return new LoginDialog(controller);
    }

    /**
     * The current-site login is enabled only while that site is not authenticated; new-site login
     * is always enabled.
     */
    public boolean shouldEnable() {
        if (! newSite) {
            return (! controller.isAuthenticated(controller.getCurrentSite()));
        } else {
            return true;
        }
    }

}
