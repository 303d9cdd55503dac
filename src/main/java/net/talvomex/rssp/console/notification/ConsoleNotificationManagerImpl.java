/*
 * Keeps notifications in a concurrent map keyed by each notification's site GUID, so adding a
 * second notification with the same GUID replaces the first. The last-view time lives in the
 * AppContext config as milliseconds text. The new-count methods re-read it on every call and count
 * a notification as new only when its last time is strictly later.
 */
package net.talvomex.rssp.console.notification;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.SiteNotification;

public class ConsoleNotificationManagerImpl implements ConsoleNotificationManager
{

	private AppContext context;
	/**
	 * A ConcurrentHashMap lets the loops below iterate while other threads add or remove entries,
	 * without throwing ConcurrentModificationException.
	 */
	private Map<String, SiteNotification> notifications = new ConcurrentHashMap<String, SiteNotification>();

	public ConsoleNotificationManagerImpl(AppContext context)
	{
		this.context = context;
	}

	@Override
	public Collection<SiteNotification> getAllNotifications()
	{
		// A read-only view backed by the map, so it reflects later adds and removes.
		return Collections.unmodifiableCollection(notifications.values());
	}
	
	@Override
	public Collection<SiteNotification> getAllNotifications(SiteMemento siteMemento)
	{
		// Scans every notification and compares sites with equals; the returned list is a snapshot
		// copy.
		Collection<SiteNotification> allNotifications = notifications.values();
		List<SiteNotification> siteNotifications = new LinkedList<SiteNotification>();
		for (SiteNotification notification : allNotifications)
		{
			if (notification.getSite().equals(siteMemento.getSite()))
			{
				siteNotifications.add(notification);
			}				
		}
		return Collections.unmodifiableList(siteNotifications);
	}

	@Override
	public void addNotifications(Collection<SiteNotification> notifications, SiteMemento siteMemento)
	{
		for (SiteNotification notification : notifications)
		{
			addNotification(notification, siteMemento);
		}
	}

	@Override
	public void addNotification(SiteNotification notification, SiteMemento siteMemento)
	{
		// The key is the site GUID, so getNotification and removeNotification must be given that
		// same value.
		notifications.put(notification.getSiteGuid(), notification);
	}

	@Override
	public void removeNotification(SiteNotification notification)
	{
		notifications.remove(notification.getSiteGuid());
	}

	public SiteNotification getNotification(String guid)
	{
		return notifications.get(guid);
	}

	public synchronized Date getLastViewTime()
	{
		// A missing or non-numeric setting falls back to epoch 0, so every notification with a
		// later time counts as new; "1000" gives Date(1000).
		String lasttime = context.getConfig("/iss/console/notifications/@lastViewTime");
		if (lasttime == null)
		{
			return new Date(0);
		}
		else
		{
			try
			{
				return new Date(Long.valueOf(lasttime));
			}
			catch (NumberFormatException ex)
			{
				return new Date(0);
			}
		}
	}

	public synchronized void setLastView(Date date)
	{
		// Stored as decimal milliseconds, the form getLastViewTime parses back.
		context.setConfig("/iss/console/notifications/@lastViewTime", String.valueOf(date.getTime()));
	}

	public int getNewCount()
	{
		int count = 0;
		Date date = getLastViewTime();
		long time = date.getTime();
		for (SiteNotification notification : notifications.values())
		{
			// Strictly greater: a notification stamped exactly at the last view time is not new.
			if (notification.getLastTime().getTime() > time)
			{
				count++;
			}
		}
		return count;
	}

	public boolean hasNew()
	{
		Date date = getLastViewTime();
		long time = date.getTime();
		for (SiteNotification notification : notifications.values())
		{
			if (notification.getLastTime().getTime() > time)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isNew(SiteNotification notification)
	{
		Date date = getLastViewTime();
		long time = date.getTime();
		if (notification.getLastTime().getTime() > time)
		{
			return true;
		}
		return false;
	}

}
