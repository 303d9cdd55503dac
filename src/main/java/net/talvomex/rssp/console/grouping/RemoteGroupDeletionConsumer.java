/*
 * Receives remote tree-change messages that announce a group deletion and passes them to the Site,
 * which flags the matching cached group or site range as deleted instead of removing it.
 */
package net.talvomex.rssp.console.grouping;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.MessageConsumer;
import net.talvomex.rssp.entity.RemoteConsoleTreeChange;

/**
 *
 * A Group Deletion consumer specialized for the Site (a remote console)
 *
 */
public class RemoteGroupDeletionConsumer implements MessageConsumer {

    private Site site;

    public RemoteGroupDeletionConsumer(Site aSite) {
        site = aSite;
    }

    public boolean consume(SiteMemento siteMemento, IssMessage msg) {
        if ((msg instanceof RemoteConsoleTreeChange) && (msg.getType().equals("deleteGroup")) ) {
            site.markNodeDeleted(msg);
        }
        // Returns false whether or not the message matched and was passed on.
        return false;
    }

}
