/*
 * Maps a site notification to a navigation object; the method returns null for every input, so
 * callers must handle a null result.
 */
package net.talvomex.rssp.console.notification;

import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.SiteNotification;

public class NavigationBuilder
{
	public NavigationObject createNavigationObject(SiteNotification siteNotification)
	{
		return null;
	}
}
