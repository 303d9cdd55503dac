/*
 * Supplies the traffic-analysis tab. The factory registers a title key and the traffic icon, and
 * gives history a navigation object that carries only the factory name. On demand it builds a
 * TrafficContentController and wraps it in a tree controller obtained from the tab context.
 */
package net.talvomex.rssp.console.ads;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.history.EmptyNavigationObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class TrafficContentControllerFactory extends ContentControllerFactory {
    public TrafficContentControllerFactory(Element tabXML) {
        super("iss.browser.traffic", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_TRAFFIC_ANALYSIS), tabXML);
    }

    public NavigationObject createViewNavObject() {
        return new EmptyNavigationObject(this.getFactoryName());
    }

    /**
     * Callers receive the tree controller rather than the traffic controller, and the help topic
     * action is attached to the tree's view.
     */
    protected ContentController createController(TabContext context) {
        TrafficContentController controller = new TrafficContentController(this.getFactoryName(), context);
        TreeController tree = context.createTreeController(this.getFactoryName(), context, controller);
        this.addHelpTopicAction(tree.getView(), context);
        return tree;
    }
}
