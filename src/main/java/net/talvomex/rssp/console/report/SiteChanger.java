/*
 * Gives the current site and disconnects a given site.
 */
package net.talvomex.rssp.console.report;

import net.talvomex.rssp.console.grouping.SiteMemento;

public interface SiteChanger {
	SiteMemento getCurrentSite();
	void disconnect(SiteMemento site);
}
