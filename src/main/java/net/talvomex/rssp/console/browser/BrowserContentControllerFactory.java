/*
 * Creates browser tab controllers and empty browser navigation objects, using the browser view
 * title and the proxy icon, configured from the given XML element.
 */
package net.talvomex.rssp.console.browser;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.BrowserViewNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class BrowserContentControllerFactory extends ContentControllerFactory
{

	public NavigationObject createViewNavObject() {
		return new BrowserViewNavObject("","");
	}



	public BrowserContentControllerFactory(Element element)
	{
		    super( "iss.browser.viewTitle",
		            ImageManager.getInstance().getSmallIcon(
		              ImageManager.ICON_PROXY),element);
	}

	protected ContentController createController(TabContext context)
	{
		BrowserContentController browser = new BrowserContentController(getFactoryName(), context);
	    // The help topic action is attached to the controller's view before the controller is
	    // returned.
	    addHelpTopicAction(browser.getView(), context);
	    return browser;
	}
}
