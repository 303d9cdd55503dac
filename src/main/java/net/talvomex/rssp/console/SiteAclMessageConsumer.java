/*
 * Forwards ACL change messages to the Site given at construction: consume() passes any AclChange
 * to site.onAclChange and returns true, and returns false for every other message without using
 * siteMemento.
 */
package net.talvomex.rssp.console;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.AclChange;

public class SiteAclMessageConsumer implements MessageConsumer {

	private Site site;
	
	public SiteAclMessageConsumer(Site aSite)
	{
		site = aSite;
	}

	/**
	 * @see net.talvomex.rssp.console.MessageConsumer#consume(SiteMemento, IssMessage)
	 */
	public boolean consume(SiteMemento siteMemento, IssMessage msg) {

		if (msg instanceof AclChange) {
			
			site.onAclChange((AclChange)msg);
			
			return true;
		}
		else {
			return false;
		}
	}
}
