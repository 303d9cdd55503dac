/*
 * Receives an IssMessage together with the SiteMemento of its site.
 */
package net.talvomex.rssp.console.commandjob;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;

public interface CommandActivityPanel {

    public void onMessage(SiteMemento site, IssMessage message);

}
