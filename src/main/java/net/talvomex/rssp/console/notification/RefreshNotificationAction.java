/*
 * Refresh action for notifications that stays disabled. It registers itself as its own enabler,
 * shouldEnable always returns false, and performing it does nothing.
 */
package net.talvomex.rssp.console.notification;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.ContentController;

public class RefreshNotificationAction extends AppAction implements ActionEnabler {
	private ContentController controller;

	public RefreshNotificationAction() {
		super("NotificationRefreshDisabled");
		addActionEnabler(this);
	}

	public boolean shouldEnable() {
		return false;
	}

	public void actionPerformed(final ActionEvent e) {
		// refresh is not permitted for notifications
	}
}
