package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;

/**
 * Controls the enabling of a site action.
 */
public class SiteActionEnabler implements ActionEnabler {

    private WindowContext context;
    private boolean includeChildren;

    public SiteActionEnabler(WindowContext context) {
        this(context, false);
    }

    /**
     * Creates an instance of the SiteActionEnabler.
     *
     * @param windowContext current {@link WindowContext} instance
     * @param includeChildren true to allow this action being triggered by child objects, false if it should only be enabled when on root site icon.
     */
    public SiteActionEnabler(WindowContext windowContext, boolean includeChildren) {
        context = windowContext;
        this.includeChildren = includeChildren;
    }

    public boolean shouldEnable() {
        // With children included, any object in an authenticated current site enables the action.
        if (includeChildren) {
            TabContext tabContext = context.getActiveTabContext();
            SiteMemento memento = tabContext.getCurrentSite();
            if (memento == null) return false;
            return tabContext.getAppBusinessModel().isAuthenticated(memento);
        } else {
            ContentController contentController = context.getActiveContentController();
            if (contentController instanceof GenericTreeController) {
                GenericTreeController treeController = (GenericTreeController)contentController;

                ManagedObject managedObject = treeController.getCurrentManagedObject();
                // Without children, the action is enabled only on an authenticated site node in a
                // tree controller.
                if (managedObject instanceof RootManagedObject) return false; // no action is enabled when on the root site in the tree
                if (managedObject instanceof SiteNode) {
                    SiteMemento siteMemento = ((SiteNode) managedObject).getSiteMemento();
                    return treeController.isAuthenticated(siteMemento);
                }
            }
        }

        // Any other controller or selection leaves the action disabled.
        return false;
    }
}
