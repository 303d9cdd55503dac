/*
 * Shared title color plus an attach hook binding navigation to a SeriesTablePortlet.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;

import org.jdom.Element;

public interface TablePortletNavigation 
{	
	public static Color TITLE_COLOR = new Color(57, 96, 137);
	
	public void attach(SeriesTablePortlet category, Element params);
}
