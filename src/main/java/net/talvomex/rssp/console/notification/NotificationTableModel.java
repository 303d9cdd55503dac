/*
 * Table model behind the notifications view. It holds one entry per notification with a highlight
 * flag and maps eight columns onto the notification's fields. setModel replaces the rows
 * wholesale, keeping an existing entry and its highlight unless the incoming copy has a later last
 * time. updateNotification and removeNotification change one row at a time and fire the matching
 * row events. A row starts highlighted when its last time is after the time the view was last
 * closed, and callers can change the flag per row.
 */
package net.talvomex.rssp.console.notification;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.health.ComponentHealthStatusManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.entity.health.NotificationSensorInfo;

/**
 * The table data for  notifications
 */
public class NotificationTableModel extends AbstractTableModel {
	/**
	 * Entries compare equal by notification alone, so indexOf finds a row whatever its highlight
	 * flag.
	 */
	private LinkedList<NotificationEntry> notifications;
	private ComponentHealthStatusManager componentHealthStatusManager;
	/**
	 * Cut-off for the initial highlight; it is fixed at construction.
	 */
	private Date lastClosedTime;

	public NotificationTableModel(final Date lastClosedTime,
								  final ComponentHealthStatusManager componentHealthStatusManager) {
		super();
		this.componentHealthStatusManager = componentHealthStatusManager;
		notifications = new LinkedList<NotificationEntry>();
		this.lastClosedTime = lastClosedTime;
	}

	public void setHighlight(final boolean highlight, final int idx) {
		// An index at or beyond the row count is ignored, whereas getHighlight below has no check
		// and throws for one.
		if (idx < notifications.size()) {
			notifications.get(idx).setHighlighted(highlight);
		}
	}

	public boolean getHighlight(final int idx) {
		return notifications.get(idx).isHighlighted();
	}

	/**
	 * Reuses the existing entry for an equal notification so its highlight survives a reload,
	 * unless the incoming copy has a later last time. Then the loop breaks and a fresh entry is
	 * built with a recomputed highlight. For example, an existing entry last at 10:05 and an
	 * incoming copy at 10:07 give a new entry, highlighted if 10:07 is after lastClosedTime. An
	 * incoming copy at 10:05 returns the old entry, still holding the old notification object.
	 */
	protected NotificationEntry mergeNotification(final SiteNotification notification) {
		for (NotificationEntry entry : notifications) {
			if (entry.getNotification().equals(notification)) {
				if (notification.getLastTime().after(entry.getNotification().getLastTime())) {
					break;
				}
				return entry;
			}
		}
		return new NotificationEntry(shouldHighlight(notification), notification);
	}

	public void setModel(final Collection<SiteNotification> notifications) {
		// A new list is built and swapped in whole, then a full data-changed event makes the table
		// re-read every row. Each duplicate in the input gets its own row.
		LinkedList<NotificationEntry> notificationsList = new LinkedList<NotificationEntry>();
		for (SiteNotification siteNotification : notifications) {
			NotificationEntry entry = mergeNotification(siteNotification);
			notificationsList.add(entry);
		}
		this.notifications = notificationsList;
		fireTableDataChanged();
	}

	/**
	 * @see AbstractTableModel#getRowCount()
	 */
	public int getRowCount() {
		return notifications.size();
	}

