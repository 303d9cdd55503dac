/*
 * Confirms with the user and then disconnects from the site the active content controller is
 * showing. The action is enabled through a SiteActionEnabler, and after a Yes answer the context
 * disconnects the site and the active content controller is refreshed.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

/**
 * An action to disconnect from a currently connected site.
 *
 */
public class DisconnectFromSiteAction extends BlockableTabAppAction {

    public DisconnectFromSiteAction(String name, TabContext context) {
        super(I18n.getInstance().getI18n(name), ImageManager.getInstance()
            .getSmallIcon(ImageManager.ICON_DISCONNECT_FROM_SERVER), context);
        // The long description comes from the same key as the name with ".description" appended.
        putValue("LongDescription", I18n.getInstance().getI18n(name + ".description"));
       
        addActionEnabler(new SiteActionEnabler(context.getWindowContext(), true));
    }

	
	public void actionPerformed(ActionEvent evt) {

		final SiteMemento siteMemento = context.getActiveContentController().getCurrentSite();
        final String title = I18n.getInstance().getI18n("DisconnectFromSiteAction.Title");
        final String message = I18n.getInstance().getI18n(
            "DisconnectFromSiteAction.ConfirmDisconnect", new Object[] {siteMemento.getSite()});
        
        int value = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), message, title,
            JOptionPaneMultiLine.YES_NO_OPTION, JOptionPaneMultiLine.QUESTION_MESSAGE);

        if (value == JOptionPaneMultiLine.YES_OPTION) {
            // The site memento read before the dialog is the one disconnected, and the view is
            // refreshed afterwards so it no longer shows the closed connection.
            context.disconnect(siteMemento);
            context.getActiveContentController().refresh();

        }
	}
}
