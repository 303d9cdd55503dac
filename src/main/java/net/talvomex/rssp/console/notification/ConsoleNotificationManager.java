/*
 * Contract for a console-side store of site notifications that can be looked up by GUID or listed
 * per site. It also keeps a last-view time, against which getNewCount, hasNew and isNew judge
 * which notifications are new, so a call to setLastView changes their answers.
 */
package net.talvomex.rssp.console.notification;

import java.util.Collection;
import java.util.Date;

import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.SiteNotification;

public interface ConsoleNotificationManager
{
	public Collection<SiteNotification> getAllNotifications();
	
	/**
	 * Returns all notifications for a specific site
	 * 
	 * @return Collection<SiteNotification> The collection of site notifications
	 */
	public Collection<SiteNotification> getAllNotifications(SiteMemento site);

	public void addNotifications(Collection<SiteNotification> notifications, SiteMemento site);

	public void addNotification(SiteNotification notification, SiteMemento site);

	public void removeNotification(SiteNotification notification);
	
	public SiteNotification getNotification(String guid);

	public Date getLastViewTime();

	public void setLastView(Date date);

	public int getNewCount();

	public boolean hasNew();

	public boolean isNew(SiteNotification notification);
}
