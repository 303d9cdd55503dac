/*
 * Enables an action only when the active tab has a current site, the business model finds that
 * site, and the site is authenticated and reports Active Directory available. A missing memento,
 * an unknown site or an unauthenticated site all give false.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;

public class ManagePolicyCustomizedEnabler implements ActionEnabler {
    private WindowContext context;

    public ManagePolicyCustomizedEnabler(WindowContext context) {
        this.context = context;
    }

    public boolean shouldEnable() {
        TabContext tabContext = context.getActiveTabContext();
        SiteMemento siteMemento = tabContext.getCurrentSite();

        if ( siteMemento == null ) {
            return false;
        } else {
            Site site = context.getAppBusinessModel().getSite (siteMemento);
            return ( site != null && site.isAuthenticated() ) ? site.isActiveDirectoryAvailable() : false;
        }
    }

}
