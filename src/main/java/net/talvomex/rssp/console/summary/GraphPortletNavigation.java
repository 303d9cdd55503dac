package net.talvomex.rssp.console.summary;

import java.awt.Color;

import org.jdom.Element;

/**
 * All GraphPortlets must have the ability to perform navigation logic
 * (drill-down). The specific navigation behavior is completely
 * implementation-dependent.
 *
 */
public interface GraphPortletNavigation {

	/**
	 * Colour restored on the header title when the mouse leaves the header in both table
	 * navigation classes.
	 */
	public static final Color TITLE_COLOR = new Color(57, 96, 137);

	/**
	 * attaches the navigation rules to the portlet.
	 *
	 * @param portlet the portlet
	 * @param navigationElement the navigation xml element
	 */
	public void attach(SeriesGraphPortlet portlet, Element navigationElement);

}
