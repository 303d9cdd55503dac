/*
 * JMS message carrying a changed entity together with a type string.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

public class FailoverJobStatusUpdate extends IssMessage {

	public FailoverJobStatusUpdate(Object changedEntity, String type) {
		super(changedEntity, type);
	}
}
