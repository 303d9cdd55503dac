/*
 * Callback for site policy sessions being added or removed.
 */
package net.talvomex.rssp.console.document;

public interface SitePolicySessionListener {

    void siteSessionAdded(SitePolicySession session);

    void siteSessionRemoved(SitePolicySession session);
}
