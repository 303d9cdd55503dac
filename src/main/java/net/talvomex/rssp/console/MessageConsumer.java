package net.talvomex.rssp.console;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;

/**
 * This interface is used to allow a consumer of messages
 * to waive the passing on of certain messages from a jms host
 * that has multiple eventListeners.
 * This can be used for query results that are only of interest to consumers that have requested the result rather than all listeners of that message.
 */
public interface MessageConsumer {
	/**
	*@return boolean to tell host that this consumer wants to halt the passing on of this message
	* @param site site of emanation.
	* @param message message from site.
	*/
	public boolean consume(SiteMemento site, IssMessage message);
}
