/*
 * Rebuilds a locked-out user account notification from the notification element's user name
 * attribute and the inherited initial time.
 */
package net.talvomex.rssp.server.notification;

import java.io.IOException;

import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.dash.UserAccountLockedOutNotification;

public class UserAccountLockedOutNotificationPersistor extends NotificationPersistor {

	/**
	 * Attribute key under which the element stores the locked-out account's name.
	 */
	public static final String USER_NAME = "userName";
	
	@Override
	public SiteNotification construct() throws IOException {
		
		String userName = notificationElement.getAttributeValue(USER_NAME);
		
		return new UserAccountLockedOutNotification(userName, getInitialTime());
	}
}
