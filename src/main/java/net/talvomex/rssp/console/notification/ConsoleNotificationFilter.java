package net.talvomex.rssp.console.notification;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.entity.SiteNotification;

public class ConsoleNotificationFilter
{
	/**
	 * Decides whether a notification is blocked.
	 *
	 */
	interface filter
	{
		boolean IsBlocked(SiteNotification not);

	}
	
	/**
	 * Blocks notifications whose severity or type is not in the configured lists.
	 * A null list matches every value.
	 *
	 */	
	class someFilter implements filter
	{
		List displaySeverities;
		List displayTypes;
		
		public someFilter(List displaySeverities, List displayTypes)
		{
			this.displaySeverities = displaySeverities;
			this.displayTypes = displayTypes;
		}
		
		public boolean IsBlocked(SiteNotification notification)
		{
			String severity = notification.getSeverity().toString();
			String type = notification.getType().toString();
			boolean severityMatch = false;
			boolean typeMatch = false;
			
			/* if displaySeverity is null, then this is an 'all' case */
			if (displaySeverities != null)
			{
				/*otherwise, we have a list to match */
				for (Object i: displaySeverities)
				{ 
					String s = (String)i;
					/*short circuit logic if we find a match */
					if (s.equalsIgnoreCase(severity))
					{
						severityMatch = true;
						break;
					}
				}	
			}
			else
			{
				severityMatch = true;
			}
			/* do the same to match the type */
			if (displayTypes != null)
			{
				for (Object i: displayTypes)
				{ 
					String s = (String)i;
					if (s.equalsIgnoreCase(type))
					{
						typeMatch = true;
						break;
					}
				}	
			}
			else
			{
				typeMatch = true;
			} 
			
			/* return the negative of the logical AND of 'severityMatch' and 'typeMatch' */
			return !(severityMatch && typeMatch);			
		}

	}
	
	/**
	 * Filter that blocks no notification.
	 *
	 */	
	class allFilter implements filter
	{
		public boolean IsBlocked(SiteNotification not)
		{	
			return false;
		}

	}

	/**
	 * Filter that blocks every notification.
	 *
	 */
	class noneFilter implements filter
	{
		public boolean IsBlocked(SiteNotification not)
		{	
			return true;
		}

	}
	
	/**
	 * Null until configure is called; IsBlocked throws NullPointerException before then.
	 */
	filter f;
	
	/**
	 * Builds the filter from comma-separated lists of types and severities.
	 * A null list lets every value through.
	 */	
	public void configure(String notificationType, String notificationSeverity)
	{
		// Split items are not trimmed, so "high, low" leaves " low", which never matches.
		List displaySeverities = (notificationSeverity == null) ? null: Arrays.asList(notificationSeverity.split(",")); 
		List displayTypes = (notificationType == null) ? null: Arrays.asList(notificationType.split(",")); 
		f = new someFilter(displaySeverities, displayTypes);
	}
	
	/**
	 * Returns whether the configured filter blocks the notification.
	 *
	 *@param not the notification to check
	 */			
	public boolean IsBlocked(SiteNotification not)
	{	
		// Delegates to the filter set up by configure.
		return f.IsBlocked(not);
	}
		
}
