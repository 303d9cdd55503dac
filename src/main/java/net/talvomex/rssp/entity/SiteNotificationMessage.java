/*
 * Wraps a payload in an IssMessage labelled by a type string such as TYPE_NEW or TYPE_DELETE.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

/**
 * An IssMessage that carries a SiteNotification as its payload.
 */
public class SiteNotificationMessage extends IssMessage {
	public static final String TYPE_NEW = "newNotificationMessage";
	public static final String TYPE_DELETE = "deleteNotificationMessage";
	
	/**
	 * True only for this subclass holding a non-null SiteNotification payload; a plain IssMessage
	 * carrying the same payload returns false.
	 */
	public static boolean isNotificationMessage(IssMessage message) {
		if (message instanceof SiteNotificationMessage) {
			if (message.getPayload() != null && message.getPayload() instanceof SiteNotification) {
				return true;
			}
		}
		return false;
	}
	
    public SiteNotificationMessage(Object payload, String messageType) {
        super(payload, messageType);
    }
}
