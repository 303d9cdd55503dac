/*
 * Watches console messages for local tree changes of type "deleteGroup" and asks the window
 * controller to close the property tabs for the deleted group at the given site. Every other
 * message is ignored.
 */
package net.talvomex.rssp.console;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.LocalConsoleTreeChange;

public class LocalTreeChangeMsgConsumerForWindow implements MessageConsumer {
	private WindowController windowController;
	
	
	public LocalTreeChangeMsgConsumerForWindow(WindowController windowController) {
		super();
		this.windowController=windowController;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.MessageConsumer#consume(net.talvomex.rssp.console.grouping.SiteMemento, net.talvomex.jms.IssMessage)
	 */
	public boolean consume(SiteMemento site, IssMessage msg) {
		if(msg instanceof LocalConsoleTreeChange 
			&& msg.getType().equals("deleteGroup")){
			//close any property tabs loaded for the deleted group
			Object payload=msg.getPayload();
			windowController.removePropertyTabs(payload,site);
		}
		// False is returned for every message, including a handled deleteGroup.
		return false;
	}
}
