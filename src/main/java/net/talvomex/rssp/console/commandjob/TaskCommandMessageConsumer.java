/*
 * Claims every TaskCommandUpdate message and returns false for any other message. When the payload
 * is still a Properties notification, it is replaced in place by a TaskStatus built from it. The
 * update is claimed whether or not that conversion happened.
 */
package net.talvomex.rssp.console.commandjob;

import java.util.Properties;

import net.talvomex.jms.IssMessage;
import net.talvomex.jms.TaskCommandUpdate;
import net.talvomex.rssp.console.MessageConsumer;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.TaskStatus;

public class TaskCommandMessageConsumer implements MessageConsumer {

	public boolean consume(SiteMemento site, IssMessage message) {
		if (message instanceof TaskCommandUpdate) {
			if (message.getPayload() instanceof Properties) {
				Properties notification = (Properties) message.getPayload();
				// After this replacement the payload is no longer a Properties object, so
				// consuming the same message again leaves the TaskStatus as it is.
				message.setPayload(new TaskStatus(notification));
			}
			return true;
		} else {
			return false;
		}
	}
}
