/*
 * Status bar label that signals new notifications. It shows a fixed title and switches between an
 * active and an inactive icon and tooltip. The constructor picks the starting state from the
 * notification manager's new flag, and onMessage lights the label for incoming notifications the
 * manager reports as new. A left click first dims the label in every window, reaching each one
 * through its window controller's status bar. It then opens the notifications content in a new tab
 * of this window.
 */
package net.talvomex.rssp.console.notification;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabController;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.WindowController;
import net.talvomex.rssp.console.statusbar.StatusBar;
import net.talvomex.rssp.console.statusbar.StatusBarLabel;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationMessage;

/**
 * Status bar item for notification
 */
public class NotificationStatusLabel extends StatusBarLabel {
	/**
	 * Icons and tooltip texts are loaded once per class and shared by every instance of the label.
	 */
	private static Icon notificationInactive = ImageManager.getInstance().getIcon(ImageManager.ICON_NOTIFICATION_INACTIVE[0]);
	private static Icon notificationActive = ImageManager.getInstance().getIcon(ImageManager.ICON_NOTIFICATION_ACTIVE[0]);

	private static String notificationActiveToolTip = I18n.getInstance().getI18n("Notification.active.tooltip");
	private static String notificationInActiveToolTip = I18n.getInstance().getI18n("Notification.inactive.tooltip");

	private AppContext applicationContext;
	private WindowContext windowContext;
	private final ConsoleNotificationManager notificationManager;

	public NotificationStatusLabel(final WindowContext context) {
		super("", notificationInactive, SwingConstants.RIGHT);
		this.windowContext = context;
		this.applicationContext = windowContext.getAppContext();
		// The manager comes from the application-wide business model, not from this window, and
		// supplies both the new flag and the new count.
		this.notificationManager = applicationContext.getAppBusinessModel().getConsoleNotificationManager();
		updateActiveNotificationCount();
		setBorder(StatusBar.supPanelEmptyWithInset);		
		setHorizontalTextPosition(SwingConstants.LEFT);
		// hasNew sets the starting look, but enableNotification can still leave the label inactive
		// when the notifications tab is the active tab.
		if (notificationManager.hasNew()) {
			enableNotification();
		}
		else {
			disableNotification();
		}
		MouseListener mouseListener = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}				
			public void mouseClicked(final MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// Dims the label in every window before navigating, so no window keeps the
					// active icon once the notifications view is opened.
					turnOffAllNotifications();
					// The navigation key is the factory class name; enableNotification builds the
					// same key to find an already open notifications tab.
					NotificationNavigationObject nav = new NotificationNavigationObject(NotificationContentControllerFactory.class.getName());
					context.navigateInNewTab(nav, true, true);
				}
			}
		};
		addMouseListener(mouseListener);
	}

	public void updateActiveNotificationCount() {
		// Sets only the fixed localized title; the new count appears in the active tooltip, not in
		// this text.
		setText(I18n.getInstance().getI18n("Notification.title"));
	}

	public void turnOffAllNotifications() {
		Iterator iter = applicationContext.getWindowControllers().iterator();
		while (iter.hasNext()) {
			WindowController controller = (WindowController) iter.next();
			controller.getStatusBar().getNotificationLabel().disableNotification();
		}		
	}

	public void enableNotification() {
		NotificationNavigationObject nav = new NotificationNavigationObject(NotificationContentControllerFactory.class.getName());
		// Looks in this window for an open tab with the same navigation key that the click handler
		// opens.
		TabController tab = windowContext.getExistingTabController(nav);
		// If that tab is the active one, the label keeps its current state. Otherwise it switches
		// to the active icon and a tooltip carrying the manager's new count.
		if (tab == null || ! tab.isActiveTab()) {
			setIcon(notificationActive);
			updateActiveNotificationCount();
			setToolTipText(I18n.getInstance().getI18n("Notification.active.tooltip", new Object[]{notificationManager.getNewCount()}));
		}
	}

	public void disableNotification() {
		setIcon(notificationInactive);
		setToolTipText(notificationInActiveToolTip);		
	}

	public void onMessage(final IssMessage message, final String site) {
		// Only notification messages of type newNotificationMessage are handled, and their payload
		// is cast to SiteNotification.
		if (SiteNotificationMessage.isNotificationMessage(message)
				&& message.getType().equals("newNotificationMessage")) {
			SiteNotification notification = (SiteNotification) message.getPayload();
			// Notifications the manager does not count as new leave the label unchanged; this
			// method never dims it.
			if (notificationManager.isNew(notification)) {
				enableNotification();
			}
		}
	}
}
