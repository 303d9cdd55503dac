/*
 * Registers the properties view under its title key and icon, and produces empty
 * PropertiesNavObjects and PropertiesContentController instances bound to a tab context.
 */
package net.talvomex.rssp.console.properties;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class PropertiesContentControllerFactory extends ContentControllerFactory {
    public PropertiesContentControllerFactory(Element element) {
        super("iss.properties.viewTitle",
               ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PROPERTIES), element);
    }

    /**
     * The navigation object starts with no sheets and selected index 0.
     */
    public NavigationObject createViewNavObject() {
        return new PropertiesNavObject(this.getFactoryName());
    }

    protected ContentController createController(
            TabContext context) {
        return new PropertiesContentController(getFactoryName(), context);
    }
}
