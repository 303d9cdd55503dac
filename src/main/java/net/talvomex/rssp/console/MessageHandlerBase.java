package net.talvomex.rssp.console;

import java.util.LinkedList;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;

/**
 * Abstraction for class whose MAIN purpose is to handle jms event messages.
 * These can be chained onto each other so as to divide the labour.
 */
public abstract class MessageHandlerBase {
	/**
	 * Consumers are offered a message in the order they were added.
	 */
	protected LinkedList<MessageConsumer> messageConsumers = new LinkedList<MessageConsumer>();

	protected MessageHandlerBase() {
	}

	/**
	* Adds a consumer that is offered each message before it is passed on.
	*/
	public void addMessageConsumer(MessageConsumer consumer) {
		messageConsumers.add(consumer);
	}

	/** called by onMessage to actually pass a message onto links in the chain.*/
	protected abstract void passMessage(SiteMemento site, IssMessage message);

	/** process a message */
	public void onMessage(SiteMemento site, IssMessage message) {
		for (int i = 0; i < messageConsumers.size(); i++) {
			MessageConsumer messageConsumer = messageConsumers.get(i);
			// A consumer that returns true stops the offer to later consumers, but passMessage
			// still runs.
			if (messageConsumer.consume(site, message)) {
				break;
			}
		}
		passMessage(site, message);
	}
}
