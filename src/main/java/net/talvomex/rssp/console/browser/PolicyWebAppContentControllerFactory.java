/*
 * Builds PolicyWebAppContentController instances for the console with a localized title key and
 * the small document icon, and attaches the help topic action to each controller's view.
 */
package net.talvomex.rssp.console.browser;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class PolicyWebAppContentControllerFactory extends ContentControllerFactory {
    public PolicyWebAppContentControllerFactory(Element element) {
    	super("iss.browser.viewTitle", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT), element);
    }
    public NavigationObject createViewNavObject() {
    	// Always throws, with the class name as its message, so this factory supplies no default
    	// navigation object.
    	throw new RuntimeException(this.getClass().getName());
    }
    protected ContentController createController(TabContext context) {
    	PolicyWebAppContentController browser = new PolicyWebAppContentController(getFactoryName(),context);
    	addHelpTopicAction(browser.getView(), context);
    	return browser;
    }
}
