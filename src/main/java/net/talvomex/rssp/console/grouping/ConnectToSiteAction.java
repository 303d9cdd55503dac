/*
 * Connects the console to a site that is selected in the grouping tree but not yet authenticated.
 * An anonymous enabler turns the action on only for a SiteNode selection whose memento the tree
 * controller reports as unauthenticated. actionPerformed starts the connection by expanding that
 * node through the controller.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

public class ConnectToSiteAction
    extends BlockableTabAppAction
{
    public ConnectToSiteAction(String i18nName, TabContext context)
    {
        super(I18n.getInstance().getI18n(i18nName), context);
        putValue(
            Action.SMALL_ICON,
            ImageManager.getInstance().getSmallIcon(ImageManager.ICON_CONNECT_TO_SERVER));
        putValue(
            Action.LONG_DESCRIPTION,
            I18n.getInstance().getI18n(i18nName + ".description"));
        addActionEnabler(new ActionEnabler()
        {
            public boolean shouldEnable()
            {
                ContentController contentController = context.getActiveContentController();

                if (contentController instanceof GenericTreeController)
                {
                    GenericTreeController treeController = (GenericTreeController) contentController;
                    ManagedObject managedObject = treeController.getCurrentManagedObject();
                    if (managedObject instanceof SiteNode)
                    {
                        SiteMemento siteMemento = ((SiteNode) managedObject).getSiteMemento();

                        // Once the site is authenticated the action is disabled, so it is offered
                        // only for sites that are not yet connected.
                        return !treeController.isAuthenticated(siteMemento);
                    }
                }
                return false;
            }
        });
    }

    public void actionPerformed(ActionEvent evt)
    {
        // If a site is selected that is not yet connected, then connect to it
        if (context.getActiveContentController() instanceof GenericTreeController)
        {
            GenericTreeController treeController = (GenericTreeController) context.getActiveContentController();

            // The connection is driven by expanding the selected node; no separate login call is
            // made here.
            treeController.expandPath(treeController.getCurrentManagedObject());
        }
    }
}