	/**
	 * @see AbstractTableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// Must stay in step with getColumnName, getValueAt and the index getters, which all assume
		// columns 0 to 7.
		return 8; // notification, health status, severity, applies to, site, type, initial time, last time
	}

	public SiteNotification getSiteNotification(final int idx) {
		return notifications.get(idx).getNotification();
	}

	public void updateNotification(final boolean highlight, final SiteNotification notification) {
		// The new entry matches a row by notification equality. A match replaces that row in
		// place, keeping its position; otherwise the entry is appended as the last row. Either way
		// the row takes the highlight passed in, not the old one.
		NotificationEntry e = new NotificationEntry(highlight, notification);
		int idx = notifications.indexOf(e);
		if (idx != -1) {
			notifications.set(idx, e);
			fireTableRowsUpdated(idx, idx);
		}
		else {
			idx = notifications.size();
			notifications.add(e);
			fireTableRowsInserted(idx, idx);
		}
	}

	public void updateNotification(final SiteNotification notification) {
		// The highlight is recomputed from lastClosedTime, so an earlier manual change to that
		// row's highlight is lost.
		updateNotification(shouldHighlight(notification), notification);
	}

	public void removeNotification(final SiteNotification notification) {
		// Used only as a lookup key; its highlight flag plays no part in equality.
		NotificationEntry e = new NotificationEntry(notification);
		int idx = notifications.indexOf(e);
		if (idx != -1) {
			notifications.remove(idx);
			fireTableRowsDeleted(idx, idx);
		}
	}

	/**
	 * @see AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {
		// notification, health status, severity, applies to, site, type, initial time, last time
		switch (column) {
			case 0:
				return I18n.getInstance().getI18n("iss.notification.column.notification");
			case 1:
				return I18n.getInstance().getI18n("iss.notification.column.healthStatus");
			case 2:
				return I18n.getInstance().getI18n("iss.notification.column.severity");
			case 3:
				return I18n.getInstance().getI18n("iss.notification.column.appliesTo");
			case 4:
				return I18n.getInstance().getI18n("iss.notification.column.site");
			case 5:
				return I18n.getInstance().getI18n("iss.notification.column.type");
			case 6:
				return I18n.getInstance().getI18n("iss.notification.column.initialTime");
			case 7:
				return I18n.getInstance().getI18n("iss.notification.column.lastTime");
		}
		// Any column outside 0 to 7 gets an empty name.
		return "";
	}

	/**
	 * @see AbstractTableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		SiteNotification notification = getSiteNotification(rowIndex);
		switch (columnIndex) {
			case 0:
				return notification.getNotificationTitle();
			case 1:
				if (notification.getAppliesToObject() instanceof SensorInfo) {
					SensorInfo info = (SensorInfo)notification.getAppliesToObject();
					// Health state is looked up by sensor id and the notification's site; targets
					// that are not sensors are reported as Unclassified.
					return componentHealthStatusManager.getState(info.getId(), notification.getSite());
				}
				return HealthStatusState.Unclassified;
			case 2:
				return notification.getSeverity();
			case 3:
				// A target other than an agent (a user name) is shown as it is.
				if (notification.getAppliesToObject() instanceof SensorInfo) {
					// Sensor targets are wrapped, so this column holds a NotificationSensorInfo
					// rather than the raw SensorInfo.
					return new NotificationSensorInfo((SensorInfo) notification.getAppliesToObject());
				}
				return notification.getAppliesToObject();
			case 4:
				return notification.getSite();
			case 5:
				return notification.getType();
			case 6:
				return notification.getInitialTime();
			case 7:
				return notification.getLastTime();
		}
		return "";
	}

    /**
     * Column index getters that match the switch cases above.
     */
    public int getNotificationIndex() {
        return 0;
    }

    public int getHealthStatusIndex() {
        return 1;
    }

    public int getSeverityIndex() {
        return 2;
    }

    public int getAppliesToIndex() {
        return 3;
    }

    public int getSiteIndex() {
        return 4;
    }

    public int getTypeIndex() {
        return 5;
    }

    public int getInitialTimeIndex() {
        return 6;
    }

    public int getLastTimeIndex() {
       return 7;
    }

	/**
	 * Returns true if the notification should be highlighted (based on last closed time and notification lastTime).
	 * @param notification The notification to check
	 * @return true if it's new, otherwise false
	 */
	protected boolean shouldHighlight(final SiteNotification notification) {
		// Strictly after, so equal times give no highlight. With lastClosedTime 09:00, a last time
		// of 09:01 gives true, while 09:00 or 08:59 gives false.
		if (notification.getLastTime().after(lastClosedTime)) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs a notification with its row highlight; equals and hashCode use only the notification,
	 * so list searches ignore the flag.
	 */
	protected class NotificationEntry {
		private SiteNotification notification;
		private boolean isHighlighted;

		public NotificationEntry(final SiteNotification notification) {
			this(false, notification);
		}

		public NotificationEntry(final boolean highlighted, final SiteNotification notification) {
			this.isHighlighted = highlighted;
			this.notification = notification;
		}

		public SiteNotification getNotification() {
			return notification;
		}

		public boolean isHighlighted() {
			return isHighlighted;
		}

		public void setHighlighted(final boolean highlighted) {
			isHighlighted = highlighted;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			// An exact class match is required, so an instance of a subclass never equals a plain
			// entry.
			if (o == null || getClass() != o.getClass()) return false;

			final NotificationEntry that = (NotificationEntry) o;

			return notification.equals(that.notification);

		}

		public int hashCode() {
			return notification.hashCode();
		}
	}
}
